/*
 * Shows the articles of one subscription source, given by the source_id extra. It supports
 * pull-to-refresh, loading the next page by since id, and a subscribe/unsubscribe toggle. Each
 * Volley request gets its own MyResponseListener, which records the reply's since id and update
 * count and then forwards the reply to MyHandler under the request's type. MyHandler builds the
 * adapter for first and refresh replies, appends rows for load-more replies, and hides the header
 * or footer. The toggle needs the user to be logged in, and its label and mIsFollowed change only
 * when subscription success events arrive in onChange.
 */
package com.evtavan.toutiao.subscription.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.news.entity.Statuses;
import com.evtavan.toutiao.news.utils.StatusesTypeUtils;
import com.evtavan.toutiao.news.utils.SubscriptionUtil;
import com.evtavan.toutiao.observer.EventType;
import com.evtavan.toutiao.request.CommonRequest;
import com.evtavan.toutiao.subscription.adapter.SubscriptionSourceNewsAdapter;
import com.evtavan.toutiao.subscription.entity.SubscriptionSourceNewsList;
import com.evtavan.toutiao.utils.PopWindowUtils;
import com.evtavan.toutiao.utils.UserUtils;
import com.evtavan.toutiao.view.RefreshListView;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 订阅源的文章列表界面
 *
 */
public class SubscriptionSourceNewsListActivity extends BaseActivity implements View.OnClickListener{
    /**
     * MSG_REQUEST_FIRST, MSG_REQUEST_MORE and MSG_REQUEST_REFRESH serve both as the requestData
     * type and as Message.what for MyHandler.
     */
    private static final int MSG_REQUEST_FIRST = 110;
    private static final int MSG_REQUEST_MORE = 111;
    private static final int MSG_REQUEST_REFRESH = 112;
    private static final int MSG_REQUEST_ERROR = 113;
    private static final int MSG_HIDE_FOOTER = 114;
    private static final int MSG_FOLLOW = 115;
    private static final int MSG_UNFOLLOW = 116;


    private RelativeLayout mRlBack;
    private TextView mTvName;
    private TextView mTvChangeStatus;
    private RefreshListView mListView;//listView
    private SubscriptionSourceNewsAdapter mAdapter;//适配器
    private MyHandler mHandler = new MyHandler(this);
    private SubscriptionSourceNewsList mSourceListData;
    private String mSourceId;
    /**
     * Overwritten by every reply, whatever its type, and sent to the server only with
     * MSG_REQUEST_MORE. A refresh therefore resets paging to whatever the first page returns.
     */
    private String mSinceId;
    /**
     * Stays -1 until the first non-null reply sets it from getUpdateCount.
     */
    private int mUpdateCount = -1;//just初始化
    private MyRefreshListener mRefreshListener = new MyRefreshListener(this);
    /**
     * Starts from the followed extra, and afterwards only onChange changes it.
     */
    private boolean mIsFollowed;//是否订阅了：用于订阅和取消订阅状态的变化

    @Override
    protected void getActivityArguments() {
        Intent intent = getIntent();
        mSourceId = intent.getStringExtra("source_id");//关注作者的Id
        mIsFollowed = intent.getBooleanExtra("followed",false);//判断是否订阅：取消订阅
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_source_news_list_layout;
    }

    @Override
    protected void initView() {
        mRlBack = v(R.id.rl_back);
        mRlBack.setOnClickListener(this);
        mTvName = v(R.id.tv_name);
        mTvChangeStatus = v(R.id.tv_change_status);
        mTvChangeStatus.setOnClickListener(this);
        mListView = v(R.id.lv_newslist);
        mListView.setUserClassSimpleName(this.getClass().getSimpleName());//设置使用该类的设置缓存的文件名
        mListView.setRefreshListener(mRefreshListener);
        mListView.setOnItemClickListener(new MyOnItemClickListener());
        // Sets the toggle label from the intent value before the first request goes out.
        setViewData();
        requestData(MSG_REQUEST_FIRST);
    }

    private void setViewData() {
        if(mIsFollowed){//已经订阅了：显示取消订阅
            mTvChangeStatus.setText("取消订阅");
        }else {
            mTvChangeStatus.setText("订阅");
        }
    }

    /**
     * 获取当前源的列表信息
     *
     * @param requestType
     */
    private void requestData(final int requestType) {
        String since_id = "";//第一次加载和刷新没有
        if (requestType == MSG_REQUEST_MORE) {
            since_id = mSinceId;
        }
        volleyAdd(new CommonRequest<SubscriptionSourceNewsList>(Request.Method.POST, SubscriptionSourceNewsList.class, Constance.URLConstance.NewsAPI.SOURCE_NEWS_LIST(mContext.getApplicationContext(), mSourceId, since_id),
                new MyResponseListener(this, requestType), new MyErrorListener(this)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                this.finish();
                break;
            case R.id.tv_change_status://订阅状态的变化：处理订阅
                if(UserUtils.getInstance(mContext).getLoginStatus()){
                    if(mIsFollowed){
                        mHandler.obtainMessage().what = MSG_UNFOLLOW;
                        //取消订阅
                        SubscriptionUtil.unSubscription(mContext,this,mSourceId);
                    }else {
                        mHandler.obtainMessage().what = MSG_FOLLOW;
                        //订阅
                        SubscriptionUtil.subscription(mContext,this,mSourceId);
                    }
                }else {
                    PopWindowUtils.showLoginPopupWindow((BaseActivity) mActivity, rootView);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onChange(String eventType) {
        if(EventType.SUBSCRIPTION_SUCC.equals(eventType)){
            mTvChangeStatus.setText("取消订阅");
            mIsFollowed = true;
        }else if(EventType.UNSUBSCRIPTION_SUCC.equals(eventType)){
            mTvChangeStatus.setText("订阅");
            mIsFollowed = false;
        }
    }

    /**
     * 返回所有需要观察 的事件类型
     */
    @Override
    protected String[] getObserverEventType() {
        return new String[]{EventType.SUBSCRIPTION_SUCC, EventType.UNSUBSCRIPTION_SUCC};
    }

    /**
     * listView的条目的点击事件啊
     */
    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position > 1) {
                Statuses statuses = mSourceListData.getStatuses().get(position - 2);//position:1  head_ListView
                StatusesTypeUtils.openOfStatuses(mContext,statuses);
            }
        }
    }

    /**
     * Pull actions request the first page again or the next one; MyHandler shows the reply and then
     * hides the header or footer.
     */
    private static class MyRefreshListener implements RefreshListView.OnRefreshListener {
        private WeakReference<SubscriptionSourceNewsListActivity> mActivityWeakReference;

        public MyRefreshListener(SubscriptionSourceNewsListActivity activity) {
            mActivityWeakReference = new WeakReference<SubscriptionSourceNewsListActivity>(activity);
        }

        @Override
        public void onPullRefresh() {
            SubscriptionSourceNewsListActivity activity = mActivityWeakReference.get();
            if(activity != null){
                activity.requestData(MSG_REQUEST_REFRESH);
            }
        }

        @Override
        public void onPullLoadMore() {
            SubscriptionSourceNewsListActivity activity = mActivityWeakReference.get();
            if(activity != null){
                activity.requestData(MSG_REQUEST_MORE);
            }
        }
    }

    /**
     * Every Volley error, including a parse failure from CommonRequest, becomes MSG_REQUEST_ERROR,
     * which hides both the header and the footer and shows a toast.
     */
    private static class MyErrorListener implements Response.ErrorListener {
        private WeakReference<SubscriptionSourceNewsListActivity> mActivityWeakReference;

        public MyErrorListener(SubscriptionSourceNewsListActivity activity) {
            mActivityWeakReference = new WeakReference<SubscriptionSourceNewsListActivity>(activity);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            SubscriptionSourceNewsListActivity activity = mActivityWeakReference.get();
            if (activity != null) {
                Message message = Message.obtain();
                message.what = MSG_REQUEST_ERROR;
                activity.mHandler.sendMessage(message);
            }
        }
    }

    private static class MyResponseListener implements Response.Listener<SubscriptionSourceNewsList> {
        private WeakReference<SubscriptionSourceNewsListActivity> mActivity;
        private int mRequestType;

        public MyResponseListener(SubscriptionSourceNewsListActivity activity, int requestType) {
            mActivity = new WeakReference<SubscriptionSourceNewsListActivity>(activity);
            mRequestType = requestType;
        }

        @Override
        public void onResponse(SubscriptionSourceNewsList response) {
            SubscriptionSourceNewsListActivity activity = mActivity.get();
            if (activity != null) {
                if (response != null) {
                    activity.mSinceId = response.getSinceId();
                    activity.mUpdateCount = response.getUpdateCount();

                    switch (mRequestType) {
                        case MSG_REQUEST_FIRST:
                            Message firstRequestMessage = activity.mHandler.obtainMessage();
                            firstRequestMessage.what = MSG_REQUEST_FIRST;
                            firstRequestMessage.obj = response;
                            activity.mHandler.sendMessage(firstRequestMessage);
                            break;
                        case MSG_REQUEST_MORE:
                            Message moreMessage = activity.mHandler.obtainMessage();
                            moreMessage.what = MSG_REQUEST_MORE;
                            moreMessage.obj = response;
                            activity.mHandler.sendMessage(moreMessage);
                            break;
                        case MSG_REQUEST_REFRESH:
                            Message refreshMessage = activity.mHandler.obtainMessage();
                            refreshMessage.what = MSG_REQUEST_REFRESH;
                            refreshMessage.obj = response;
                            activity.mHandler.sendMessage(refreshMessage);
                            break;
                    }
                } else {
                    Message message = Message.obtain();
                    message.what = MSG_REQUEST_ERROR;
                    activity.mHandler.sendMessage(message);
                }
            }
        }
    }


    /**
     * Static and holding the activity weakly, so queued messages do not keep a finished activity
     * alive. Messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SubscriptionSourceNewsListActivity> mActivity;

        public MyHandler(SubscriptionSourceNewsListActivity activity) {
            mActivity = new WeakReference<SubscriptionSourceNewsListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SubscriptionSourceNewsListActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_REQUEST_FIRST:
                        // Each first-page reply creates a new adapter and sets the source name in
                        // the title view.
                        SubscriptionSourceNewsList firstList = (SubscriptionSourceNewsList) msg.obj;
                        activity.mSourceListData =  firstList;
                        if (firstList != null){
                            activity.mAdapter = new SubscriptionSourceNewsAdapter(activity.mContext,activity.mSourceListData);
                            activity.mListView.setAdapter(activity.mAdapter);
                            activity.mTvName.setText(firstList.getSource().getName());
                        }
                        break;
                    case MSG_REQUEST_MORE:
                        // The next page goes below the rows shown.
                        if (activity.mSourceListData != null) {
                            // Appends to the same statuses list that the adapter was built with,
                            // then notifies it. If no first page has been shown, the reply is
                            // dropped but the footer is still hidden.
                            activity.mSourceListData.getStatuses().addAll(((SubscriptionSourceNewsList) msg.obj).getStatuses());
                            activity.mAdapter.notifyDataSetChanged();
                        }
                        activity.mListView.hideFootView();
                        break;
                    case MSG_REQUEST_REFRESH:
                        // The first page again replaces the rows shown, as the first load does.
                        handleMessage(obtainMessage(MSG_REQUEST_FIRST, msg.obj));
                        // Hidden after the nested MSG_REQUEST_FIRST handling has swapped in the
                        // new adapter.
                        activity.mListView.hideHeadView();
                        break;
                    case MSG_REQUEST_ERROR:
                        activity.mListView.hideHeadView();
                        activity.mListView.hideFootView();
                        ToastUtils.showToast(activity.mContext, "加载数据失败");
                        break;
                    case MSG_HIDE_FOOTER:
                        activity.mListView.hideFootView();
                        ToastUtils.showToast(activity.mContext, "没有更多数据了");
                        break;
                }
            }
        }
    }
}
