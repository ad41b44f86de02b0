/*
 * Shows one of four server pages in a WebView under a titled bar. The intent extra read in
 * getActivityArguments picks both the page address and the title. initView binds the views and
 * tags the WebView with the same type string. initViewAfter applies the shared WebView settings,
 * sets the title and loads the page. The on-screen back button and the hardware back key both step
 * back through the page history first, and close the screen only when there is no history.
 * onDestroy hands the WebView to the shared helper for teardown.
 */
package com.evtavan.toutiao.mycenter.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.utils.WebViewSettingUtils;

/** 通用web页面 */
public class CommonWebView extends BaseActivity {

    private Constance.UrlParams urlParams;
    private WebView          commonWebView;
    private String           title;
    private ProgressBar      progressBar;
    private FrameLayout      loadingBackground;
    private String           type;
    private TextView         titleTextView;
    private RelativeLayout   rl_back;

    /** 获取Activity界面参数 */
    @Override
    protected void getActivityArguments() {
        // Each recognised type string sets urlParams and title together. initViewAfter reads both,
        // so this selection has to run before it.
        type = getIntent().getStringExtra("COMMON_WEB_VIEW_TYPE");
        if ("FEED_BACK_WEB".equals(type)) {
            urlParams = Constance.URLConstance.SYSTEM_REQUEST.FEED_BACK_WEB(mContext);
            title = "反馈信息";
        } else if ("ABOUT_ME_WEB".equals(type)) {
            urlParams = Constance.URLConstance.SYSTEM_REQUEST.ABOUT_ME_WEB(mContext);
            title = "关于我们";
        } else if ("RECOMMENDED_APPLICATIONS_WEB".equals(type)) {
            urlParams = Constance.URLConstance.SYSTEM_REQUEST.RECOMMENDED_APPLICATIONS_WEB(mContext);
            title = "应用推荐";
        } else if ("FIND_USER_PASSWORD_WEB".equals(type)) {
            urlParams = Constance.URLConstance.SYSTEM_REQUEST.FIND_USER_PASSWORD_WEB(mContext);
            title = "找回密码";
        }
    }

    /** 获取Activity布局ID */
    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_common_webview_layout;
    }

    /** 初始化View */
    @Override
    protected void initView() {
        commonWebView = v(R.id.commonWebView);
        // Stores the type string on the WebView as its tag, which makes it readable from the view
        // alone.
        commonWebView.setTag(type);
        progressBar = v(R.id.progressBar);
        loadingBackground = v(R.id.loadingBackground);
        rl_back = v(R.id.rl_back);
        titleTextView = v(R.id.titleTextView);
    }

    /**
     * 初始化View之后 在这对View进行属性赋值等操作
     */
    @Override
    protected void initViewAfter() {
        titleTextView.setText(title);
        // The settings, the progress bar and the loading cover are wired before loadUrl, so they
        // apply to the first page load.
        WebViewSettingUtils.setWebView(this, commonWebView, progressBar, loadingBackground);
        commonWebView.loadUrl(urlParams.getUrl());

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the hardware back handling in onKeyDown: go back in the page history
                // while there is one, otherwise close the screen.
                if (commonWebView.canGoBack()) {
                    commonWebView.goBack();
                } else {
                    finish();
                }

            }
        });
    }

    /** Activity的onKeyDown */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as consumed (true) only when the WebView had history to go back to.
        // When back closes the screen, the method returns false. Every other key goes to the base
        // class.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (commonWebView.canGoBack()) {
                    commonWebView.goBack();
                    flag = true;
                } else {
                    finish();
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    /** 释放Activity资源 */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is released after the base class has finished its own teardown.
        WebViewSettingUtils.destroyWebView(commonWebView);
    }

}
