/*
 * Shows a full-screen, four-page image pager as a first-run guide. The start button stays hidden
 * until the last page is selected, then appears with an animation. Tapping it opens
 * LoadingActivity and finishes this screen.
 */
package com.evtavan.toutiao;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.evtavan.toutiao.base.BaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mViewPager;
    private List<View> mDatas;
    private LayoutInflater mLayoutInflater;
    private WelcomePageAdapter mAdapter;
    private Button mBtnStart;

    @Override
    protected void requestWindow() {
        // Android requires requestWindowFeature to be called before content is added to the
        // window, so the full-screen setup lives in this hook.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_welcome_layout;
    }

    @Override
    protected void initView() {
        mLayoutInflater = LayoutInflater.from(this);
        mViewPager = v(R.id.container_viewpage);
        mDatas = new ArrayList<View>();
        // The order added here is the page order, and mDatas.size() is what onPageSelected uses to
        // detect the last page.
        mDatas.add(getPageByResrouce(R.drawable.page1));
        mDatas.add(getPageByResrouce(R.drawable.page2));
        mDatas.add(getPageByResrouce(R.drawable.page3));
        mDatas.add(getPageByResrouce(R.drawable.page4));
        mAdapter = new WelcomePageAdapter(this, mDatas);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(this);
        mBtnStart = v(R.id.btn_start);
        mBtnStart.setOnClickListener(this);
    }

    private View getPageByResrouce(int dawable) {
        // Inflated without a parent, and the cast only works because the root of item_welcome_page
        // must be a SimpleDraweeView.
        View view = mLayoutInflater.inflate(R.layout.item_welcome_page, null);
        SimpleDraweeView page = (SimpleDraweeView) view;
        page.setImageResource(dawable);
        return page;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions start at 0, so with four pages the button shows only at position 3, since 3 +
        // 1 == 4.
        if (position + 1 == mDatas.size()) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_gradually_show);
            mBtnStart.setVisibility(View.VISIBLE);
            mBtnStart.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBtnStart.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // Hiding the button on any other page means swiping back from the last page removes it
            // again.
            mBtnStart.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewPager = null;
        mDatas = null;
        mAdapter = null;
        System.gc();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            // Finishing here takes the welcome screen off the back stack, so pressing back in
            // LoadingActivity does not return to it.
            Intent intent = new Intent(this, LoadingActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
