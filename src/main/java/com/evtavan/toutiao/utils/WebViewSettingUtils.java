/*
 * Sets up a WebView for the app's pages and decides what happens when a link in it is tapped.
 * setWebView applies fixed settings and installs a client that shows and hides the loading views
 * around each page and toasts on errors. That client routes links: an untagged WebView turns URLs
 * that Constance.judgeUrl accepts into activity starts or subscription calls, one tagged
 * "RECOMMENDED_APPLICATIONS_WEB" hands every link to an outside app, and anything else loads in
 * place. destroyWebView detaches and destroys a WebView when its screen ends.
 */
package com.evtavan.toutiao.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.news.activity.AdvertisementNewsDetailActivity;
import com.evtavan.toutiao.news.activity.NewsPictureViewerActivity;
import com.evtavan.toutiao.news.entity.Statuses;
import com.evtavan.toutiao.news.utils.StatusesTypeUtils;
import com.evtavan.toutiao.news.utils.SubscriptionUtil;
import com.rendavel.projectutils.intentUtils.IntentUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * webview 设置相关工具类
 * 
 */
public class WebViewSettingUtils {
	/**
	 * 设置webview的相关属性
	 * @param webView
	 * @param loadingBar
	 * @param loadingBackground 加载时显示的背景,可为null
	 */
	public static void setWebView(final BaseActivity baseActivity,
			WebView webView, final ProgressBar loadingBar,
			final FrameLayout loadingBackground) {
		webView.setSoundEffectsEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		final WebSettings webSettings = webView.getSettings();
		// File access is off while JavaScript and DOM storage are on; zoom is disabled.
		webSettings.setAllowFileAccess(false);
		webSettings.setBlockNetworkImage(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		// From KitKat on images load with the page; on older versions they start off and
		// onPageFinished turns them on, so images are fetched only after the page finishes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		webSettings.setDomStorageEnabled(true);

		// The client gets the loading views and activity so it can toggle them and start
		// activities from link taps.
		webView.setWebViewClient(new MyWebViewClient(loadingBar,loadingBackground,baseActivity));
		webView.setWebChromeClient(new WebChromeClient() {
		});

	}
	
	/**
	 * 注销时使用，
	 */
	public static void destroyWebView(WebView webView){
		// Expects the WebView to still have a ViewGroup parent; it is detached before destroy so
		// no layout holds a destroyed view.
		if(webView!=null){
			((ViewGroup)webView.getParent()).removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}
		
	}
	/**
	 * Holds weak references so a page still loading does not keep the activity or its views alive;
	 * each callback checks for null before use.
	 */
	private static class MyWebViewClient extends WebViewClient{
		private WeakReference<ProgressBar> progressBarWeakReference;
		private WeakReference<BaseActivity> baseActivityWeakReference;
		private WeakReference<FrameLayout> loadingBackgroundReference;
		public MyWebViewClient(ProgressBar loadingBar,FrameLayout loadingBackground,BaseActivity baseActivity) {
			progressBarWeakReference=new WeakReference<>(loadingBar);
			baseActivityWeakReference=new WeakReference<>(baseActivity);
			// A null background leaves this reference null, which the page callbacks check first.
			if (loadingBackground!=null){
				loadingBackgroundReference=new WeakReference<FrameLayout>(loadingBackground);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			ProgressBar loadingBar=progressBarWeakReference.get();
			if (loadingBar!=null){
				loadingBar.setVisibility(View.VISIBLE);
			}
			if (loadingBackgroundReference!=null){
				FrameLayout loadingBackground=loadingBackgroundReference.get();
				if (loadingBackground!=null){
					loadingBackground.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			ProgressBar loadingBar=progressBarWeakReference.get();
			if (loadingBar!=null){
				loadingBar.setVisibility(View.GONE);
			}
			if (loadingBackgroundReference!=null){
				FrameLayout loadingBackground=loadingBackgroundReference.get();
				if (loadingBackground!=null){
					loadingBackground.setVisibility(View.GONE);
				}
			}
			// Turns image loading back on after the first page in the pre-KitKat case from
			// setWebView; later pages then load images directly.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			ProgressBar loadingBar=progressBarWeakReference.get();
			if (loadingBar!=null){
				loadingBar.setVisibility(View.GONE);
			}
			// The toast is shown only while the activity is still reachable.
			Context context=baseActivityWeakReference.get();
			if(context!=null){
				ToastUtils.showToast(context, "出错了...");
			}
		}

		/***
		 * 这里处理跳转的url
		 * @param view
		 * @param url
		 * @return true 已自行处理
		 *          false 不处理 让webview去处理
		 *
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			BaseActivity baseActivity=baseActivityWeakReference.get();
			boolean isOpenSuccess=false;
			// If the activity is gone, false lets the WebView load the URL itself.
			if (baseActivity!=null){
				String tag=(String)view.getTag();
				// An untagged WebView treats the URL as a possible in-app link.
				if (TextUtils.isEmpty(tag)){

					try {
						// An IllegalArgumentException from judgeUrl is caught below and leaves
						// false, so the WebView loads the URL normally.
						final Constance.Inner_Url_Agreement inner_url_agreement=Constance.judgeUrl(url);
						// Each type reads its params by name, e.g. "news_pics_detail" needs newsId
						// and url, "news" needs newsId and newsType.
						if ("news_pics_detail".equals(inner_url_agreement.getType())){
							IntentUtils.startActivityCarryArgments(baseActivity, NewsPictureViewerActivity.class, new IntentUtils.GetArgment() {
								@Override
								public void getArgment(Intent intent) {
									intent.putExtra("news_id",inner_url_agreement.getParams().get("newsId").toString());
									intent.putExtra("CURRENT_IMAGE_URL",inner_url_agreement.getParams().get("url").toString());
								}
							});
						}
						else if ("news".equals(inner_url_agreement.getType())){
							StatusesTypeUtils.openOfStatuses(baseActivity,new Statuses(inner_url_agreement.getParams().get("newsId").toString(), inner_url_agreement.getParams().get("newsType").toString()));
						}
						else if ("subscribe".equals(inner_url_agreement.getType())){
							// needLogin shows the login pop-up anchored on the WebView;
							// Subscription and unSubscription also read an id and pass it on.
							String action=inner_url_agreement.getParams().get("action").toString();
							if ("needLogin".equals(action)){
								PopWindowUtils.showLoginPopupWindow(baseActivity,view);
							}
							else if ("Subscription".equals(action)){
								String id=inner_url_agreement.getParams().get("id").toString();
								SubscriptionUtil.subscription(baseActivity,baseActivity,id);
							}
							else if ("unSubscription".equals(action)){
								String id=inner_url_agreement.getParams().get("id").toString();
								SubscriptionUtil.unSubscription(baseActivity,baseActivity,id);
							}
						}else if ("open".equals(inner_url_agreement.getType())){
							// All three params are read before the activity starts so the intent
							// callback can use them.
							final String title = inner_url_agreement.getParams().get("title").toString();
							final String httpUrl = inner_url_agreement.getParams().get("httpUrl").toString();
							final String imageUrl = inner_url_agreement.getParams().get("imageUrl").toString();

							IntentUtils.startActivityCarryArgments(baseActivity, AdvertisementNewsDetailActivity.class, new IntentUtils.GetArgment() {
								@Override
								public void getArgment(Intent intent) {
									// 处理跳转的URL
									intent.putExtra("go_url", httpUrl);
									// 处理标题
									intent.putExtra("ad_title", title);
									// 处理图片url
									intent.putExtra("ad_image", imageUrl);
								}
							});
						}
						// 内部协议的url都由应用自己处理
						isOpenSuccess=true;

					}catch (IllegalArgumentException e){

					}


				}
				else{
					// Any other non-empty tag returns false, so that WebView loads every link
					// itself.
					if ("RECOMMENDED_APPLICATIONS_WEB".equals(tag)){
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						// The URL is handed to whatever app handles ACTION_VIEW for it, and true
						// is returned even when no app is found.
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						try {
							baseActivity.startActivity(intent);
						}catch (ActivityNotFoundException e){
							// No installed app opens this link: the tap does nothing.
						}
						isOpenSuccess=true;
					}
				}
			}
			// True means the app has taken the URL and the WebView stays on its current page.
			return  isOpenSuccess;

		}
	}

}
