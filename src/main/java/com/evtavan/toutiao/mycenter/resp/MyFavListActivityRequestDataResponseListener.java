/*
 * Receives parsed NewsListData for MyFavListActivity and routes it by the request type captured at
 * construction. For types 602 and 603, and for 601 when the update count is nonzero, the response
 * replaces the activity's newsListData. The request type itself is then sent to the activity's
 * handler as the message code. Type 601 also hides the loading background first.
 */
package com.evtavan.toutiao.mycenter.resp;

import android.view.View;

import com.android.volley.Response;
import com.evtavan.toutiao.mycenter.activity.MyFavListActivity;
import com.evtavan.toutiao.news.entity.NewsListData;

import java.lang.ref.WeakReference;

public class MyFavListActivityRequestDataResponseListener implements Response.Listener<NewsListData> {

    private WeakReference<MyFavListActivity> myFavListActivityWeakReference;
    private int requestType;

    public MyFavListActivityRequestDataResponseListener(MyFavListActivity myFavListActivity, int requestType) {
        myFavListActivityWeakReference = new WeakReference<>(myFavListActivity);
        this.requestType = requestType;
    }

    @Override
    public void onResponse(NewsListData response) {
        MyFavListActivity myFavListActivity = myFavListActivityWeakReference.get();
        if (myFavListActivity != null) {
            // The response must be non-null on this path, since getUpdateCount is called on it
            // directly.
            if (requestType == 601) {
                myFavListActivity.loadingBackground.setVisibility(View.GONE);
                if (response.getUpdateCount() == 0) {
                    // An initial load with zero updates clears any list kept from before, hands it
                    // to an adapter that already shows rows, and shows the empty view. The handler
                    // is not messaged in this case.
                    if (myFavListActivity.newsListData != null && myFavListActivity.newsListData.getStatuses() != null) {
                        myFavListActivity.newsListData.getStatuses().clear();
                        if (myFavListActivity.myFavListActivityAdapter != null) {
                            myFavListActivity.myFavListActivityAdapter.refreshData(myFavListActivity.newsListData);
                        }
                    }
                    myFavListActivity.cateNewsListView.setEmptyView(myFavListActivity.emptyView);
                } else {
                    // The data is stored before the message is sent, so anything the handler does
                    // in response already finds this response in newsListData.
                    myFavListActivity.newsListData = response;
                    myFavListActivity.handler.sendEmptyMessage(requestType);
                }
            } else if (requestType == 602) {
                myFavListActivity.newsListData = response;
                myFavListActivity.handler.sendEmptyMessage(requestType);
            } else if (requestType == 603) {
                myFavListActivity.newsListData = response;
                myFavListActivity.handler.sendEmptyMessage(requestType);
            }
        }
    }
}
