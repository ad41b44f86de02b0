/*
 * Tests the my-center tab of the main screen under Robolectric, against the local replacement
 * server that TestHost starts. Each test begins with openMyCenter, which launches the app through
 * to MainActivity, taps the tab and keeps the activity, the fragment and the user object in fields
 * that the later steps share. Helpers read the fragment's widgets, the latest popup window or
 * dialog, the photo view's image request (by reflection into the Fresco controller) and the
 * server's private state. Asynchronous answers are awaited with TestHost.runUntil, which turns the
 * main looper. Some tests point the "toutiao.server" property at a closed port to make calls fail,
 * then restore it in a finally block.
 */
package com.evtavan.toutiao.mycenter;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtavan.toutiao.BuildConfig;
import com.evtavan.toutiao.MainActivity;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.TestHost;
import com.evtavan.toutiao.mycenter.activity.CommonWebView;
import com.evtavan.toutiao.mycenter.activity.MyCommentActivity;
import com.evtavan.toutiao.mycenter.activity.MyFavListActivity;
import com.evtavan.toutiao.mycenter.fragment.MyCenterFragment;
import com.evtavan.toutiao.news.activity.WordNewsDetailActivity;
import com.evtavan.toutiao.news.entity.Statuses;
import com.evtavan.toutiao.utils.UserUtils;
import com.facebook.drawee.view.DraweeView;
import com.rendavel.projectutils.fileutils.SharePreferenceUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** The my-center tab: page, login popup, logout, push switch, cache, web pages, favourites, comments. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterTest {
    /**
     * Set only by openMyCenter, so every test calls it before touching main, page or user.
     */
    private MainActivity main;
    private MyCenterFragment page;
    private UserUtils user;

    /**
     * Order matters: startToMain resets the static state and reaches MainActivity, and the tab can
     * only be tapped on that activity. The user object is fetched after startup.
     */
    private void openMyCenter() {
        main = TestHost.startToMain();
        page = myCenter(main);
        user = UserUtils.getInstance(main);
    }

    /**
     * Reads the push flag that the app stores in the "push_toggle_status" preferences under
     * "push_status". It defaults to true when nothing was ever saved, so a fresh install counts as
     * pushes on.
     */
    private boolean savedPush() {
        return SharePreferenceUtils.getInstance(main).getBoolean("push_toggle_status", "push_status", true);
    }

    /** Taps the my-center tab and returns its fragment. */
    static MyCenterFragment myCenter(MainActivity main) {
        // The click attaches the fragment. The loop then returns the first MyCenterFragment in the
        // manager, and fails if none is there.
        main.findViewById(R.id.myCenter_layout).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyCenterFragment) {
                return (MyCenterFragment) f;
            }
        }
        throw new AssertionError("no my-center tab");
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String newPhone() {
        // "13" followed by nine zero-padded random digits always makes 11 digits; for example,
        // nextInt giving 42 yields "13000000042".
        return "13" + String.format("%09d", new Random().nextInt(1000000000));
    }

    static boolean toasted(String text) {
        // Polls for up to 8 seconds. Only the latest toast is compared, so a matching toast that
        // is followed by another one does not count.
        return TestHost.runUntil(() -> text.equals(getTextOfLatestToast()), 8000);
    }

    /** The address the photo view was last given (its controller's image request). */
    static String photoUri(DraweeView view) throws Exception {
        // Follows the controller's mDataSourceSupplier to the supplier's val$imageRequest field
        // and returns that request's source URI. String.valueOf turns a null URI into "null".
        Object supplier = field(view.getController(), "mDataSourceSupplier");
        return String.valueOf(((com.facebook.imagepipeline.request.ImageRequest) field(supplier, "val$imageRequest")).getSourceUri());
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class; a field declared in a superclass
        // throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static View popup(int id) {
        // Uses the newest popup and asserts that it is still showing, so a dismissed popup fails
        // here instead of handing back a stale view.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView().findViewById(id);
    }

    /**
     * Looks each field up on the currently showing popup, so it works again after the popup is
     * reopened.
     */
    private void loginWith(String phone, String password) {
        ((EditText) popup(R.id.et_phone)).setText(phone);
        ((EditText) popup(R.id.et_password)).setText(password);
        popup(R.id.btn_login).performClick();
    }

    /** A finger pulling the list down from its top (refresh). */
    public static void pull(ListView list) {
        // Down at y=100, then ten moves 10 ms and 60 px apart (i=10 gives y=700 at t+100), then up
        // at y=700: a 600 px drag from the list's top.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    @Test
    public void pageShowsVersionCachePushAndFollowsLogin() throws Exception {
        // Saved before the app starts, so the fragment finds false when it first sets the switch.
        SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("push_toggle_status", "push_status", false);
        openMyCenter();
        assertEquals("您还没有登陆,点击上方头像登陆", text(page.mTvName));
        // The address the photo view holds while nobody is logged in; the logout test expects the
        // same value.
        assertEquals("http://im", photoUri(page.mIvPhoto));
        assertEquals("当前版本:" + main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName,
                text(page.mTvVersionCode));
        // Accepts any size formatted as digits and dots plus a unit, for example "12.5KB", because
        // the real cache contents vary.
        assertTrue(text(page.mTvCacheSize).matches("[0-9.]+(B|KB|MB|GB)"));
        assertFalse(page.mTbPush.isChecked());

        TestHost.signIn(main);
        // The name appears only after the sign-in answer arrives, so it is polled rather than read
        // once.
        assertTrue(TestHost.runUntil(() -> user.getName().equals(text(page.mTvName)), 3000));
        assertEquals(user.getPhoto(), photoUri(page.mIvPhoto));
    }

    @Test
    public void pushSwitchSavedOnTheServerAndLocally() throws Exception {
        openMyCenter();
        TestHost.signIn(main);
        // The switch flips at once, but the preference and the server's device record change only
        // after the request answers, so both are polled or read afterwards.
        page.mTbPush.performClick();
        assertFalse(page.mTbPush.isChecked());
        assertTrue(TestHost.runUntil(() -> !savedPush(), 5000));
        assertFalse(serverPushOpen());

        page.mTbPush.performClick();
        assertTrue(TestHost.runUntil(this::savedPush, 5000));
        assertTrue(serverPushOpen());
    }

    private boolean serverPushOpen() throws Exception {
        // Reaches the server's private state.devices map, keyed by the signed-in user's regId, and
        // unboxes that device's pushOpen. A missing device makes the unboxing throw.
        Object devices = field(field(TestHost.server, "state"), "devices");
        return (Boolean) field(((java.util.Map<?, ?>) devices).get(user.getRegId()), "pushOpen");
    }

    @Test
    public void failedPushChangeTurnsTheSwitchBackOnce() {
        openMyCenter();
        // Keeps the real address so the finally block can restore it; port 1 on loopback makes the
        // push request fail.
        String server = System.getProperty("toutiao.server");
        System.setProperty("toutiao.server", "http://127.0.0.1:1");
        try {
            page.mTbPush.performClick();
            assertTrue(toasted("设置失败"));
            assertTrue(page.mTbPush.isChecked());
            // After the failure toast, extra looper time must show no second toast while the
            // switch stays on, so turning the switch back does not send another change.
            TestHost.run(1500);
            assertEquals(1, ShadowToast.shownToastCount());
            assertTrue(page.mTbPush.isChecked());
        } finally {
            System.setProperty("toutiao.server", server);
        }
    }

    @Test
    public void loginPopupChecksInputThenLogsInByPhone() {
        String phone = newPhone();
        openMyCenter();
        // Registers the account straight through the API: it asks for an SMS code, then registers
        // with the code read back from the server.
        TestHost.api("User/sendVerificationMessage", "phone", phone);
        TestHost.api("User/RegUser", "phone", phone, "password", "secret1", "nickName", "手机用户", "photo", "",
                "code", TestHost.server.getSmsCode(phone), "regId", "");
        page.mIvPhoto.performClick();
        // Each invalid input is rejected with a toast before any request is sent: empty phone, a
        // 10-digit phone, a blank password and a 5-character password. That is why these toasts
        // are read without waiting.
        loginWith("", "");
        assertEquals("手机号码不能为空", getTextOfLatestToast());
        loginWith(phone.substring(1), "");
        assertEquals("请输入正确的手机号", getTextOfLatestToast());
        loginWith(phone, " ");
        assertEquals("密码不能为空", getTextOfLatestToast());
        loginWith(phone, "12345");
        assertEquals("密码长度至少6位", getTextOfLatestToast());

        // A wrong password gets the server's refusal toast and leaves the user logged out. The
        // photo is tapped again before the second try so that a login popup is showing.
        loginWith(phone, "secret2");
        assertTrue(toasted("登陆失败"));
        assertFalse(user.getLoginStatus());

        page.mIvPhoto.performClick();
        loginWith(phone, "secret1");
        assertTrue(TestHost.runUntil(() -> "手机用户".equals(text(page.mTvName)), 5000));
        assertTrue(user.getLoginStatus());
    }

    @Test
    public void loginPopupSignsInThroughSina() {
        openMyCenter();
        // While logged out, the favourites row brings up the login popup too, and the Sina button
        // on it signs in through Weibo.
        page.mRlFav.performClick();
        popup(R.id.ll_sina_login).performClick();
        assertTrue(TestHost.runUntil(() -> text(page.mTvName).startsWith("微博用户"), 5000));
        assertEquals("weibo", user.getPlatform());
    }

    @Test
    public void logoutAfterConfirmSwitchesPageAndSubscriptionTab() throws Exception {
        openMyCenter();
        TestHost.signIn(main);
        // When logged in, the photo opens a confirm dialog instead of the popup. Cancel must keep
        // the login, and only confirm logs out.
        page.mIvPhoto.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(user.getLoginStatus());

        page.mIvPhoto.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("点击确定退出登陆", text(dialog.findViewById(R.id.tv_title)));
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestHost.runUntil(() -> "您还没有登陆,点击上方头像登陆".equals(text(page.mTvName)), 5000));
        assertFalse(user.getLoginStatus());
        assertEquals("http://im", photoUri(page.mIvPhoto));
        // After logout the subscription tab shows its empty view, and the server now refuses the
        // favourites list for this session.
        main.findViewById(R.id.subscription_layout).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty).getVisibility());
        assertTrue(TestHost.api("MyCenter/MY_FAV_LIST").contains("\"fail\""));
    }

    @Test
    public void clearCacheRemovesCachedDataAndShowsTheSize() throws Exception {
        openMyCenter();
        // A 4096-byte file under cacheDir/data gives clearing something to remove. The checks run
        // without polling, so clearing and the size update happen within the click.
        File cached = new File(main.getCacheDir(), "data/some_cache");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        page.mRlClearCache.performClick();
        assertFalse(cached.exists());
        assertEquals("0B", text(page.mTvCacheSize));
        assertEquals("缓存清理完成", getTextOfLatestToast());
    }

    @Test
    public void updateAnswerAfterTheScreenIsDestroyedShowsNoDialog() {
        openMyCenter();
        // The server persists between tests, so its advertised version is set back to the app's
        // own version in finally; otherwise later tests would see an update.
        TestHost.server.setLatestVersion("9.9.9", false);
        try {
            page.rl_update.performClick();
            Instrumentation android = InstrumentationRegistry.getInstrumentation();
            // The activity is paused, stopped and destroyed while the update request is in flight.
            // Running the looper then delivers the answer, which must not leave a dialog showing.
            android.callActivityOnPause(main);
            android.callActivityOnStop(main);
            android.callActivityOnDestroy(main);
            TestHost.run(1500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog == null || !dialog.isShowing());
        } finally {
            TestHost.server.setLatestVersion(BuildConfig.VERSION_NAME, false);
        }
    }

    /** Taps the row, follows the app to CommonWebView and checks its title and the page it loads. */
    private static WebView web(View row, String title, String name) {
        // Checks that the loaded URL starts with the server address, /API/System/, the page name
        // and ?sessionId=, so the session is always the first query parameter.
        row.performClick();
        CommonWebView web = TestHost.follow(CommonWebView.class, 3000);
        assertEquals(title, text(web.findViewById(R.id.titleTextView)));
        WebView view = web.findViewById(R.id.commonWebView);
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(TestHost.server.getAddress() + "/API/System/" + name + "?sessionId="));
        return view;
    }

    @Test
    public void webPagesOpenInCommonWebView() {
        openMyCenter();
        WebView view = web(page.mRlFeedBack, "反馈信息", "FEED_BACK_WEB");
        CommonWebView web = (CommonWebView) view.getContext();
        // the page's form leads to a second page inside the WebView
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory(view.getUrl() + "&sent=1");
        web.findViewById(R.id.rl_back).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.rl_back).performClick();
        assertTrue(web.isFinishing());

        web(page.mRlAboutUs, "关于我们", "ABOUT_ME_WEB");
        view = web(page.rl_recommended_application, "应用推荐", "RECOMMENDED_APPLICATIONS_WEB");
        // The link must be consumed, and the app hands it to an ACTION_VIEW intent carrying the
        // same URL.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://apps.example/app1"));
        Intent outside = TestHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://apps.example/app1", outside.getDataString());

        // The find-password link lives on the login popup, which the photo opens because no one is
        // logged in in this test.
        page.mIvPhoto.performClick();
        web(popup(R.id.tv_findpasw), "找回密码", "FIND_USER_PASSWORD_WEB");
    }

    @Test
    public void favouritesListRefreshNextPageAndOpen() {
        openMyCenter();
        TestHost.signIn(main);
        // Eleven favourites with ids 1 to 11. The first page holds 10 and is ordered newest first,
        // so id 11 is at the top.
        for (int id = 1; id <= 11; id++) {
            TestHost.api("News/FAV", "newsId", String.valueOf(id));
        }
        page.mRlFav.performClick();
        MyFavListActivity favs = TestHost.follow(MyFavListActivity.class, 3000);
        assertTrue(TestHost.runUntil(() -> favs.myFavListActivityAdapter != null, 5000));
        assertEquals(10, favs.myFavListActivityAdapter.getCount());
        assertEquals("11", ((Statuses) favs.myFavListActivityAdapter.getItem(0)).getId());

        TestHost.api("News/FAV", "newsId", "12");
        // A newly added favourite 12 must come to the top after the pull refresh. The footer then
        // loads the next page, bringing the count to 12.
        pull(favs.cateNewsListView);
        assertTrue(TestHost.runUntil(() -> "12".equals(((Statuses) favs.myFavListActivityAdapter.getItem(0)).getId()), 5000));

        favs.findViewById(R.id.foot_content).performClick();
        assertTrue(TestHost.runUntil(() -> favs.myFavListActivityAdapter.getCount() == 12, 5000));

        // Position 1 because the header is position 0. The top item is favourite 12, so the detail
        // intent carries news_id 12.
        favs.cateNewsListView.performItemClick(null, 1, 0);
        Intent open = TestHost.nextStarted();
        assertEquals(WordNewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(12, open.getIntExtra("news_id", -1));
    }

    @Test
    public void favouritesShowTheEmptyViewWhenThereAreNone() {
        openMyCenter();
        TestHost.signIn(main);
        page.mRlFav.performClick();
        MyFavListActivity favs = TestHost.follow(MyFavListActivity.class, 3000);
        // With no favourites, the empty view replaces the list and the loading background is
        // hidden.
        assertTrue(TestHost.runUntil(() -> favs.emptyView.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, favs.loadingBackground.getVisibility());
    }

    /** The row shown for a list position (the header is position 0). */
    private static View row(ListView list, int position) {
        // The child index is the list position minus the first visible position; a row off screen
        // gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void myCommentsListNextPageOpenNewsAndReply() {
        openMyCenter();
        TestHost.signIn(main);
        for (int i = 1; i <= 11; i++) {
            TestHost.api("News/SEND_COMMENT", "newsId", String.valueOf(i), "content", "评论" + i);
        }
        page.mRlCommit.performClick();
        MyCommentActivity comments = TestHost.follow(MyCommentActivity.class, 3000);
        ListView list = comments.findViewById(R.id.commentList);
        // The adapter count of 12 here is awaited together with childCount > 1, which ensures at
        // least one row is laid out besides the header.
        assertTrue(TestHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12 && list.getChildCount() > 1, 5000));
        View row = row(list, 1);
        assertEquals("评论11", text(row.findViewById(R.id.userPost)));
        row.findViewById(R.id.newsTitle).performClick();
        Intent open = TestHost.nextStarted();
        assertEquals(11, open.getIntExtra("news_id", -1));

        // Replying opens the input bar. After the success toast the bar hides and the list reloads
        // with the reply on top, quoting comment 11 as otherPost.
        row.findViewById(R.id.sendCommentRelativeLayout).performClick();
        assertEquals(View.VISIBLE, comments.findViewById(R.id.commentLinearLayout).getVisibility());
        ((EditText) comments.findViewById(R.id.comment)).setText("回复一下");
        comments.findViewById(R.id.send).performClick();
        assertTrue(toasted("评论成功"));
        assertEquals(View.GONE, comments.findViewById(R.id.commentLinearLayout).getVisibility());
        assertTrue(TestHost.runUntil(() -> list.getChildCount() > 1
                && "回复一下".equals(text(row(list, 1).findViewById(R.id.userPost))), 5000));
        assertEquals("评论11", text(row(list, 1).findViewById(R.id.otherPost)));
        comments.findViewById(R.id.foot_content).performClick();
        assertTrue(TestHost.runUntil(() -> list.getAdapter().getCount() == 14, 5000));
    }

    // ---- a link no installed app opens; a failed bind after sign-in ----

    @Test
    public void recommendedAppLinkThatNoAppOpensIsIgnored() {
        openMyCenter();
        WebView view = web(page.rl_recommended_application, "应用推荐", "RECOMMENDED_APPLICATIONS_WEB");
        // With activity checking on, starting an intent that no app resolves throws inside the
        // app; the client must still consume the link without the error escaping.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a device: an unknown scheme has no app
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "appstore://details?id=1"));
    }

    @Test
    public void failedBindAfterSignInLeavesTheUserLoggedOutAndSaysSo() {
        openMyCenter();
        // With the address on a closed port, the bind that follows the QQ login fails. The test
        // expects the failure toast and no login, and finally points the app back at the server.
        System.setProperty("toutiao.server", "http://127.0.0.1:1"); // the bind call finds no server
        try {
            user.login(main, com.umeng.socialize.bean.SHARE_MEDIA.QQ);
            assertTrue(TestHost.runUntil(() -> "登陆失败".equals(getTextOfLatestToast()), 10000));
            assertFalse(user.getLoginStatus());
        } finally {
            System.setProperty("toutiao.server", TestHost.server.getAddress());
        }
    }
}
