/*
 * Shows the results of a keyword search in a pull-to-refresh list that can also load further
 * pages. The keyword comes from the "SEARCH_KEY" extra. Every request goes through requestData
 * with one of three type codes, and its listeners are created with that same code. A success
 * stores the response in newsListData and posts the code to a Handler, which creates or updates
 * the list adapter. A failed first load shows an offline empty view, while a failed refresh or
 * load-more only hides the list's header or footer. The listeners reach the activity through a
 * WeakReference.
 */
package com.evtavan.toutiao.news.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.news.adapter.SearchResultNewsActivityAdapter;
import com.evtavan.toutiao.news.entity.NewsListData;
import com.evtavan.toutiao.news.entity.Statuses;
import com.evtavan.toutiao.news.utils.StatusesTypeUtils;
import com.evtavan.toutiao.request.CommonRequest;
import com.evtavan.toutiao.view.RefreshListView;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.lang.ref.WeakReference;

public class SearchResultActivity extends BaseActivity{

    /**
     * These codes serve both as request types and as Handler message codes. That is why a success
     * can post its own requestType as the message.
     */
    private static final int FIRST_REQUEST=0;
    private static final int REFRESH_REQUEST=1;
    private static final int LOADMORE_REQUEST=2;
    private static final int REFRESH_ERROR=3;
    private static final int LOADMORE_ERROR=4;

    private SearchResultNewsActivityAdapter searchResultNewsActivityAdapter;

    private RefreshListView cateNewsListView;
    private RelativeLayout emptyView;
    /**
     * Always holds the latest successful non-empty response. Load-more reads its since id from
     * here, so each new page continues from the last one received.
     */
    private NewsListData newsListData;
    private FrameLayout loadingBackground;
    private String searchKey;


    /**
     * Created during activity construction, so it binds to that thread's looper and runs the
     * adapter changes there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==FIRST_REQUEST){
                searchResultNewsActivityAdapter=new SearchResultNewsActivityAdapter(mContext, newsListData);
                cateNewsListView.setAdapter(searchResultNewsActivityAdapter);
            }else if(msg.what==REFRESH_REQUEST){
                if(cateNewsListView!=null){
                    cateNewsListView.hideHeadView();
                }
                // Refresh and load-more assume the first request already created the adapter.
                searchResultNewsActivityAdapter.refreshData(newsListData);
            }else if(msg.what==LOADMORE_REQUEST){
                if(cateNewsListView!=null){
                    cateNewsListView.hideFootView();
                }
                // Only the new page's statuses are handed over, to be added to what the adapter
                // already holds.
                searchResultNewsActivityAdapter.loadMoreData(newsListData.getStatuses());
            }else if(msg.what==REFRESH_ERROR){
                if(cateNewsListView!=null){
                    cateNewsListView.hideHeadView();
                }
            }else if(msg.what==LOADMORE_ERROR){
                if(cateNewsListView!=null){
                    cateNewsListView.hideFootView();
                }
            }
        }
    };

    @Override
    protected void getActivityArguments() {
        searchKey=getIntent().getStringExtra("SEARCH_KEY");
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_search_result_layout;
    }

    @Override
    protected void initView() {
        cateNewsListView=v(R.id.cateNewsListView);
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
        emptyView= v(R.id.emptyView);
        loadingBackground=v(R.id.loadingBakcground);
        View view=v(R.id.iv_back);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViewAfter() {
        cateNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is shifted down by one to index the adapter. For example,
                // position 1 opens item 0.
                StatusesTypeUtils.openOfStatuses(mContext, (Statuses) searchResultNewsActivityAdapter.getItem(position-1));
            }
        });
        requestData(FIRST_REQUEST);
    }

    private void requestData(int requestType){
        if(requestType==FIRST_REQUEST){
            // The loading cover is shown only for the first load; refresh and load-more rely on
            // the list's own header and footer.
            loadingBackground.setVisibility(View.VISIBLE);
        }
        Constance.UrlParams urlParamsTemp;
        if(requestType==LOADMORE_REQUEST){
            // Load-more needs a previous successful response, because it uses newsListData's since
            // id. Refresh repeats the same first-page search.
            urlParamsTemp=Constance.URLConstance.NewsAPI.SEARCH_NEXT_PAGE(mContext,searchKey,newsListData.getSinceId());
        }else{
            urlParamsTemp=Constance.URLConstance.NewsAPI.SEARCH(mContext,searchKey);
        }
        volleyAdd(new CommonRequest<NewsListData>(Request.Method.POST, NewsListData.class, urlParamsTemp, new ResponseListener(this,requestType), new ErrorListener(this,requestType)));
    }

    private static class ErrorListener implements Response.ErrorListener {

        private WeakReference<SearchResultActivity> searchResultActivityWeakReference;

        private int requestType;

        public ErrorListener(SearchResultActivity searchResultActivity,int requestType){
            searchResultActivityWeakReference =new WeakReference<SearchResultActivity>(searchResultActivity);
            this.requestType=requestType;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            SearchResultActivity searchResultActivity= searchResultActivityWeakReference.get();
            if(searchResultActivity!=null){
                // Only a failed first load changes the empty view. It swaps in the offline picture
                // and message, attaches the view to the list, hides the loading cover and shows a
                // toast.
                if(requestType==FIRST_REQUEST){
                    ((ImageView)searchResultActivity.emptyView.findViewById(R.id.emptyImageView)).setBackgroundResource(R.mipmap.empty_view_not_net_wifi);
                    ((TextView)searchResultActivity.emptyView.findViewById(R.id.emptyMessage)).setText("当前网络连接异常");
                    searchResultActivity.cateNewsListView.setEmptyView(searchResultActivity.emptyView);
                    searchResultActivity.loadingBackground.setVisibility(View.GONE);
                    ToastUtils.showToast(searchResultActivity.mContext,"加载数据失败");
                }else if(requestType==REFRESH_REQUEST){
                    searchResultActivity.handler.sendEmptyMessage(REFRESH_ERROR);
                }else if(requestType==LOADMORE_REQUEST){
                    searchResultActivity.handler.sendEmptyMessage(LOADMORE_ERROR);
                }
            }
        }
    }

    private static class ResponseListener implements Response.Listener<NewsListData> {

        private WeakReference<SearchResultActivity> searchResultActivityWeakReference;

        private int requestType;

        public ResponseListener(SearchResultActivity searchResultActivity,int requestType){
            searchResultActivityWeakReference =new WeakReference<SearchResultActivity>(searchResultActivity);
            this.requestType=requestType;
        }

        @Override
        public void onResponse(NewsListData response) {
            SearchResultActivity searchResultActivity=searchResultActivityWeakReference.get();
            if(searchResultActivity!=null){
                if(requestType==FIRST_REQUEST){
                    searchResultActivity.loadingBackground.setVisibility(View.GONE);
                    // A first response with an update count of 0 shows the empty view. It leaves
                    // newsListData and the adapter unset and posts no message.
                    if(response.getUpdateCount()==0){
                        searchResultActivity.cateNewsListView.setEmptyView(searchResultActivity.emptyView);
                    }else{
                        searchResultActivity.newsListData=response;
                        searchResultActivity.handler.sendEmptyMessage(requestType);
                    }
                }else if(requestType==REFRESH_REQUEST){
                    // Refresh and load-more both overwrite newsListData whatever their size, and
                    // the Handler then reads that same field.
                    searchResultActivity.newsListData=response;
                    searchResultActivity.handler.sendEmptyMessage(requestType);
                }else if(requestType==LOADMORE_REQUEST){
                    searchResultActivity.newsListData=response;
                    searchResultActivity.handler.sendEmptyMessage(LOADMORE_REQUEST);
                }
            }
        }
    }
}
