/*
 * Shows a paged list of comments fetched from the my-comment API and lets the user reply to one of
 * them. requestData builds a request for a first load, a pull refresh or a next page. The static
 * response and error listeners hold the activity weakly, store the result in newsCommentList and
 * post the request type to the handler. The handler then creates, refreshes or extends the adapter
 * and hides the list's header or footer. Tapping reply in a row stores that comment in
 * newsCommentTemp and opens the input bar. sendCommentData posts the reply for that comment and,
 * on success, resets the bar and reloads the list from scratch.
 */
package com.evtavan.toutiao.mycenter.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.mycenter.adapter.NewsCommentActivityAdapter;
import com.evtavan.toutiao.news.entity.NewsComment;
import com.evtavan.toutiao.news.entity.NewsCommentList;
import com.evtavan.toutiao.news.utils.StatusesTypeUtils;
import com.evtavan.toutiao.request.CommonRequest;
import com.evtavan.toutiao.utils.JsonUtils;
import com.evtavan.toutiao.view.RefreshListView;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;

// 我的评论
public class MyCommentActivity extends BaseActivity {

    /**
     * The three request types double as handler message codes, because a successful response posts
     * its own type. The two error codes use other values, so they never collide with a success.
     */
    private static final int FIRST_REQUEST = 0;
    private static final int REFRESH_REQUEST = 1;
    private static final int LOADMORE_REQUEST = 2;

    private static final int REFRESH_ERROR = 3;
    private static final int LOADMORE_ERROR = 4;

    private RefreshListView commentList;
    private FrameLayout loadingBakcground;

    /**
     * Holds the latest response and is replaced on every successful load. After a load-more it
     * holds only that page, and its since id is what the next load-more sends.
     */
    private NewsCommentList newsCommentList;

    private NewsCommentActivityAdapter newsCommentActivityAdapter;

    /**
     * Callbacks from the adapter's rows. A title tap opens the news item behind the comment, and a
     * reply tap prepares the input bar for that comment.
     */
    private NewsCommentActivityAdapter.TouchNewsTitleAndSendComment touchNewsTitleAndSendComment = new NewsCommentActivityAdapter.TouchNewsTitleAndSendComment() {
        @Override
        public void touchNewsTitle(NewsComment newsComment) {
            StatusesTypeUtils.openOfNewsInfo(mContext, newsComment.getNewsInfo());
        }

        @Override
        public void touchSendComment(NewsComment newsComment) {
            if (newsComment != null) {
                commentLinearLayout.setVisibility(View.VISIBLE);
                comment.setHint("评论给:" + newsComment.getUsername());
                // Remembered as the reply target; sendCommentData takes the news id and the
                // comment id from it.
                newsCommentTemp = newsComment;
                // Focus is enabled and requested before showSoftInput, because the soft keyboard
                // opens for the view that currently holds focus.
                comment.setFocusable(true);
                comment.setFocusableInTouchMode(true);
                comment.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) comment
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(comment, 0);
            }
        }
    };

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_my_comment_layout;
    }

    @Override
    protected void initView() {
        View iv_back = v(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCommentActivity.this.finish();
            }
        });
        commentLinearLayout = v(R.id.commentLinearLayout);
        commentList = v(R.id.commentList);
        commentList.setRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
                // A pull refresh reuses the plain list request, and the handler then replaces the
                // adapter's data instead of building a new adapter.
                requestData(REFRESH_REQUEST);
            }

            @Override
            public void onPullLoadMore() {
                // An update count of zero on the last stored response means there is nothing more
                // to fetch, so the footer is hidden without a request. This branch reads
                // newsCommentList, so a load-more depends on an earlier successful response.
                if (newsCommentList.getUpdateCount() != 0) {
                    requestData(LOADMORE_REQUEST);
                } else {
                    commentList.hideFootView();
                }
            }
        });
        comment = v(R.id.comment);
        send = v(R.id.send);
        loadingBakcground = v(R.id.loadingBakcground);

        /** 软键盘发送动作监听 */
        comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for every action, so the editor treats the event as handled even
                // when it is not the send action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    /** 发送评论数据 */
                    sendCommentData();
                }
                return true;
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发布评论
                sendCommentData();
            }
        });
        // A down on the list closes the input bar and the keyboard. Any exception while hiding the
        // keyboard is only printed.
        commentList.setOnDownListener(new RefreshListView.OnDownListener() {
            @Override
            public void onDownListener() {
                commentLinearLayout.setVisibility(View.GONE);
                try {
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        emptyView = v(R.id.emptyView);
    }

    @Override
    protected void initViewAfter() {
        // The first load covers the screen with the loading view and, on success, builds the
        // adapter.
        requestData(FIRST_REQUEST);
    }

    private LinearLayout commentLinearLayout;
    private EditText comment;
    private Button send;

    private NewsComment newsCommentTemp;
    private RelativeLayout emptyView;

    /** 发送评论数据 */
    private void sendCommentData() {
        String commentData = comment.getText().toString();

        // Empty text, for example after a successful send has cleared it, only shows a prompt and
        // sends nothing.
        if (TextUtils.isEmpty(commentData)) {
            ToastUtils.showToast(mContext, "请输入评论内容");
        } else {
            // The reply is addressed by the remembered target's news id and comment id, and
            // carries the typed text.
            final Constance.UrlParams urlParams = Constance.URLConstance.NewsAPI.REPLY_COMMENT(mContext,
                    newsCommentTemp.getNewsId(), newsCommentTemp.getId(), commentData);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, urlParams.getUrl(),
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            try {
                                // An empty result from JsonUtils counts as a failure. A
                                // JSONException while parsing is reported to the user the same
                                // way.
                                String result = JsonUtils.getStrInfo(response);
                                if(TextUtils.isEmpty(result)){
                                    ToastUtils.showToast(mContext, "评论失败");
                                } else {
                                    ToastUtils.showToast(mContext, "评论成功");
                                    // On success the bar is hidden, the target is cleared and the
                                    // hint goes back to the generic one. The keyboard is then
                                    // toggled shut, the text cleared, and the list reloaded as a
                                    // first request, which shows the loading cover again and
                                    // builds a new adapter.
                                    commentLinearLayout.setVisibility(View.GONE);
                                    newsCommentTemp = null;
                                    comment.setHint("评论本条新闻");
                                    InputMethodManager inputManager = (InputMethodManager) comment
                                            .getContext().getSystemService(
                                                    Context.INPUT_METHOD_SERVICE);
                                    inputManager.toggleSoftInputFromWindow(comment.getWindowToken(),
                                            0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    comment.setText("");
                                    requestData(FIRST_REQUEST);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(mContext, "评论失败");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            ToastUtils.showToast(mContext, "评论失败");
                        }
                    }) {
                // The POST form fields come from the same UrlParams that supplied the URL.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return urlParams.getParams();
                }
            };
            volleyAdd(stringRequest);
        }
    }

    private void requestData(int requestType) {
        // Only the first load covers the screen; refresh and load-more rely on the list's own
        // header and footer.
        if (requestType == FIRST_REQUEST) {
            loadingBakcground.setVisibility(View.VISIBLE);
        }
        Constance.UrlParams urlParamsTemp;

        // Load-more sends the since id of the last stored response. First load and refresh both
        // use the same plain list request.
        if (requestType == LOADMORE_REQUEST) {
            urlParamsTemp = Constance.URLConstance.MyCenterAPI.MY_COMMENT_LIST_NEXT_PAGE(mContext,
                    newsCommentList.getSinceId());
        } else {
            urlParamsTemp = Constance.URLConstance.MyCenterAPI.MY_COMMENT_LIST(mContext);
        }
        // Both listeners receive the request type, so each result can be routed to the matching
        // handler branch.
        CommonRequest commonRequest = new CommonRequest<NewsCommentList>(Request.Method.POST,
                NewsCommentList.class, urlParamsTemp,
                new RequestDataResponseListener(requestType, this),
                new RequestDataErrorListener(requestType, this));
        volleyAdd(commonRequest);
    }

    // 错误处理
    private static class RequestDataErrorListener implements Response.ErrorListener {
        /**
         * Held weakly so that a pending request does not keep a closed activity alive. If the
         * activity has already been collected, the error is dropped.
         */
        private WeakReference<MyCommentActivity> myCommentActivityWeakReference;
        private int requestType;

        public RequestDataErrorListener(int requestType, MyCommentActivity myCommentActivity) {
            this.requestType = requestType;
            myCommentActivityWeakReference = new WeakReference<MyCommentActivity>(myCommentActivity);
        }

        public void onErrorResponse(VolleyError volleyError) {
            MyCommentActivity myCommentActivity = myCommentActivityWeakReference.get();

            if (myCommentActivity != null) {
                // A failed first load hides the cover, switches the empty view to its no-network
                // picture and message, and sets that view on the list. A failed refresh or
                // load-more only posts its error code, so the handler can hide the header or
                // footer.
                if (requestType == FIRST_REQUEST) {
                    myCommentActivity.loadingBakcground.setVisibility(View.GONE);
                    ((ImageView) myCommentActivity.emptyView
                            .findViewById(R.id.emptyImageView))
                            .setBackgroundResource(R.mipmap.empty_view_not_net_wifi);
                    ((TextView) myCommentActivity.emptyView
                            .findViewById(R.id.emptyMessage))
                            .setText("当前网络连接异常");
                    myCommentActivity.commentList.setEmptyView(myCommentActivity.emptyView);
                    ToastUtils.showToast(myCommentActivity.mContext, "加载数据失败");
                } else if (requestType == REFRESH_REQUEST) {
                    myCommentActivity.handler.sendEmptyMessage(REFRESH_ERROR);
                } else if (requestType == LOADMORE_REQUEST) {
                    myCommentActivity.handler.sendEmptyMessage(LOADMORE_ERROR);
                }
            }
        }
    }

    // 数据处理
    private static class RequestDataResponseListener implements Response.Listener<NewsCommentList> {
        /**
         * Held weakly like the error listener, so a response arriving after the activity is
         * collected is ignored.
         */
        private WeakReference<MyCommentActivity> myCommentActivityWeakReference;
        private int requestType;

        public RequestDataResponseListener(int requestType, MyCommentActivity myCommentActivity) {
            this.requestType = requestType;
            myCommentActivityWeakReference = new WeakReference<MyCommentActivity>(myCommentActivity);
        }

        public void onResponse(NewsCommentList response) {
            MyCommentActivity myCommentActivity = myCommentActivityWeakReference.get();

            if (myCommentActivity != null) {
                if (requestType == FIRST_REQUEST) {
                    myCommentActivity.loadingBakcground.setVisibility(View.GONE);

                    // A first load with no updates empties the current list in place, hands it to
                    // an adapter that already shows rows, shows the empty view and sends no
                    // message. In that case no adapter is created.
                    if (response.getUpdateCount() == 0) { // 数据没有更新直接返回
                        if (myCommentActivity.newsCommentList != null
                                && myCommentActivity.newsCommentList.getMyCommentList() != null) {
                            myCommentActivity.newsCommentList.getMyCommentList().clear();
                            if (myCommentActivity.newsCommentActivityAdapter != null) {
                                myCommentActivity.newsCommentActivityAdapter.refreshData(myCommentActivity.newsCommentList);
                            }
                        }
                        myCommentActivity.commentList.setEmptyView(myCommentActivity.emptyView);
                        return;
                    } else {
                        // A first load that has updates stores the response and falls through to
                        // post FIRST_REQUEST, which builds a fresh adapter.
                        myCommentActivity.newsCommentList = response;
                    }
                } else if (requestType == REFRESH_REQUEST) {
                    // Refresh and load-more both replace the stored response. The handler then
                    // decides whether the adapter swaps its data or receives only the new page's
                    // comments.
                    myCommentActivity.newsCommentList = response;
                } else {
                    myCommentActivity.newsCommentList = response;
                }
                // Every successful path other than the empty first load ends here, so all adapter
                // changes go through handleMessage.
                myCommentActivity.handler.sendEmptyMessage(requestType);
            }
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the activity. It
     * reads newsCommentList, which the response listener sets just before posting.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FIRST_REQUEST) {
                // A new adapter is built for every first load, including the reload that follows a
                // sent reply.
                newsCommentActivityAdapter = new NewsCommentActivityAdapter(mContext,
                        newsCommentList, touchNewsTitleAndSendComment);
                commentList.setAdapter(newsCommentActivityAdapter);
            } else if (msg.what == REFRESH_REQUEST) {
                if (commentList != null) {
                    commentList.hideHeadView();
                }
                if (newsCommentActivityAdapter != null) {
                    // A refresh hands the whole new response to the adapter.
                    newsCommentActivityAdapter.refreshData(newsCommentList);
                }
            } else if (msg.what == LOADMORE_REQUEST) {
                if (commentList != null) {
                    commentList.hideFootView();
                }
                if (newsCommentActivityAdapter != null) {
                    // A load-more passes only the comment list of the newly fetched page.
                    newsCommentActivityAdapter
                            .loadMoreData(newsCommentList.getMyCommentList());
                }
            } else if (msg.what == REFRESH_ERROR) {
                // Error codes only close the header or footer; the adapter and the stored data
                // stay as they were.
                if (commentList != null) {
                    commentList.hideHeadView();
                }
            } else if (msg.what == LOADMORE_ERROR) {
                if (commentList != null) {
                    commentList.hideFootView();
                }
            }
        }
    };
}
