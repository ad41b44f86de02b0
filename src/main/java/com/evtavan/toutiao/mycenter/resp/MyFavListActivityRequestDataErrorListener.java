/*
 * Reacts to a failed favorites-list request on MyFavListActivity, choosing its behavior by the
 * request type given at construction. For type 601 it changes the activity's views directly to
 * show a network-error empty view. Types 602 and 603 are forwarded to the activity's handler as
 * messages 604 and 605. Any other type does nothing.
 */
package com.evtavan.toutiao.mycenter.resp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.mycenter.activity.MyFavListActivity;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.lang.ref.WeakReference;

public class MyFavListActivityRequestDataErrorListener implements Response.ErrorListener {

    private WeakReference<MyFavListActivity> myFavListActivityWeakReference;
    private int requestType;

    public MyFavListActivityRequestDataErrorListener(MyFavListActivity myFavListActivity, int requestType) {
        myFavListActivityWeakReference = new WeakReference<>(myFavListActivity);
        this.requestType = requestType;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        MyFavListActivity myFavListActivity = myFavListActivityWeakReference.get();
        // The activity is held weakly; once it has been collected, the error is dropped.
        if (myFavListActivity == null) {
            return;
        }
        if (requestType == 601) {
            myFavListActivity.loadingBackground.setVisibility(View.GONE);
            // 显示网络异常view
            ((ImageView)myFavListActivity.emptyView.findViewById(R.id.emptyImageView)).
                    setBackgroundResource(R.mipmap.empty_view_not_net_wifi);
            ((TextView)myFavListActivity.emptyView.findViewById(R.id.emptyMessage)).
                    setText("当前网络连接异常");
            // The list view shows emptyView only while its adapter is empty. By this point the
            // image and text inside emptyView have already been switched to the network-error
            // versions.
            myFavListActivity.cateNewsListView.setEmptyView(myFavListActivity.emptyView);
            ToastUtils.showToast(myFavListActivity.mContext, "加载数据失败");
        } else if (requestType == 602) {
            myFavListActivity.handler.sendEmptyMessage(604);
        } else if (requestType == 603) {
            myFavListActivity.handler.sendEmptyMessage(605);
        }
    }
}
