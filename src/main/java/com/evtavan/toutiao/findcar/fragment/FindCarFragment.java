/*
 * Shows a web page in a WebView, with a back button that is visible only while the page has
 * history. onHiddenChanged drives loading: the first time the fragment is shown, it loads its page
 * URL and briefly shows a tiny transparent popup. Every show starts a Timer that posts a message
 * to the handler each 300 ms so that rl_back follows canGoBack, and hiding cancels the timer. The
 * same handler dismisses the popup two seconds after it appears, and a static WebViewClient that
 * holds its views weakly switches the progress bar and shows a toast on load errors.
 */
package com.evtavan.toutiao.findcar.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseFragment;
import com.evtavan.toutiao.utils.WebViewSettingUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;
import com.rendavel.projectutils.viewutils.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class FindCarFragment extends BaseFragment {
    private static final int MSG_DISMISS_POPUPWINDOW = 120;

    private WebView findCarWebView;
    private ProgressBar progressBar;
    private RelativeLayout rl_back;

    private Timer mTimer;
    /**
     * Sent by the timer every 300 ms; the handler then makes rl_back INVISIBLE rather than GONE
     * when there is no history, so it keeps its layout space.
     */
    private static final int MSG_CAN_GO_BACL=100;
    /**
     * Cleared on the first show, so the URL load and the popup happen once per fragment instance.
     */
    private boolean isFirst=true;
    /**
     * Built without a Looper argument, so it runs on the thread that creates the fragment; the
     * timer thread posts here instead of touching views itself.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgId=msg.what;
            switch (msgId){
                case MSG_CAN_GO_BACL:
                    if (findCarWebView.canGoBack()) {
                        rl_back.setVisibility(View.VISIBLE);
                    } else {
                        rl_back.setVisibility(View.INVISIBLE);
                    }
                    break;

                case MSG_DISMISS_POPUPWINDOW:{
                    // msg.obj carries the popup from showPopupWindow, so no field is needed to
                    // remember which popup to dismiss.
                    PopupWindow popupWindow = (PopupWindow) msg.obj;
                    popupWindow.dismiss();
                }
                break;
            }
        }
    };

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_findcar_layout;
    }

    @Override
    protected void initView() {
        findCarWebView= v(R.id.findCarWebView);
        progressBar= v(R.id.progressBar);
        rl_back= v(R.id.rl_back);
    }

    @Override
    protected void initViewAfter() {
        // Passes null as the loading background, so MyWebViewClient never creates or uses that
        // reference.
        setWebView(mActivity,findCarWebView,progressBar,null);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(findCarWebView.canGoBack()){
                    findCarWebView.goBack();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Cancelling and clearing the timer stops the 300 ms polling while hidden; a cancelled
        // Timer cannot be scheduled again, so the next show creates a new one.
        if(hidden){
            if(mTimer!=null){
                mTimer.cancel();
                mTimer=null;
            }
        }else{
            // Runs on every show, and the cancel in the hidden branch keeps only one timer running
            // at a time.
            setTimerTask();
            if(isFirst){
                isFirst=!isFirst;
                // onHiddenChanged fires only when the hidden state changes, so this first load
                // happens when the fragment is shown after having been hidden.
                findCarWebView.loadUrl(Constance.URLConstance.SYSTEM_REQUEST.FIND_CAR_WEB().getUrl());
                showPopupWindow(mContext,rootView);
            }
            // Replaced on each show. Back is consumed only on its first key down, as MainActivity
            // does when the WebView has no focus, and only when the page has history; otherwise it
            // falls through to the activity.
            findCarWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
                        if(keyCode == KeyEvent.KEYCODE_BACK){
                            if(findCarWebView.canGoBack()){
                                findCarWebView.goBack();
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void setTimerTask() {
        // Zero initial delay and a 300 ms period; each TimerTask runs on the Timer's own
        // background thread, not on the UI thread.
        mTimer=new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message=new Message();
                message.what=MSG_CAN_GO_BACL;
                handler.sendMessage(message);
            }
        },0,300);
    }


    /**
     * 判断是否可以后退  true 可以 false不可以
     */
    public boolean canGoBack(){
        // The field is null before initView has run, and then the method reports that there is
        // nothing to go back to.
        if(findCarWebView != null){
            return findCarWebView.canGoBack();
        }
        return false;
    }
    /**
     * 后退一页
     */
    public void goBack(){
        // Assumes initView has already set findCarWebView, because it is used here without a null
        // check.
        findCarWebView.goBack();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also cancelled here for when the fragment is destroyed while shown, because otherwise
        // only hiding stops the timer.
        if(mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
        WebViewSettingUtils.destroyWebView(findCarWebView);
    }

    private void setWebView(Activity mContext,WebView webView, ProgressBar progressBar, FrameLayout loadingBackground) {
        webView.setSoundEffectsEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();

        webSettings.setAllowFileAccess(false);//禁止访问文件
        webSettings.setBlockNetworkImage(false);//是否阻止从网络下载图片.当false时，就是有网络的时候，图片从网络下载，显示出来。
        webSettings.setJavaScriptEnabled(true);//设置webview可以执行JavaScript脚本
        webSettings.setBuiltInZoomControls(false);//不显示缩放控件
        webSettings.setSupportZoom(false);//不支持缩放
        // With wide viewport off, the layout width follows the WebView's own width and ignores any
        // viewport meta tag.
        webSettings.setUseWideViewPort(false);
        /*自动加载图片*/
        webSettings.setLoadsImagesAutomatically(true);
        /*启用DOM存储*/
        webSettings.setDomStorageEnabled(true);
        // The client gets the application context for its error toast rather than the activity.
        webView.setWebViewClient(new MyWebViewClient(progressBar, loadingBackground, mContext.getApplicationContext(),this));
        webView.setWebChromeClient(new WebChromeClient() {
            // An empty override: only the page start and finish callbacks in MyWebViewClient show
            // progress.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }


    /**在根布局位置短暂显示一个透明的弹出窗口，2秒后自动消失*/
    public void showPopupWindow(Context context,View parentView){
        int[] location = new int[2];
        // Fills location with the root view's on-screen x and y, which become the popup's position
        // under NO_GRAVITY.
        parentView.getLocationOnScreen(location);
        LinearLayout mMenuView = new LinearLayout(context);
        mMenuView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(context, 1.0F)));
        mMenuView.setBackgroundColor(Color.parseColor("#00000000"));
        /**创建一个PopuWidow对象*/
        PopupWindow mPopupWindow = new PopupWindow();
        /**设置弹出窗体的View*/
        mPopupWindow.setContentView(mMenuView);
        /** 设置弹出窗体的宽*/
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        /**设置弹出窗体的高*/
        mPopupWindow.setHeight(DensityUtils.dip2px(context,1.0F));
        /**设置弹出窗体可获取焦点*/
        mPopupWindow.setFocusable(true);
        /**设置点击弹出窗体外部可消失*/
        mPopupWindow.setOutsideTouchable(true);
        /**设置背景*/
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.popwin_fade_anim_style);
        // The focusable and outside-touchable settings let a tap outside or Back close it early;
        // the delayed dismiss then finds a popup that is no longer showing, and
        // PopupWindow.dismiss ignores that.
        mPopupWindow.showAtLocation(parentView,
                Gravity.NO_GRAVITY, location[0], location[1]);
        Message message = Message.obtain();
        // Carries this exact popup instance, so the handler dismisses the right window even if
        // several were shown.
        message.obj = mPopupWindow;
        message.what=MSG_DISMISS_POPUPWINDOW;
        handler.sendMessageDelayed(message, 2000);
    }
    /**
     * Static and holding only weak references, so the client does not keep the progress bar, the
     * context or the background alive.
     */
    private static class MyWebViewClient extends WebViewClient {

        private WeakReference<ProgressBar> progressBarWeakReference;
        private WeakReference<Context> contextWeakReference;
        private WeakReference<FrameLayout> loadingBackgroundReference;

        public MyWebViewClient(ProgressBar progressBar, FrameLayout loadingBackground, Context mContext,FindCarFragment findCarFragment) {
            progressBarWeakReference= new WeakReference<ProgressBar>(progressBar);
            contextWeakReference=new WeakReference<Context>(mContext);
            // Created only when a background is given; onPageFinished checks the reference for
            // null before using it.
            if(loadingBackground!=null){
                loadingBackgroundReference=new WeakReference<FrameLayout>(loadingBackground);
            }
          }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            ProgressBar progressBar=progressBarWeakReference.get();
            if(progressBar!=null){
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ProgressBar progressBar=progressBarWeakReference.get();
            if(progressBar!=null){
                progressBar.setVisibility(View.GONE);
            }
            if(loadingBackgroundReference!=null){
                FrameLayout loadingBackground = loadingBackgroundReference.get();
                if(loadingBackground!=null){
                    loadingBackground.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            ProgressBar progressBar=progressBarWeakReference.get();
            if(progressBar!=null){
                progressBar.setVisibility(View.GONE);
            }
            Context mContext = contextWeakReference.get();
            if(mContext!=null){
                ToastUtils.showToast(mContext,"出错了...");
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself, so navigation builds this
            // WebView's history, which canGoBack and the back button rely on.
            return false;
        }
    }
}
