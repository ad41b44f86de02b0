/*
 * Opens the status behind a tapped row of the favorites list, using the adapter held by
 * MyFavListActivity. The activity is held weakly, and taps after it has been collected are
 * ignored.
 */
package com.evtavan.toutiao.mycenter.onlistener;

import android.view.View;
import android.widget.AdapterView;

import com.evtavan.toutiao.mycenter.activity.MyFavListActivity;
import com.evtavan.toutiao.news.entity.Statuses;
import com.evtavan.toutiao.news.utils.StatusesTypeUtils;

import java.lang.ref.WeakReference;

public class MyFavListActivityListViewOnItemClickListener implements AdapterView.OnItemClickListener {
    private WeakReference<MyFavListActivity> myFavListActivityWeakReference;

    public MyFavListActivityListViewOnItemClickListener(MyFavListActivity myFavListActivity) {
        myFavListActivityWeakReference = new WeakReference<MyFavListActivity>(myFavListActivity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyFavListActivity myFavListActivity = myFavListActivityWeakReference.get();
        if (myFavListActivity != null) {
            // The list position is shifted down by one to get the adapter index, so list position
            // 1 opens adapter item 0. This relies on one row sitting before the adapter's items.
            StatusesTypeUtils.openOfStatuses(myFavListActivity.mContext, (Statuses) myFavListActivity.myFavListActivityAdapter.getItem(position - 1));
        }
    }
}
