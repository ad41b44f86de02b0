/*
 * Connects the favorites list's pull gestures to MyFavListActivity.requestData through a weak
 * reference. Pull-to-refresh passes 602, and load-more passes 603.
 */
package com.evtavan.toutiao.mycenter.onlistener;

import com.evtavan.toutiao.mycenter.activity.MyFavListActivity;
import com.evtavan.toutiao.view.RefreshListView;

import java.lang.ref.WeakReference;

public class MyFavListActivityRefreshListViewOnRefreshListener implements RefreshListView.OnRefreshListener {
    private WeakReference<MyFavListActivity> myFavListActivityWeakReference;

    public MyFavListActivityRefreshListViewOnRefreshListener(MyFavListActivity myFavListActivity) {
        myFavListActivityWeakReference = new WeakReference<MyFavListActivity>(myFavListActivity);
    }

    @Override
    public void onPullRefresh() {
        MyFavListActivity myFavListActivity = myFavListActivityWeakReference.get();
        // The fixed code passed here is the only thing that tells requestData this is a refresh
        // rather than a load-more.
        if (myFavListActivity != null) {
            // 下拉刷新
            myFavListActivity.requestData(602);
        }
    }

    @Override
    public void onPullLoadMore() {
        MyFavListActivity myFavListActivity = myFavListActivityWeakReference.get();
        // Once the activity has been collected, load-more gestures are dropped and no request is
        // made.
        if (myFavListActivity != null) {
            // 上拉加载更多
            myFavListActivity.requestData(603);
        }
    }
}
