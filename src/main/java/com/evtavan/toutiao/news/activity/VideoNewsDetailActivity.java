/*
 * Shows one video news item by id: initViewAfter posts a request, and RequestDataResponseListener
 * hands the reply to setViewData. setViewData fills the title, time, source and comment count, the
 * like and favorite state, the video HTML in the WebView and the related-items grid. The like and
 * favorite buttons pass a Message to SupportUtil or FavUtils, and MyHandler treats arg1 == 200 as
 * success before changing greatStatus/favStatus and the icons. The page calls
 * jscalljava.fullScreen to request landscape or portrait, and onConfigurationChanged then resizes
 * the WebView, hides or shows the surrounding layout and calls a page script function. Each
 * callback object reaches the activity only through a WeakReference and does nothing once it has
 * been collected.
 */
package com.evtavan.toutiao.news.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.news.adapter.VideoNewsGridViewAdapter;
import com.evtavan.toutiao.news.entity.Relate;
import com.evtavan.toutiao.news.entity.VideoNews;
import com.evtavan.toutiao.news.utils.FavUtils;
import com.evtavan.toutiao.news.utils.StatusesTypeUtils;
import com.evtavan.toutiao.news.utils.SupportUtil;
import com.evtavan.toutiao.request.CommonRequest;
import com.evtavan.toutiao.utils.PopWindowUtils;
import com.evtavan.toutiao.utils.ShareUtils;
import com.evtavan.toutiao.utils.UserUtils;
import com.evtavan.toutiao.utils.WebViewSettingUtils;
import com.evtavan.toutiao.view.ScrollStatusObservableScrollView;
import com.rendavel.projectutils.base.Base;
import com.rendavel.projectutils.intentUtils.IntentUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;
import com.rendavel.projectutils.viewutils.DensityUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

/**
 * 视频新闻详情页
 */
public class VideoNewsDetailActivity extends BaseActivity implements Base {

    /**
     * 底层的ScrollView及其内容
     */
    private ScrollStatusObservableScrollView scrollView;

    /**
     * 底部开始！！！
     * 底部的整个布局的整体，因为底部布局，要在全屏的时候做隐藏
     */
    private LinearLayout bottomLayout;
    /**
     * 底部控制按钮
     */
    private TextView et_commit;
    /**
     * These icons switch between their normal and selected images in setViewData and MyHandler as
     * the like or favorite state changes.
     */
    private ImageView iv_fav;
    private ImageView iv_great;
    private RelativeLayout rl_back;
    private RelativeLayout rl_commit;
    private RelativeLayout rl_great;
    private RelativeLayout rl_fav;
    private RelativeLayout rl_share;
    /**
     * 底部结束！！！
     */

    /**
     * 视频加载页面
     */
    private WebView mWebView;
    /**
     * This holds the title, source, time and related grid, and is hidden in landscape so that only
     * the video shows.
     */
    private FrameLayout mFrScrollLayout;

    /**
     * 显示视频相关信息
     */
    private TextView videoNewsTitle;
    private TextView videoNewsTime;
    private TextView videoNewsSource;
    /**
     * 显示相关视频
     */
    private GridView mGvRelate;
    /**
     * This stays null until the first successful response reaches setRelateVideoNews, so the grid
     * click handler checks it first.
     */
    private VideoNewsGridViewAdapter mGridAdapter;

    /**
     * 分享用的变量
     */
    private String mNewsTitle;
    /**
     * These share values stay null until setViewData runs, so sharing before the response arrives
     * passes nulls to ShareUtils.
     */
    private String mImageUrl;
    private String mGoUrl;

    /**
     * 记录Webview是否加载完成以及隐藏时候可以用到的变量
     */
    private ProgressBar progressBar;
    /**
     * This is passed to WebViewSettingUtils together with progressBar while the page loads.
     */
    private FrameLayout loadingBackground;

    /**
     * Like and favorite replies come back here as messages with what 500–503, which MyHandler
     * matches one case at a time.
     */
    private final MyHandler myHandler = new MyHandler(this);
    /**
     * This is 0 when the intent carries no "news_id"; the request, the comment screen and the like
     * and favorite calls all use it.
     */
    private int newsId;
    private Date nowDate;
    /**
     * 状态记录，当赞或者喜欢的时候，可能出现错误，所以要记录当前状态
     */
    private boolean greatStatus = false;
    /**
     * Each flag decides which request its button sends, and only a reply with arg1 == 200 changes
     * it, so a failed call keeps the previous state.
     */
    private boolean favStatus = false;

    /**
     * 顶部的遮罩层及其显示状态
     */
    private View mTopShadowView;
    /**
     * setScreenOrientation(1) saves the shadow state here before landscape hides it, and
     * setOrientationPortrait restores it; GONE until the first switch.
     */
    private int mTopShadowVisibility = View.GONE;

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_video_news_detail_layout;
    }

    @Override
    protected void getActivityArguments() {
        // A missing extra gives 0.
        newsId = getIntent().getIntExtra("news_id",0);
    }

    @Override
    protected void initView() {
        nowDate = new Date();
        scrollView = v(R.id.scrollView);
        bottomLayout = v(R.id.ll_bottom);
        mWebView = v(R.id.player_webview);
        //使视窗无视背景色
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        //滚动条覆盖在内容之上
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
        progressBar= v(R.id.progressBar);
        loadingBackground= v(R.id.loadingBackground);
        //WebView初始化
        WebViewSettingUtils.setWebView(this,mWebView,progressBar,loadingBackground);

        //添加脚本方法，全屏
        mWebView.addJavascriptInterface(new JsInteraction(this), "jscalljava");

        // The text views and grid are filled later by setViewData.
        videoNewsTitle = v(R.id.videoNewsTitle);
        videoNewsSource = v(R.id.videoNewsSource);
        videoNewsTime = v(R.id.videoNewsTime);
        mGvRelate = v(R.id.gv_releate);
        mFrScrollLayout = v(R.id.fr_scroll_layout);
        // Posting the scroll makes it run after the first layout pass, so the page opens at the
        // top rather than wherever focus placed it.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
        //返回按钮
        rl_back = v(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_commit = v(R.id.rl_commit);
        rl_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment list for the same news id.
                IntentUtils.startActivityCarryArgments(mContext, NewsCommentActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("news_id",newsId);
                    }
                });
            }
        });
        rl_great = (RelativeLayout) findViewById(R.id.rl_great);
        rl_great.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest sees the login popup anchored on rootView and no request is sent.
                if (!UserUtils.getInstance(mContext).getLoginStatus()) {
                    PopWindowUtils.showLoginPopupWindow((BaseActivity) mActivity, rootView);
                } else {
                    // The button stays disabled until MyHandler's 502 or 503 case re-enables it,
                    // so repeated taps cannot send overlapping like requests.
                    rl_great.setClickable(false);
                    if (greatStatus) {
                            //如果已经点赞，那么点击执行取消点赞操作
                            //将目标对象设为本身
                            Message message=new Message();
                            message.what=503;
                            // With the target set, sending this message delivers it to MyHandler,
                            // whose 503 case reads arg1.
                            message.setTarget(myHandler);
                            SupportUtil.unSupport(mContext,VideoNewsDetailActivity.this,newsId,message);
                    } else {
                            //如果没有点赞，那么点击执行点赞操作
                            Message message=new Message();
                            message.what=502;
                            // Case 502 in MyHandler handles this reply the same way.
                            message.setTarget(myHandler);
                            SupportUtil.support(mContext,VideoNewsDetailActivity.this,newsId,message);
                    }
                }
            }
        });
        rl_fav = v(R.id.rl_fav);
        rl_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserUtils.getInstance(mContext).getLoginStatus()) {
                    PopWindowUtils.showLoginPopupWindow((BaseActivity) mActivity, rootView);
                } else {
                    // obtainMessage already targets myHandler, so no setTarget call is needed
                    // here.
                    Message message = myHandler.obtainMessage();
                    if (favStatus) {     //如果已经收藏，就取消收藏
                        // The value of what selects the branch in MyHandler: 501 undoes a
                        // favorite, 500 adds one.
                        message.what= 501;
                        FavUtils.unFav(mContext,VideoNewsDetailActivity.this,newsId,message);
                    } else { //否则进行收藏操作
                        message.what= 500;
                        FavUtils.fav(mContext,VideoNewsDetailActivity.this,newsId,message);
                    }
                }
            }
        });
        rl_share = v(R.id.rl_share);
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share panel uses the title, first image and link captured in setViewData;
                // only onComplete shows a toast.
                ShareUtils.openShareView(mActivity, new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
                        ToastUtils.showToast(mContext,"分享成功");
                    }
                },mNewsTitle,mImageUrl,mGoUrl);
            }
        });
        et_commit = v(R.id.et_commit);
        iv_fav = v(R.id.iv_fav);
        iv_great = v(R.id.iv_great);
        mTopShadowView = v(R.id.top_shadow);
        /**
         * 设置顶部遮罩的颜色
         * 使用的知识了：GradientDrawable  设置渐变的工具类
         */
        GradientDrawable topShadowDrawable=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{Color.argb(80, 0, 0, 0),Color.argb(60, 0, 0, 0), Color.argb(40, 0, 0, 0),Color.argb(20, 0, 0, 0), Color.argb(0, 0, 0, 0)});
        // The gradient runs top to bottom from alpha 80 through 60, 40 and 20 to 0, so the shadow
        // fades out over the content below it.
        mTopShadowView.setBackgroundDrawable(topShadowDrawable);

        /**
         * 判断滚动到了什么地方，用于控制顶部遮罩
         */
        scrollView.setScrollStatusChangeListener(new ScrollStatusObservableScrollView.ScrollStatusChangeListener() {
            @Override
            public void onTop() {
                // At the top of the scroll the shadow is hidden.
                mTopShadowView.setVisibility(View.GONE);
            }

            @Override
            public void notTop() {
                // The visibility is set only when it actually changes, because this listener can
                // fire on each scroll step.
                if (mTopShadowView.getVisibility() != View.VISIBLE) {
                    mTopShadowView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initViewAfter() {
        // Runs once the views exist, so setViewData can safely touch them when the reply arrives.
        requestData();
    }

    private void requestData() {
        // A successful POST reply goes to setViewData; any Volley error closes the screen with a
        // toast.
        CommonRequest<VideoNews> videoNewsRequest = new CommonRequest<>(Request.Method.POST, VideoNews.class, Constance.URLConstance.NewsAPI.VIDEO_NEWS(mContext,newsId), new RequestDataResponseListener(this), new RequestDataErrorListener(this));
        volleyAdd(videoNewsRequest);
    }

    /**
     * 将传入的bean中的数据设置到对应的控件中
     *
     * @param bean
     */
    private void setViewData(VideoNews bean) {
        // Assumes a parsed bean with at least one image; getImages().get(0) is the share picture.
        mNewsTitle=bean.getTitle();
        /*取第一张图片作为分享图片*/
        mImageUrl=bean.getImages().get(0);
        mGoUrl=bean.getGourl();
        /**
         * 判断他之前点赞、收藏了没有
         */
        if("yes".equals(bean.getLiked())){
            greatStatus=true;
            iv_great.setBackgroundResource(R.mipmap.word_news_detail_great_big_selected);
        }
        // The favorite state is checked the same way.
        if("yes".equals(bean.getFaved())){
            favStatus=true;
            iv_fav.setBackgroundResource(R.mipmap.word_news_detail_favorite_selected);
        }

        //加载视频页面
        mWebView.loadDataWithBaseURL(null, bean.getVideoHtml(), "text/html", "UTF-8", null);


        //设置属性值
        videoNewsTitle.setText(bean.getTitle());
        // The server values are shown as given, without reformatting.
        videoNewsTime.setText(bean.getPostTime());
        videoNewsSource.setText(bean.getSource());
        // A count of 0 shows "抢沙发"; for example, 12 shows "12条评论".
        et_commit.setText(bean.getCommentsCount() == 0 ? "抢沙发" : bean.getCommentsCount() + "条评论");

        //设置相关视频
        mGvRelate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Clicks before an adapter exists are ignored.
                if (mGridAdapter != null) {
                    Relate relate = (Relate) mGridAdapter.getItem(position);
                    // The related item opens in its own screen and this one finishes, so tapping
                    // through related videos does not stack activities.
                    StatusesTypeUtils.openOfRelate(mContext, relate);
                    finish();
                }
            }
        });
        setRelateVideoNews(bean.getRelate());
    }

    private void setRelateVideoNews(List<Relate> list) {
        // Each response builds a fresh adapter over the returned list, replacing any earlier one.
        mGridAdapter = new VideoNewsGridViewAdapter(mContext, list);
        mGvRelate.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * 切换全屏和半屏
     *
     * @param val //1为切换到横屏，0为切换到竖屏
     */
    private void setScreenOrientation(int val) {
        // Any val other than 1 or 0 changes nothing; 1 first saves the shadow visibility, because
        // setOrientationLandscape will force it to GONE.
        if (val == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mTopShadowVisibility = mTopShadowView.getVisibility();
        } else if (val == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //半全屏切换时，自动监听到getResources()得到的值是切换后的值，修改UI界面，以及WebView要在onConfigurationChanged中处理
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the updated resources, which already hold the new
        // configuration at this point.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setOrientationLandscape();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setOrientationPortrait();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is torn down after the activity's own destruction, through the shared
        // helper.
        WebViewSettingUtils.destroyWebView(mWebView);
    }

    /**
     * 横屏
     */
    private void setOrientationLandscape() {
        // In landscape the background turns black, and the WebView fills the whole screen.
        rootView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        layoutParams.width=RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height=RelativeLayout.LayoutParams.MATCH_PARENT;
        mWebView.setLayoutParams(layoutParams);
        //隐藏顶部、底部、标题，到时候再恢复回去。
        mFrScrollLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        mTopShadowView.setVisibility(View.GONE);
        // After 1000 ms the page's onMaxScreen function is called so the player can adapt to the
        // new size.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:onMaxScreen()");
            }
        },1000);
    }

    /**
     * 竖屏
     */
    private void setOrientationPortrait() {
        // The bordered background returns, and the WebView goes back to its 225 dp inline height.
        rootView.setBackgroundResource(R.drawable.news_detail_border);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        layoutParams.width=RelativeLayout.LayoutParams.MATCH_PARENT;
        // 225 dp is converted to pixels for the current screen density.
        layoutParams.height= DensityUtils.dip2px(mContext,225);
        mWebView.setLayoutParams(layoutParams);
        //恢复顶部遮罩之前的显示状态，显示底部、标题
        mTopShadowView.setVisibility(mTopShadowVisibility);
        mFrScrollLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        // After 1000 ms the page's NormalScreen function is called, mirroring onMaxScreen.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:NormalScreen()");
            }
        },1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back in landscape only requests portrait and returns false without calling super, so the
        // screen stays open; in portrait the default handling closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                //如果是横屏，则执行返回竖屏的操作
                setScreenOrientation(0);
            } else {
                //如果是竖屏就执行退出的操作
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private static class MyResponseListener implements Response.Listener<VideoNews> {
        private WeakReference<VideoNewsDetailActivity> mActivityWeakReference;

        public MyResponseListener(VideoNewsDetailActivity activity) {
            mActivityWeakReference = new WeakReference<VideoNewsDetailActivity>(activity);
        }

        @Override
        public void onResponse(VideoNews videoNews) {
            VideoNewsDetailActivity activity = mActivityWeakReference.get();
            if (activity != null) {
                activity.setViewData(videoNews);
            }
        }
    }


    /**
     * 供网页调用，全屏时切换屏幕方向
     */
    static class JsInteraction {
        /**
         * Holding a weak reference lets the JS bridge object outlive the activity without keeping
         * it in memory.
         */
        private WeakReference<VideoNewsDetailActivity> activityWeakReference;

        public JsInteraction(VideoNewsDetailActivity activity) {
            this.activityWeakReference = new WeakReference<VideoNewsDetailActivity>(activity);
        }

        /**
         * Pages call this as jscalljava.fullScreen(val), with 1 for landscape and 0 for portrait,
         * as registered in initView.
         */
        @JavascriptInterface
        public void fullScreen(int val) {
            VideoNewsDetailActivity activity=activityWeakReference.get();
            if (activity!=null){
                activity.setScreenOrientation(val);
            }
        }
    }

    private static class RequestDataErrorListener implements Response.ErrorListener {
        private WeakReference<VideoNewsDetailActivity> videoNewsDetailActivityWeakReference;

        public RequestDataErrorListener(VideoNewsDetailActivity videoNewsDetailActivity) {
            this.videoNewsDetailActivityWeakReference = new WeakReference<VideoNewsDetailActivity>(videoNewsDetailActivity);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // On any request error the screen closes and a toast says the news cannot be parsed.
            VideoNewsDetailActivity videoNewsDetailActivity = videoNewsDetailActivityWeakReference.get();
            if (videoNewsDetailActivity != null) {
                videoNewsDetailActivity.finish();
                ToastUtils.showToast(videoNewsDetailActivity.mContext, "当前新闻无法解析");
            }
        }
    }

    private static class RequestDataResponseListener implements Response.Listener<VideoNews> {
        private WeakReference<VideoNewsDetailActivity> videoNewsDetailActivityWeakReference;

        public RequestDataResponseListener(VideoNewsDetailActivity videoNewsDetailActivity) {
            videoNewsDetailActivityWeakReference = new WeakReference<>(videoNewsDetailActivity);
        }

        @Override
        public void onResponse(VideoNews bean) {
            // The reply is applied only while the activity is still reachable.
            VideoNewsDetailActivity videoNewsDetailActivity = videoNewsDetailActivityWeakReference.get();
            if (videoNewsDetailActivity != null) {
                videoNewsDetailActivity.setViewData(bean);
            }
        }
    }

    /**
     * 收藏和点赞操作
     */
    private static class MyHandler extends Handler {
        private final WeakReference<VideoNewsDetailActivity> mActivity;

        public MyHandler(VideoNewsDetailActivity activity) {
            mActivity = new WeakReference<VideoNewsDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is collected are dropped.
            VideoNewsDetailActivity activity = mActivity.get();

            if (activity != null) {
                switch (msg.what) {
                    case 500: /**收藏操作，handle*/
                        // arg1 == 200 counts as success; any other value only shows the failure
                        // toast.
                        if (msg.arg1 == 200) {
                            activity.favStatus = true;
                            activity.iv_fav.setBackgroundResource(R.mipmap.word_news_detail_favorite_selected);
                            ToastUtils.showToast(activity.getApplicationContext(), "收藏成功");
                        } else {
                            ToastUtils.showToast(activity.getApplicationContext(), "收藏失败");
                        }
                        break;
                    case 501: /**取消收藏操作*/
                        if (msg.arg1 == 200) {
                            activity.favStatus = false;
                            activity.iv_fav.setBackgroundResource(R.mipmap.word_news_detail_favorite_normal);
                            ToastUtils.showToast(activity.getApplicationContext(), "取消收藏成功");
                        } else {
                            ToastUtils.showToast(activity.getApplicationContext(), "取消收藏失败");
                        }
                        break;
                    case 502:
                        if (msg.arg1 == 200) {
                            ToastUtils.showToast(activity.mContext,"点赞成功");
                            activity.greatStatus = true;
                            activity.iv_great.setBackgroundResource(R.mipmap.word_news_detail_great_big_selected);
                        } else {
                            ToastUtils.showToast(activity.mContext, "点赞失败");
                        }
                        // The like button is re-enabled whatever the outcome, ending the lock set
                        // in the click handler.
                        activity.rl_great.setClickable(true);
                        break;
                    case 503:
                        if (msg.arg1 == 200) {
                            ToastUtils.showToast(activity.mContext, "取消点赞成功");
                            activity.greatStatus = false;
                            activity.iv_great.setBackgroundResource(R.mipmap.word_news_detail_great_big_normal);
                        } else {
                            ToastUtils.showToast(activity.mContext, "取消点赞失败");
                        }
                        // The like button is re-enabled here as well, for an unlike reply.
                        activity.rl_great.setClickable(true);
                        break;
                }
            }
        }
    }
}
