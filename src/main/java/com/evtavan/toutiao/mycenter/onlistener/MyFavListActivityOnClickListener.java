/*
 * Handles clicks on the favorites list screen through a weak reference to its activity. Only the
 * back button is handled, and it finishes the activity.
 */
package com.evtavan.toutiao.mycenter.onlistener;

import android.view.View;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.mycenter.activity.MyFavListActivity;

import java.lang.ref.WeakReference;

public class MyFavListActivityOnClickListener implements View.OnClickListener {
    private WeakReference<MyFavListActivity> myFavListActivityWeakReference;

    public MyFavListActivityOnClickListener(MyFavListActivity myFavListActivity) {
        myFavListActivityWeakReference = new WeakReference<MyFavListActivity>(myFavListActivity);
    }

    @Override
    public void onClick(View v) {
        MyFavListActivity myFavListActivity = myFavListActivityWeakReference.get();
        if (myFavListActivity != null) {
            // Only iv_back has a case, so any other id is ignored.
            switch (v.getId()) {
                case R.id.iv_back:
                    myFavListActivity.finish();
                    break;
            }
        }
    }
}
