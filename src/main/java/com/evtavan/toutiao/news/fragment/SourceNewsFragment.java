/*
 * Shows a feed from the index endpoint in a pull-to-refresh list, using the same cache, handler
 * and weak-listener flow as the category list but with its own paging. The first load uses the
 * plain index, while refresh and load-more send the current sinceId and maxId with an "up" or
 * "down" direction. A refresh answer either replaces the list outright or is merged in front of
 * the items already shown, with duplicates removed. The update count then goes to the handler,
 * which shows a popup. cateId must be read before the cache name is built.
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
import com.evtavan.toutiao.utils.PopWindowUtils;
import com.evtavan.toutiao.view.RefreshListView;
import com.rendavel.projectutils.cacheutils.CacheType;
import com.rendavel.projectutils.cacheutils.CacheUtils;
import com.rendavel.projectutils.jsonutils.GsonUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class SourceNewsFragment extends BaseFragment {
    /**
     * As in the category list, each code serves both as a request type and as a handler message
     * what value.
     */
    private static final int FIRST_REQUEST = 0;
    private static final int REFRESH_REQUEST = 1;
    private static final int LOADMORE_REQUEST = 2;
    private static final int REFRESH_ERROR = 3;
    private static final int LOADMORE_ERROR = 4;

    private int cateId = 0;
    private String cacheFileName;

    private RefreshListView cateNewsListView;
    private CateNewsFragmentAdapter cateNewsFragmentAdapter;
    private NewsListData newsListData;


    /**
     * Runs on the looper of the thread that created the fragment, and reads the newsListData that
     * the listeners set just before each message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == FIRST_REQUEST) {
                cateNewsFragmentAdapter = new CateNewsFragmentAdapter(mContext, newsListData);
                cateNewsListView.setAdapter(cateNewsFragmentAdapter);
            } else if (msg.what == REFRESH_REQUEST) {
                if (cateNewsListView != null) {
                    cateNewsListView.hideHeadView();
                }
                cateNewsFragmentAdapter.refreshData(newsListData);
                // arg1 carries the update count only on the merge path; a replace-style refresh is
                // sent as an empty message, so arg1 is 0 and no popup appears, while a count of 4
                // shows a popup naming 4.
                if (msg.arg1 > 0) {
                    String refreshStr = "为您推荐了" + msg.arg1 + "条新闻";
                    PopWindowUtils.showRefreshPopAtLocation(mContext, cateNewsListView, refreshStr);
                }
            } else if (msg.what == LOADMORE_REQUEST) {
                if (cateNewsListView != null) {
                    cateNewsListView.hideFootView();
                }
                // Only the statuses of the page just loaded are appended.
                cateNewsFragmentAdapter.loadMoreData(newsListData.getStatuses());
            } else if (msg.what == REFRESH_ERROR) {
                if (cateNewsListView != null) {
                    cateNewsListView.hideHeadView();
                }
            } else if (msg.what == LOADMORE_ERROR) {
                if (cateNewsListView != null) {
                    cateNewsListView.hideFootView();
                }
            }
        }
    };

    /**
     * Stores the id under the "cateId" key that getFragmentArguments reads back.
     */
    public static SourceNewsFragment newInstanceInCateId(int cateId) {
        SourceNewsFragment sourceNewsFragment = new SourceNewsFragment();
        Bundle mainCommonFragmentBundle = new Bundle();
        mainCommonFragmentBundle.putInt("cateId", cateId);
        sourceNewsFragment.setArguments(mainCommonFragmentBundle);
        return sourceNewsFragment;
    }

    @Override
    protected void getFragmentArguments() {
        cateId = getArguments().getInt("cateId");
    }

    @Override
    protected void inflateViewBefore() {
        // The cache file name ends in the id, e.g. 1024 gives
        // SOURCE_TAG_DATA_CACHE_FILE_NAME_1024, so cateId must be read first.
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
        // No URL is stored here; requestData builds the index URL anew for each first load.
        initData(cacheFileName);
    }

    @Override
    protected void initViewAfter() {
        cateNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked list position is one ahead of the adapter index, so position 1 opens
                // item 0.
                StatusesTypeUtils.openOfStatuses(mContext, (Statuses) cateNewsFragmentAdapter.getItem(position - 1));
            }
        });
    }

    /**
     * A cache hit shows the cached data through the FIRST_REQUEST branch; any exception while
     * checking, reading or parsing falls back to a network first load.
     */
    private void initData(String cacheFileName) {

        try {
            if (CacheUtils.getInstance(mContext).checkCacheExistsAndFailTime(cacheFileName, CacheType.DATA)) {

                String dataJsonStr = CacheUtils.getInstance(mContext).getStringCacheToDataCacheFolder(cacheFileName, true);
                newsListData = GsonUtils.getInstance().jsonToObject(dataJsonStr, NewsListData.class);
                handler.sendEmptyMessage(FIRST_REQUEST);
            } else {
                requestData(FIRST_REQUEST);
            }
        } catch (Exception e) {
            e.printStackTrace();
            requestData(FIRST_REQUEST);
        }
    }

    /**
     * Only the first load uses the plain index. Load-more ("down") and refresh ("up") both send
     * the sinceId and maxId of the current data, so without newsListData they send the first load.
     */
    private void requestData(int requestType) {
        Constance.UrlParams urlParamsTemp;
        // Nothing shown yet (the first load failed): refresh and load-more load the first page.
        if (newsListData == null && requestType != FIRST_REQUEST) {
            cateNewsListView.hideHeadView();
            cateNewsListView.hideFootView();
            requestType = FIRST_REQUEST;
        }

        if (requestType == FIRST_REQUEST) {
            urlParamsTemp = Constance.URLConstance.NewsAPI.INDEX(mContext);
        } else if (requestType == LOADMORE_REQUEST) {
            // sinceId and maxId come from newsListData, which after a load-more holds only the
            // latest page, so paging continues from that page.
            urlParamsTemp = Constance.URLConstance.NewsAPI.INDEX_CHANGE_PAGE(mContext, newsListData.getSinceId(), newsListData.getMaxId(), "down");
        } else {
            urlParamsTemp = Constance.URLConstance.NewsAPI.INDEX_CHANGE_PAGE(mContext, newsListData.getSinceId(), newsListData.getMaxId(), "up");
        }
        // The request type is fixed into each listener, so a response is handled as the request
        // that produced it.
        volleyAdd(new CommonRequest<>(Request.Method.POST, NewsListData.class, urlParamsTemp,
                new RequestDataResponseListener(requestType, this),
                new RequestDataErrorListener(requestType, this)));
    }

    /**
     * 去除重复的条目，保持原有顺序
     */
    public ArrayList<Statuses> removeDuplicate(List<Statuses> statuses) {
        // A LinkedHashSet keeps the first of each set of equal Statuses in insertion order, using
        // Statuses' equals and hashCode; e.g. [X, Y, X] gives [X, Y], and an empty list gives an
        // empty list.
        LinkedHashSet<Statuses> s = new LinkedHashSet<>();
        s.addAll(statuses);
        return new ArrayList<>(s);

    }

    /**
     * 请求数据成功
     */
    private static class RequestDataResponseListener implements Response.Listener<NewsListData> {
        /**
         * The fragment is held only weakly, so a pending request does not keep a discarded
         * fragment alive; if it has been collected the response is dropped.
         */
        private int requestType;
        private WeakReference<SourceNewsFragment> sourceNewsFragmentWeakReference;

        public RequestDataResponseListener(int requestType, SourceNewsFragment sourceNewsFragment) {
            this.requestType = requestType;
            sourceNewsFragmentWeakReference = new WeakReference<>(sourceNewsFragment);
        }

        @Override
        public void onResponse(NewsListData response) {
            SourceNewsFragment sourceNewsFragment = sourceNewsFragmentWeakReference.get();
            if (sourceNewsFragment != null) {
                // A first load writes the response JSON to the cache file, ignores write failures,
                // then shows the data.
                if (requestType == FIRST_REQUEST) {
                    try {
                        CacheUtils.getInstance(sourceNewsFragment.mContext).saveStringCacheToDataCacheFolder(GsonUtils.getInstance().objectToJson(response), sourceNewsFragment.cacheFileName);
                    } catch (IOException ignored) {
                    }
                    sourceNewsFragment.newsListData = response;
                    sourceNewsFragment.handler.sendEmptyMessage(requestType);
                } else if (requestType == REFRESH_REQUEST) {
                    // A refresh value of "yes" makes the response replace the whole list and the
                    // cache; any other value, null included, takes the merge path.
                    if ("yes".equals(response.getRefresh())) {
                        try {
                            CacheUtils.getInstance(sourceNewsFragment.mContext)
                                    .saveStringCacheToDataCacheFolder(GsonUtils.getInstance().objectToJson(response),
                                            sourceNewsFragment.cacheFileName);
                        } catch (IOException ignored) {
                        }
                        sourceNewsFragment.newsListData = response;
                        sourceNewsFragment.handler.sendEmptyMessage(requestType);
                    } else {
                        // 新数据在前，合并旧数据并去重
                        // 列表显示的全部条目(加载更多之后newsListData只有最后一页)
                        List<Statuses> statuses = new ArrayList<>();
                        // Reads every item from the adapter, so this path needs the adapter that
                        // the first load created.
                        for (int i = 0; i < sourceNewsFragment.cateNewsFragmentAdapter.getCount(); i++) {
                            statuses.add((Statuses) sourceNewsFragment.cateNewsFragmentAdapter.getItem(i));
                        }
                        // E.g. shown items [A, B, C] and response [D, A] become [D, A, A, B, C],
                        // and then [D, A, B, C] after removeDuplicate.
                        response.getStatuses().addAll(statuses);
                        response.setStatuses(sourceNewsFragment.removeDuplicate(response.getStatuses()));
                        // The merged list is shown but not cached, so the cache keeps the last
                        // first load or replace-style refresh.
                        sourceNewsFragment.newsListData = response;
                        Message message = sourceNewsFragment.handler.obtainMessage();
                        message.what = requestType;
                        // The popup count is the update count from the response, not the number of
                        // items left after duplicates are removed.
                        message.arg1 = response.getUpdateCount();
                        sourceNewsFragment.handler.sendMessage(message);
                    }


                } else if (requestType == LOADMORE_REQUEST) {
                    // Load-more keeps only the new page in newsListData and leaves the cache
                    // unchanged.
                    sourceNewsFragment.newsListData = response;
                    sourceNewsFragment.handler.sendEmptyMessage(LOADMORE_REQUEST);
                }
            }
        }
    }

    /**
     * 请求数据失败
     */
    private static class RequestDataErrorListener implements Response.ErrorListener {

        private int requestType;
        /**
         * Weak reference for the same reason as in the success listener.
         */
        private WeakReference<SourceNewsFragment> sourceNewsFragmentWeakReference;

        public RequestDataErrorListener(int requestType, SourceNewsFragment sourceNewsFragment) {
            this.requestType = requestType;
            this.sourceNewsFragmentWeakReference = new WeakReference<>(sourceNewsFragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            SourceNewsFragment sourceNewsFragment = sourceNewsFragmentWeakReference.get();
            if (sourceNewsFragment != null) {
                // A failed first load only shows a toast; while newsListData is still null,
                // requestData turns the next pull into a first load.
                if (requestType == FIRST_REQUEST) {
                    ToastUtils.showToast(sourceNewsFragment.mContext, "加载数据失败");
                } else if (requestType == REFRESH_REQUEST) {
                    // Refresh and load-more failures only close the header or footer and keep the
                    // data already shown.
                    sourceNewsFragment.handler.sendEmptyMessage(REFRESH_ERROR);
                } else if (requestType == LOADMORE_REQUEST) {
                    sourceNewsFragment.handler.sendEmptyMessage(LOADMORE_ERROR);
                }
            }
        }
    }

}
