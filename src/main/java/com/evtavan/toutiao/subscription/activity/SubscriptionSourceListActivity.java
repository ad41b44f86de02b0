/*
 * Shows a list of subscription sources sorted by Pinyin. The first load comes from a cached JSON
 * file, or from the network when that file is not used or fails. The list is fetched again on
 * every resume and after each subscribe or unsubscribe success event. Cached and network data both
 * reach MyHandler on the main thread as messages: REQUEST_FIRST builds the adapter, and
 * REQUEST_REFRESH refills the shared static list. Every network reply is written back to the same
 * cache file that initData reads. Follow buttons in the rows call SubscriptionUtil through
 * MyChangeFollowStatusListener, and the resulting success events come back through onChange as a
 * refresh.
 */
package com.evtavan.toutiao.subscription.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.news.utils.SubscriptionUtil;
import com.evtavan.toutiao.observer.EventType;
import com.evtavan.toutiao.request.CommonRequest;
import com.evtavan.toutiao.subscription.adapter.SubscriptionSourceListAdapter;
import com.evtavan.toutiao.subscription.entity.SubScriptionAuthor;
import com.evtavan.toutiao.subscription.entity.SubscriptionAuthorList;
import com.evtavan.toutiao.utils.PinyinComparator;
import com.evtavan.toutiao.view.RefreshListView;
import com.rendavel.projectutils.cacheutils.CacheType;
import com.rendavel.projectutils.cacheutils.CacheUtils;
import com.rendavel.projectutils.jsonutils.GsonUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * 订阅源界面
 */

public class SubscriptionSourceListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * REQUEST_REFRESH and REQUEST_FIRST serve both as the type passed to requestData and as
     * Message.what for MyHandler. REQUEST_LOAD_MORE is only ever a Message.what.
     */
    private static final int REQUEST_LOAD_MORE = 1;//加载更多
    private static final int REQUEST_REFRESH = 2;//刷新
    private static final int REQUEST_FIRST = 3;//第一次加载数据
    private static final int FOLLOW = 4;
    private static final int UN_FOLLOW = 5;

    private ImageView mIvBack;
    private RefreshListView mListView;//listView
    private SubscriptionSourceListAdapter mAdapter;//适配器
    /**
     * Static, so the list outlives a single activity instance. REQUEST_FIRST replaces it, and
     * REQUEST_REFRESH clears and refills it in place once this instance has its adapter.
     */
    private static List<SubScriptionAuthor> mListDatas;//ListView数据
    /**
     * Orders the source list alphabetically by Pinyin in filledData. It is created in initView
     * before any data arrives.
     */
    private PinyinComparator mPinyinComparator;
    /**
     * Declared before mChangeFollowStatusListener because field initializers run in order, and
     * that listener needs this handler to be set already.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private MyChangeFollowStatusListener mChangeFollowStatusListener = new MyChangeFollowStatusListener(this, mHandler);

    /**
     * Given to the adapter as its follow listener. It holds only weak references, so the adapter
     * does not keep the activity alive.
     */
    static class MyChangeFollowStatusListener implements SubscriptionSourceListAdapter.ChangeFollowStatusListener {
        private WeakReference<SubscriptionSourceListActivity> activityWeakReference;
        private WeakReference<MyHandler> handlerWeakReference;

        public MyChangeFollowStatusListener(SubscriptionSourceListActivity activity, MyHandler handler) {
            activityWeakReference = new WeakReference<>(activity);
            handlerWeakReference = new WeakReference<MyHandler>(handler);
        }


        /**
         * Subscribes when the author's followed value is "no" and unsubscribes when it is "yes". A
         * null value or any other string does nothing. The list is updated later, from the success
         * event in onChange, not here.
         */
        @Override
        public void onFollowClick(SubScriptionAuthor author) {
            SubscriptionSourceListActivity activity = activityWeakReference.get();
            MyHandler handler = handlerWeakReference.get();
            if (activity != null || handler != null) {
                //1、判断当前订阅状态,修改当前的订阅的图片
                if (author.getFollowed() != null && author.getFollowed().equals("no")) {
                    SubscriptionUtil.subscription(activity.mContext, activity, author.getId());
                } else if (author.getFollowed() != null && author.getFollowed().equals("yes")) {
                    SubscriptionUtil.unSubscription(activity.mContext, activity, author.getId());
                }
            }
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_subscription_source_list_layout;
    }

    @Override
    protected void initView() {
        // Must exist before the first REQUEST_FIRST message is handled, because filledData sorts
        // with it.
        mPinyinComparator = new PinyinComparator();
        mIvBack = v(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mListView = v(R.id.lv_sort);
        mListView.setUserClassSimpleName(this.getClass().getSimpleName());//设置使用该类的设置缓存的文件名
        mListView.setLoadMoreAble(false);//取消加载更多功能
        mListView.setRefreshAble(false);//取消刷新功能
        mListView.setOnItemClickListener(new MyOnItemClickListener());
        //加载本地缓存数据
        initData("SUBSCRIPTION_SOURCELIST_CACHE_FILE_NAME");

    }

    @Override
    public void onResume() {
        super.onResume();
        requestData(REQUEST_REFRESH);
    }

    @Override
    protected void onChange(String eventType) {
        if (EventType.SUBSCRIPTION_SUCC.equals(eventType)) {
            requestData(REQUEST_REFRESH);
        } else if (EventType.UNSUBSCRIPTION_SUCC.equals(eventType)) {
            requestData(REQUEST_REFRESH);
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
     * 加载本地缓存的数据源数据
     */
    private void initData(String cacheFileName) {
        try {
            boolean isExist = CacheUtils.getInstance(mContext).checkCacheExistsAndFailTime(cacheFileName, CacheType.DATA);
            if (isExist == false) {
                String dataJsonStr = CacheUtils.getInstance(mContext).getStringCacheToDataCacheFolder(cacheFileName, true);//这里有可能会抛出异常
                // Sent as a message rather than built directly, so cached and network data build
                // the adapter through the same REQUEST_FIRST code in MyHandler.
                Message message = Message.obtain();
                message.what = REQUEST_FIRST;
                SubscriptionAuthorList authorList = GsonUtils.getInstance().jsonToObject(dataJsonStr, SubscriptionAuthorList.class);
                message.obj = authorList.getSourceList();
                mHandler.sendMessage(message);
            } else {//requestData请求网络
                requestData(REQUEST_FIRST);
            }
        } catch (Exception e) {
            e.printStackTrace();
            requestData(REQUEST_FIRST);
        }
    }

    /**
     * POSTs to the followed-source list endpoint. REQUEST_REFRESH and REQUEST_FIRST replies are
     * both saved under the cache name that initData reads, and an IOException while saving is
     * ignored so the reply is still shown. A refresh reply is posted 500 ms later, while a first
     * reply is posted at once. Any other type matches no case, so its reply is dropped.
     */
    public void requestData(final int type) {
        volleyAdd(new CommonRequest<SubscriptionAuthorList>(Request.Method.POST, SubscriptionAuthorList.class, Constance.URLConstance.NewsAPI.FOLLOW_SOURCE_LIST(mContext),
                new Response.Listener<SubscriptionAuthorList>() {
                    @Override
                    public void onResponse(SubscriptionAuthorList response) {
                        Message msg;
                        switch (type) {
                            case REQUEST_REFRESH://刷新:类似请求第一次
                                try {
                                    CacheUtils.getInstance(mContext).saveStringCacheToDataCacheFolder(GsonUtils.getInstance().objectToJson(response), "SUBSCRIPTION_SOURCELIST_CACHE_FILE_NAME");
                                } catch (IOException e) {
                                }
                                Message refreshMessage = Message.obtain();
                                refreshMessage.what = REQUEST_REFRESH;
                                refreshMessage.obj = response.getSourceList();
                                mHandler.sendMessageDelayed(refreshMessage, 500L);
                                break;
                            case REQUEST_FIRST://请求第一次
                                try {
                                    CacheUtils.getInstance(mContext).saveStringCacheToDataCacheFolder(GsonUtils.getInstance().objectToJson(response), "SUBSCRIPTION_SOURCELIST_CACHE_FILE_NAME");
                                } catch (IOException e) {
                                }
                                msg = Message.obtain();
                                msg.obj = response.getSourceList();
                                msg.what = type;
                                mHandler.sendMessage(msg);
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only shows the error text; no handler message is sent for a failed
                        // request.
                        ToastUtils.showToast(mContext, error.toString());
                    }
                }));
    }

    /**
     * 填充ListView显示的数据
     */
    public void filledData(List<SubScriptionAuthor> listDatas) {
        if (listDatas != null) {
            Collections.sort(listDatas, mPinyinComparator);//A-z字母排序
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * listView的条目的点击事件啊
     */
    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 1) {
                SubScriptionAuthor author = mListDatas.get(position - 1);//position=0 是头部ListView条目
                Intent intent = new Intent(SubscriptionSourceListActivity.this, SubscriptionSourceNewsListActivity.class);
                intent.putExtra("source_id", author.getId());
                intent.putExtra("followed", author.getFollowed().equals("yes"));
                startActivity(intent);
            }
        }
    }

    /**
     * ListView刷新刷新监听器
     */
    class MyRefreshListener implements RefreshListView.OnRefreshListener {
        @Override
        public void onPullRefresh() {
            requestData(REQUEST_REFRESH);
        }

        @Override
        public void onPullLoadMore() {//暂时不用
            Message message = Message.obtain();
            message.what = REQUEST_LOAD_MORE;
            mHandler.sendMessageDelayed(message, 2000);
        }
    }

    /**
     * Static and holding the activity weakly, so delayed messages such as the 500 ms refresh do
     * not keep a finished activity alive. Messages that arrive after the activity is collected are
     * dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SubscriptionSourceListActivity> activityWeakReference;

        public MyHandler(SubscriptionSourceListActivity activity) {
            activityWeakReference = new WeakReference<SubscriptionSourceListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SubscriptionSourceListActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case REQUEST_LOAD_MORE:
                        activity.mListView.hideFootView();
                        ToastUtils.showToast(activity.mContext, "没有更多数据了～");
                        break;
                    case REQUEST_REFRESH:
                        if (msg.obj != null && (mListDatas == null || activity.mAdapter == null)) {
                            // No list or adapter here yet (the first load failed or is still under
                            // way): the reply builds them as a first load does.
                            handleMessage(obtainMessage(REQUEST_FIRST, msg.obj));
                        } else if (msg.obj != null) {
                            // Clearing and refilling in place keeps mListDatas the same object
                            // that was handed to the adapter on REQUEST_FIRST. The list is sorted
                            // before notifyDataSetChanged. A null obj leaves the rows unchanged,
                            // but the header is still hidden.
                            mListDatas.clear();
                            mListDatas.addAll((List<SubScriptionAuthor>) msg.obj);
                            activity.filledData(mListDatas);
                            activity.mAdapter.notifyDataSetChanged();
                        }
                        activity.mListView.hideHeadView();
                        break;
                    case REQUEST_FIRST://第一次加载数据
                        // Replaces the static list with the message's list, which may be null; the
                        // adapter is then built with null. Each REQUEST_FIRST creates a new
                        // adapter, and the follow listener is attached before the adapter goes to
                        // the list view.
                        mListDatas = (List<SubScriptionAuthor>) msg.obj;
                        if (mListDatas != null) {
                            activity.filledData(mListDatas);
                        }
                        activity.mAdapter = new SubscriptionSourceListAdapter(activity.mContext, mListDatas);
                        activity.mAdapter.setFollowListener(activity.mChangeFollowStatusListener);
                        activity.mListView.setAdapter(activity.mAdapter);
                        break;
                }
            }
        }
    }

}
