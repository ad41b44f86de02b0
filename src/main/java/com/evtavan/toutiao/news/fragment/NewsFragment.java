/*
 * Hosts the news tab pager: tab titles come from the category tags in their listed order, and each
 * page is a fragment chosen by that tag's id. inflateViewBefore must build the title list before
 * initView hands it to the indicator. The search button opens the search screen.
 */
package com.evtavan.toutiao.news.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseFragment;
import com.evtavan.toutiao.news.activity.SearchNewsActivity;
import com.evtavan.toutiao.news.entity.CateTag;
import com.evtavan.toutiao.view.ViewPagerIndicator;
import com.rendavel.projectutils.intentUtils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment implements View.OnClickListener{
    private ViewPagerIndicator mIndicator;
    private ViewPager          mViewPager;
    private RelativeLayout rl_btnsearch;

    private List<String> mIndicatorTitleDatas;
    private List<CateTag> mCateTags;

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_news_layout;
    }

    @Override
    protected void inflateViewBefore() {
        // Titles are added in the same order as mCateTags, so tab i and page i refer to the same
        // tag.
        mIndicatorTitleDatas = new ArrayList<String>();
        mCateTags = CateTag.getCateTags();

        int sourceTagsSize = mCateTags.size();
        for (int i = 0; i < sourceTagsSize; i ++) {
            mIndicatorTitleDatas.add(mCateTags.get(i).getCateTagName());
        }
    }

    @Override
    protected void initView() {
        mIndicator = v(R.id.viewpager_indicator);
        rl_btnsearch = v(R.id.rl_btnsearch);
        rl_btnsearch.setOnClickListener(this);
        mViewPager= v(R.id.commonFragmentViewPager);

        mIndicator.setTabItemTitles(mIndicatorTitleDatas);
        // The indicator is tied to the pager, starting at tab 0, before the adapter is attached.
        mIndicator.setViewPager(mViewPager, 0);

        // The child fragment manager is used because the pages are nested inside this fragment.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                BaseFragment fragment = null;
                int cateTagId = mCateTags.get(position).getCateTagId();
                // Ids 1, 2, 3 and 5 give a category list, 20 a video list and 1024 the source
                // feed; for any other id getItem returns null.
                switch (cateTagId) {
                    case 1 :
                        fragment = CateNewsFragment.newInstanceInCateId(cateTagId);
                        break;
                    case 2 :
                        fragment = CateNewsFragment.newInstanceInCateId(cateTagId);
                        break;
                    case 3 :
                        fragment = CateNewsFragment.newInstanceInCateId(cateTagId);
                        break;
                    case 5 :
                        fragment = CateNewsFragment.newInstanceInCateId(cateTagId);
                        break;
                    case 20 :
                        fragment = VideoNewsListFragment.newInstanceInCateId(cateTagId);
                        break;
                    case 1024 :
                        fragment = SourceNewsFragment.newInstanceInCateId(cateTagId);
                        break;
                    default:
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // One page per tag, matching the indicator titles.
                return mCateTags.size();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the search button is handled; clicks on any other view do nothing.
        switch(v.getId()){
            case R.id.rl_btnsearch:
                IntentUtils.startActivity(mContext,SearchNewsActivity.class);
                break;
            default:
                break;

        }

    }
}
