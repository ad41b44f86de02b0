/*
 * Shows one text news item. It reads a news id from the launching intent and posts a Volley
 * request for the item's data. The parsed WordNew goes to setViewData, which enables the bottom
 * bar buttons, loads the article page into the WebView once, and paints the like, favorite and
 * comment-count state. Events named by getObserverEventType arrive through onChange and refetch
 * data, reload the page or call JavaScript in it. MyHandler applies the results of favorite and
 * like actions to the same fields and icons on the main thread, and a rightward swipe seen by the
 * gesture detector closes the activity.
 */
package com.evtavan.toutiao.news.activity;

import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.news.entity.WordNew;
import com.evtavan.toutiao.news.onlistener.WordNewsDetailActivityOnClickListener;
import com.evtavan.toutiao.news.resp.WordNewsDetailActivityRequestDataErrorListener;
import com.evtavan.toutiao.news.resp.WordNewsDetailActivityRequestDataResponseListener;
import com.evtavan.toutiao.request.CommonRequest;
import com.evtavan.toutiao.utils.WebViewSettingUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.lang.ref.WeakReference;

public class WordNewsDetailActivity extends BaseActivity implements View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * Read from the intent extra news_id, and 0 when the extra is absent. The same id is used for
     * the data request and for the page URL.
     */
    public int newsId;
    public RelativeLayout rl_fav;
    public RelativeLayout rl_great;
    public RelativeLayout rl_commit;
    public RelativeLayout rl_share;

    public ImageView iv_fav;
    public ImageView iv_great;
    public TextView et_commit;

    public WebView webView;
    public ProgressBar progressBar;
    public WordNew wordNew;
    /**
     * Holds this activity only weakly, so messages that arrive after the activity is collected are
     * dropped.
     */
    public final MyHandler myHandler = new MyHandler(this);
    /**
     * Like and favorite state. It is set from server data in setViewData and from action results
     * in MyHandler.
     */
    public boolean greatStatus = false;
    public boolean favStatus = false;

    /**
     * Set once the article URL has been loaded, so refetches triggered through onChange update the
     * bar without reloading the WebView page.
     */
    public boolean loadHtmlPath = false;

    private GestureDetector mGestureDetector;
    /**
     * Swipe thresholds for onFling. The finger must travel more than 70 px to the right, and the
     * velocity only has to exceed 0 in either direction.
     */
    private int horizontalMinDistance = 70;
    private int minVelocity         = 0;

    private WordNewsDetailActivityOnClickListener wordNewsDetailActivityOnClickListener;

    @Override
    protected void getActivityArguments() {
        newsId = getIntent().getIntExtra("news_id",0);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_word_news_detail_layout;
    }

    @Override
    protected void initView() {
        wordNewsDetailActivityOnClickListener = new WordNewsDetailActivityOnClickListener(this);
        ((View) v(R.id.rl_back)).setOnClickListener(wordNewsDetailActivityOnClickListener);

        rl_commit = v(R.id.rl_commit);
        // Each bar button stays unclickable until setViewData receives data, so no click reaches
        // the shared listener before wordNew holds an item.
        rl_commit.setClickable(false);
        rl_commit.setOnClickListener(wordNewsDetailActivityOnClickListener);

        rl_great = v(R.id.rl_great);
        rl_great.setClickable(false);
        rl_great.setOnClickListener(wordNewsDetailActivityOnClickListener);

        rl_fav = v(R.id.rl_fav);
        rl_fav.setClickable(false);
        rl_fav.setOnClickListener(wordNewsDetailActivityOnClickListener);

        rl_share = v(R.id.rl_share);
        rl_share.setClickable(false);
        rl_share.setOnClickListener(wordNewsDetailActivityOnClickListener);

        iv_fav   = v(R.id.iv_fav);
        iv_great = v(R.id.iv_great);

        progressBar = v(R.id.progressBar);
        et_commit   = v(R.id.et_commit);
        webView     = v(R.id.webView);

        WebViewSettingUtils.setWebView(this,webView,progressBar,v(R.id.loadingBackground));

        // The activity acts as its own gesture listener, and events are fed to the detector from
        // dispatchTouchEvent.
        mGestureDetector = new GestureDetector(this);

        rootView.setOnTouchListener(this);
    }

    @Override
    protected void initViewAfter() {
        requestData();
    }

    @Override
    protected void onChange(String eventType) {
        // A details update refetches the data, a login change reloads only the page URL, and
        // subscription results call a JavaScript function in the page.
        if("news_word_detail_update_info".equals(eventType)) {
            requestData();
        }else if("login_status_change".equals(eventType)) {
            webView.loadUrl(Constance.URLConstance.NewsAPI.WORD_NEWS_PAGE_DETAIL(mContext,newsId).getUrl());
        }else if("unsubscription_succ".equals(eventType)) {
            unSubScriptionSuccCallJS();
        }else if("subscription_succ".equals(eventType)) {
            subScriptionSuccCallJS();
        }
    }

    private void subScriptionSuccCallJS() {
        // Posted to the WebView with a 500 ms delay, so the JavaScript call runs on the UI thread
        // half a second later.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:subScriptionSuccCallJS()");
            }
        },500);
    }

    private void unSubScriptionSuccCallJS() {
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:unSubScriptionSuccCallJS()");
            }
        },500);
    }

    @Override
    protected String[] getObserverEventType() {
        // Same four event names that onChange branches on. Keep the two in step when adding an
        // event.
        return new String[]{"news_word_detail_update_info","login_status_change","unsubscription_succ","subscription_succ"};
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void requestData() {
        // Sent through volleyAdd. The result comes back through the two listener objects, and each
        // one is given this activity.
        CommonRequest<WordNew> request = new CommonRequest<>(Request.Method.POST,WordNew.class,Constance.URLConstance.NewsAPI.PAGE(mContext,newsId),new WordNewsDetailActivityRequestDataResponseListener(this),new WordNewsDetailActivityRequestDataErrorListener(this));
        volleyAdd(request);
    }

    public void setViewData(WordNew data) {
        // A null item closes the page and shows a toast saying the news can't be parsed.
        if(data == null) {
            finish();
            ToastUtils.showToast(mContext,"当前新闻无法解析");
        }else {
            wordNew = data;

            rl_commit.setClickable(true);
            rl_great.setClickable(true);
            rl_fav.setClickable(true);
            rl_share.setClickable(true);

            // Only the first successful response loads the page, and later refetches leave it as
            // it is.
            if(!loadHtmlPath) {
                webView.loadUrl(Constance.URLConstance.NewsAPI.WORD_NEWS_PAGE_DETAIL(mContext,newsId).getUrl());
                loadHtmlPath = true;
            }

            // Only the value "yes" switches an icon to its selected form. Any other value leaves
            // both the status and the icon untouched.
            if("yes".equals(data.getLiked())) {
                greatStatus = true;
                iv_great.setBackgroundResource(R.mipmap.word_news_detail_great_big_selected);
            }

            if("yes".equals(data.getFaved())) {
                favStatus = true;
                iv_fav.setBackgroundResource(R.mipmap.word_news_detail_favorite_selected);
            }

            // Zero comments shows a prompt text instead of a count. For example, 12 comments gives
            // "12条评论".
            et_commit.setText(data.getCommentsCount() == 0 ? "抢沙发" : data.getCommentsCount() + "条评论");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is offered to the detector before normal dispatch, so a swipe is seen even
        // over the WebView. The detector's return value is ignored, and dispatch continues as
        // usual.
        if(mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A mostly horizontal swipe to the right closes the page
        if(e2.getX() - e1.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity && Math.abs(e2.getY() - e1.getY()) < 30) {
            // Example: a fling from x=100, y=200 to x=180, y=210 gives 80 > 70 and a vertical
            // drift of 10 < 30, so the page closes. A leftward swipe or a steep one does nothing.
            finish();
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so touches on the root view still get their normal handling.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is torn down by the helper after the base class has done its own cleanup.
        WebViewSettingUtils.destroyWebView(webView);
    }

    public static class MyHandler extends Handler {
        private final WeakReference<WordNewsDetailActivity> mActivity;

        public MyHandler(WordNewsDetailActivity word) {
            mActivity = new WeakReference<>(word);
        }

        @Override
        public void handleMessage(Message msg) {
            WordNewsDetailActivity activity = mActivity.get();
            if(activity != null) {
                // msg.what picks the action: 500 favorite, 501 unfavorite, 502 like, 503 unlike.
                // An arg1 of 200 counts as success. Any other value shows a failure toast and
                // leaves the state as it was.
                switch (msg.what) {
                    case 500:
                        if(msg.arg1 == 200) {
                            activity.favStatus = true;
                            activity.iv_fav.setBackgroundResource(R.mipmap.word_news_detail_favorite_selected);
                            ToastUtils.showToast(activity.getApplicationContext(),"收藏成功");
                        }else {
                            ToastUtils.showToast(activity.getApplicationContext(),"收藏失败");
                        }
                        break;
                    case 501:
                        if(msg.arg1 == 200) {
                            activity.favStatus = false;
                            activity.iv_fav.setBackgroundResource(R.mipmap.word_news_detail_favorite_normal);
                            ToastUtils.showToast(activity.getApplicationContext(),"取消收藏成功");
                        }else {
                            ToastUtils.showToast(activity.getApplicationContext(),"取消收藏失败");
                        }
                        break;
                    case 502:
                        if (msg.arg1 == 200) {
                            ToastUtils.showToast(activity.mContext,"点赞成功");
                            activity.greatStatus = true;
                            activity.iv_great.setBackgroundResource(R.mipmap.word_news_detail_great_big_selected);
                        } else {
                            ToastUtils.showToast(activity.mContext,"点赞失败");
                        }
                        // Re-enabled after either outcome of a like or unlike result. The favorite
                        // cases don't touch clickability.
                        activity.rl_great.setClickable(true);
                        break;
                    case 503:
                        if (msg.arg1 == 200) {
                            ToastUtils.showToast(activity.mContext,"取消点赞成功");
                            activity.greatStatus = false;
                            activity.iv_great.setBackgroundResource(R.mipmap.word_news_detail_great_big_normal);
                        } else {
                            ToastUtils.showToast(activity.mContext,"取消点赞失败");
                        }
                        activity.rl_great.setClickable(true);
                        break;
                }
            }
        }
    }
}
