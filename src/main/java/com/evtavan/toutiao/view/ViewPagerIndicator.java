/*
 * Builds a horizontal tab strip that follows a ViewPager. onMeasure() divides the width into
 * item_count equal slots and forces every tab to that width. Page-scroll callbacks then move a 2dp
 * underline by tab widths and scroll the strip so the current tab stays near the middle.
 * Page-select callbacks and setViewPager() colour the current tab, and tapping a tab changes the
 * pager page.
 */
package com.evtavan.toutiao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavan.toutiao.R;

import java.util.List;

/**
 * ViewPager上方的标签栏
 * 一屏显示item_count个标签,标签多于item_count时随页面横向滚动;选中的标签文字高亮,下方有一条指示线
 */
public class ViewPagerIndicator extends LinearLayout {

    /**
     * 默认一屏显示的标签个数
     */
    private static final int COUNT_DEFAULT_TAB = 4;

    /**
     * Read from the item_count attribute, with a value of zero or less replaced by 4. Otherwise
     * the division in onMeasure() could divide by zero.
     */
    private int mTabVisibleCount = COUNT_DEFAULT_TAB;
    private int mTabWidth;
    private List<String> mTabTitles;
    private ViewPager mViewPager;

    /**
     * 指示线
     */
    private Paint mPaint;
    private int mLineHeight;
    /**
     * Left edge of the underline in content coordinates. Because scrollTo() moves the canvas, the
     * underline stays under its tab.
     */
    private float mTranslationX;

    private int mTextColorNormal;
    private int mTextColorHighLight;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
            mTabVisibleCount = a.getInt(R.styleable.ViewPagerIndicator_item_count, COUNT_DEFAULT_TAB);
            a.recycle();
        }
        if (mTabVisibleCount <= 0) {
            mTabVisibleCount = COUNT_DEFAULT_TAB;
        }
        setOrientation(HORIZONTAL);
        // A LinearLayout skips drawing by default, so without this call dispatchDraw() would never
        // paint the underline.
        setWillNotDraw(false);

        mTextColorNormal = getResources().getColor(R.color.tabDefColorText);
        mTextColorHighLight = getResources().getColor(R.color.tabSelectorColorText);
        mLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mTextColorHighLight);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 每个标签的宽度为控件宽度的1/item_count
        mTabWidth = MeasureSpec.getSize(widthMeasureSpec) / mTabVisibleCount;
        // Tab widths are written before the parent measures, so tabs created while mTabWidth was
        // still 0 get their real width here.
        setTabItemWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mViewPager != null) {
            // A new width changes both mTabWidth and the scroll limits, so the current position is
            // applied again.
            scroll(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * 设置标签的标题
     */
    public void setTabItemTitles(List<String> datas) {
        if (datas != null && datas.size() > 0) {
            // An empty or null list leaves the existing tabs as they are.
            removeAllViews();
            mTabTitles = datas;
            for (String title : mTabTitles) {
                addView(generateTextView(title));
            }
            setItemClickEvent();
        }
    }

    /**
     * 关联ViewPager,并切换到第pos页
     * ViewPager此时可以还没有设置适配器
     */
    public void setViewPager(ViewPager viewPager, int pos) {
        this.mViewPager = viewPager;
        // Sets the pager's page-change listener to this strip, so the strip tracks the pager from
        // here on.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                highLightTextView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setCurrentItem(pos);
        highLightTextView(pos);
        // Syncs the text colour and underline at once, because setCurrentItem() may not report a
        // change when pos is already the current page.
        scroll(pos, 0);
    }

    /**
     * 指示线和标签栏跟随页面移动
     */
    private void scroll(int position, float offset) {
        // For example, with 100px tabs at position 2 and an offset of 0.5, the underline starts at
        // 250px.
        mTranslationX = mTabWidth * (position + offset);
        // 标签多于一屏时,让当前标签尽量停在中间
        int maxScrollX = mTabWidth * getChildCount() - getWidth();
        if (maxScrollX > 0) {
            // Centres the tab, then clamps the scroll. With 100px tabs, a 400px width and 6 tabs,
            // maxScrollX is 200. Position 3 gives 300 + 50 - 200 = 150, and position 5 gives 350,
            // which is clamped to 200.
            int scrollX = (int) (mTranslationX + mTabWidth / 2 - getWidth() / 2);
            if (scrollX < 0) {
                scrollX = 0;
            } else if (scrollX > maxScrollX) {
                scrollX = maxScrollX;
            }
            scrollTo(scrollX, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mTabWidth > 0 && getChildCount() > 0) {
            // Drawn after the children, so the underline sits on top of the tab text along the
            // bottom edge.
            canvas.drawRect(mTranslationX, getHeight() - mLineHeight,
                    mTranslationX + mTabWidth, getHeight(), mPaint);
        }
    }

    /**
     * 在测量之前调用,直接修改标签的宽度
     */
    private void setTabItemWidth() {
        if (mTabWidth <= 0) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).getLayoutParams().width = mTabWidth;
        }
    }

    private TextView generateTextView(String text) {
        TextView tv = new TextView(getContext());
        // mTabWidth may still be 0 here, before the first measure. setTabItemWidth() fixes the
        // width later.
        tv.setLayoutParams(new LinearLayout.LayoutParams(mTabWidth, LayoutParams.MATCH_PARENT));
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(mTextColorNormal);
        return tv;
    }

    /**
     * 点击标签切换页面
     */
    private void setItemClickEvent() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // A final copy of the loop index, so each listener keeps its own tab position.
            final int j = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(j);
                    }
                }
            });
        }
    }

    private void highLightTextView(int pos) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(i == pos ? mTextColorHighLight : mTextColorNormal);
            }
        }
    }
}
