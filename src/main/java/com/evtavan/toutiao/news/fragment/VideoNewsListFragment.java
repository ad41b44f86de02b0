/*
 * Shows one category's video news in a pull-to-refresh list. It loads from a local cache file when
 * the cache check passes, and otherwise posts a category request. Each load carries a request type
 * (first, refresh or load more) from requestData into a response or error listener. The listener
 * stores the parsed list in newsListData and posts the same type to handler, which builds,
 * replaces or extends the adapter and hides the list's head or foot view. First and refresh
 * results are written back to the cache, but load-more pages are not.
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
import com.evtavan.toutiao.news.adapter.VideoNewsListViewAdapter;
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

public class VideoNewsListFragment extends BaseFragment {

    /**
     * Request types double as handler message codes; the two error codes only hide the pull
     * indicators.
     */
    private static final int FIRST_REQUEST = 0;
    private static final int REFRESH_REQUEST = 1;
    private static final int LOADMORE_REQUEST = 2;
    private static final int REFRESH_ERROR = 3;
    private static final int LOADMORE_ERROR = 4;
    /**
     * Read from the "cateId" argument; it keys the cache file name, the list's tag and both
     * request URLs, so it must be set before those are built.
     */
    private int cateId = 0;
    private RefreshListView videoListView;
    private VideoNewsListViewAdapter videoNewsListViewAdapter;
    private Constance.UrlParams urlParams;

    /**
     * Holds only the latest response, because each success replaces it; the handler reads
     * getStatuses from it, so a load-more message passes just the new page to the adapter.
     */
    private NewsListData newsListData;
    private String cacheFileName;
    /**
     * Runs on the looper of the thread that created the fragment; each branch reads the fields the
     * listener set just before sending the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FIRST_REQUEST) {
                // The first load creates the adapter; the refresh and load-more branches use the
                // adapter created here.
                videoNewsListViewAdapter = new VideoNewsListViewAdapter(mContext,
                        newsListData.getStatuses());
                videoListView.setAdapter(videoNewsListViewAdapter);
            } else if (msg.what == REFRESH_REQUEST) {
                if (videoListView != null) {
                    videoListView.hideHeadView();
                }
                // Refresh hands the whole new status list to refreshData, while load more hands
                // its page to loadMoreData.
                videoNewsListViewAdapter.refreshData(newsListData.getStatuses());
            } else if (msg.what == LOADMORE_REQUEST) {
                if (videoListView != null) {
                    videoListView.hideFootView();
                }
                videoNewsListViewAdapter.loadMoreData(newsListData.getStatuses());
            } else if (msg.what == REFRESH_ERROR) {
                if (videoListView != null) {
                    videoListView.hideHeadView();
                }
            } else if (msg.what == LOADMORE_ERROR) {
                if (videoListView != null) {
                    videoListView.hideFootView();
                }
            }
        }
    };

    /**
     * Stores the category id in the arguments bundle under "cateId" so getFragmentArguments can
     * read it back.
     */
    public static VideoNewsListFragment newInstanceInCateId(int cateId) {
        VideoNewsListFragment videoNewsListFragment = new VideoNewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("cateId", cateId);
        videoNewsListFragment.setArguments(bundle);
        return videoNewsListFragment;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_video_news_list_layout;
    }

    @Override
    protected void getFragmentArguments() {
        cateId = getArguments().getInt("cateId");
    }

    @Override
    protected void initView() {
        videoListView = v(R.id.videoListView);

        // For cateId 3 the tag becomes "VideoNewsListFragment_3".
        videoListView.setUserClassSimpleName(getClass().getSimpleName() + "_" + cateId);
        videoListView.setRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
                requestData(REFRESH_REQUEST);
            }

            @Override
            public void onPullLoadMore() {
                requestData(LOADMORE_REQUEST);
            }
        });

        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted by one before the adapter lookup, so list row 1 opens
                // adapter item 0; the chosen Statuses is handed to StatusesTypeUtils to open.
                StatusesTypeUtils.openOfStatuses(mContext, ((Statuses) videoNewsListViewAdapter.getItem(position - 1)));
            }
        });
    }

    @Override
    protected void inflateViewBefore() {
        // Gives each category its own cache file; for cateId 3 the name ends in "_3".
        cacheFileName = "SOURCE_TAG_DATA_CACHE_FILE_NAME_" + cateId;
    }

    @Override
    protected void inflateViewAfter() {
        // Builds the first-page request parameters once; refresh reuses them, while load more
        // builds its own next-page parameters.
        urlParams = Constance.URLConstance.NewsAPI.CATELIST(mContext, cateId);
        initData(cacheFileName);
    }

    private void initData(String cacheFileName) {
        try {
            // When the check passes, the stored JSON is parsed and shown like a first response,
            // with no network call.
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

    private void requestData(int requestType) {
        // Nothing shown yet (the first load failed): refresh and load more load the first page.
        if (newsListData == null && requestType != FIRST_REQUEST) {
            videoListView.hideHeadView();
            videoListView.hideFootView();
            requestType = FIRST_REQUEST;
        }

        // An updateCount of 0 in the last response ends paging: the foot view is hidden and no
        // request is sent.
        if (newsListData != null && newsListData.getUpdateCount() == 0 && requestType == LOADMORE_REQUEST) {
            videoListView.hideFootView();
            return;
        }

        Constance.UrlParams urlParamsTemp = null;
        if (requestType == LOADMORE_REQUEST) {
            // The next page starts from the since id of the stored response, which after a load
            // more is that of the previous page.
            urlParamsTemp = Constance.URLConstance.NewsAPI.CATELIST_NEXT_PAGE(mContext, cateId, newsListData.getSinceId());
        } else {
            urlParamsTemp = urlParams;
        }

        // Both listeners get the final request type, so a pull that was turned into FIRST_REQUEST
        // above is answered as a first load.
        CommonRequest<NewsListData> dataCommonRequest = new CommonRequest<NewsListData>(Request.Method.POST, NewsListData.class, urlParamsTemp,
                new RequestDataResponseListener(requestType, this),
                new RequestDataErrorListener(requestType, this));
        volleyAdd(dataCommonRequest);
    }


    /**
     * Holds the fragment weakly, so a pending request does not keep it alive; if the fragment is
     * gone, the error is dropped.
     */
    private static class RequestDataErrorListener implements Response.ErrorListener {

        private int requestType;
        private WeakReference<VideoNewsListFragment> videoNewsListFragmentWeakReference;

        public RequestDataErrorListener(int requestType, VideoNewsListFragment videoNewsListFragment) {
            this.requestType = requestType;
            videoNewsListFragmentWeakReference = new WeakReference<VideoNewsListFragment>(videoNewsListFragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            final VideoNewsListFragment videoNewsListFragment = videoNewsListFragmentWeakReference.get();

            if (videoNewsListFragment != null) {
                if (requestType == FIRST_REQUEST) {
                    // A failed first load only shows a toast and leaves newsListData as it was.
                    ToastUtils.showToast(videoNewsListFragment.mContext, "加载数据失败");
                } else if (requestType == REFRESH_REQUEST) {
                    videoNewsListFragment.handler.sendEmptyMessage(REFRESH_ERROR);
                } else if (requestType == LOADMORE_REQUEST) {
                    videoNewsListFragment.handler.sendEmptyMessage(LOADMORE_ERROR);
                }
            }
        }
    }


    /**
     * Handles a successful response and also holds the fragment weakly; responses that arrive
     * after the fragment is collected are ignored.
     */
    private static class RequestDataResponseListener implements Response.Listener<NewsListData> {

        private int requestType;
        private WeakReference<VideoNewsListFragment> videoNewsListFragmentWeakReference;

        public RequestDataResponseListener(int requestType, VideoNewsListFragment videoNewsListFragment) {
            this.requestType = requestType;
            videoNewsListFragmentWeakReference = new WeakReference<VideoNewsListFragment>(videoNewsListFragment);
        }

        @Override
        public void onResponse(NewsListData response) {
            VideoNewsListFragment videoNewsListFragment = videoNewsListFragmentWeakReference.get();

            if (videoNewsListFragment != null) {
                if (requestType == FIRST_REQUEST) {
                    try {
                        // A failed cache write is ignored, so the new data is still stored and
                        // shown.
                        CacheUtils.getInstance(videoNewsListFragment.mContext).saveStringCacheToDataCacheFolder(GsonUtils.getInstance().objectToJson(response), videoNewsListFragment.cacheFileName);
                    } catch (IOException e) {
                    }
                    videoNewsListFragment.newsListData = response;
                    videoNewsListFragment.handler.sendEmptyMessage(requestType);
                } else if (requestType == REFRESH_REQUEST) {
                    try {
                        CacheUtils.getInstance(videoNewsListFragment.mContext).saveStringCacheToDataCacheFolder(GsonUtils.getInstance().objectToJson(response), videoNewsListFragment.cacheFileName);
                    } catch (IOException e) {
                    }
                    videoNewsListFragment.newsListData = response;
                    videoNewsListFragment.handler.sendEmptyMessage(requestType);
                } else if (requestType == LOADMORE_REQUEST) {
                    // Load-more pages update newsListData but are not cached, so the cache keeps
                    // the last first-page or refresh result.
                    videoNewsListFragment.newsListData = response;
                    videoNewsListFragment.handler.sendEmptyMessage(LOADMORE_REQUEST);
                }
            }
        }
    }
}
