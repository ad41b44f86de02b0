/*
 * Shows the news list for one category id in a pull-to-refresh list. The data comes from a cached
 * JSON copy when the cache check passes, and otherwise from a POST request. initData picks cache
 * or network, and requestData builds the request for a first load, a pull refresh or a load-more.
 * The two static listeners store the result in newsListData and post a message whose what field is
 * the request type. The handler then updates the adapter and hides the list's header or footer.
 * cateId must be read from the arguments before the cache name and URL are built.
 */
package com.evtavan.toutiao.news.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseFragment;
import com.evtavan.toutiao.news.adapter.CateNewsFragmentAdapter;
import com.evtavan.toutiao.news.entity.NewsListData;
import com.evtavan.toutiao.news.entity.Statuses;
import com.evtavan.toutiao.news.utils.StatusesTypeUtils;
import com.evtavan.toutiao.request.CommonRequest;
import com.evtavan.toutiao.view.RefreshListView;
import com.rendavel.projectutils.cacheutils.CacheType;
import com.rendavel.projectutils.cacheutils.CacheUtils;
import com.rendavel.projectutils.jsonutils.GsonUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class CateNewsFragment extends BaseFragment {
    /**
     * These codes are both the request types passed through requestData and the listeners and the
     * what values of handler messages, so the first three must mean the same thing in both roles.
     */
    private static final int FIRST_REQUEST   = 0;
    private static final int REFRESH_REQUEST = 1;
    private static final int LOADMORE_REQUEST = 2;
    private static final int REFRESH_ERROR = 3;
    private static final int LOADMORE_ERROR = 4;

    private int cateId = 0;
    private String cacheFileName;

    private RefreshListView cateNewsListView;
    private CateNewsFragmentAdapter cateNewsFragmentAdapter;
    private NewsListData newsListData;

    private Constance.UrlParams urlParams;

    /**
     * Built with no looper argument, so messages run on the looper of the thread that created the
     * fragment; each branch reads newsListData, which the listeners set just before sending.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == FIRST_REQUEST) {
                // A first load builds a fresh adapter over all of newsListData and replaces any
                // adapter set before.
                cateNewsFragmentAdapter = new CateNewsFragmentAdapter(mContext, newsListData);
                cateNewsListView.setAdapter(cateNewsFragmentAdapter);
            } else if(msg.what == REFRESH_REQUEST) {
                if(cateNewsListView != null) {
                    cateNewsListView.hideHeadView();
                }
                // refreshData and loadMoreData expect the adapter that the FIRST_REQUEST branch
                // created.
                cateNewsFragmentAdapter.refreshData(newsListData);
            } else if(msg.what == LOADMORE_REQUEST) {
                if(cateNewsListView != null) {
                    cateNewsListView.hideFootView();
                }
                // At this point newsListData holds only the page just loaded, so only its statuses
                // are appended.
                cateNewsFragmentAdapter.loadMoreData(newsListData.getStatuses());
            } else if(msg.what == REFRESH_ERROR) {
                if(cateNewsListView != null) {
                    cateNewsListView.hideHeadView();
                }
            } else if(msg.what == LOADMORE_ERROR) {
                if(cateNewsListView != null) {
                    cateNewsListView.hideFootView();
                }
            }
        }
    };

    /**
     * Stores the category id in the arguments under the "cateId" key that getFragmentArguments
     * reads back.
     */
    public static CateNewsFragment newInstanceInCateId(int cateId) {
        CateNewsFragment cateNewsFragment = new CateNewsFragment();
        Bundle mainCommonFragmentBundle = new Bundle();
        mainCommonFragmentBundle.putInt("cateId", cateId);
        cateNewsFragment.setArguments(mainCommonFragmentBundle);
        return cateNewsFragment;
    }

    @Override
    protected void getFragmentArguments() {
        cateId = getArguments().getInt("cateId");
    }

    @Override
    protected void inflateViewBefore() {
        // Each category id gets its own cache file, e.g. id 3 gives
        // SOURCE_TAG_DATA_CACHE_FILE_NAME_3, so cateId must already be set by
        // getFragmentArguments.
        cacheFileName = "SOURCE_TAG_DATA_CACHE_FILE_NAME_" + cateId;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_cate_news_layout;
    }

    @Override
    protected void initView() {
        cateNewsListView = v(R.id.cateNewsListView);
        cateNewsListView.setUserClassSimpleName(getClass().getSimpleName() + "_" + cateId);

        // Pulling down sends a refresh and pulling up a load-more; both go through the fallback in
        // requestData when nothing has loaded yet.
        cateNewsListView.setRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
                requestData(REFRESH_REQUEST);
            }

            @Override
            public void onPullLoadMore() {
                requestData(LOADMORE_REQUEST);
            }
        });
    }

    @Override
    protected void inflateViewAfter() {
        // The category URL must be built before initData, because a missing or failed cache makes
        // initData call requestData(FIRST_REQUEST), which reuses urlParams.
        urlParams = Constance.URLConstance.NewsAPI.CATELIST(mContext, cateId);
        initData(cacheFileName);
    }

    @Override
    protected void initViewAfter() {
        cateNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item opened is one before the clicked list position, so position 1
                // opens item 0.
                StatusesTypeUtils.openOfStatuses(mContext, (Statuses) cateNewsFragmentAdapter.getItem(position - 1));
            }
        });
    }

    /**
     * Any exception while checking, reading or parsing the cache falls back to a network first
     * load, so the list is still filled.
     */
    private void initData(String cacheFileName) {

        try {
            if(CacheUtils.getInstance(mContext).checkCacheExistsAndFailTime(cacheFileName, CacheType.DATA)) {

                String dataJsonStr = CacheUtils.getInstance(mContext).getStringCacheToDataCacheFolder(cacheFileName, true);
                newsListData = GsonUtils.getInstance().jsonToObject(dataJsonStr, NewsListData.class);
                // Cached data goes through the same handler branch as a first network load, so the
                // adapter is set up the same way.
                handler.sendEmptyMessage(FIRST_REQUEST);
            } else {
                requestData(FIRST_REQUEST);
            }
        } catch (Exception e) {
            e.printStackTrace();
            requestData(FIRST_REQUEST);
        }
    }

    private void requestData(int requestType) {
        // Nothing shown yet (the first load failed): refresh and load-more load the first page.
        if (newsListData == null && requestType != FIRST_REQUEST) {
            cateNewsListView.hideHeadView();
            cateNewsListView.hideFootView();
            requestType = FIRST_REQUEST;
        }
        // An update count of 0 ends load-more: the footer is hidden and nothing is sent, while a
        // refresh with the same count still goes out.
        if (newsListData != null && newsListData.getUpdateCount() == 0) {
            if(requestType == LOADMORE_REQUEST) {
                cateNewsListView.hideFootView();
                return;
            }
        }

        Constance.UrlParams urlParamsTemp;
        // Load-more asks for the page after the sinceId of the page held now; because load-more
        // replaces newsListData with the new page, each further load-more continues from the
        // newest page received.
        if (requestType == LOADMORE_REQUEST) {
            urlParamsTemp = Constance.URLConstance.NewsAPI.CATELIST_NEXT_PAGE(mContext, cateId, newsListData.getSinceId());
        } else {
            urlParamsTemp = urlParams;
        }
        // Each listener is given the request type when it is built, so a response is handled as
        // the kind of request that produced it even if another request was sent since.
        volleyAdd(new CommonRequest<>(Request.Method.POST, NewsListData.class, urlParamsTemp,
                new RequestDataResponseListener(requestType, this),
                new RequestDataErrorListener(this, requestType)));
    }

    /**
     * 请求数据成功
     */
    private static class RequestDataResponseListener implements Response.Listener<NewsListData> {
        /**
         * The fragment is held only weakly, so a pending request does not keep a discarded
         * fragment in memory; if it has been collected the response is dropped.
         */
        private int  requestType;
        private WeakReference<CateNewsFragment> cateNewsFragmentWeakReference;

        public RequestDataResponseListener(int requestType, CateNewsFragment cateNewsFragment) {
            this.requestType = requestType;
            cateNewsFragmentWeakReference = new WeakReference<CateNewsFragment>(cateNewsFragment);
        }

        @Override
        public void onResponse(NewsListData response) {
            CateNewsFragment cateNewsFragment = cateNewsFragmentWeakReference.get();
            if (cateNewsFragment == null) {
                return;
            }
            // First loads and refreshes both overwrite the cache file with the response JSON; a
            // failed write is ignored and the data is still shown.
            if (requestType == FIRST_REQUEST) {
                try {
                    CacheUtils.getInstance(cateNewsFragment.mContext).saveStringCacheToDataCacheFolder(GsonUtils.getInstance().objectToJson(response), cateNewsFragment.cacheFileName);
                } catch (IOException e) {
                }
                cateNewsFragment.newsListData = response;
                cateNewsFragment.handler.sendEmptyMessage(requestType);
            } else if (requestType == REFRESH_REQUEST) {
                try {
                    CacheUtils.getInstance(cateNewsFragment.mContext).saveStringCacheToDataCacheFolder(GsonUtils.getInstance().objectToJson(response), cateNewsFragment.cacheFileName);
                } catch (IOException e) {
                }
                cateNewsFragment.newsListData = response;
                cateNewsFragment.handler.sendEmptyMessage(requestType);
            } else if (requestType == LOADMORE_REQUEST) {
                // Load-more results replace newsListData but are not cached, so the cache keeps
                // the last first or refreshed page.
                cateNewsFragment.newsListData = response;
                cateNewsFragment.handler.sendEmptyMessage(LOADMORE_REQUEST);
            }
        }
    }

    /**
     * 请求数据失败
     */
    private static class RequestDataErrorListener implements Response.ErrorListener {

        /**
         * Weak reference for the same reason as in the success listener.
         */
        private WeakReference<CateNewsFragment> cateNewsFragmentWeakReference;
        private int requestType;

        public RequestDataErrorListener(CateNewsFragment cateNewsFragment, int requestType) {
            this.cateNewsFragmentWeakReference = new WeakReference<CateNewsFragment>(cateNewsFragment);
            this.requestType = requestType;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            CateNewsFragment cateNewsFragment = cateNewsFragmentWeakReference.get();
            if (cateNewsFragment != null) {
                // A failed first load only shows a toast and leaves newsListData null, so
                // requestData turns the next pull into a new first load.
                if (requestType == FIRST_REQUEST) {
                    ToastUtils.showToast(cateNewsFragment.mContext, "加载数据失败");
                } else if (requestType == REFRESH_REQUEST) {
                    // Refresh and load-more failures only hide the header or footer and keep the
                    // data already shown.
                    cateNewsFragment.handler.sendEmptyMessage(REFRESH_ERROR);
                } else if (requestType == LOADMORE_REQUEST) {
                    cateNewsFragment.handler.sendEmptyMessage(LOADMORE_ERROR);
                }
            }
        }
    }

}
