/*
 * A vertical layout wrapping an internal ScrollView whose single child stacks a header FrameLayout
 * (zoom view below header view) above a content view. When the scroll view is at its top and the
 * user drags down, onInterceptTouchEvent takes the gesture, onTouchEvent turns the drag distance
 * into extra header height, and on release ScalingRunnable animates the height back. mHeaderHeight
 * is the baseline shared by all three steps; it comes from setHeaderViewSize or, failing that,
 * from the first layout with a non-zero header. InternalScrollView separately offsets the header
 * contents while scrolling to give a parallax effect.
 */
package com.evtavan.toutiao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evtavan.toutiao.R;

/**
 * 下拉放大的ScrollView
 * 结构: LinearLayout(本控件) -> ScrollView(getPullRootView) -> LinearLayout -> [头部容器(ZoomView + HeaderView), ContentView]
 * 在顶部继续下拉时头部容器变高,ZoomView随之放大,松手后回弹
 */
public class PullToZoomScrollViewEx extends LinearLayout implements IPullToZoom<ScrollView> {

    // 拖动的阻力系数
    private static final float FRICTION = 2.0f;
    // 回弹时长
    private static final long SCALE_DURATION = 200L;
    // 回弹每一帧的间隔
    private static final long FRAME_DELAY = 16L;
    // 视差系数
    private static final float PARALLAX_RATE = 0.65f;

    /**
     * Shared decelerating curve, so the spring-back shrinks quickly at first and slows near the
     * baseline.
     */
    private static final Interpolator sInterpolator = new DecelerateInterpolator();

    private InternalScrollView mRootView;
    private LinearLayout mRootContainer;
    private FrameLayout mHeaderContainer;
    private View mHeaderView;
    private View mZoomView;
    private View mContentView;

    /**
     * Baseline header height in pixels; 0 until set, and startAnimation does nothing while it is
     * 0.
     */
    private int mHeaderHeight;
    private boolean isPullToZoomEnabled = true;
    private boolean isParallax = true;
    private boolean isHideHeader = false;
    /**
     * Set on each drag move and cleared on release right after the spring-back starts.
     */
    private boolean isZooming = false;

    private int mTouchSlop;
    private boolean mIsBeingDragged = false;
    private float mLastMotionY;
    private float mLastMotionX;
    /**
     * Y of the finger when the gesture began; the zoom amount is measured from here, not from the
     * previous move.
     */
    private float mInitialMotionY;

    private ScalingRunnable mScalingRunnable;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        // Scaled touch slop: the minimum downward movement before a drag counts as a pull.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScalingRunnable = new ScalingRunnable();

        mRootView = new InternalScrollView(context);
        mRootContainer = new LinearLayout(context);
        mRootContainer.setOrientation(VERTICAL);
        mHeaderContainer = new FrameLayout(context);
        mRootContainer.addView(mHeaderContainer);
        // Both containers stop clipping their children, so children can draw beyond their parent's
        // bounds while the header height changes.
        mRootContainer.setClipChildren(false);
        mHeaderContainer.setClipChildren(false);
        // A ScrollView holds exactly one child, so the header and content views go into
        // mRootContainer rather than into the scroll view.
        mRootView.addView(mRootContainer);

        // Styled attributes exist only when inflated from XML; an instance built in code gets its
        // views through the setters.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToZoomView);
            handleStyledAttributes(a);
            a.recycle();
        }
        addView(mRootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 解析属性
     */
    @Override
    public void handleStyledAttributes(TypedArray typedArray) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int zoomViewResId = typedArray.getResourceId(R.styleable.PullToZoomView_zoomView, 0);
        // getResourceId falls back to 0 when the attribute is absent, so inflation is skipped for
        // missing attributes.
        if (zoomViewResId > 0) {
            mZoomView = inflater.inflate(zoomViewResId, null, false);
        }
        int headerViewResId = typedArray.getResourceId(R.styleable.PullToZoomView_headerView, 0);
        if (headerViewResId > 0) {
            mHeaderView = inflater.inflate(headerViewResId, null, false);
        }
        int contentViewResId = typedArray.getResourceId(R.styleable.PullToZoomView_contentView, 0);
        if (contentViewResId > 0) {
            // Goes through the setter so any earlier content view is replaced rather than stacked.
            setScrollContentView(inflater.inflate(contentViewResId, null, false));
        }
        isParallax = typedArray.getBoolean(R.styleable.PullToZoomView_isHeaderParallax, true);
        // Rebuilds the header container even when neither zoom nor header resource was given,
        // which leaves it empty.
        updateHeaderView();
    }

    /**
     * 设置头部
     */
    public void setHeaderView(View headerView) {
        // A null argument is ignored, so this setter cannot clear an existing header view.
        if (headerView != null) {
            mHeaderView = headerView;
            updateHeaderView();
        }
    }

    /**
     * 设置放大的View
     */
    public void setZoomView(View zoomView) {
        if (zoomView != null) {
            mZoomView = zoomView;
            updateHeaderView();
        }
    }

    /**
     * 设置头部下面的内容
     */
    public void setScrollContentView(View contentView) {
        if (contentView != null) {
            // Removing the previous view keeps exactly one content view below the header.
            if (mContentView != null) {
                mRootContainer.removeView(mContentView);
            }
            mContentView = contentView;
            mRootContainer.addView(mContentView);
        }
    }

    /**
     * 设置头部的宽高
     */
    public void setHeaderViewSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = mHeaderContainer.getLayoutParams();
        // If the header container has no layout params yet, new ones are created with the
        // requested size.
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(width, height);
        }
        layoutParams.width = width;
        layoutParams.height = height;
        mHeaderContainer.setLayoutParams(layoutParams);
        // Becomes the baseline for pulling and for the spring-back, and stops onLayout from
        // overwriting it with a measured height.
        mHeaderHeight = height;
    }

    private void updateHeaderView() {
        // Clearing and re-adding puts the zoom view first and the header view second, so in the
        // FrameLayout the header view draws on top of the zoom view.
        mHeaderContainer.removeAllViews();
        if (mZoomView != null) {
            mHeaderContainer.addView(mZoomView);
        }
        if (mHeaderView != null) {
            mHeaderContainer.addView(mHeaderView);
        }
    }

    @Override
    public ScrollView getPullRootView() {
        return mRootView;
    }

    @Override
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public View getZoomView() {
        return mZoomView;
    }

    @Override
    public boolean isPullToZoomEnabled() {
        return isPullToZoomEnabled;
    }

    @Override
    public boolean isParallax() {
        return isParallax;
    }

    @Override
    public boolean isHideHeader() {
        return isHideHeader;
    }

    @Override
    public boolean isZooming() {
        return isZooming;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 没有设置头部大小时以布局后的高度为准
        if (mHeaderHeight == 0 && mHeaderContainer != null) {
            // Taken only while still 0; once non-zero, later layouts during a pull cannot replace
            // the baseline with the enlarged height.
            mHeaderHeight = mHeaderContainer.getHeight();
        }
    }

    /**
     * ScrollView滚动到顶部时才允许下拉放大
     */
    private boolean isReadyForPullStart() {
        // A scroll offset of 0 means the content sits at its top, the only state where pulling
        // down can zoom.
        return mRootView.getScrollY() == 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With zooming disabled, a hidden header or no zoom view, touches are never intercepted
        // and the children receive them all.
        if (!isPullToZoomEnabled() || isHideHeader() || mZoomView == null) {
            return false;
        }
        int action = event.getActionMasked();
        // The end of a gesture clears the drag flag and is never intercepted.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag has started, every remaining event of the gesture is intercepted so it
        // reaches onTouchEvent.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (isReadyForPullStart()) {
                    float y = event.getY();
                    float x = event.getX();
                    // Both differences are measured from the ACTION_DOWN position. With a slop of
                    // 8 px, a move 10 px down and 3 px right gives 10 > 8 and 10 > 3, so the drag
                    // begins; an upward move gives a negative diff and never starts one.
                    float diff = y - mLastMotionY;
                    float oppositeDiff = x - mLastMotionX;
                    // 向下拉且竖直方向为主
                    if (diff > mTouchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
                        mLastMotionY = y;
                        mLastMotionX = x;
                        mIsBeingDragged = true;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPullStart()) {
                    // The start point is recorded only when the scroll view is at its top;
                    // otherwise the values from an earlier gesture remain.
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = event.getX();
                    mIsBeingDragged = false;
                }
                break;
            default:
                break;
        }
        // Returning true takes the gesture away from the scroll view, which then receives
        // ACTION_CANCEL.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullToZoomEnabled() || isHideHeader() || mZoomView == null) {
            return false;
        }
        // A down event that touches a screen edge is not handled.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    // pullEvent reads the updated position against mInitialMotionY, so the header
                    // height follows the total distance from the start.
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    isZooming = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Consuming the down at the top makes later moves of this gesture arrive here.
                if (isReadyForPullStart()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // 松手后回弹
                    if (isZooming()) {
                        // Springs back only when at least one move actually zoomed the header.
                        smoothScrollToTop();
                        isZooming = false;
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        // Math.min keeps only downward pulls. Start at y 100, finger now at 260: 100 - 260 = -160,
        // divided by the friction 2.0 gives -80, so the header grows by 80 px; a finger above the
        // start gives 0 and the baseline height.
        int newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
        pullHeaderToZoom(newScrollValue);
    }

    /**
     * 按下拉的距离加高头部容器
     */
    private void pullHeaderToZoom(int newScrollValue) {
        // A running spring-back is stopped so it does not fight the finger; abort only sets the
        // flag, and the next posted run then does nothing.
        if (mScalingRunnable != null && !mScalingRunnable.isFinished()) {
            mScalingRunnable.abortAnimation();
        }
        ViewGroup.LayoutParams layoutParams = mHeaderContainer.getLayoutParams();
        // The value from pullEvent is zero or negative, so its absolute value is the extra height
        // on top of the baseline.
        layoutParams.height = Math.abs(newScrollValue) + mHeaderHeight;
        mHeaderContainer.setLayoutParams(layoutParams);
    }

    private void smoothScrollToTop() {
        mScalingRunnable.startAnimation(SCALE_DURATION);
    }

    /**
     * 头部回弹到原来的高度
     */
    class ScalingRunnable implements Runnable {
        private long mDuration;
        /**
         * Starts finished, so a pull before any release has nothing to abort.
         */
        private boolean mIsFinished = true;
        /**
         * Ratio of the header height at release to the baseline; 1.0 means no enlargement.
         */
        private float mScale;
        private long mStartTime;

        public void abortAnimation() {
            mIsFinished = true;
        }

        public boolean isFinished() {
            return mIsFinished;
        }

        @Override
        public void run() {
            // Each frame re-checks these conditions, so an abort, a missing zoom view or a header
            // not taller than the baseline ends the animation.
            if (mZoomView != null && !mIsFinished && mScale > 1.0f) {
                // Elapsed fraction of the duration, clamped to 1 so late frames cannot overshoot.
                float progress = (float) (SystemClock.uptimeMillis() - mStartTime) / mDuration;
                if (progress > 1.0f) {
                    progress = 1.0f;
                }
                // Eases from mScale down to 1. Baseline 300 and header bottom 450 give mScale 1.5;
                // where the curve returns 0.5 the scale is 1.25 and the height 375 px.
                float scale = mScale - (mScale - 1.0f) * sInterpolator.getInterpolation(progress);
                ViewGroup.LayoutParams layoutParams = mHeaderContainer.getLayoutParams();
                if (scale > 1.0f) {
                    layoutParams.height = (int) (scale * mHeaderHeight);
                    mHeaderContainer.setLayoutParams(layoutParams);
                    // Schedules the next frame about 16 ms later while the header is still above
                    // the baseline.
                    postDelayed(this, FRAME_DELAY);
                    return;
                }
                // The final frame sets the exact baseline, so rounding in earlier frames leaves no
                // leftover height.
                layoutParams.height = mHeaderHeight;
                mHeaderContainer.setLayoutParams(layoutParams);
                mIsFinished = true;
            }
        }

        public void startAnimation(long duration) {
            // A zero baseline would divide by zero below; in that case nothing is posted and the
            // header keeps its pulled height.
            if (mZoomView != null && mHeaderHeight > 0) {
                mStartTime = SystemClock.uptimeMillis();
                mDuration = duration;
                // The header container is the first child of the root container, so its bottom
                // equals its current height.
                mScale = ((float) mHeaderContainer.getBottom()) / mHeaderHeight;
                mIsFinished = false;
                // The first frame runs on the view's message queue.
                post(this);
            }
        }
    }

    /**
     * 能通知滚动位置的ScrollView,用于头部的视差效果
     */
    private class InternalScrollView extends ScrollView {

        public InternalScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            // Parallax applies only when zooming and parallax are both enabled.
            if (isPullToZoomEnabled() && isParallax()) {
                // With the header at its baseline, its bottom equals mHeaderHeight, so scrolledOff
                // equals the scroll offset.
                float scrolledOff = mHeaderHeight - mHeaderContainer.getBottom() + getScrollY();
                if ((scrolledOff > 0.0F) && (scrolledOff < mHeaderHeight)) {
                    // Scroll offset 100 with a 300 px header gives scrolledOff 100 and offset 65;
                    // scrolling the container to -65 shifts its contents down, so the header image
                    // moves up more slowly than the page.
                    int parallaxOffset = (int) (PARALLAX_RATE * scrolledOff);
                    mHeaderContainer.scrollTo(0, -parallaxOffset);
                } else if (mHeaderContainer.getScrollY() != 0) {
                    // Outside the range the offset is reset, and only when it is not already 0.
                    mHeaderContainer.scrollTo(0, 0);
                }
            }
        }
    }
}
