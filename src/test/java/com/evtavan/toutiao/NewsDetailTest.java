/*
 * Robolectric tests of the detail screens: article, photo set, video, picture viewer and ad page,
 * mostly opened the way the app opens them, against TestHost's server. They cover inner links,
 * like, favourite, share, login prompts and failed loads. The shadow WebView only records URLs, so
 * article pages are fetched over HTTP, and their href values are passed straight to the screen's
 * WebViewClient through follow, get and link. The static helpers at the bottom are shared with
 * CommentTest: they start a screen and wait for its data, tap and wait for a toast, check the
 * login popup, read drawable resource ids and check what the share service holds.
 */
package com.evtavan.toutiao;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtavan.toutiao.mycenter.activity.MyFavListActivity;
import com.evtavan.toutiao.news.activity.AdvertisementNewsDetailActivity;
import com.evtavan.toutiao.news.activity.ImageNewsDetailActivity;
import com.evtavan.toutiao.news.activity.NewsCommentActivity;
import com.evtavan.toutiao.news.activity.NewsPictureViewerActivity;
import com.evtavan.toutiao.news.activity.VideoNewsDetailActivity;
import com.evtavan.toutiao.news.activity.WordNewsDetailActivity;
import com.evtavan.toutiao.news.entity.Statuses;
import com.evtavan.toutiao.news.utils.StatusesTypeUtils;
import com.evtavan.toutiao.utils.ShareUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screens as the app opens them, their like, favourite and share. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    @Test
    public void articleLoadsItsPageAndFollowsTheInnerLinks() throws Exception {
        // Opening news id 2 in news mode through the list path must land on the article screen.
        WordNewsDetailActivity word = open(TestHost.startToMain(), 2, "news", WordNewsDetailActivity.class);
        String url = shadowOf(word.webView).getLastLoadedUrl();
        // The page URL carries the news id and a session id, so the server can tailor the page to
        // the user.
        assertTrue(url, url.startsWith(TestHost.server.getAddress() + "/API/News/WORD_NEWS_PAGE_DETAIL?newsId=2&sessionId="));
        String page = get(url);
        // follow returns true when the client handles the link itself instead of letting the
        // WebView load it.
        assertTrue(follow(word, link(page, "toutiao://news?", 1)));
        Intent other = TestHost.nextStarted();
        // Any screen whose class name ends in NewsDetailActivity counts, as long as it carries a
        // positive news_id.
        assertTrue(other.getComponent().getClassName().endsWith("NewsDetailActivity") && other.getIntExtra("news_id", 0) > 0);

        assertTrue(follow(word, link(page, "toutiao://subscribe?action=needLogin", 1)));
        assertLoginPopup();
        TestHost.signIn(word);
        // The subscribe link is taken from the page fetched after sign-in, using the last loaded
        // URL.
        String subscribe = link(get(shadowOf(word.webView).getLastLoadedUrl()), "toutiao://subscribe?action=Subscription", 1);
        assertTrue(follow(word, subscribe));
        awaitToast("订阅成功");
        // On success the screen calls back into the page with a javascript: URL.
        assertTrue(TestHost.runUntil(() -> "javascript:subScriptionSuccCallJS()".equals(shadowOf(word.webView).getLastLoadedUrl()), 3000));
        // the account logged out on the server: the follow and unfollow it refuses say so
        TestHost.api("User/LOGOUT");
        assertTrue(follow(word, subscribe));
        awaitToast("订阅失败");
        // The unfollow link is the follow link with its action value swapped.
        assertTrue(follow(word, subscribe.replace("=Subscription", "=unSubscription")));
        awaitToast("取消订阅失败");
        swipeRight(word);
        assertTrue(word.isFinishing());
    }

    @Test
    public void photoSetShowsItsPicturesAndTogglesTheText() {
        TestHost.start();
        // the set that could not be loaded: share has nothing to send
        System.setProperty("toutiao.server", "http://127.0.0.1:1");
        ImageNewsDetailActivity failed = Robolectric.buildActivity(ImageNewsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageNewsDetailActivity.class).putExtra("news_id", 3)).setup().get();
        assertTrue(TestHost.runUntil(failed::isFinishing, 5000));
        // Share on a set that never loaded must not throw.
        failed.findViewById(R.id.rl_share).performClick();
        TestHost.start();
        ActivityController<ImageNewsDetailActivity> controller = Robolectric.buildActivity(ImageNewsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageNewsDetailActivity.class).putExtra("news_id", 3)).setup();
        ImageNewsDetailActivity image = shown(controller.get());
        // The index reads current/total with a one-based current, so pager page 2 shows "3/4".
        assertEquals("1/4", text(image, R.id.tv_page_index));
        assertEquals("实拍新款旅行车 装载空间一览", text(image, R.id.tv_title));
        assertTrue(text(image, R.id.tv_summery).startsWith("新款旅行车后备厢"));
        ViewPager pager = image.findViewById(R.id.imagesViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals("3/4", text(image, R.id.tv_page_index));
        // Each tap on a picture flips the bottom bar between INVISIBLE and VISIBLE.
        pager.getChildAt(0).performClick();
        assertEquals(View.INVISIBLE, image.findViewById(R.id.ll_bottom).getVisibility());
        pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, image.findViewById(R.id.ll_bottom).getVisibility());
        image.findViewById(R.id.rl_share).performClick();
        assertShared("实拍新款旅行车 装载空间一览", "/images/pic-5.png", 3);

        image.findViewById(R.id.rl_commit).performClick();
        assertEquals(3, TestHost.follow(NewsCommentActivity.class, 3000).getIntent().getIntExtra("news_id", 0));
        // back from the comments the set reloads on its first picture, where a swipe right closes it
        controller.pause().resume();
        assertTrue(TestHost.runUntil(() -> "1/4".equals(text(image, R.id.tv_page_index)), 5000));
        swipeRight(image);
        assertTrue(image.isFinishing());
    }

    @Test
    public void videoShowsThePlayerDetailsAndRelatedVideosAndGoesFullScreen() throws Exception {
        TestHost.start();
        ActivityController<VideoNewsDetailActivity> controller = Robolectric.buildActivity(VideoNewsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoNewsDetailActivity.class).putExtra("news_id", 22)).setup();
        VideoNewsDetailActivity video = shown(controller.get());
        assertEquals("新车静态体验视频 中型SUV", text(video, R.id.videoNewsTitle));
        assertEquals("2016-03-22 09:34:00", text(video, R.id.videoNewsTime));
        assertEquals("汽车之窗", text(video, R.id.videoNewsSource));
        WebView player = video.findViewById(R.id.player_webview);
        // The player page is loaded as data, and its HTML must call the jscalljava bridge to go
        // full screen.
        assertTrue(shadowOf(player).getLastLoadDataWithBaseURL().data.contains("jscalljava.fullScreen"));

        Object bridge = shadowOf(player).getJavascriptInterface("jscalljava");
        Method fullScreen = bridge.getClass().getMethod("fullScreen", int.class);
        // setAccessible lets invoke reach the public method even when the bridge's class is not
        // public.
        fullScreen.setAccessible(true);
        fullScreen.invoke(bridge, 1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        // Requesting landscape alone does not change the configuration, so the qualifiers are
        // switched and the change is delivered to the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(video.getResources().getConfiguration()));
        assertEquals(View.GONE, video.findViewById(R.id.ll_bottom).getVisibility());
        // In full screen the bottom bar is gone, and the page is told through a javascript: URL.
        assertTrue(TestHost.runUntil(() -> "javascript:onMaxScreen()".equals(shadowOf(player).getLastLoadedUrl()), 3000));
        // Back while in full screen returns to portrait rather than closing the screen.
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());

        video.findViewById(R.id.rl_share).performClick();
        assertShared("新车静态体验视频 中型SUV", "/images/video-1.png", 22);
        video.findViewById(R.id.rl_commit).performClick();
        assertEquals(22, TestHost.follow(NewsCommentActivity.class, 3000).getIntent().getIntExtra("news_id", 0));
        ((GridView) video.findViewById(R.id.gv_releate)).performItemClick(null, 0, 0);
        int next = TestHost.follow(VideoNewsDetailActivity.class, 3000).getIntent().getIntExtra("news_id", 0);
        assertTrue(next >= 23 && next <= 26);
        assertTrue(video.isFinishing());
    }

    @Test
    public void pictureViewerOpensAtTheTappedPictureAndCloses() throws Exception {
        TestHost.start();
        WordNewsDetailActivity word = launch(WordNewsDetailActivity.class, 2);
        // n = 2 takes the second picture link, and the viewer must open on page index 1 of 3.
        assertTrue(follow(word, link(get(shadowOf(word.webView).getLastLoadedUrl()), "toutiao://news_pics_detail", 2)));
        NewsPictureViewerActivity viewer = TestHost.follow(NewsPictureViewerActivity.class, 3000);
        ViewPager pager = viewer.findViewById(R.id.pictureViewer);
        assertTrue(TestHost.runUntil(() -> pager.getAdapter().getCount() == 3, 5000));
        assertEquals(1, pager.getCurrentItem());
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void adPageLoadsItsAddressAndHasBackRefreshShareAndClose() throws Exception {
        TestHost.start();
        WordNewsDetailActivity word = launch(WordNewsDetailActivity.class, 2);
        // An open link starts the ad screen, which loads the decoded httpUrl.
        assertTrue(follow(word, link(get(shadowOf(word.webView).getLastLoadedUrl()), "toutiao://open", 1)));
        AdvertisementNewsDetailActivity ad = TestHost.follow(AdvertisementNewsDetailActivity.class, 3000);
        WebView web = ad.findViewById(R.id.adDetailWebView);
        assertEquals(TestHost.server.getAddress() + "/API/News/WORD_NEWS_PAGE_DETAIL?newsId=6", shadowOf(web).getLastLoadedUrl());
        ad.findViewById(R.id.rl_refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        ad.findViewById(R.id.rl_share).performClick();
        assertShared("春季购车节 到店试驾赢好礼", "/images/pic-3.png", 6);
        // Once the WebView can go back, the back icon switches to back_normal. It is polled
        // because the update is asynchronous.
        shadowOf(web).setCanGoBack(true);
        ImageView back = ad.findViewById(R.id.iv_back);
        assertTrue(TestHost.runUntil(() -> res(back.getDrawable()) == R.mipmap.back_normal, 3000));
        ad.findViewById(R.id.rl_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        ad.findViewById(R.id.rl_close).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void likeIsKeptByTheServerAndShownWhenTheItemOpensAgain() {
        MainActivity main = TestHost.startToMain();
        TestHost.signIn(main);
        WordNewsDetailActivity word = open(main, 4, "news", WordNewsDetailActivity.class);
        // Before the like, the icon is the normal one.
        assertEquals(R.mipmap.word_news_detail_great_big_normal, res(word.iv_great.getBackground()));
        tap(word.rl_great, "点赞成功");
        assertEquals(R.mipmap.word_news_detail_great_big_selected, res(word.iv_great.getBackground()));
        word.finish();
        // The like is kept by the server, so a fresh screen for the same item shows it selected.
        WordNewsDetailActivity again = open(main, 4, "news", WordNewsDetailActivity.class);
        assertEquals(R.mipmap.word_news_detail_great_big_selected, res(again.iv_great.getBackground()));
        tap(again.rl_great, "取消点赞成功");
        assertEquals(R.mipmap.word_news_detail_great_big_normal, res(again.iv_great.getBackground()));

        ImageNewsDetailActivity image = open(main, 9, "image", ImageNewsDetailActivity.class);
        tap(image.findViewById(R.id.rl_great), "点赞成功");
        assertEquals(R.mipmap.image_detailpraise_big_selected, res(((ImageView) image.findViewById(R.id.iv_great)).getDrawable()));
        VideoNewsDetailActivity video = open(main, 23, "video", VideoNewsDetailActivity.class);
        tap(video.findViewById(R.id.rl_great), "点赞成功");
        video.finish();
        video = open(main, 23, "video", VideoNewsDetailActivity.class);
        // The video screen uses the same big-like icon resource as the article screen.
        assertEquals(R.mipmap.word_news_detail_great_big_selected, res(video.findViewById(R.id.iv_great).getBackground()));
    }

    @Test
    public void favouriteAppearsInAndLeavesMyFavourites() {
        MainActivity main = TestHost.startToMain();
        TestHost.signIn(main);
        WordNewsDetailActivity word = open(main, 5, "news", WordNewsDetailActivity.class);
        tap(word.rl_fav, "收藏成功");
        assertEquals(R.mipmap.word_news_detail_favorite_selected, res(word.iv_fav.getBackground()));
        ImageNewsDetailActivity image = open(main, 15, "image", ImageNewsDetailActivity.class);
        tap(image.findViewById(R.id.rl_fav), "收藏成功");
        assertEquals(R.mipmap.favorite_red, res(((ImageView) image.findViewById(R.id.iv_fav)).getDrawable()));
        VideoNewsDetailActivity video = open(main, 24, "video", VideoNewsDetailActivity.class);
        tap(video.findViewById(R.id.rl_fav), "收藏成功");
        // The count is exact, so this account must hold no other favourites here. Three taps give
        // 3, and removing two leaves 1.
        assertEquals(3, favourites(main));

        tap(word.rl_fav, "取消收藏成功");
        assertEquals(R.mipmap.word_news_detail_favorite_normal, res(word.iv_fav.getBackground()));
        tap(video.findViewById(R.id.rl_fav), "取消收藏成功");
        assertEquals(1, favourites(main));
    }

    @Test
    public void shareHandsTitlePictureAndLinkToTheShareService() {
        TestHost.start();
        WordNewsDetailActivity word = launch(WordNewsDetailActivity.class, 2);
        word.rl_share.performClick();
        assertShared("三款热门中型车对比 谁的配置更实在", "/images/pic-2.png", 2);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeAndFavouriteAskForLoginWhenLoggedOut() {
        TestHost.start();
        WordNewsDetailActivity word = launch(WordNewsDetailActivity.class, 2);
        word.rl_great.performClick();
        assertLoginPopup();
        // Opening from the article screen instead of the main screen also works, since open takes
        // any Activity.
        open(word, 9, "image", ImageNewsDetailActivity.class).findViewById(R.id.rl_fav).performClick();
        assertLoginPopup();
    }

    @Test
    public void aDetailThatFailsToLoadClosesWithAToast() {
        TestHost.start();
        for (Class<? extends Activity> cls : Arrays.asList(WordNewsDetailActivity.class, ImageNewsDetailActivity.class, VideoNewsDetailActivity.class)) {
            // Toasts are reset each round, so one screen's toast cannot pass for the next one's.
            ShadowToast.reset();
            // The video screen gets id 2, an item the other tests open as an article, and must
            // refuse it. The other two screens get an id that does not load.
            Activity detail = launch(cls, cls == VideoNewsDetailActivity.class ? 2 : 99999);
            assertTrue(cls.getSimpleName(), detail.isFinishing());
            assertEquals("当前新闻无法解析", ShadowToast.getTextOfLatestToast());
        }
        // The news_id extra is a String here, where every other screen gets an int, and the viewer
        // must refuse it.
        NewsPictureViewerActivity viewer = Robolectric.buildActivity(NewsPictureViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsPictureViewerActivity.class).putExtra("news_id", "2")).setup().get();
        assertEquals("当前图片无法查看", ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }

    // ---- helpers, CommentTest's too ----

    /** Opens a news item as a list tap does (StatusesTypeUtils) and starts the screen the app asked for. */
    static <T extends Activity> T open(Activity from, int id, String openMode, Class<T> cls) {
        // openOfStatuses chooses the screen from openMode, as a list tap does. follow waits up to
        // 5000 ms for that screen to start.
        StatusesTypeUtils.openOfStatuses(from, new Statuses(String.valueOf(id), openMode));
        return shown(TestHost.follow(cls, 5000));
    }

    /** Starts a screen from the intent the app builds for it. */
    static <T extends Activity> T launch(Class<T> cls, int newsId) {
        // setup drives the activity through create, start and resume before shown waits for data.
        return shown(Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("news_id", newsId)).setup().get());
    }

    /** Waits until a detail screen shows its data (or closes). */
    static <T extends Activity> T shown(T detail) {
        // The video screen keeps its title in videoNewsTitle, and the photo set in tv_title. The
        // article screen has no title view, so its loaded state is wordNew being set.
        TextView title = detail.findViewById(detail instanceof VideoNewsDetailActivity ? R.id.videoNewsTitle : R.id.tv_title);
        // Screens with neither, such as the comment list or the picture viewer, are returned
        // without waiting.
        if (detail instanceof WordNewsDetailActivity || title != null) {
            // runUntil's result is ignored, so a screen that never loads is still returned after
            // 5000 ms, and the caller's assertions then fail.
            TestHost.runUntil(() -> detail.isFinishing() || (title == null ? ((WordNewsDetailActivity) detail).wordNew != null
                    : title.getText().length() > 0), 5000);
        }
        return detail;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // The id must name a TextView under root. Otherwise the cast or the lookup throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps and waits for the toast; memory is collected meanwhile, as on a device. */
    static void tap(View view, String toast) {
        // Resetting first means only a toast caused by this click can match.
        ShadowToast.reset();
        view.performClick();
        System.gc();
        awaitToast(toast);
    }

    static void awaitToast(String text) {
        // Polls the latest toast for up to 5000 ms. An earlier toast with the same text would also
        // pass unless toasts were reset first.
        assertTrue("toast " + text, TestHost.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    static void assertLoginPopup() {
        // The latest popup for the application must be showing and hold the ll_qq_login view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.ll_qq_login));
        // Dismissing it means a later check fails unless a new popup is shown, because the latest
        // popup would still be this one.
        popup.dismiss();
    }

    static int res(Drawable drawable) {
        // Null gives 0. Otherwise this is the resource id Robolectric recorded when the drawable
        // was made.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static boolean follow(WordNewsDetailActivity word, String url) {
        // The WebViewClient is called directly, since the shadow WebView never follows links.
        return shadowOf(word.webView).getWebViewClient().shouldOverrideUrlLoading(word.webView, url);
    }

    /** The page as a WebView gets it. */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The n-th link of the page that starts with the prefix. */
    private static String link(String page, String prefix, int n) {
        // Captures each href value that starts with the literal prefix, up to the closing quote.
        // Pattern.quote keeps "?" and "." literal.
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
        // Advances n matches, so n = 1 gives the first link. Fewer than n links fail with the
        // prefix as the message.
        for (int i = 0; i < n; i++) {
            assertTrue(prefix, m.find());
        }
        // The HTML escape is undone, so "t&amp;httpUrl=u" becomes "t&httpUrl=u".
        return m.group(1).replace("&amp;", "&");
    }

    /** What the share stand-in received: text and link, picture, the link a platform opens. */
    private static void assertShared(String title, String image, int newsId) {
        String server = TestHost.server.getAddress();
        String link = server + "/API/News/WORD_NEWS_PAGE_DETAIL?newsId=" + newsId;
        UMSocialService share = UMServiceFactory.getUMSocialService(ShareUtils.DESCRIPTOR);
        // The share text is the title, a dash, then the article page link for that news id.
        assertEquals(title + "-" + link, share.getShareContent());
        assertEquals(server + image, share.getShareImage().getImageUrl());
        // The link a platform opens is the same article page link, read from the QQShareContent
        // media.
        assertEquals(link, share.getShareMedia(QQShareContent.class).getTargetUrl());
    }

    private static void swipeRight(Activity activity) {
        long t = SystemClock.uptimeMillis();
        // Down at x = 100, a move to 150 and up at 220 within 20 ms. That is 120 px to the right
        // with only 5 px of vertical drift.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 302, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 220, 305, 0));
    }

    /** The rows MyFavListActivity shows. */
    private static int favourites(MainActivity main) {
        // A fresh favourites screen reads the server's list each time.
        MyFavListActivity fav = Robolectric.buildActivity(MyFavListActivity.class, new Intent(main, MyFavListActivity.class)).setup().get();
        // Waits until loading ends, whatever the outcome.
        TestHost.runUntil(() -> fav.loadingBackground.getVisibility() != View.VISIBLE, 5000);
        // A null adapter, meaning nothing was shown, counts as zero rows.
        int rows = fav.myFavListActivityAdapter == null ? 0 : fav.myFavListActivityAdapter.getCount();
        fav.finish();
        return rows;
    }
}
