/*
 * A ListView with a pull-down header and a pull-up footer added as list rows. onTouchEvent turns
 * finger movement into the header's visible height (through top padding) or the footer's pull
 * height (through bottom padding); setHeaderState and setFootState switch the arrow, progress bar
 * and hint text, and on release either a listener callback fires or a Scroller-driven Runnable
 * springs the row back. mPullRefreshing and mPullLoading stay true from the callback until the
 * caller calls hideHeadView or hideFootView, blocking repeated callbacks meanwhile. The header's
 * last-update text is read through CommonRefreshDateUtils under the name given to
 * setUserClassSimpleName.
 */
package com.evtavan.toutiao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.utils.CommonRefreshDateUtils;

/**
 * 下拉刷新、上拉加载更多的ListView
 * 头部固定为第0行(点击条目时position需要减1),尾部在最后一行
 */
public class RefreshListView extends ListView {

    /**
     * 下拉刷新、上拉加载更多的回调
     */
    public interface OnRefreshListener {
        /**
         * 下拉刷新
         */
        void onPullRefresh();

        /**
         * 上拉加载更多
         */
        void onPullLoadMore();
    }

    /**
     * 手指按下列表时的回调
     */
    public interface OnDownListener {
        /**
         * Called on every finger down inside the list, before scrolling or item clicks are
         * decided.
         */
        void onDownListener();
    }

    // 头部、尾部的状态
    private static final int STATE_NORMAL = 0;
    /**
     * READY means a release now would start a refresh or a load.
     */
    private static final int STATE_READY = 1;
    /**
     * LOADING lasts until hideHeadView or hideFootView is called.
     */
    private static final int STATE_LOADING = 2;

    // 回弹的对象
    private static final int SCROLL_BACK_HEADER = 0;
    /**
     * Selects which row mScrollBackRunnable resizes; only one spring-back runs at a time.
     */
    private static final int SCROLL_BACK_FOOTER = 1;

    /**
     * Spring-back length in milliseconds.
     */
    private static final int SCROLL_DURATION = 400;
    // 回弹每一帧的间隔
    private static final long FRAME_DELAY = 16;
    /**
     * Arrow flip length in milliseconds.
     */
    private static final int ROTATE_ANIM_DURATION = 180;
    // 拖动的阻力系数
    private static final float OFFSET_RADIO = 1.8f;
    // 上拉超过该距离(dp)松开后加载更多
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private OnRefreshListener mRefreshListener;
    private OnDownListener mDownListener;

    // 头部
    private View mHeaderView;
    private View mHeaderContent;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgressBar;
    private TextView mHeaderHintTextView;
    private TextView mHeaderTime;
    private int mHeaderContentHeight;
    /**
     * How much of the header shows, in pixels; 0 means fully collapsed.
     */
    private int mHeaderVisibleHeight;
    private int mHeaderState = STATE_NORMAL;

    // 尾部
    private View mFootView;
    private View mFootContent;
    private ProgressBar mFootProgressBar;
    private TextView mFootHintTextView;
    /**
     * Extra bottom padding of the footer, in pixels.
     */
    private int mFootPullHeight;
    private int mFootState = STATE_NORMAL;

    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;

    private Scroller mScroller;
    private int mScrollBack;
    /**
     * -1 marks that no previous finger position is known.
     */
    private float mLastY = -1;
    /**
     * Pull-up threshold in pixels, derived from the dp constant.
     */
    private int mPullLoadMoreDelta;

    private boolean mRefreshAble = true;
    private boolean mLoadMoreAble = true;
    /**
     * True from the refresh callback until hideHeadView.
     */
    private boolean mPullRefreshing = false;
    /**
     * True from the load-more callback until hideFootView.
     */
    private boolean mPullLoading = false;

    /**
     * 使用该控件的类名,作为记录上次刷新时间的key
     */
    private String mUserClassSimpleName;

    public RefreshListView(Context context) {
        super(context);
        initView(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mScroller = new Scroller(context);
        // Converts 50 dp to pixels: at density 3.0 the threshold is 150 px.
        mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA * context.getResources().getDisplayMetrics().density);

        // Rotation about the arrow's center; setFillAfter keeps the final angle, so the arrow
        // stays flipped after the animation.
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);

        LayoutInflater inflater = LayoutInflater.from(context);

        // 头部
        mHeaderView = inflater.inflate(R.layout.common_list_view_head_view, null);
        mHeaderContent = mHeaderView.findViewById(R.id.header_content);
        mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.header_arrow);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.header_progressbar);
        mHeaderHintTextView = (TextView) mHeaderView.findViewById(R.id.header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.header_time);
        mHeaderArrow.setImageResource(R.mipmap.xlistview_arrow);
        mHeaderHintTextView.setText(R.string.xlistview_header_hint_normal);
        // Not selectable, and as the first added header it occupies position 0.
        addHeaderView(mHeaderView, null, false);

        // 尾部
        mFootView = inflater.inflate(R.layout.common_list_view_foot_view, null);
        mFootContent = mFootView.findViewById(R.id.foot_content);
        mFootProgressBar = (ProgressBar) mFootView.findViewById(R.id.foot_progressbar);
        mFootHintTextView = (TextView) mFootView.findViewById(R.id.foot_hint_textview);
        mFootHintTextView.setText(R.string.xlistview_footer_hint_normal);
        // 点击尾部同样加载更多
        mFootContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Not selectable; it sits after every adapter row.
        addFooterView(mFootView, null, false);

        // 头部内容的高度在布局之后才能拿到,拿到之前头部完全收起
        mHeaderContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Waits for a real height, removes itself so it runs once, then reapplies
                        // the current visible height with that height.
                        if (mHeaderContent.getHeight() > 0) {
                            mHeaderContentHeight = mHeaderContent.getHeight();
                            mHeaderContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            setHeaderVisibleHeight(mHeaderVisibleHeight);
                        }
                    }
                });
        // Starts collapsed: the top padding becomes minus the content height.
        setHeaderVisibleHeight(0);
        // No name is set yet, so this hides the time text.
        refreshLastTime();
    }

    /**
     * 设置刷新和加载更多的监听
     */
    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.mRefreshListener = refreshListener;
    }

    /**
     * 设置手指按下列表的监听
     */
    public void setOnDownListener(OnDownListener onDownListener) {
        this.mDownListener = onDownListener;
    }

    /**
     * 设置使用该控件的类名,不同的类分别记录上次刷新时间
     */
    public void setUserClassSimpleName(String userClassSimpleName) {
        this.mUserClassSimpleName = userClassSimpleName;
        // Shows the time stored under the new name straight away.
        refreshLastTime();
    }

    /**
     * 是否允许下拉刷新
     */
    public void setRefreshAble(boolean refreshAble) {
        this.mRefreshAble = refreshAble;
        // Disabling drops a running refresh without any callback and collapses the header at once,
        // without animation.
        if (!refreshAble) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            setHeaderVisibleHeight(0);
        }
    }

    /**
     * 是否允许上拉加载更多
     */
    public void setLoadMoreAble(boolean loadMoreAble) {
        this.mLoadMoreAble = loadMoreAble;
        // Enabling shows the footer content; disabling hides it and removes any pull height.
        if (loadMoreAble) {
            mFootContent.setVisibility(View.VISIBLE);
            setFootState(STATE_NORMAL);
        } else {
            mPullLoading = false;
            mFootContent.setVisibility(View.GONE);
            setFootPullHeight(0);
        }
    }

    /**
     * 刷新结束,收起头部
     */
    public void hideHeadView() {
        // The refresh time is saved only when a refresh was running and a name is set; otherwise
        // this call only resets the header.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            if (mUserClassSimpleName != null) {
                CommonRefreshDateUtils.saveLastRefreshDate(getContext(), mUserClassSimpleName);
            }
        }
        setHeaderState(STATE_NORMAL);
        // Runs after the flag is cleared, so the header springs back to 0.
        resetHeaderHeight();
    }

    /**
     * 加载更多结束,恢复尾部
     */
    public void hideFootView() {
        if (mPullLoading) {
            mPullLoading = false;
        }
        setFootState(STATE_NORMAL);
        resetFootHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 按下时不论落在哪个条目上都会经过这里
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates keep the deltas independent of list scrolling; recording here
            // also covers a down that an item consumes before onTouchEvent sees it.
            mLastY = ev.getRawY();
            if (mDownListener != null) {
                mDownListener.onDownListener();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Fallback start point when no down position was recorded.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Difference from the previous event; positive when the finger moves down.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header branch is checked first, so when every row fits on screen a downward
                // move grows the header. With the 1.8 ratio, an 18 px move changes the height by
                // 10 px.
                if (mRefreshAble && getFirstVisiblePosition() == 0
                        && (mHeaderVisibleHeight > 0 || deltaY > 0)) {
                    // 第一行可见,下拉或者头部已经露出
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mLoadMoreAble && getLastVisiblePosition() == getCount() - 1
                        && (mFootPullHeight > 0 || deltaY < 0)) {
                    // 最后一行可见,上拉或者尾部已经拉起
                    updateFootHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Forgets the position so the next gesture starts fresh.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only when the header was pulled past its full content
                    // height: with content 120 px, 130 px starts it and 110 px just collapses.
                    if (mRefreshAble && !mPullRefreshing && mHeaderContentHeight > 0
                            && mHeaderVisibleHeight > mHeaderContentHeight) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (mRefreshListener != null) {
                            mRefreshListener.onPullRefresh();
                        }
                    }
                    // Runs whether or not a refresh started, either collapsing the header or
                    // settling it at the content height.
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    // Loads more only when pulled past the dp threshold; a smaller pull springs
                    // back without a callback.
                    if (mLoadMoreAble && mFootPullHeight > mPullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFootHeight();
                }
                break;
            default:
                break;
        }
        // The list still gets every event, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * 头部或尾部回弹,每一帧按mScroller的位置设置高度
     */
    private Runnable mScrollBackRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset returns false once the scroll has ended, which stops the frame
            // loop.
            if (mScroller.computeScrollOffset()) {
                if (mScrollBack == SCROLL_BACK_HEADER) {
                    setHeaderVisibleHeight(mScroller.getCurrY());
                } else {
                    setFootPullHeight(mScroller.getCurrY());
                }
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    private void startScrollBack(int scrollBack, int startY, int dy) {
        // Removing pending frames means a new spring-back replaces any running one, since both
        // rows share one Scroller.
        removeCallbacks(mScrollBackRunnable);
        mScrollBack = scrollBack;
        // For example a header at 200 px settling at 120 px scrolls from 200 by -80 over 400 ms.
        mScroller.startScroll(0, startY, 0, dy, SCROLL_DURATION);
        post(mScrollBackRunnable);
    }

    private void startLoadMore() {
        // Blocks repeated callbacks from a tap or pull until hideFootView clears the flag.
        if (!mLoadMoreAble || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFootState(STATE_LOADING);
        if (mRefreshListener != null) {
            mRefreshListener.onPullLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        // Only at the start of a pull, and not during a refresh.
        if (mHeaderVisibleHeight == 0 && delta > 0 && !mPullRefreshing) {
            // 开始下拉时刷新上次更新时间
            refreshLastTime();
        }
        // The int cast drops the fraction, so after the ratio a move under 1.8 raw pixels changes
        // nothing.
        setHeaderVisibleHeight((int) delta + mHeaderVisibleHeight);
        if (!mPullRefreshing) {
            // Until the content height is known the state stays NORMAL; during a refresh the state
            // is left alone so LOADING stays visible.
            if (mHeaderContentHeight > 0 && mHeaderVisibleHeight > mHeaderContentHeight) {
                setHeaderState(STATE_READY);
            } else {
                setHeaderState(STATE_NORMAL);
            }
        }
        // 保持在顶部
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = mHeaderVisibleHeight;
        if (height == 0) {
            return;
        }
        // 正在刷新且头部没有完全露出时保持不动
        if (mPullRefreshing && height <= mHeaderContentHeight) {
            return;
        }
        int finalHeight = 0;
        // During a refresh a header pulled further returns to its full content height so the
        // loading row stays visible; in every other case it collapses to 0.
        if (mPullRefreshing && height > mHeaderContentHeight) {
            finalHeight = mHeaderContentHeight;
        }
        startScrollBack(SCROLL_BACK_HEADER, height, finalHeight - height);
    }

    private void updateFootHeight(float delta) {
        setFootPullHeight((int) delta + mFootPullHeight);
        if (!mPullLoading) {
            // Same threshold that onTouchEvent checks on release.
            if (mFootPullHeight > mPullLoadMoreDelta) {
                setFootState(STATE_READY);
            } else {
                setFootState(STATE_NORMAL);
            }
        }
    }

    private void resetFootHeight() {
        int height = mFootPullHeight;
        // Always collapses to 0, even while loading.
        if (height > 0) {
            startScrollBack(SCROLL_BACK_FOOTER, height, -height);
        }
    }

    /**
     * 头部露出的高度,内容贴着头部底边
     */
    private void setHeaderVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        mHeaderVisibleHeight = height;
        int contentHeight = mHeaderContentHeight;
        // Before the real height is known, the content is measured unconstrained to get its
        // natural height.
        if (contentHeight <= 0) {
            // 还没有布局,量一下内容的高度
            mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            contentHeight = mHeaderContent.getMeasuredHeight();
        }
        // Negative top padding hides part of the header: with content 120 px, height 0 gives
        // padding -120 (fully hidden) and height 200 gives 80 px of space above the content.
        mHeaderView.setPadding(0, height - contentHeight, 0, 0);
    }

    /**
     * 尾部被拉起的高度
     */
    private void setFootPullHeight(int height) {
        // Negative heights from upward deltas are clamped to 0.
        if (height < 0) {
            height = 0;
        }
        mFootPullHeight = height;
        // Bottom padding adds blank space below the footer content as it is pulled.
        mFootView.setPadding(0, 0, 0, height);
    }

    private void setHeaderState(int state) {
        // Setting the current state again does nothing, so the arrow animation is not restarted.
        if (state == mHeaderState) {
            return;
        }
        if (state == STATE_LOADING) {
            mHeaderArrow.clearAnimation();
            mHeaderArrow.setVisibility(View.INVISIBLE);
            mHeaderProgressBar.setVisibility(View.VISIBLE);
        } else {
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgressBar.setVisibility(View.INVISIBLE);
        }
        switch (state) {
            case STATE_NORMAL:
                // The arrow rotates back only when leaving READY; from other states its animation
                // is just cleared.
                if (mHeaderState == STATE_READY) {
                    mHeaderArrow.startAnimation(mRotateDownAnim);
                } else {
                    mHeaderArrow.clearAnimation();
                }
                mHeaderHintTextView.setText(R.string.xlistview_header_hint_normal);
                break;
            case STATE_READY:
                // Cleared first so the up rotation always starts from its initial angle.
                mHeaderArrow.clearAnimation();
                mHeaderArrow.startAnimation(mRotateUpAnim);
                mHeaderHintTextView.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_LOADING:
                mHeaderHintTextView.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                break;
        }
        mHeaderState = state;
    }

    private void setFootState(int state) {
        if (state == mFootState) {
            return;
        }
        if (state == STATE_LOADING) {
            mFootProgressBar.setVisibility(View.VISIBLE);
        } else {
            mFootProgressBar.setVisibility(View.GONE);
        }
        switch (state) {
            case STATE_NORMAL:
                mFootHintTextView.setText(R.string.xlistview_footer_hint_normal);
                break;
            case STATE_READY:
                mFootHintTextView.setText(R.string.xlistview_footer_hint_ready);
                break;
            case STATE_LOADING:
                // The footer's loading text reuses the header's loading string.
                mFootHintTextView.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                break;
        }
        mFootState = state;
    }

    /**
     * 显示上次更新时间,没有设置类名时不显示
     */
    private void refreshLastTime() {
        // Without a name there is no stored time to show, so the text is hidden.
        if (mUserClassSimpleName == null) {
            mHeaderTime.setVisibility(View.GONE);
        } else {
            mHeaderTime.setVisibility(View.VISIBLE);
            mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time)
                    + CommonRefreshDateUtils.getLastRefreshDate(getContext(), mUserClassSimpleName));
        }
    }
}
