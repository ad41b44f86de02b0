/*
 * Shows the user's favourites list and reloads it each time the screen resumes. requestData sends
 * a first-load (601), refresh (602) or load-more (603) request, and load-more passes the since id
 * of the stored newsListData. The response and error listener classes receive both the activity
 * and the request code. MyHandler turns codes 601 to 605 into creating the adapter, refreshing its
 * data, passing it a new page, or hiding the header or footer after a failure. The activity's
 * fields are public, and the handler reads and writes them directly.
 */
package com.evtavan.toutiao.mycenter.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.mycenter.adapter.MyFavListActivityAdapter;
import com.evtavan.toutiao.mycenter.onlistener.MyFavListActivityListViewOnItemClickListener;
import com.evtavan.toutiao.mycenter.onlistener.MyFavListActivityOnClickListener;
import com.evtavan.toutiao.mycenter.onlistener.MyFavListActivityRefreshListViewOnRefreshListener;
import com.evtavan.toutiao.mycenter.resp.MyFavListActivityRequestDataErrorListener;
import com.evtavan.toutiao.mycenter.resp.MyFavListActivityRequestDataResponseListener;
import com.evtavan.toutiao.news.entity.NewsListData;
import com.evtavan.toutiao.request.CommonRequest;
import com.evtavan.toutiao.view.RefreshListView;

import java.lang.ref.WeakReference;

// 我的收藏
public class MyFavListActivity extends BaseActivity {

    public RefreshListView cateNewsListView;
    public FrameLayout loadingBackground;

    public MyFavListActivityAdapter myFavListActivityAdapter;

    /**
     * MyHandler holds the activity weakly, so messages still queued after the activity is gone are
     * ignored.
     */
    public final MyHandler handler = new MyHandler(this);
    public RelativeLayout emptyView;
    public NewsListData newsListData;

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_my_fav_layout;
    }

    @Override
    protected void initView() {
        cateNewsListView = v(R.id.cateNewsListView);
        loadingBackground = v(R.id.loadingBakcground);
        emptyView = v(R.id.emptyView);
    }

    @Override
    protected void initViewAfter() {
        // The listeners are attached here, after initView has bound the list view they act on.
        cateNewsListView.setOnItemClickListener(new MyFavListActivityListViewOnItemClickListener(this));
        cateNewsListView.setRefreshListener(new MyFavListActivityRefreshListViewOnRefreshListener(this));
        ((View) v(R.id.iv_back)).setOnClickListener(new MyFavListActivityOnClickListener(this));
    }

    @Override
    public void onResume() {
        // onResume runs on the first show and on every return to the screen. Each return therefore
        // triggers a full first load and a new adapter.
        super.onResume();
        requestData(601);
    }

    public void requestData(int requestDataType) {
        // Only 601 shows the loading cover; 602 and 603 rely on the list's own header and footer.
        if (requestDataType == 601) { // 第一次请求数据
            loadingBackground.setVisibility(View.VISIBLE);
        }

        // 发送Volley请求
        Constance.UrlParams urlParamsTemp;
        // 希望加载更多时在获取urlParams
        if (requestDataType == 603) {
            // Load-more reads newsListData, so it needs an earlier response; that response's since
            // id is sent as a string.
            urlParamsTemp = Constance.URLConstance.MyCenterAPI.MY_FAV_LIST_NEXT_PAGE(mContext,
                    String.valueOf(newsListData.getSinceId()));
        } else {
            urlParamsTemp = Constance.URLConstance.MyCenterAPI.MY_FAV_LIST(mContext);
        }
        // The request code goes to both listeners, so each result can be routed by it.
        CommonRequest commonRequest = new CommonRequest<NewsListData>(Request.Method.POST,
                NewsListData.class, urlParamsTemp, new MyFavListActivityRequestDataResponseListener(this, requestDataType),
                new MyFavListActivityRequestDataErrorListener(this, requestDataType));
        volleyAdd(commonRequest);
    }

    public static class MyHandler extends Handler {
        private WeakReference<MyFavListActivity> myFavListActivityWeakReference;

        public MyHandler(MyFavListActivity myFavListActivity) {
            myFavListActivityWeakReference = new WeakReference<MyFavListActivity>(myFavListActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyFavListActivity myFavListActivity = myFavListActivityWeakReference.get();

            if (myFavListActivity != null) {
                // The handler reads newsListData, so that field must already hold the matching
                // response when 601, 602 or 603 arrives.
                if (msg.what == 601) { // 如果是第一次请求数据
                    // A new adapter is created on every 601, which happens on each resume.
                    myFavListActivity.myFavListActivityAdapter = new MyFavListActivityAdapter(myFavListActivity.mContext,
                            myFavListActivity.newsListData);
                    myFavListActivity.cateNewsListView.setAdapter(myFavListActivity.myFavListActivityAdapter); // 设置适配器
                } else if (msg.what == 602) { // 如果是刷新数据
                    if (myFavListActivity.cateNewsListView != null) {
                        myFavListActivity.cateNewsListView.hideHeadView(); // 隐藏下拉刷新头部
                    }
                    // A refresh replaces the adapter's data with the whole response, while the 603
                    // branch below passes only the statuses of the new page.
                    myFavListActivity.myFavListActivityAdapter.refreshData(myFavListActivity.newsListData); // 刷新数据
                } else if (msg.what == 603) { // 如果是加载更多
                    if (myFavListActivity.cateNewsListView != null) {
                        myFavListActivity.cateNewsListView.hideFootView(); // 隐藏加载更多尾部
                    }
                    myFavListActivity.myFavListActivityAdapter.loadMoreData(myFavListActivity.newsListData.getStatuses()); // 加载更多数据
                } else if (msg.what == 604) { // 如果刷新失败
                    if (myFavListActivity.cateNewsListView != null) {
                        myFavListActivity.cateNewsListView.hideHeadView(); // 隐藏下拉刷新头
                    }
                } else if (msg.what == 605) { // 如果加载更多失败
                    if (myFavListActivity.cateNewsListView != null) {
                        myFavListActivity.cateNewsListView.hideFootView(); // 隐藏加载更多尾部
                    }
                }
            }
        }
    }
}
