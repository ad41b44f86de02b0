/*
 * Feeds a ViewPager from a list of prebuilt views. instantiateItem attaches the view at a position
 * and returns it as that page's key, isViewFromObject matches by identity, and destroyItem
 * detaches it.
 */
package com.evtavan.toutiao;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页的适配器,每一页是一个现成的View
 */
public class WelcomePageAdapter extends PagerAdapter {

    private Context mContext;
    private List<View> mDatas;

    public WelcomePageAdapter(Context context, List<View> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mDatas.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removal is required because a View can have only one parent, and the same instance is
        // added again when the pager returns to this page.
        container.removeView((View) object);
    }
}
