/*
 * Shows the signed-in user's followed authors as a pinyin-sorted list, or an empty view that leads
 * to login or to the source list. On creation it loads the list from a JSON cache when the cache
 * check allows it, and otherwise sends a POST request; login and (un)subscription events send a
 * refresh request. Volley callbacks never touch views themselves: they send a Message carrying the
 * author list to MyHandler, which sorts it, builds or refills the adapter and stores it in the
 * static mListDatas that item clicks and the error path read. The listeners and the handler hold
 * the fragment through weak references, so callbacks arriving after it is collected do nothing.
 */
package com.evtavan.toutiao.subscription.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.base.BaseFragment;
import com.evtavan.toutiao.news.utils.SubscriptionUtil;
import com.evtavan.toutiao.observer.EventType;
import com.evtavan.toutiao.request.CommonRequest;
import com.evtavan.toutiao.subscription.activity.SubscriptionSourceListActivity;
import com.evtavan.toutiao.subscription.activity.SubscriptionSourceNewsListActivity;
import com.evtavan.toutiao.subscription.adapter.SubScriptionListSortAdapter;
import com.evtavan.toutiao.subscription.entity.SubScriptionAuthor;
import com.evtavan.toutiao.subscription.entity.SubscriptionAuthorList;
import com.evtavan.toutiao.utils.PinyinComparator;
import com.evtavan.toutiao.utils.PopWindowUtils;
import com.evtavan.toutiao.utils.UserUtils;
import com.evtavan.toutiao.view.RefreshListView;
import com.evtavan.toutiao.view.SlideLinerLayout;
import com.rendavel.projectutils.cacheutils.CacheType;
import com.rendavel.projectutils.cacheutils.CacheUtils;
import com.rendavel.projectutils.jsonutils.GsonUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class SubScriptionFragment extends BaseFragment {
    public static final int UN_FOLLOW = 4;
    private static final int REFRESH_VIEW = 100;
    private static final int REQUEST_LOAD_MORE = 1;
    private static final int REQUEST_REFRESH = 2;
    private static final int REQUEST_FIRST = 3;
    /**
     * Must be initialised before mUnfollowListener: field initialisers run in order, so if swapped
     * the listener would wrap a null handler and its onUnFollowClick would then never act.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private final MyUnFollowListener mUnfollowListener = new MyUnFollowListener(this, mHandler);
    private RefreshListView mListView;
    /**
     * Static, so this one list is shared by every instance of the fragment and outlives any single
     * one; MyErrorListener reads it directly.
     */
    private static List<SubScriptionAuthor> mListDatas;
    //根据拼音来排列ListView里面的数据类
    private PinyinComparator mPinyinComparator;
    private SubScriptionListSortAdapter mAdapter;
    private SlideLinerLayout mSideBar;
    private TextView mDialogText;
    private LinearLayout mLlEmptyView;

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_subscription_layout;
    }

    @Override
    protected void initView() {
        initProperty();

        mListView = v(R.id.lv_sort);
        mListView.setUserClassSimpleName(getClass().getSimpleName());
        // Pull-to-refresh and load-more are turned off, so the list only changes through initData,
        // onChange events or the empty view's links.
        mListView.setLoadMoreAble(false);
        mListView.setRefreshAble(false);
        mListView.setOnItemClickListener(new MyOnItemClickListener());

        // A logged-out user gets the empty view straight away and no cache read or request is
        // made.
        if (UserUtils.getInstance(mContext).getLoginStatus()) {
            initData("SUBSCRIPTION_DATA_CACHE_FILE_NAME");
        } else {
            setListEmptyView();
        }
    }

    private void initProperty() {
        mPinyinComparator = new PinyinComparator();
    }

    /**
     * The first call looks up the empty view and wires its click once; later calls only reset the
     * list. Both paths drop mListDatas and the adapter so the ListView has no rows and shows the
     * empty view, but mAdapter itself is kept, which MyHandler relies on to tell this state apart.
     */
    private void setListEmptyView() {
        if (mLlEmptyView == null) {
            mLlEmptyView = v(R.id.ll_empty);
            LinearLayout subMore = (LinearLayout) mLlEmptyView.findViewById(R.id.ll_subscription);
            subMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login state is checked at click time, not when the view was built, since it
                    // can change while the view is reused.
                    if (!UserUtils.getInstance(mContext).getLoginStatus()) {
                        PopWindowUtils.showLoginPopupWindow((BaseActivity)mActivity, rootView);
                    } else {
                        Intent intent = new Intent(mActivity, SubscriptionSourceListActivity.class);
                        startActivity(intent);
                    }
                }
            });
            if (mListView.getAdapter() != null) {
                mListDatas = null;
                mListView.setAdapter(null);
            }
            mListView.setEmptyView(mLlEmptyView);
        } else {
            mListDatas = null;
            mListView.setAdapter(null);
            mListView.setEmptyView(mLlEmptyView);
        }
    }

    /**
     * Any exception here, such as a missing or unparsable cache file or a null parsed object at
     * getSourceList, falls back to a network request, so a bad cache never leaves the list blank.
     */
    private void initData(String cacheFileName) {
        try {
            //验证缓存文件
            if (!CacheUtils.getInstance(mContext).checkCacheExistsAndFailTime(cacheFileName,
                    CacheType.DATA)) {
                String dataJsonStr = CacheUtils.getInstance(mContext).getStringCacheToDataCacheFolder(cacheFileName, true);
                Message message = Message.obtain();
                message.what = REQUEST_FIRST;
                // The cached data goes through the same REQUEST_FIRST message as a fresh response,
                // so both paths share one rendering step in MyHandler.
                SubscriptionAuthorList authorList = GsonUtils.getInstance().jsonToObject(dataJsonStr, SubscriptionAuthorList.class);
                message.obj = authorList.getSourceList();
                mHandler.sendMessage(message);
            } else {
                this.requestData(REQUEST_FIRST);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.requestData(REQUEST_FIRST);
        }
    }

    @Override
    protected void onChange(String eventType) {
        if (EventType.LOGIN_STATUS_CHANGE.equals(eventType)) {
            if (UserUtils.getInstance(mContext).getLoginStatus()) {
                requestData(REQUEST_REFRESH);
            } else {
                setListEmptyView();
            }
        } else if (EventType.SUBSCRIPTION_SUCC.equals(eventType)) {
            requestData(REQUEST_REFRESH);
        } else if (EventType.UNSUBSCRIPTION_SUCC.equals(eventType)) {
            requestData(REQUEST_REFRESH);
        }
    }

    @Override
    protected String[] getObserverEventType() {
        // Must match the event types tested in onChange.
        return new String[]{EventType.SUBSCRIPTION_SUCC, EventType.UNSUBSCRIPTION_SUCC, EventType.LOGIN_STATUS_CHANGE};
    }

    /**
     * 网络请求用户的订阅信息,type=1加载更多,2执行下拉刷新,3初始化
     */
    public void requestData(int type) {
        // The type is passed only to the response listener and decides how the result is routed;
        // the error listener handles every type alike.
        volleyAdd(new CommonRequest<>(Request.Method.POST, SubscriptionAuthorList.class, Constance.URLConstance.NewsAPI.FOLLOW_LIST(mContext), new MyResponseListener(this, type), new MyErrorListener(this)));
    }

    /**
     * 按拼音排序ListView的数据
     */
    public void filledData(List<SubScriptionAuthor> listDatas) {
        if (listDatas != null) {
            // 根据a-z进行排序源数据
            Collections.sort(listDatas, mPinyinComparator);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the social SDK's SSO handler registered for this request code,
        // if any, so third-party login flows started from this fragment can finish.
        UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share")
                .getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    class MyScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mAdapter != null) {
                SubScriptionAuthor subScriptionAuthor = null;
                String currentLetter = null;
                // Reads the adapter row one above firstVisibleItem to allow for the pull header. At
                // the very top, the first author (row 1) is used.
                if (firstVisibleItem >= 1) {
                    subScriptionAuthor = (SubScriptionAuthor) mAdapter.getItem(firstVisibleItem - 1);
                } else {
                    subScriptionAuthor = (SubScriptionAuthor) mAdapter.getItem(firstVisibleItem + 1);
                }
                if (subScriptionAuthor != null) {
                    currentLetter = subScriptionAuthor.getInitial();
                }
                // The sidebar is updated only for a non-empty initial and only while
                // mListViewScrollAble is set, so list scrolling does not fight a sidebar touch.
                if (currentLetter != null && !currentLetter.equals("") && mSideBar.mListViewScrollAble) {
                    mSideBar.setChoosed(currentLetter);
                }
            }
        }
    }

    /**
     * 触摸侧边栏字母时,ListView跳转到对应位置
     */
    class MyOnTouchingLetterChangedListener implements SlideLinerLayout
            .OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            if (mAdapter != null) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // setSelection counts header views, so they are added: a letter first found at
                    // adapter position 4 with one header view selects row 5.
                    mListView.setSelection(position + mListView.getHeaderViewsCount());
                }
            }

        }
    }

    class MyRefreshListener implements RefreshListView.OnRefreshListener {
        @Override
        public void onPullRefresh() {
            requestData(REQUEST_REFRESH);
        }

        @Override
        public void onPullLoadMore() {
            Message message = Message.obtain();
            message.what = REQUEST_LOAD_MORE;
            // Load more fetches nothing; after a one-second delay the handler just hides the
            // footer and shows a no-more-data toast.
            mHandler.sendMessageDelayed(message, 1000);
        }
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row 0 does nothing, row 1 opens the source list, and from row 2 on the row maps to
            // mListDatas at position minus 2, so row 5 opens the author at index 3.
            if (position == 1) {
                Intent intent = new Intent(mContext, SubscriptionSourceListActivity.class);
                startActivity(intent);
            }else if(position >= 2){
                SubScriptionAuthor author = mListDatas.get(position - 2);
                Intent intent = new Intent(mContext, SubscriptionSourceNewsListActivity.class);
                intent.putExtra("source_id", author.getId());
                // Compares against the string "yes", so any other value, including different case,
                // is sent as not followed.
                intent.putExtra("followed", author.getFollowed().equals("yes"));
                startActivity(intent);
            }


        }
    }

    /**
     * Static with a weak reference so a pending Volley request does not keep a destroyed fragment
     * alive; if the fragment is gone the response is dropped.
     */
    public static class MyResponseListener implements Response.Listener<SubscriptionAuthorList> {
        private WeakReference<SubScriptionFragment> mFragment;
        private int mType;

        public MyResponseListener(SubScriptionFragment fragment, int type) {
            mFragment = new WeakReference<>(fragment);
            mType = type;
        }

        @Override
        public void onResponse(SubscriptionAuthorList response) {
            SubScriptionFragment fragment = mFragment.get();
            if (fragment != null) {
                // A refresh response goes straight to the handler without touching the cache.
                if(mType == REQUEST_REFRESH){
                    Message refreshMessage = Message.obtain();
                    refreshMessage.what = REQUEST_REFRESH;
                    refreshMessage.obj = response.getSourceList();
                    fragment.mHandler.sendMessage(refreshMessage);
                }else if(mType == REQUEST_FIRST){
                    // Only the first load writes the cache, and a failed write is ignored so the
                    // list still shows.
                    try {
                        CacheUtils.getInstance(fragment.mContext).saveStringCacheToDataCacheFolder(
                                GsonUtils.getInstance().objectToJson(response),
                                "SUBSCRIPTION_DATA_CACHE_FILE_NAME");
                    } catch (IOException e) {
                    }
                    Message message = Message.obtain();
                    message.obj = response.getSourceList();
                    message.what = mType;
                    // Responses for REQUEST_LOAD_MORE match neither branch and send no message.
                    fragment.mHandler.sendMessage(message);
                }
            }
        }
    }

    public static class MyErrorListener implements Response.ErrorListener {
        private WeakReference<SubScriptionFragment> mFragment;

        public MyErrorListener(SubScriptionFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            SubScriptionFragment fragment = mFragment.get();
            if (fragment != null) {
                // When logged in and authors are already shown, a failed request leaves them in
                // place; the empty view is used only if there is nothing to show or the user is
                // logged out.
                if (UserUtils.getInstance(fragment.mContext).getLoginStatus()) {
                    if(mListDatas == null || mListDatas.size() == 0){
                        fragment.setListEmptyView();
                    }
                } else {
                    fragment.setListEmptyView();
                }
            }
        }
    }

    static class MyUnFollowListener implements SubScriptionListSortAdapter.UnFollowListener {
        private WeakReference<SubScriptionFragment> fragmentWeakReference;
        private WeakReference<MyHandler> handlerWeakReference;

        public MyUnFollowListener(SubScriptionFragment fragment, MyHandler handler) {
            fragmentWeakReference = new WeakReference<>(fragment);
            handlerWeakReference = new WeakReference<>(handler);
        }

        @Override
        public void onUnFollowClick(SubScriptionAuthor author) {
            SubScriptionFragment fragment = fragmentWeakReference.get();
            MyHandler handler = handlerWeakReference.get();
            // The list is not edited here; it is reloaded by onChange when an UNSUBSCRIPTION_SUCC
            // event arrives.
            if (fragment != null && handler != null && author != null) {
                SubscriptionUtil.unSubscription(fragment.mContext, fragment, author.getId());
            }
        }
    }

    /**
     * Static so queued messages hold the fragment only weakly; messages that arrive after the
     * fragment is collected are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SubScriptionFragment> fragmentWeakReference;

        public MyHandler(SubScriptionFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SubScriptionFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case REQUEST_REFRESH:
                        // A null or empty list switches to the empty view, and the pull header is
                        // hidden in either case.
                        List<SubScriptionAuthor> datas = (List<SubScriptionAuthor>) msg.obj;
                        if (datas != null && datas.size() > 0) {
                            // An existing list with this instance's adapter is refilled in place so
                            // the adapter keeps the same list object. With no adapter yet, one is
                            // built and given the unfollow listener. Otherwise the list was nulled
                            // by setListEmptyView, and the kept adapter, which still holds the old
                            // list, is replaced by one on the new list.
                            if (mListDatas != null && fragment.mAdapter != null) {
                                mListDatas.clear();
                                mListDatas.addAll(datas);
                                fragment.filledData(mListDatas);
                                fragment.mListView.setAdapter(fragment.mAdapter);
                                fragment.filledData(mListDatas);
                                fragment.mAdapter.notifyDataSetChanged();
                            } else if (fragment.mAdapter == null) {
                                // Here mListDatas takes over the list from the message, which
                                // becomes the adapter's backing list.
                                mListDatas = (List<SubScriptionAuthor>) msg.obj;
                                fragment.filledData(mListDatas);
                                fragment.mAdapter = new SubScriptionListSortAdapter(fragment.mContext, mListDatas);
                                fragment.mAdapter.setUnFollowListener(fragment.mUnfollowListener);
                                fragment.mListView.setAdapter(fragment.mAdapter);
                                fragment.mAdapter.notifyDataSetChanged();
                            } else {
                                mListDatas = (List<SubScriptionAuthor>) msg.obj;
                                fragment.filledData(mListDatas);
                                fragment.mAdapter = new SubScriptionListSortAdapter(fragment.mContext, mListDatas);
                                fragment.mAdapter.setUnFollowListener(fragment.mUnfollowListener);
                                fragment.mListView.setAdapter(fragment.mAdapter);
                                fragment.mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            fragment.setListEmptyView();
                        }
                        // Hidden after every refresh result, so a header shown for the request
                        // does not stay open when the result is empty.
                        fragment.mListView.hideHeadView();
                        break;
                    case REQUEST_FIRST:
                        // Unlike a refresh, each first load builds a new adapter on the incoming
                        // list and does not hide the pull header.
                        mListDatas = (List<SubScriptionAuthor>) msg.obj;
                        if (mListDatas != null && mListDatas.size() > 0) {
                            fragment.filledData(mListDatas);
                            fragment.mAdapter = new SubScriptionListSortAdapter(fragment.mContext, mListDatas);
                            fragment.mListView.setAdapter(fragment.mAdapter);
                            // The unfollow listener is set on each new adapter, since one built
                            // without it would ignore unfollow taps.
                            fragment.mAdapter.setUnFollowListener(fragment.mUnfollowListener);
                            fragment.mAdapter.notifyDataSetChanged();
                        } else {
                            fragment.setListEmptyView();
                        }
                        break;
                    case REQUEST_LOAD_MORE:
                        // Only ends the delayed load-more started in MyRefreshListener; the data
                        // is not changed.
                        fragment.mListView.hideFootView();
                        ToastUtils.showToast(fragment.mContext, "没有更多数据了～");
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
