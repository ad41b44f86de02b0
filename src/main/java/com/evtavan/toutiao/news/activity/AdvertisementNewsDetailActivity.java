/*
 * Shows an advertisement page in a WebView with back, refresh, share and close controls. The
 * target URL, title and image come from intent extras, and the page loads after
 * WebViewSettingUtils configures the WebView. While the activity is resumed, a Timer posts a
 * message every 300 ms to a static handler. The handler switches the back icon between its normal
 * and disabled images depending on whether the WebView can go back. The timer is cancelled in
 * onPause, and the WebView is destroyed in onDestroy.
 */
package com.evtavan.toutiao.news.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.utils.ShareUtils;
import com.evtavan.toutiao.utils.WebViewSettingUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertisementNewsDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final int MSG_REFRESH_BACKBUTTON = 110;

    /**
     * The handler is built when the activity is instantiated, so it is bound to the main thread's
     * looper and handleMessage can touch views. It keeps only a weak reference, so queued messages
     * do not keep the activity reachable.
     */
    private final MyHandler mHandler = new MyHandler(this);


    private WebView mAdDetailWebView;
    private ProgressBar mProgressBar;

    private RelativeLayout mRlBack;
    private RelativeLayout mRlRefresh;
    private RelativeLayout mRlShare;
    private RelativeLayout mRlClose;

    private ImageView mIvBack;

    private FrameLayout loadingBackground;

    // 点击前页面传过来的url
    private String mTargetUrl;

    private String mTitleStr;

    private String mImageUrl;

    private Timer mTimer;

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_advertisement_detail_layout;
    }

    @Override
    protected void getActivityArguments() {
        Intent mIntent = getIntent();
        mTargetUrl = mIntent.getStringExtra("go_url");
        mTitleStr = mIntent.getStringExtra("ad_title");
        mImageUrl = mIntent.getStringExtra("ad_image");
        // An absent or empty ad_image extra only triggers a toast. mImageUrl keeps that value and
        // is still passed to the share panel.
        if (mImageUrl == null || mImageUrl.equals("")) {
            ToastUtils.showToast(mContext, "null");
        }
    }

    @Override
    protected void initView() {
        mAdDetailWebView = v(R.id.adDetailWebView);
        mProgressBar = v(R.id.progressBar);

        mRlBack = v(R.id.rl_back);
        mIvBack = v(R.id.iv_back);
        mRlRefresh = v(R.id.rl_refresh);
        mRlShare = v(R.id.rl_share);
        mRlClose = v(R.id.rl_close);

        // 加载数据的progress
        loadingBackground = v(R.id.loadingBackground);

        mRlBack.setOnClickListener(this);
        mRlRefresh.setOnClickListener(this);
        mRlShare.setOnClickListener(this);
        mRlClose.setOnClickListener(this);
    }

    @Override
    protected void initViewAfter() {

        //设置WebView的相关参数
        WebViewSettingUtils.setWebView(this, mAdDetailWebView, mProgressBar, loadingBackground);

        // 开启webview连接
        if (mTargetUrl != null) {
            mAdDetailWebView.loadUrl(mTargetUrl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTimerTask();
    }

    private void setTimerTask() {
        // A new Timer is made on each resume because onPause cancels the old one, and a cancelled
        // Timer cannot be scheduled again.
        mTimer = new Timer();
        // 轮询检测
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message mMessage = new Message();
                mMessage.what = MSG_REFRESH_BACKBUTTON;
                // The TimerTask runs on the timer's background thread, so it only posts a message.
                // The icon change happens in handleMessage on the main thread.
                mHandler.sendMessage(mMessage);
            }
        };
        // A delay of 0 and a period of 300 mean the first check runs at once and then about three
        // times a second while the activity stays resumed.
        mTimer.schedule(mTimerTask, 0, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops the polling while the activity is paused. Clearing the field
        // leaves onResume to build a fresh timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebViewSettingUtils.destroyWebView(mAdDetailWebView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // Back steps through the WebView's own history first and closes the activity only
                // when no earlier page remains, which matches the icon state the handler shows.
                if (mAdDetailWebView.canGoBack()) {
                    mAdDetailWebView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.rl_refresh:
                mAdDetailWebView.reload();
                break;
            case R.id.rl_share:
                // The share panel receives the ad's title, image URL and target URL. The post
                // listener's callbacks take no action.
                ShareUtils.openShareView(mActivity, new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {

                    }
                }, mTitleStr, mImageUrl, mTargetUrl);
                break;
            case R.id.rl_close:
                finish();
                break;
        }
    }

    /**
     * 静态Handler
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AdvertisementNewsDetailActivity> mActivity;

        public MyHandler(AdvertisementNewsDetailActivity activity) {
            mActivity = new WeakReference<AdvertisementNewsDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AdvertisementNewsDetailActivity mInnerActivity = mActivity.get();
            // Once the activity has been collected, any pending message does nothing.
            if (mInnerActivity != null) {
                switch (msg.what) {
                    case MSG_REFRESH_BACKBUTTON:
                        if (mInnerActivity.mAdDetailWebView.canGoBack()) {
                            mInnerActivity.mIvBack.setImageResource(R.mipmap.back_normal);
                        } else {
                            mInnerActivity.mIvBack.setImageResource(R.mipmap.back_cant_click);
                        }
                        break;
                }
            }
        }
    }
}
