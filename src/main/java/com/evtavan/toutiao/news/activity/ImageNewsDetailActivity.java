/*
 * Shows one photo news item as swipeable full-screen images, with a title, a page counter, a
 * summary, and bars for favourite, like, share and comment. Every onResume sends a Volley POST for
 * the item. The response listener copies the result into the activity's fields and posts a message
 * to the handler, which then fills the views. Favourite and like taps hand a message addressed to
 * the same handler to a helper, and the handler reads an arg1 of 200 as success. Touches go
 * through a gesture detector, so a rightward fling on the first image closes the screen.
 */
package com.evtavan.toutiao.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.news.entity.ImageNews;
import com.evtavan.toutiao.news.utils.FavUtils;
import com.evtavan.toutiao.news.utils.SupportUtil;
import com.evtavan.toutiao.request.CommonRequest;
import com.evtavan.toutiao.utils.PicassoUtils;
import com.evtavan.toutiao.utils.PopWindowUtils;
import com.evtavan.toutiao.utils.ShareUtils;
import com.evtavan.toutiao.utils.UserUtils;
import com.rendavel.projectutils.intentUtils.IntentUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Acts as its own click listener for the toolbar buttons and as the gesture listener for the
 * detector that dispatchTouchEvent feeds.
 */
public class ImageNewsDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        GestureDetector.OnGestureListener {
    private ViewPager mViewPager;
    private List<String> mImageUrls;
    private RelativeLayout mRlBack;
    private RelativeLayout mRlFav;
    private ImageView mIvFav;
    private boolean mIsFaved;
    private RelativeLayout mRlShare;
    private RelativeLayout mRlCommit;
    private ScrollView mContentScrollView;

    private TextView mTvTitle;
    private TextView mTvPageIndex;
    private TextView mTvSummary;
    private LinearLayout mLlBottom;
    private RelativeLayout mRlTitleAndCount;
    private String mNewsTitle;
    private String mNewsSummary;
    private String commentCount;
    private ImageNews mImageNews;

    private GestureDetector mGestureDetector;
    private RelativeLayout mRlRoot;
    private int mSelectedPageIndex;
    private RelativeLayout mRlGreat;
    private ImageView mIvGreat;
    private boolean mIsLiked;
    private TextView et_commit;
    private int mNewsID;

    private static final int MSG_NEWS_INFO_LOAD_SUCCESS = 110;
    private static final int MSG_NEWS_INFO_LOAD_ERROR = 111;
    private static final int MSG = 113;
    private static final int MSG_FINISH = 114;
    private static final int MSG_GREA = 116;

    @Override
    protected void getActivityArguments() {
        // Falls back to 0 when the intent has no "news_id" extra, and that 0 is then used in the
        // request URL.
        mNewsID = getIntent().getIntExtra("news_id", 0);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_image_news_layout;
    }

    @Override
    protected void initView() {
        mRlRoot = v(R.id.root_layout);
        mLlBottom = v(R.id.ll_bottom);
        mViewPager = v(R.id.imagesViewPager);
        mContentScrollView = v(R.id.contentScrollView);
        mTvTitle = v(R.id.tv_title);
        mTvPageIndex = v(R.id.tv_page_index);
        mTvSummary = v(R.id.tv_summery);
        mRlBack = v(R.id.rl_back);
        mRlBack.setOnClickListener(this);
        mRlFav = v(R.id.rl_fav);
        mIvFav = v(R.id.iv_fav);
        mRlFav.setOnClickListener(this);
        mRlGreat = v(R.id.rl_great);
        mRlGreat.setOnClickListener(this);
        mIvGreat = v(R.id.iv_great);
        mRlShare = v(R.id.rl_share);
        mRlShare.setOnClickListener(this);
        mRlCommit = v(R.id.rl_commit);
        mRlCommit.setOnClickListener(this);

        mRlTitleAndCount = v(R.id.rl_title);
        mRlRoot = v(R.id.root_layout);

        // The activity itself is the gesture listener, so only onFling reacts to the gestures that
        // dispatchTouchEvent feeds in here.
        mGestureDetector = new GestureDetector(this);
        // onTouch returns false, so the root layout never consumes a touch through this listener.
        mRlRoot.setOnTouchListener(this);
        mRlRoot.setLongClickable(true);
        et_commit = v(R.id.et_commit);
    }

    /**
     * Holds the activity through a weak reference, so queued messages do not keep a finished
     * activity in memory. It is created with the activity on the main thread, so every view change
     * here runs on that thread.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ImageNewsDetailActivity> mActivity;

        public MyHandler(ImageNewsDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            ImageNewsDetailActivity activity = mActivity.get();
            // If the activity has already been collected, the message is dropped without effect.
            if (activity != null) {
                switch (msg.what) {
                    case MSG_NEWS_INFO_LOAD_SUCCESS:
                        activity.setViewData();
                        break;
                    case MSG_NEWS_INFO_LOAD_ERROR:
                        // Both failure cases close the screen and show the same toast, only in a
                        // different order. One is a network error and the other is a loaded item
                        // with no images.
                        activity.finish();
                        ToastUtils.showToast(activity.getApplicationContext(), "当前新闻无法解析");
                        break;
                    case MSG_FINISH:
                        ToastUtils.showToast(activity.mContext, "当前新闻无法解析");
                        activity.finish();
                        break;
                    // The codes 500 to 503 are set by onClick on the messages it gives to the fav
                    // and like helpers, and arg1 carries the result.
                    case 500://收藏
                        if (msg.arg1 == 200) {
                            activity.mIsFaved = true;
                            activity.mIvFav.setImageResource(R.mipmap.favorite_red);
                            ToastUtils.showToast(activity.getApplicationContext(), "收藏成功");
                        } else {
                            ToastUtils.showToast(activity.getApplicationContext(), "收藏失败");
                        }
                        break;
                    case 501://取消收藏
                        if (msg.arg1 == 200) {
                            activity.mIsFaved = false;
                            activity.mIvFav.setImageResource(R.mipmap.image_detail_fav_normal);
                            ToastUtils.showToast(activity.getApplicationContext(), "取消收藏成功");
                        } else {
                            ToastUtils.showToast(activity.getApplicationContext(), "取消收藏失败");
                        }
                        break;
                    case 502://点赞
                        if (msg.arg1 == 200) {
                            ToastUtils.showToast(activity.mContext, "点赞成功");
                            activity.mIsLiked = true;
                            activity.mIvGreat.setImageResource(R.mipmap.image_detailpraise_big_selected);

                        } else {
                            ToastUtils.showToast(activity.mContext, "点赞失败");
                        }
                        // The button is enabled again after both success and failure, which undoes
                        // the setClickable(false) in onClick so a failed request does not lock the
                        // button.
                        activity.mRlGreat.setClickable(true);
                        break;
                    case 503://取消点赞
                        if (msg.arg1 == 200) {
                            ToastUtils.showToast(activity.mContext, "取消点赞成功");
                            activity.mIsLiked = false;
                            activity.mIvGreat.setImageResource(R.mipmap.image_detail_praise_big_normal);
                        } else {
                            ToastUtils.showToast(activity.mContext, "取消点赞失败");
                        }
                        activity.mRlGreat.setClickable(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Built in a field initializer, so it exists before any listener or helper can post to it.
     */
    private final MyHandler myHandler = new MyHandler(this);

    /**
     * Any Volley error for the detail request turns into MSG_NEWS_INFO_LOAD_ERROR, which closes
     * the screen.
     */
    public static class MyErrorListener implements Response.ErrorListener {
        private WeakReference<ImageNewsDetailActivity> mActivity;

        public MyErrorListener(ImageNewsDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            ImageNewsDetailActivity activity = mActivity.get();
            if (activity != null) {
                Message msg = new Message();
                msg.what = MSG_NEWS_INFO_LOAD_ERROR;
                activity.myHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Stores the parsed item on the activity and signals the handler. A null response is ignored,
     * so the views keep whatever they showed before.
     */
    public static class MyResponseListener implements Response.Listener<ImageNews> {
        private WeakReference<ImageNewsDetailActivity> mActivity;

        public MyResponseListener(ImageNewsDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(ImageNews response) {
            ImageNewsDetailActivity activity = mActivity.get();
            if (activity != null) {
                if (response != null) {
                    activity.mImageNews = response;
                    activity.mImageUrls = response.getImages();
                    // An item with no images is rejected before any other field is copied. The
                    // pager, the "1/n" counter and sharing all need at least one image.
                    if (activity.mImageUrls == null || activity.mImageUrls.size() == 0) {
                        Message msg = new Message();
                        msg.what = MSG_FINISH;
                        activity.myHandler.sendMessage(msg);
                        return;
                    }
                    activity.mNewsTitle = response.getTitle();
                    activity.mNewsSummary = response.getSummary();
                    activity.commentCount = response.getCommentsCount();

                    // The flags change only when the server sends the field, and only the exact
                    // string "yes" counts as true. Any other value, such as "no" or "YES", sets
                    // the flag to false.
                    if (response.getFaved() != null) {
                        activity.mIsFaved = "yes".equals(response.getFaved());
                    }
                    if (response.getLiked() != null) {
                        activity.mIsLiked = "yes".equals(response.getLiked());
                    }
                    activity.mGoUrl = response.getGourl();
                    Message msg = Message.obtain();
                    msg.what = MSG_NEWS_INFO_LOAD_SUCCESS;
                    activity.myHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The item is requested again on every resume, so coming back from the comment page
        // refreshes the comment count and the like and favourite state. Each reload sets a new
        // adapter, which shows the first image again.
        requestImageNewsData();
    }

    private void requestImageNewsData() {
        // The URL is built from the application context and mNewsID, and the response is parsed
        // into ImageNews.
        CommonRequest<ImageNews> request_imageNews = new CommonRequest<ImageNews>(Request.Method.POST, ImageNews.class,
                Constance.URLConstance.NewsAPI.PHOTO_NEWS_DETAIL(mContext.getApplicationContext(), mNewsID), new MyResponseListener(this), new MyErrorListener(this));
        volleyAdd(request_imageNews);
    }

    /**
     * Runs only from the handler after MyResponseListener has filled mImageUrls, the title, the
     * summary, the count and the flags. It relies on the list holding at least one URL.
     */
    private void setViewData() {
        mViewPager.setAdapter(new ImagesAdapter(mImageUrls, mContext.getApplicationContext(), new MyOnClickListener(), new MyOnLongClickListener()));
        // Goes back to 0 to match the new adapter, because onFling closes the screen only while
        // this index is 0.
        mSelectedPageIndex = 0;
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is zero-based, so with 5 images the third page has position 2 and
                // shows "3/5".
                mTvPageIndex.setText((position + 1) + "/" + mImageUrls.size());
                mSelectedPageIndex = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mTvTitle.setText(mNewsTitle);
        mTvPageIndex.setText(1 + "/" + mImageUrls.size());
        mTvSummary.setText(mNewsSummary);
        // Sets the icons from the loaded flags. Later taps change them through the handler.
        if (mIsFaved) {
            mIvFav.setImageResource(R.mipmap.favourite_selected);
        } else {
            mIvFav.setImageResource(R.mipmap.favourite_normal);
        }
        if (mIsLiked) {
            mIvGreat.setImageResource(R.mipmap.image_detailpraise_big_selected);
        } else {
            mIvGreat.setImageResource(R.mipmap.image_detail_praise_big_normal);
        }

        // The count is compared as a string: "0" shows the invite-to-comment text, and "12" shows
        // "12条评论".
        et_commit.setText(TextUtils.equals("0", commentCount) ? "抢沙发" : (commentCount + "条评论"));


    }


    /**
     * 点击屏幕隐藏显示title和内容
     *
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The scroll view's visibility decides the new state for all three areas, so they
            // always appear and disappear together. INVISIBLE keeps their layout space, so the
            // image does not jump.
            if (mContentScrollView.getVisibility() == View.VISIBLE) {
                mContentScrollView.setVisibility(View.INVISIBLE);
                mRlTitleAndCount.setVisibility(View.INVISIBLE);
                mLlBottom.setVisibility(View.INVISIBLE);
            } else {
                mContentScrollView.setVisibility(View.VISIBLE);
                mLlBottom.setVisibility(View.VISIBLE);
                mRlTitleAndCount.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 长按事件
     */
    class MyOnLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    /**
     * The link from the response, used as the share target.
     */
    private String mGoUrl;

    /**
     * 处理图片
     *
     */
    class ImagesAdapter extends PagerAdapter {

        /**
         * This is the same list object as mImageUrls, not a copy.
         */
        private List<String> imageUrls;
        private Context mContext;
        private View.OnClickListener onClickListener;
        private View.OnLongClickListener onLongClickListener;

        public ImagesAdapter(List<String> imageUrls, Context context, View.OnClickListener listener,
                             View.OnLongClickListener longClickListener) {

            this.imageUrls = imageUrls;
            this.mContext = context;
            this.onClickListener = listener;
            this.onLongClickListener = longClickListener;
        }

        @Override
        public int getCount() {
            // One page per URL, including empty URLs.
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // instantiateItem returns the ImageView itself as the page key, so comparing identity
            // is enough.
            return v == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup viewgroup, int position) {
            ImageView imageView = new ImageView(mContext);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(onClickListener);
            imageView.setOnLongClickListener(onLongClickListener);
            // An empty URL gets the placeholder background and no network load.
            if (TextUtils.isEmpty(imageUrls.get(position))) {
                imageView.setBackgroundResource(R.drawable.icon_image_downloading);
            } else {
                imageView.setTag(imageUrls.get(position));
                PicassoUtils.showNetImage(mContext, imageUrls.get(position), imageView);
            }
            // The view must be in the container before it is returned as the page key.
            viewgroup.addView(imageView);
            return imageView;

        }

        /**
         * Removes the same view that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_share:
                // Sharing waits until the photo set is loaded, as it takes the first picture.
                if (mImageUrls == null) {
                    break;
                }
                // Shares the title, the first image and mGoUrl, and shows a toast once the share
                // completes.
                ShareUtils.openShareView(mActivity, new SocializeListeners.SnsPostListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA shareMedia, int status, SocializeEntity entity) {
                        ToastUtils.showToast(mContext, "分享成功");
                    }
                }, mNewsTitle, mImageUrls.get(0), mGoUrl);
                break;
            // Opens the comment page with the same news id under the same extra key this activity
            // reads.
            case R.id.rl_commit:
                // 去评论页
                IntentUtils.startActivityCarryArgments(mContext, NewsCommentActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("news_id", mNewsID);
                    }
                });
                break;
            case R.id.rl_great:
                // A logged-out user gets the login popup and no request is sent.
                if (!UserUtils.getInstance(mContext).getLoginStatus()) {
                    PopWindowUtils.showLoginPopupWindow((BaseActivity) mActivity, rootView);
                    break;
                }
                // The button stays disabled until the handler gets a 502 or 503 result, which
                // stops a second request while one is pending.
                mRlGreat.setClickable(false);
                // The current like state picks the action: when already liked, the tap removes the
                // like.
                if (mIsLiked) {
                    Message unSupportMsg = new Message();
                    unSupportMsg.what = 503;
                    unSupportMsg.setTarget(myHandler);
                    SupportUtil.unSupport(mContext, this, mNewsID, unSupportMsg);
                } else {
                    Message supportMsg = new Message();
                    supportMsg.what = 502;
                    supportMsg.setTarget(myHandler);
                    SupportUtil.support(mContext, this, mNewsID, supportMsg);
                }
                break;
            // Unlike the like button, this button is not disabled while its request is pending.
            case R.id.rl_fav:
                if (!UserUtils.getInstance(mContext).getLoginStatus()) {
                    PopWindowUtils.showLoginPopupWindow((BaseActivity) mActivity, rootView);
                } else {
                    Message msg = new Message();
                    if (!mIsFaved) {// 收藏
                        msg.what = 500;
                        msg.setTarget(myHandler);
                        FavUtils.fav(mContext, this, mNewsID, msg);// 帮助类
                    } else {// 取消收藏
                        msg.what = 501;
                        msg.setTarget(myHandler);
                        FavUtils.unFav(mContext, this, mNewsID, msg);
                    }
                }
                break;
        }
    }

    // ---------------------------处理手势滑动--------------------------------------

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets touches on the root continue to normal handling.
        return false;
    }

    /**
     * Fling thresholds in pixels: more than 70 to the right. A minVelocity of 0 lets any nonzero
     * horizontal speed pass.
     */
    private int horizontalMinDistance = 70;
    private int minVelocity = 0;

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * For example, a fling from (100, 200) to (200, 215) moves 100 px right, more than 70, and 15
     * px vertically, under 30. On the first image that closes the screen. It returns false in
     * every case, so the gesture still reaches the pager.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e2.getX() - e1.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity
                && Math.abs(e2.getY() - e1.getY()) < 30) {
            if (mSelectedPageIndex == 0) {
                finish();
            }
            return false;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch before any child such as the ViewPager can consume it. It
        // only observes, and normal dispatch follows.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);

        }
        return super.dispatchTouchEvent(ev);
    }

}
