/*
 * Sets up an author screen made of a pull-to-refresh list and a footbar with back, subscription
 * and share buttons. initView finds the list and footbar views and then registers this activity as
 * their click listener. The subscription label's text and clickability come from
 * mIsSubscriptioned. The back button finishes the activity.
 */
package com.evtavan.toutiao.news.activity;

import android.view.View;
import android.widget.TextView;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.view.RefreshListView;

public class AuthorInfoActivity extends BaseActivity implements View.OnClickListener {

    // 作者专栏列表
    private RefreshListView mListView;

    // footbar上的返回按钮
    private TextView mTvBack;

    // footbar上是否已订阅的按钮
    private TextView mTvSubscriptionStatus;

    // footbar上的分享按钮
    private TextView mTvShare;

    /**
     * This field is only read in initFootBar and is not assigned anywhere in this class. It
     * therefore keeps its default of false, and the footbar shows the unsubscribed label.
     */
    private boolean mIsSubscriptioned;

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_author_info;
    }

    @Override
    protected void initView() {
        // initFootBar must run before initOnClickListener, because the click listeners are set on
        // the TextViews that initFootBar looks up. In the reverse order, setOnClickListener would
        // be called on null fields.
        initListView();
        //初始化footbar
        initFootBar();
        // 初始化按钮点击事件
        initOnClickListener();
    }

    /**
     * 初始化列表项
     */
    private void initListView() {
        mListView = v(R.id.lv_author_column);
        mListView.setUserClassSimpleName(this.getClass().getSimpleName());
        mListView.setRefreshListener(new MyRefreshListener());
    }

    private void initFootBar() {
        mTvBack = v(R.id.tv_back);
        mTvSubscriptionStatus = v(R.id.tv_subscription_status);
        // A subscribed author gets a non-clickable label. Otherwise the label stays clickable, so
        // taps reach onClick.
        if (mIsSubscriptioned) {
            mTvSubscriptionStatus.setClickable(false);
            mTvSubscriptionStatus.setText(getResources().getString(R.string.subscriptioned));
        } else {
            mTvSubscriptionStatus.setClickable(true);
            mTvSubscriptionStatus.setText(getResources().getString(R.string.unsubscription));
        }
        mTvShare = v(R.id.tv_share);
    }

    /**
     * 为footbar上的按钮添加点击事件
     */
    private void initOnClickListener() {
        mTvBack.setOnClickListener(this);
        mTvSubscriptionStatus.setOnClickListener(this);
        mTvShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_subscription_status:
                break;
            case R.id.tv_share:
                break;
        }
    }

    class MyRefreshListener implements RefreshListView.OnRefreshListener {

        @Override
        public void onPullRefresh() {
        }

        @Override
        public void onPullLoadMore() {
        }
    }

}
