/*
 * Drives the news comment screen under Robolectric against the TestHost server. It covers sending,
 * replying and paging comments, liking and unliking one, the login prompt when signed out, the
 * error view after a failed load, and sign-in results reaching the share SDK. Comments stay on the
 * server for the whole run, so counts are taken relative to what the article showed at the start,
 * and each new text carries System.nanoTime() to stay unique. The helpers loaded, send and find
 * wait on UI state, and count reads the article's comment counter; the other helpers come from
 * NewsDetailTest.
 */
package com.evtavan.toutiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavan.toutiao.news.activity.NewsCommentActivity;
import com.evtavan.toutiao.news.activity.WordNewsDetailActivity;
import com.evtavan.toutiao.utils.SessionUtils;
import com.umeng.socialize.sso.UMSsoHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.evtavan.toutiao.NewsDetailTest.assertLoginPopup;
import static com.evtavan.toutiao.NewsDetailTest.awaitToast;
import static com.evtavan.toutiao.NewsDetailTest.launch;
import static com.evtavan.toutiao.NewsDetailTest.open;
import static com.evtavan.toutiao.NewsDetailTest.res;
import static com.evtavan.toutiao.NewsDetailTest.tap;
import static com.evtavan.toutiao.NewsDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments and their likes (comments are shared by the whole run: counts are compared). */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Test
    public void commentsAreSentRepliedAndPagedAndTheArticleCountFollows() throws Exception {
        // Signing in comes first because sending while logged out only shows the login popup (see
        // sendingLoggedOutAsksForLogin).
        MainActivity main = TestHost.startToMain();
        TestHost.signIn(main);
        WordNewsDetailActivity word = open(main, 21, "news", WordNewsDetailActivity.class);
        // The article screen's comment bar shows the current count as text, which count turns into
        // a number.
        int before = count(word.et_commit.getText().toString());
        // others have written a page of comments already
        String session = SessionUtils.getInstance(main).getLocalSessionId();
        // Tops the article up to ten comments. With before = 3 it posts c3 to c9, seven in all.
        // With before = 12 the loop does not run.
        for (int i = before; i < 10; i++) {
            HttpURLConnection post = (HttpURLConnection) new URL(TestHost.server.getAddress()
                    + "/API/News/SEND_COMMENT?newsId=21&content=c" + i + "&sessionId=" + session).openConnection();
            post.setRequestMethod("POST");
            assertEquals(200, post.getResponseCode());
        }
        // This is the count the server now holds: 3 gives 10, and 12 stays 12.
        int total = Math.max(before, 10);
        word.rl_commit.performClick();
        // Tapping the comment bar starts NewsCommentActivity, and follow waits up to 3000 ms for
        // it.
        NewsCommentActivity comments = TestHost.follow(NewsCommentActivity.class, 3000);
        loaded(comments);

        // An empty text makes send return right after the click, so only the toast is left to
        // check.
        send(comments, "");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        String first = "第一条评论" + System.nanoTime();
        send(comments, first);
        // After a send, the list shows a section header row whose flagName view holds this label.
        find(comments, R.id.flagName, "最新评论");
        // The article screen updates its counter asynchronously, so the test polls until it reads
        // exactly one more than total.
        assertTrue(TestHost.runUntil(() -> count(word.et_commit.getText().toString()) == total + 1, 3000));

        // Tapping the reply area of the new comment's row addresses the next send to that comment.
        find(comments, R.id.userPost, first).findViewById(R.id.sendCommentRelativeLayout).performClick();
        EditText input = comments.findViewById(R.id.comment);
        assertTrue(input.getHint().toString().startsWith("评论给:"));
        String reply = "回复" + System.nanoTime();
        send(comments, reply);
        View replied = find(comments, R.id.userPost, reply);
        // A reply row shows the quoted original in otherLinearLayout, with otherPost holding the
        // first comment's text.
        assertEquals(View.VISIBLE, replied.findViewById(R.id.otherLinearLayout).getVisibility());
        assertEquals(first, text(replied, R.id.otherPost));
        // Once the reply is sent, the hint goes back to the article-wide one.
        assertEquals("评论本条新闻", input.getHint().toString());

        // more than a page: the footer brings the next one
        ListView list = comments.findViewById(R.id.commentList);
        // By now the server holds at least twelve comments: at least ten, plus the first and the
        // reply. So a second page exists for the footer to fetch.
        int shown = list.getAdapter().getCount();
        comments.findViewById(R.id.foot_content).performClick();
        assertTrue(TestHost.runUntil(() -> list.getAdapter().getCount() > shown, 5000));
    }

    @Test
    public void aCommentIsLikedAndUnliked() {
        MainActivity main = TestHost.startToMain();
        TestHost.signIn(main);
        // News id 20 is opened straight through an intent rather than from the list.
        NewsCommentActivity comments = launch(NewsCommentActivity.class, 20);
        loaded(comments);
        String text = "求赞" + System.nanoTime();
        send(comments, text);

        // tap resets the toasts, clicks and waits for this toast, so an earlier toast with the
        // same text cannot satisfy it.
        tap(find(comments, R.id.userPost, text).findViewById(R.id.greatLinearLayout), "点赞成功");
        // A like makes the list reload, so rows are searched only after loading ends.
        loaded(comments);
        // A liked comment brings up the hot-comments section header.
        find(comments, R.id.flagName, "热门评论");
        View liked = find(comments, R.id.userPost, text);
        assertEquals("1", text(liked, R.id.greatCount));
        // res gives the resource id the drawable was built from, so the icon is compared by
        // resource rather than by pixels.
        assertEquals(R.mipmap.news_comment_great_little_selected, res(liked.findViewById(R.id.great).getBackground()));

        tap(liked.findViewById(R.id.greatLinearLayout), "取消点赞成功");
        loaded(comments);
        View unliked = find(comments, R.id.userPost, text);
        assertEquals("0", text(unliked, R.id.greatCount));
        assertEquals(R.mipmap.news_comment_great_little_normal, res(unliked.findViewById(R.id.great).getBackground()));
    }

    @Test
    public void sendingLoggedOutAsksForLogin() {
        // TestHost.start without signIn leaves the app logged out.
        TestHost.start();
        NewsCommentActivity comments = launch(NewsCommentActivity.class, 2);
        loaded(comments);
        ((EditText) comments.findViewById(R.id.comment)).setText("未登录的评论");
        comments.findViewById(R.id.send).performClick();
        assertLoginPopup();
    }

    @Test
    public void aFailedLoadShowsTheNetworkErrorView() {
        TestHost.start();
        // This id does not load, so the screen must fall back to its network error view.
        NewsCommentActivity comments = launch(NewsCommentActivity.class, 99999);
        awaitToast("加载数据失败");
        assertEquals("当前网络连接异常", text(comments, R.id.emptyMessage));
        // The list's empty view must be the error layout itself, so it shows whenever the adapter
        // is empty.
        assertEquals(comments.findViewById(R.id.emptyView), ((ListView) comments.findViewById(R.id.commentList)).getEmptyView());
    }

    /** A sign-in's result reaches the share SDK's handler once. */
    @Test
    public void aSignInResultReachesTheSsoHandlerOnce() {
        TestHost.start();
        NewsCommentActivity comments = launch(NewsCommentActivity.class, 2);
        // An array holds the count so the anonymous handler can change it while the reference
        // stays effectively final.
        final int[] calls = {0};
        // Registers a handler for request code 4242 with the social SDK. The activity's result
        // handling must hand results with that code to it.
        new UMSsoHandler(4242) {
            @Override
            public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
                calls[0]++;
            }
        }.addToSocialSDK();
        Intent signIn = new Intent(Intent.ACTION_VIEW);
        comments.startActivityForResult(signIn, 4242);
        // The shadow delivers the result to the comment screen, and the handler must see it
        // exactly once, not zero times or twice.
        shadowOf(comments).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertEquals(1, calls[0]);
    }

    private static void loaded(NewsCommentActivity comments) {
        // Waits until the loading layer is gone. TestHost.run(50) then lets work queued after that
        // flip also run before callers search the rows.
        assertTrue(TestHost.runUntil(() -> comments.findViewById(R.id.loadingBakcground).getVisibility() == View.GONE, 5000));
        TestHost.run(50);
    }

    /** Types the text and taps send; a text that goes out is waited for until the list shows it again. */
    private static void send(NewsCommentActivity comments, String text) {
        // Sending depends on the field's text at the moment of the click, so the text is set
        // first.
        EditText input = comments.findViewById(R.id.comment);
        input.setText(text);
        comments.findViewById(R.id.send).performClick();
        // An empty text is expected to be refused locally, so there is nothing to wait for.
        if (!text.isEmpty()) {
            // The input clearing is the signal that the send succeeded. After that the list
            // reloads, the row must appear and the soft keyboard must be hidden.
            assertTrue(TestHost.runUntil(() -> input.getText().length() == 0, 5000));
            loaded(comments);
            find(comments, R.id.userPost, text);
            InputMethodManager keyboard = (InputMethodManager) comments.getSystemService(Context.INPUT_METHOD_SERVICE);
            assertFalse("keyboard left open", shadowOf(keyboard).isSoftInputVisible());
        }
    }

    /** The first row on screen whose view (id) shows the text. */
    private static View find(NewsCommentActivity comments, int id, String text) {
        // Only rows currently attached to the ListView are searched, not the whole adapter, so a
        // row scrolled out of view is not found.
        ListView list = comments.findViewById(R.id.commentList);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without the id, such as section headers when searching userPost, are skipped
            // before their text is read.
            if (list.getChildAt(i).findViewById(id) != null && text.equals(text(list.getChildAt(i), id))) {
                return list.getChildAt(i);
            }
        }
        // Failing to find a row fails the test, so find doubles as an assertion.
        throw new AssertionError("no row shows " + text);
    }

    private static int count(String commentText) {
        // The one label without a number counts as zero. Otherwise the suffix is stripped and the
        // rest is parsed, so a text of "12" plus the suffix gives 12.
        return "抢沙发".equals(commentText) ? 0 : Integer.parseInt(commentText.replace("条评论", ""));
    }
}
