/*
 * Shows every comment on one news item in a pull-to-refresh list, lets the user like or unlike a
 * comment, and lets them post a new comment or a reply to an existing one. Each list load goes
 * through requestData, whose listeners call integrateData to rebuild newsCommentList and then post
 * a message whose code matches the request type to handler, which updates the adapter. The
 * activity shares sinceId, updateCount, newsCommentList and otherCommentId with these listeners.
 * Posting, liking and unliking each end by calling requestData(FIRST_REQUEST), which reloads the
 * whole list.
 */
package com.evtavan.toutiao.news.activity;

import android.content.Intent;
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
import com.evtavan.toutiao.news.adapter.NewsCommentActivityAdapter;
import com.evtavan.toutiao.news.entity.NewsComment;
import com.evtavan.toutiao.news.entity.NewsCommentList;
import com.evtavan.toutiao.observer.Notify;
import com.evtavan.toutiao.request.CommonRequest;
import com.evtavan.toutiao.utils.JsonUtils;
import com.evtavan.toutiao.utils.PopWindowUtils;
import com.evtavan.toutiao.utils.UserUtils;
import com.evtavan.toutiao.view.RefreshListView;
import com.rendavel.projectutils.toastutils.ToastUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 新闻详情页面-> 查看所有的评论
 */
public class NewsCommentActivity extends BaseActivity {
    /**
     * The three request-type values are also the message codes that handler switches on, so 0, 1
     * and 2 must stay distinct from the two error codes 3 and 4.
     */
    private static final int FIRST_REQUEST = 0;
    private static final int REFRESH_REQUEST = 1;
    private static final int LOADMORE_REQUEST = 2;
    private static final int REFRESH_ERROR = 3;
    private static final int LOADMORE_ERROR = 4;
    /**
     * Read once from the "news_id" intent extra and sent with every list, post and reply request.
     */
    private int newsId;

    private RefreshListView commentList;
    private EditText comment;
    private Button send;
    /**
     * Paging cursor from the last list response; only a load-more request sends it, to fetch the
     * page after it.
     */
    private String sinceId;
    /**
     * Replaced with a new list on each successful load; for load-more it holds only the new page,
     * which the adapter appends.
     */
    private List<NewsComment> newsCommentList;
    private RelativeLayout emptyView;
    /**
     * Update count from the last list response; zero stops pull-to-load-more from sending a
     * request.
     */
    private int updateCount;
    private FrameLayout loadingBackground;
    private NewsCommentActivityAdapter newsCommentActivityAdapter;
    /**
     * Id of the comment being replied to; while it is set, sending posts a reply instead of a new
     * comment.
     */
    private String otherCommentId;
    private ImageView backButton;
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the activity; listeners send it only a message code, and the data is read from
     * newsCommentList.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FIRST_REQUEST) {
                // Every first-load message builds a new adapter and sets it on the list, so each
                // reload after a post or like replaces the adapter rather than refreshing it.
                newsCommentActivityAdapter = new NewsCommentActivityAdapter(mContext, newsCommentList, new TouchGreatAndSendComment(NewsCommentActivity.this));
                commentList.setAdapter(newsCommentActivityAdapter);
            } else if (msg.what == REFRESH_REQUEST) {
                // The null checks on the list and adapter let a refresh or load-more result arrive
                // before the first load has set an adapter without throwing.
                if (commentList != null) {
                    commentList.hideHeadView();
                }
                if (newsCommentActivityAdapter != null) {
                    // Refresh hands the adapter the full rebuilt list, headers included.
                    newsCommentActivityAdapter.refreshData(newsCommentList);
                }
            } else if (msg.what == LOADMORE_REQUEST) {
                if (commentList != null) {
                    commentList.hideFootView();
                }
                if (newsCommentActivityAdapter != null) {
                    // Load-more hands over only the new page, without a new-comments marker, for
                    // the adapter to append.
                    newsCommentActivityAdapter.loadMoreData(newsCommentList);
                }
            } else if (msg.what == REFRESH_ERROR) {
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

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_news_comment_layout;
    }

    @Override
    protected void getActivityArguments() {
        // With no "news_id" extra the id is 0, which is still sent to the server as is.
        newsId = getIntent().getIntExtra("news_id", 0);
    }

    @Override
    protected void initView() {
        commentList = v(R.id.commentList);
        commentList.setRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
                requestData(REFRESH_REQUEST);
            }

            @Override
            public void onPullLoadMore() {
                // Load-more asks the server only while the last response reported a non-zero
                // update count; otherwise the footer is just hidden.
                if (updateCount != 0) {
                    requestData(LOADMORE_REQUEST);
                } else {
                    commentList.hideFootView();
                }
            }
        });
        comment = v(R.id.comment);
        send = v(R.id.send);
        loadingBackground = v(R.id.loadingBakcground);
        comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action follows the same rule as the send button: a
                // logged-out user gets the keyboard hidden and the login popup, a logged-in one
                // sends the text.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!UserUtils.getInstance(mContext).getLoginStatus()) {
                        try {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PopWindowUtils.showLoginPopupWindow((BaseActivity) mActivity, rootView);
                    } else {
                        String commentData = comment.getText().toString();
                        sendCommentData(commentData);
                    }
                }
                // Returning true for every editor action tells the text view the action was
                // handled, including actions other than send.
                return true;
            }
        });
        // Tapping the input while logged out hides the keyboard and shows the login popup, so only
        // a logged-in user can type a comment.
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserUtils.getInstance(mContext).getLoginStatus()) {
                    try {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PopWindowUtils.showLoginPopupWindow((BaseActivity) mActivity, rootView);
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserUtils.getInstance(mContext).getLoginStatus()) {
                    try {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PopWindowUtils.showLoginPopupWindow((BaseActivity) mActivity, rootView);
                } else {
                    String commentData = comment.getText().toString();
                    sendCommentData(commentData);
                }
            }
        });
        // The empty view and the list's down listener both reset the reply state, so tapping away
        // from a reply can return the input to commenting on the news.
        emptyView = v(R.id.emptyView);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCommentDataAndStatus();
            }
        });
        commentList.setOnDownListener(new RefreshListView.OnDownListener() {
            @Override
            public void onDownListener() {
                clearCommentDataAndStatus();
            }
        });
        backButton = v(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reply target and hint are cleared only when the input is empty, so a half-written reply
     * keeps its target; the keyboard is hidden either way.
     */
    private void clearCommentDataAndStatus() {
        String userCommentContent = comment.getText().toString();
        if (TextUtils.isEmpty(userCommentContent)) {
            otherCommentId = null;
            comment.setHint("评论本条新闻");
        }
        // 隐藏软键盘
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViewAfter() {
        requestData(FIRST_REQUEST);
    }


    /**
     * Empty text only shows a toast and sends nothing; otherwise one POST request is queued whose
     * listeners are both bound to this activity by weak references.
     */
    private void sendCommentData(String commentData) {
        if (TextUtils.isEmpty(commentData)) {
            ToastUtils.showToast(mContext, "请输入评论内容");
        } else {
            Constance.UrlParams params = null;
            // A set otherCommentId selects the reply call, which takes the news id as a string,
            // while a new comment uses the int id.
            if (!TextUtils.isEmpty(otherCommentId)) {
                // 评论功能包含 -> 评论本条新闻 ； 回复别人
                params = Constance.URLConstance.NewsAPI.REPLY_COMMENT(mContext, String.valueOf(newsId), otherCommentId, commentData);
            } else {
                params = Constance.URLConstance.NewsAPI.SEND_COMMENT(mContext, newsId, commentData);
            }
            // params is assigned on two branches, so it is not effectively final and the anonymous
            // request cannot capture it; this final copy supplies the POST body in getParams.
            final Constance.UrlParams finalParams = params;
            volleyAdd(new StringRequest(Request.Method.POST, params.getUrl(), new PostResponseListener(NewsCommentActivity.this), new PostErrorListener(NewsCommentActivity.this)) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return finalParams.getParams();
                }
            });
        }
    }

    /**
     * Only the first load shows the loading background; the request type is passed to both
     * listeners so the response is routed to the right handler message.
     */
    private void requestData(int requestType) {
        if (requestType == FIRST_REQUEST) {
            loadingBackground.setVisibility(View.VISIBLE);
        }
        Constance.UrlParams params = null;
        // Load-more fetches the page after sinceId; first load and refresh both fetch the list
        // from the start.
        if (requestType == LOADMORE_REQUEST) {
            params = Constance.URLConstance.NewsAPI.COMMENT_LIST_NEXT_PAGE(mContext, newsId, sinceId);
        } else {
            params = Constance.URLConstance.NewsAPI.COMMENT_LIST(mContext, newsId);
        }
        volleyAdd(new CommonRequest<>(Request.Method.POST, NewsCommentList.class, params, new RequestDataResponseListener(requestType, NewsCommentActivity.this), new RequestDataErrorListener(requestType, NewsCommentActivity.this)));
    }

    /**
     * Flattens the response into one list: a marker built with (false, true) followed by the hot
     * comments, then a marker built with (true, false) followed by the ordinary comments. For
     * example, 2 hot and 3 ordinary comments on a refresh give 7 entries; on a load-more with no
     * hot comments and 3 ordinary ones the list is just those 3.
     */
    private void integrateData(NewsCommentList response, int requestType) {
        sinceId = response.getSinceId();
        updateCount = response.getUpdateCount();
        newsCommentList = new ArrayList<>();
        // A null or empty hot list adds nothing, not even its marker, and the same holds for the
        // ordinary list below.
        if (response.getCommentHotList() != null && response.getCommentHotList().size() != 0) {
            newsCommentList.add(new NewsComment(false, true));
            newsCommentList.addAll(response.getCommentHotList());
        }
        if (response.getCommentList() != null && response.getCommentList().size() != 0) {
            // Load-more leaves out the second marker because its entries are appended after a list
            // that already has one.
            if (requestType != LOADMORE_REQUEST) {
                newsCommentList.add(new NewsComment(true, false));
            }
            newsCommentList.addAll(response.getCommentList());
        }
    }

    /**
     * Handles a failed list load; holds the activity only weakly, so a destroyed and collected
     * activity makes get() return null and the callback does nothing.
     */
    private static class RequestDataErrorListener implements Response.ErrorListener {
        private int requestType;
        private WeakReference<NewsCommentActivity> newsCommentActivityWeakReference;

        public RequestDataErrorListener(int requestType, NewsCommentActivity newsCommentActivity) {
            newsCommentActivityWeakReference = new WeakReference(newsCommentActivity);
            this.requestType = requestType;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            NewsCommentActivity newsCommentActivity = newsCommentActivityWeakReference.get();
            if (newsCommentActivity == null) {
                return;
            }
            // A failed first load has no list to fall back on, so the empty view is switched to
            // the network-error image and message and attached to the list.
            if (requestType == FIRST_REQUEST) {
                newsCommentActivity.loadingBackground.setVisibility(View.GONE);
                ((ImageView) newsCommentActivity.emptyView.findViewById(R.id.emptyImageView)).setBackgroundResource(R.mipmap.empty_view_not_net_wifi);
                ((TextView) newsCommentActivity.emptyView.findViewById(R.id.emptyMessage)).setText("当前网络连接异常");
                newsCommentActivity.commentList.setEmptyView(newsCommentActivity.emptyView);
                ToastUtils.showToast(newsCommentActivity.mContext, "加载数据失败");
            } else if (requestType == REFRESH_REQUEST) {
                // Refresh and load-more failures only post the error code so the handler hides the
                // header or footer; the shown comments stay.
                newsCommentActivity.handler.sendEmptyMessage(REFRESH_ERROR);
            } else if (requestType == LOADMORE_REQUEST) {
                newsCommentActivity.handler.sendEmptyMessage(LOADMORE_ERROR);
            }
        }
    }

    /**
     * Handles a successful list load and, apart from the first-load empty case, always integrates
     * the data before posting the message.
     */
    private static class RequestDataResponseListener implements Response.Listener<NewsCommentList> {
        private int requestType;
        private WeakReference<NewsCommentActivity> newsCommentActivityWeakReference;

        public RequestDataResponseListener(int requestType, NewsCommentActivity newsCommentActivity) {
            newsCommentActivityWeakReference = new WeakReference(newsCommentActivity);
            this.requestType = requestType;
        }

        @Override
        public void onResponse(NewsCommentList response) {
            NewsCommentActivity newsCommentActivity = newsCommentActivityWeakReference.get();
            if (newsCommentActivity != null) {
                if (requestType == FIRST_REQUEST) {
                    newsCommentActivity.loadingBackground.setVisibility(View.GONE);
                    // With no comments, the empty view is shown and the keyboard opened so the
                    // user can write the first one. The method returns before integrateData, so
                    // the old list, adapter, sinceId and updateCount stay as they were.
                    if (response.getUpdateCount() == 0) {
                        InputMethodManager inputManager = (InputMethodManager) newsCommentActivity.comment.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(newsCommentActivity.comment, 0);
                        newsCommentActivity.commentList.setEmptyView(newsCommentActivity.emptyView);
                        return;
                    }
                }
                // integrateData must run before the message is sent, because the handler reads
                // newsCommentList rather than the message.
                newsCommentActivity.integrateData(response, requestType);
                newsCommentActivity.handler.sendEmptyMessage(requestType);
            }
        }
    }

    /**
     * Handles a failed comment or reply post with a toast; the text and reply target are kept so
     * the user can send again.
     */
    private static class PostErrorListener implements Response.ErrorListener {
        private WeakReference<NewsCommentActivity> newsCommentActivityWeakReference;

        public PostErrorListener(NewsCommentActivity newsCommentActivity) {
            newsCommentActivityWeakReference = new WeakReference(newsCommentActivity);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            NewsCommentActivity newsCommentActivity = newsCommentActivityWeakReference.get();
            // The stack trace is printed even when the activity is gone; only the toast needs the
            // activity.
            error.printStackTrace();
            if (newsCommentActivity != null) {
                ToastUtils.showToast(newsCommentActivity.mContext, "评论失败");
            }
        }
    }

    /**
     * Handles the server's answer to a comment or reply post, which counts as success only when
     * JsonUtils.getStrInfo returns a non-empty string.
     */
    private static class PostResponseListener implements Response.Listener<String> {
        private WeakReference<NewsCommentActivity> newsCommentActivityWeakReference;

        public PostResponseListener(NewsCommentActivity newsCommentActivity) {
            newsCommentActivityWeakReference = new WeakReference(newsCommentActivity);
        }

        @Override
        public void onResponse(String response) {
            NewsCommentActivity newsCommentActivity = newsCommentActivityWeakReference.get();
            if (newsCommentActivity != null) {
                try {
                    String result = JsonUtils.getStrInfo(response);
                    if (TextUtils.isEmpty(result)) {
                        ToastUtils.showToast(newsCommentActivity.mContext, "评论失败");
                    } else {
                        // On success the reply target and hint are reset first, so the next send
                        // comments on the news unless another comment is tapped.
                        newsCommentActivity.otherCommentId = null;
                        newsCommentActivity.comment.setHint("评论本条新闻");
                        InputMethodManager inputManager = (InputMethodManager) newsCommentActivity.comment.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(newsCommentActivity.comment.getWindowToken(), 0);
                        newsCommentActivity.comment.setText("");
                        // Observers registered under this key are told the news has a new comment
                        // before this list reloads itself.
                        Notify.getInstance().notifyObserver("news_word_detail_update_info");
                        newsCommentActivity.requestData(FIRST_REQUEST);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that fails to parse is reported as a failed post, like an empty
                    // result.
                    ToastUtils.showToast(newsCommentActivity.mContext, "评论失败");
                }
            }
        }
    }

    /**
     * Handles a failed unlike request; it re-enables the like button that touchGreat disabled, but
     * only when both weak references still resolve.
     */
    private static class UnGreatErrorListener implements Response.ErrorListener {
        private WeakReference<LinearLayout> linearLayoutWeakReference;
        private WeakReference<NewsCommentActivity> newsCommentActivityWeakReference;

        public UnGreatErrorListener(NewsCommentActivity newsCommentActivity, LinearLayout linearLayout) {
            newsCommentActivityWeakReference = new WeakReference(newsCommentActivity);
            linearLayoutWeakReference = new WeakReference(linearLayout);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LinearLayout view = linearLayoutWeakReference.get();
            NewsCommentActivity newsCommentActivity = newsCommentActivityWeakReference.get();
            if (newsCommentActivity != null && view != null) {
                ToastUtils.showToast(newsCommentActivity.mContext, "取消点赞失败");
                view.setClickable(true);
            }
        }
    }

    /**
     * Handles the answer to an unlike request; the comment object is held strongly so its liked
     * flag can be changed even if the list has been rebuilt since.
     */
    private static class UnGreatResponseListener implements Response.Listener<String> {
        private WeakReference<LinearLayout> linearLayoutWeakReference;
        private WeakReference<NewsCommentActivity> newsCommentActivityWeakReference;
        private NewsComment newsComment;

        public UnGreatResponseListener(NewsCommentActivity newsCommentActivity, LinearLayout linearLayout, NewsComment newsComment) {
            newsCommentActivityWeakReference = new WeakReference(newsCommentActivity);
            linearLayoutWeakReference = new WeakReference(linearLayout);
            this.newsComment = newsComment;
        }

        @Override
        public void onResponse(String response) {
            LinearLayout view = linearLayoutWeakReference.get();
            NewsCommentActivity newsCommentActivity = newsCommentActivityWeakReference.get();
            if (newsCommentActivity != null && view != null) {
                try {
                    String result = JsonUtils.getStrInfo(response);
                    if (TextUtils.isEmpty(result)) {
                        ToastUtils.showToast(newsCommentActivity.mContext, "取消点赞失败");
                    } else {
                        ToastUtils.showToast(newsCommentActivity.mContext, "取消点赞成功");
                        // The comment is marked "no" and the icon set to the normal image at once,
                        // before the full list reload that follows.
                        newsComment.setLiked("no");
                        ((ImageView) view.findViewById(R.id.great)).setBackgroundResource(R.mipmap.news_comment_great_little_normal);
                        newsCommentActivity.requestData(FIRST_REQUEST);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(newsCommentActivity.mContext, "取消点赞失败");
                }
                // Clickability comes back after success, empty result or parse failure alike, so
                // the button is never left disabled once an answer arrives.
                view.setClickable(true);
            }
        }
    }

    /**
     * Handles a failed like request the same way as a failed unlike: toast, then the button is
     * clickable again.
     */
    private static class GreatErrorListener implements Response.ErrorListener {
        private WeakReference<LinearLayout> linearLayoutWeakReference;
        private WeakReference<NewsCommentActivity> newsCommentActivityWeakReference;

        public GreatErrorListener(NewsCommentActivity newsCommentActivity, LinearLayout linearLayout) {
            newsCommentActivityWeakReference = new WeakReference(newsCommentActivity);
            linearLayoutWeakReference = new WeakReference(linearLayout);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LinearLayout view = linearLayoutWeakReference.get();
            NewsCommentActivity newsCommentActivity = newsCommentActivityWeakReference.get();
            if (newsCommentActivity != null && view != null) {
                ToastUtils.showToast(newsCommentActivity.mContext, "点赞失败");
                view.setClickable(true);
            }
        }
    }

    /**
     * Handles the answer to a like request; a non-empty result marks the comment "yes", shows the
     * selected icon and reloads the list.
     */
    private static class GreatResponseListener implements Response.Listener<String> {
        private WeakReference<LinearLayout> linearLayoutWeakReference;
        private WeakReference<NewsCommentActivity> newsCommentActivityWeakReference;
        private NewsComment newsComment;

        public GreatResponseListener(NewsCommentActivity newsCommentActivity, LinearLayout linearLayout, NewsComment newsComment) {
            newsCommentActivityWeakReference = new WeakReference(newsCommentActivity);
            linearLayoutWeakReference = new WeakReference(linearLayout);
            this.newsComment = newsComment;
        }

        @Override
        public void onResponse(String response) {
            NewsCommentActivity newsCommentActivity = newsCommentActivityWeakReference.get();
            LinearLayout view = linearLayoutWeakReference.get();
            if (newsCommentActivity != null && view != null) {
                try {
                    String result = JsonUtils.getStrInfo(response);
                    if (TextUtils.isEmpty(result)) {
                        ToastUtils.showToast(newsCommentActivity.mContext, "点赞失败");
                    } else {
                        ToastUtils.showToast(newsCommentActivity.mContext, "点赞成功");
                        newsComment.setLiked("yes");
                        ((ImageView) view.findViewById(R.id.great)).setBackgroundResource(R.mipmap.news_comment_great_little_selected);
                        newsCommentActivity.requestData(FIRST_REQUEST);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(newsCommentActivity.mContext, "点赞失败");
                }
                view.setClickable(true);
            }
        }
    }

    /**
     * Callback handed to the adapter for taps on a comment's like button and on a comment to reply
     * to; it reaches the activity only through a weak reference.
     */
    private static class TouchGreatAndSendComment implements NewsCommentActivityAdapter.TouchGreatAndSendComment {
        private WeakReference<NewsCommentActivity> newsCommentWeakReference;

        public TouchGreatAndSendComment(NewsCommentActivity newsCommentActivity) {
            newsCommentWeakReference = new WeakReference(newsCommentActivity);
        }

        @Override
        public void touchGreat(LinearLayout view, NewsComment newsComment, boolean greatStatus) {
            NewsCommentActivity newsCommentActivity = newsCommentWeakReference.get();
            if (newsCommentActivity != null && newsComment != null) {
                // The button stays disabled until one of the like or unlike listeners re-enables
                // it, so a second tap cannot queue a duplicate request.
                view.setClickable(false);
                // A true status means the comment is already liked, so the tap sends an unlike
                // request; false sends a like request.
                if (greatStatus) {
                    final Constance.UrlParams params = Constance.URLConstance.NewsAPI.UN_COMMENT_GREAT(newsCommentActivity.mContext, newsComment.getId());
                    newsCommentActivity.volleyAdd(new StringRequest(Request.Method.POST, params.getUrl(), new UnGreatResponseListener(newsCommentActivity, view, newsComment), new UnGreatErrorListener(newsCommentActivity, view)) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            return params.getParams();
                        }
                    });
                } else {
                    final Constance.UrlParams params = Constance.URLConstance.NewsAPI.COMMENT_GREAT(newsCommentActivity.mContext, newsComment.getId());
                    newsCommentActivity.volleyAdd(new StringRequest(Request.Method.POST, params.getUrl(), new GreatResponseListener(newsCommentActivity, view, newsComment), new GreatErrorListener(newsCommentActivity, view)) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            return params.getParams();
                        }
                    });
                }
            }
        }

        /**
         * Makes the tapped comment the reply target: the hint shows its author's name, and
         * otherCommentId makes the next send a reply.
         */
        @Override
        public void touchSendComment(NewsComment newsComment) {
            NewsCommentActivity newsCommentActivity = newsCommentWeakReference.get();
            if (newsCommentActivity != null && newsComment != null) {
                newsCommentActivity.comment.setHint("评论给:" + newsComment.getUsername());
                newsCommentActivity.otherCommentId = newsComment.getId();
                // The input is made focusable before requestFocus, since focus is not given to a
                // view that cannot take it, and then the keyboard is shown for it.
                newsCommentActivity.comment.setFocusable(true);
                newsCommentActivity.comment.setFocusableInTouchMode(true);
                newsCommentActivity.comment.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) newsCommentActivity.comment.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(newsCommentActivity.comment, 0);
            }
        }
    }

}
