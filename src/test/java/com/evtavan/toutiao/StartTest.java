/*
 * Drives the app's start under Robolectric against the test server that TestHost holds. The
 * launcher intent opens the splash, which registers, fetches the home news and starts the main
 * screen. Each test checks one path through that start: guide pages, update and network-error
 * dialogs, tabs, back-key exit, the find-car web page, cached splash photos and application
 * set-up. Most tests call TestHost.start before launching so singletons and network state begin
 * fresh, then poll with TestHost.runUntil and pick up started activities with TestHost.follow.
 * Tests that point the toutiao.server property elsewhere put the test server address back in a
 * finally block, because later tests read the same property.
 */
package com.evtavan.toutiao;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavan.toutiao.base.BaseApplication;
import com.evtavan.toutiao.findcar.fragment.FindCarFragment;
import com.evtavan.toutiao.mycenter.fragment.MyCenterFragment;
import com.evtavan.toutiao.news.fragment.NewsFragment;
import com.evtavan.toutiao.subscription.fragment.SubScriptionFragment;
import com.evtavan.toutiao.utils.LoadingDrawableUtils;
import com.evtavan.toutiao.utils.SessionUtils;
import com.evtavan.toutiao.utils.UserUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.orhanobut.logger.Logger;
import com.rendavel.projectutils.CrashHandler;
import com.rendavel.projectutils.cacheutils.CacheType;
import com.rendavel.projectutils.cacheutils.CacheUtils;
import com.rendavel.projectutils.downloadmanager.DownloadManagerOnSystem;
import com.rendavel.projectutils.firststartutils.FirstStartUtils;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.security.Permission;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Start and shell: splash, guide pages, update check, network error, tabs, exit, find car, splash image, set-up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Cache entry name that the first-start test checks, as CacheType.DATA, for existing and not
     * yet expired, to show that the home news was fetched and stored.
     */
    private static final String HOME_CACHE = "SOURCE_TAG_DATA_CACHE_FILE_NAME_1024";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher start, as TestHost.launch, kept as a controller so the test can end the splash as Android does. */
    private static ActivityController<LoadingActivity> launchController() {
        // The main action and launcher category make the splash start as it would from the home
        // screen. setup() runs create, start and resume, and keeping the controller lets a test
        // pause, stop or destroy the splash later.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), LoadingActivity.class.getName());
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup();
    }

    /**
     * Marks the first start as done so the splash skips the guide pages. The guide-pages test
     * leaves this call out so that it reaches them.
     */
    private static void seenGuidePages() {
        FirstStartUtils.changeIsFirst(app());
    }

    private static Dialog dialogTitled(String title) {
        // Polls for up to 10 s for a showing dialog whose tv_title holds exactly this title, and
        // fails with the title as its message on timeout. The latest dialog is then read again, so
        // the returned dialog is whichever is latest at that moment.
        assertTrue(title, TestHost.runUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && title.equals(((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        }, 10000));
        return ShadowDialog.getLatestDialog();
    }

    private static Intent startedAction(String action, long ms) {
        // A one-slot array lets the lambda hand back the match. Every started intent taken before
        // the match is drained and lost, so a later lookup only sees later intents. Null means
        // that no intent with this action was started within ms.
        final Intent[] found = new Intent[1];
        TestHost.runUntil(() -> {
            Intent i;
            while ((i = TestHost.nextStarted()) != null) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, ms);
        return found[0];
    }

    // ---- splash registers, fetches the home news, opens the main screen ----

    @Test
    public void firstStartRegistersFetchesHomeNewsAndOpensMain() {
        // Fresh process state and guide pages marked seen, then a launcher start. The main screen
        // must appear within 15 s, and by then the registration id, the device registration flag,
        // the session id and the home news cache must all be in place.
        TestHost.start();
        seenGuidePages();
        TestHost.launch();
        assertNotNull(TestHost.follow(MainActivity.class, 15000));
        assertFalse(TextUtils.isEmpty(UserUtils.getInstance(app()).getRegId()));
        assertTrue(SessionUtils.getInstance(app()).checkDeviceRegSuccess());
        assertFalse(TextUtils.isEmpty(SessionUtils.getInstance(app()).getLocalSessionId()));
        assertTrue(CacheUtils.getInstance(app()).checkCacheExistsAndFailTime(HOME_CACHE, CacheType.DATA));
    }

    @Test
    public void secondStartReconnectsAndKeepsTheUser() {
        MainActivity main = TestHost.startToMain();
        TestHost.signIn(main);
        UserUtils user = UserUtils.getInstance(app());
        String regId = user.getRegId();
        String name = user.getName();
        String userId = user.getUserId();

        TestHost.start(); // a new process: singletons and network state as on a new start
        TestHost.launch();
        // Values saved before the restart must come back unchanged, and the user must still be
        // logged in.
        TestHost.follow(MainActivity.class, 15000);
        user = UserUtils.getInstance(app());
        assertEquals(regId, user.getRegId());
        assertEquals(userId, user.getUserId());
        assertEquals(name, user.getName());
        assertTrue(user.getLoginStatus());
    }

    @Test
    public void splashDelayIsShowTimeLessTheRequestTime() throws Exception {
        // get() builds the activity without running create, which is enough for calling
        // getDelayedTime by reflection.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).get();
        // DELAYED_TIME is static, hence set(null, ...). It holds the elapsed request time, which
        // getDelayedTime turns into the remaining wait.
        Field elapsed = LoadingActivity.class.getDeclaredField("DELAYED_TIME");
        elapsed.setAccessible(true);
        Method delay = LoadingActivity.class.getDeclaredMethod("getDelayedTime");
        delay.setAccessible(true);
        // Pairs of elapsed ms and expected delay. 1200 leaves 1800 and 3000 leaves 0, which fits a
        // 3000 ms show time. 3500 must not go negative, and an elapsed time of 0 also expects 0.
        long[][] cases = {{1200, 1800}, {3000, 0}, {3500, 0}, {0, 0}};
        for (long[] c : cases) {
            elapsed.set(null, c[0]);
            // invoke returns a boxed result that is compared with the boxed long from the table,
            // so getDelayedTime's result must box to Long to be equal.
            assertEquals("after " + c[0] + " ms", c[1], delay.invoke(loading));
        }
    }

    /** The splash's first request (a task), or null. */
    private static AsyncTask<?, ?, ?> firstRequest(LoadingActivity loading) {
        try {
            // Reads the private mTask field. Null means the splash has not created its first
            // request yet.
            Field task = LoadingActivity.class.getDeclaredField("mTask");
            task.setAccessible(true);
            return (AsyncTask<?, ?, ?>) task.get(loading);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test as an assertion rather than a checked
            // exception, so the helper can be called inside runUntil lambdas.
            throw new AssertionError(e);
        }
    }

    private static boolean mainStartedWithin(long ms) {
        // Each poll takes at most one started intent and drops it if it is not the main screen.
        // The result is true as soon as a main-screen start is seen within ms.
        return TestHost.runUntil(() -> {
            Intent i = TestHost.nextStarted();
            return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
        }, ms);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aSwitchToMobileDataDuringTheSplashOpensTheMainScreenOnce() {
        TestHost.start();
        seenGuidePages();
        TestHost.launch();
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds a connected mobile network through the shadow, with no Wi-Fi network and mobile
        // as the active one. A sticky connectivity broadcast then announces it while the splash is
        // still working.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(manager).setActiveNetworkInfo(mobile);
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The first main screen must open. A second start within the next 4 s would mean the
        // network change ran the start path again.
        TestHost.follow(MainActivity.class, 15000);
        assertFalse(mainStartedWithin(4000));
    }

    @Test
    public void aSplashPausedDuringTheFirstRequestGoesOnWhenResumed() throws Exception {
        TestHost.start();
        seenGuidePages();
        // Port 0 picks a free port. The socket accepts connections into its backlog, but the test
        // never reads or replies, so a request sent to it hangs.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the call and never answers
            ActivityController<LoadingActivity> loading = launchController();
            System.setProperty("toutiao.server", "http://127.0.0.1:" + silent.getLocalPort());
            // The pause comes once mTask exists, that is once the splash has created its first
            // request.
            assertTrue(TestHost.runUntil(() -> firstRequest(loading.get()) != null, 10000));
            loading.pause(); // e.g. the notification shade comes down
            // The real server is back before resume, so the start can finish and open the main
            // screen within 15 s.
            System.setProperty("toutiao.server", TestHost.server.getAddress());
            loading.resume();
            TestHost.follow(MainActivity.class, 15000);
        } finally {
            // Restored even when an assertion fails, since later tests read the same property.
            System.setProperty("toutiao.server", TestHost.server.getAddress());
        }
    }

    @Test
    public void closingTheSplashDuringItsDelayOpensNoMainScreen() {
        TestHost.start();
        seenGuidePages();
        ActivityController<LoadingActivity> loading = launchController();
        // Waits until the first request task has finished, which puts the splash in its wait
        // before it would start the main screen.
        assertTrue(TestHost.runUntil(() -> firstRequest(loading.get()) != null
                && firstRequest(loading.get()).getStatus() == AsyncTask.Status.FINISHED, 10000));
        loading.pause().stop().destroy(); // the user pressed back
        // No main-screen start may follow the destroyed splash within 4 s.
        assertFalse(mainStartedWithin(4000));
    }

    // ---- guide pages ----

    @Test
    public void guidePagesShowStartOnTheLastPageWhichReturnsToTheSplash() {
        TestHost.start();
        // seenGuidePages is not called here, so this first start goes to the guide pages.
        TestHost.launch();
        WelcomeActivity welcome = TestHost.follow(WelcomeActivity.class, 5000);
        ViewPager pager = welcome.findViewById(R.id.container_viewpage);
        View start = welcome.findViewById(R.id.btn_start);
        // There are four pages. The loop checks that the start button is gone on pages 0, 1 and 2
        // before moving on, so it may show only on page 3.
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 1; page < 4; page++) {
            assertEquals(View.GONE, start.getVisibility());
            pager.setCurrentItem(page);
        }
        assertEquals(View.VISIBLE, start.getVisibility());
        // Going back a page hides the button again, and page 3 is selected once more before the
        // click.
        pager.setCurrentItem(2);
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(3);
        start.performClick();
        // The start button finishes the guide pages and returns to the splash, which then opens
        // the main screen.
        assertTrue(welcome.isFinishing());
        TestHost.follow(LoadingActivity.class, 2000);
        TestHost.follow(MainActivity.class, 15000);
    }

    // ---- update check ----

    @Test
    public void optionalUpdateGoesOnWithStartAndItsDownloadIsOfferedForInstall() {
        TestHost.start();
        seenGuidePages();
        // The server reports 9.9.9 as optional (false). The finally block resets it to the app's
        // own version so later starts see no update.
        TestHost.server.setLatestVersion("9.9.9", false);
        try {
            ActivityController<LoadingActivity> loading = launchController();
            Dialog dialog = dialogTitled("发现了新版本:9.9.9");
            // An optional update dialog can be cancelled, and its confirm button starts the
            // download while the start goes on to the main screen.
            assertTrue(shadowOf(dialog).isCancelable());
            dialog.findViewById(R.id.btn_confirm).performClick();
            long id = downloadStarted();
            TestHost.follow(MainActivity.class, 15000);
            loading.pause().stop().destroy(); // Android ends the finished splash
            // The install offer is checked only after the splash has been destroyed.
            assertInstallOffered(id);
        } finally {
            TestHost.server.setLatestVersion(BuildConfig.VERSION_NAME, false);
        }
    }

    @Test
    public void forcedUpdateKeepsTheSplashAndOffersItsDownloadForInstall() {
        TestHost.start();
        seenGuidePages();
        // true marks the update as forced.
        TestHost.server.setLatestVersion("9.9.9", true);
        try {
            Activity loading = TestHost.launch();
            Dialog dialog = dialogTitled("发现了新版本:9.9.9");
            // A forced dialog cannot be cancelled. Even 300 ms after the download starts, the
            // splash is still not finishing.
            assertFalse(shadowOf(dialog).isCancelable());
            dialog.findViewById(R.id.btn_confirm).performClick();
            long id = downloadStarted();
            TestHost.run(300);
            assertFalse(loading.isFinishing());
            assertInstallOffered(id);
        } finally {
            TestHost.server.setLatestVersion(BuildConfig.VERSION_NAME, false);
        }
    }

    private static ShadowDownloadManager downloads() {
        // Shadow of the system download manager, which records enqueued requests instead of
        // downloading.
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static long downloadStarted() {
        ShadowDownloadManager downloads = downloads();
        // Exactly one request must have been enqueued. The id the app kept as its last download
        // must match a recorded request that points at the server's APK path.
        assertEquals(1, downloads.getRequestCount());
        long id = DownloadManagerOnSystem.getInstance(app()).getLastDownloadID();
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
        assertEquals(TestHost.server.getAddress() + "/download/toutiao.apk", request.getUri().toString());
        return id;
    }

    /** The system finishes the download and says so; the app starts the installer on that file. */
    private static void assertInstallOffered(long id) {
        // Marks the shadow request successful, so that when the app looks up the finished download
        // it sees success.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads().getRequest(id));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Drains every intent started so far, so the installer search below only sees intents that
        // follow the completion broadcast.
        while (TestHost.nextStarted() != null) {
        }
        // The same broadcast the system sends when a download ends, carrying its id.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = startedAction(Intent.ACTION_VIEW, 2000);
        assertNotNull("installer", install);
        // The installer intent must carry the APK MIME type and point at the file the request was
        // saved to, whose name ends in car.apk.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(request.getDestination().getPath(), install.getData().getPath());
        assertTrue(install.getData().getPath().endsWith("car.apk"));
    }

    // ---- network-error dialog ----

    @Test
    public void noNetworkShowsTheErrorDialogWhoseSettingsButtonOpensWirelessSettings() {
        TestHost.start();
        seenGuidePages();
        // The network is reported as down before the launch, so the splash shows the network-error
        // dialog.
        TestHost.network(false);
        Activity loading = TestHost.launch();
        Dialog dialog = dialogTitled("网络出现异常");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertNotNull(startedAction(Settings.ACTION_WIRELESS_SETTINGS, 1000));
        // Opening settings leaves the splash running, so it can go on once the network returns.
        assertFalse(loading.isFinishing());
        TestHost.network(true); // the network is back: the dialog closes and the start goes on
        assertTrue(TestHost.runUntil(() -> !dialog.isShowing(), 2000));
        TestHost.follow(MainActivity.class, 15000);
    }

    @Test
    public void failingRegistrationShowsTheErrorDialogWhoseCloseButtonClosesTheSplash() {
        TestHost.start();
        seenGuidePages();
        System.setProperty("toutiao.server", "http://127.0.0.1:1"); // nothing answers there
        try {
            Activity loading = TestHost.launch();
            Dialog dialog = dialogTitled("网络出现异常");
            // Registration must not be marked as done after the failed call.
            assertFalse(SessionUtils.getInstance(app()).checkDeviceRegSuccess());
            // The cancel button closes the dialog and finishes the splash, which ends the start.
            dialog.findViewById(R.id.btn_cancel).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(loading.isFinishing());
        } finally {
            System.setProperty("toutiao.server", TestHost.server.getAddress());
        }
    }

    // ---- tabs ----

    @Test
    public void tabsShowTheirFragmentAndMarkOnlyThemselves() {
        MainActivity main = TestHost.startToMain();
        // These are parallel arrays indexed by tab: 0 news, 1 subscription, 2 find car, 3 my
        // center.
        int[] tabs = {R.id.news_layout, R.id.subscription_layout, R.id.findCar_layout, R.id.myCenter_layout};
        int[] icons = {R.id.iv_news, R.id.iv_subscription, R.id.iv_findcar, R.id.iv_mycenter};
        int[] texts = {R.id.news_text, R.id.subscription_text, R.id.findCar_text, R.id.myCenter_text};
        int[] selected = {R.mipmap.news_selected, R.mipmap.subscribe_selected, R.mipmap.findcar_selected, R.mipmap.mycenter_selected};
        int[] normal = {R.mipmap.news_normal, R.mipmap.subscribe_normal, R.mipmap.findcar_normal, R.mipmap.mycenter_normal};
        Class<?>[] fragments = {NewsFragment.class, SubScriptionFragment.class, FindCarFragment.class, MyCenterFragment.class};
        int on = main.getResources().getColor(R.color.tabSelectorColorText);
        int off = main.getResources().getColor(R.color.tabDefColorText);
        // Clicking 1, 2, 3 and then 0 visits every tab and ends by returning to the first one.
        // Waiting 50 ms lets each fragment transaction run.
        for (int t : new int[]{1, 2, 3, 0}) {
            main.findViewById(tabs[t]).performClick();
            TestHost.run(50);
            for (int i = 0; i < 4; i++) {
                ImageView icon = main.findViewById(icons[i]);
                // Only the clicked tab has its selected icon and colour, and every other tab shows
                // its normal icon and default colour.
                assertEquals(i == t ? selected[i] : normal[i], shadowOf(icon.getBackground()).getCreatedFromResId());
                assertEquals(i == t ? on : off, ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
            }
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Every fragment except the clicked tab's must be hidden, and the class name
                // serves as the failure message.
                assertEquals(f.getClass().getSimpleName(), f.getClass() != fragments[t], f.isHidden());
            }
        }
    }

    // ---- back twice to exit ----

    /** Stops System.exit so the test JVM goes on; permits everything else. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Both permission checks are empty, so installing this manager blocks nothing else the
         * test or Robolectric does.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        /**
         * System.exit calls this first. Throwing here stops the exit and puts the status in the
         * message, which the test expects to read exit 0.
         */
        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    /**
     * A full press, down then up, dispatched through the activity as a real key would be.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    @SuppressWarnings("removal")
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = TestHost.startToMain();
        // The first press only shows the toast and keeps the main screen.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(2200); // more than 2 s later, a press only warns again
        ShadowToast.reset();
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The trap is set only around the press that should exit, and finally removes it so that
        // the JVM can exit normally afterwards.
        System.setSecurityManager(new ExitTrap());
        try {
            back(main);
            // Reaching this line means that a second press within 2 s did not call System.exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Besides calling exit, the activity must also be finishing.
        assertTrue(main.isFinishing());
    }

    // ---- find-car page ----

    @Test
    public void findCarTabLoadsThePageWithABackArrowWhileItHasHistory() throws Exception {
        MainActivity main = TestHost.startToMain();
        main.findViewById(R.id.findCar_layout).performClick();
        TestHost.run(50);
        WebView web = main.findViewById(R.id.findCarWebView);
        View back = main.findViewById(R.id.rl_back);
        // The find-car URL that the tab must load, built from the test server address.
        String page = TestHost.server.getAddress() + "/API/System/FIND_CAR_WEB";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The same page fetched directly must contain 找车, so the server serves the find-car
        // content.
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(s.next().contains("找车"));
        }
        // With one history entry there is nothing to go back to, so the back arrow is invisible.
        shadowOf(web).pushEntryToHistory(page);
        assertTrue(TestHost.runUntil(() -> back.getVisibility() == View.INVISIBLE, 2000));
        String car = page + "?car=0"; // a link on the page: the WebView opens it itself
        // A false result from the WebView client means the WebView loads the link itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, car));
        // With a second entry there is history to go back to, so the arrow shows. Clicking it
        // returns to the first page and hides the arrow again.
        shadowOf(web).pushEntryToHistory(car);
        assertTrue(TestHost.runUntil(() -> back.getVisibility() == View.VISIBLE, 2000));
        back.performClick();
        assertEquals(page, web.getOriginalUrl());
        assertTrue(TestHost.runUntil(() -> back.getVisibility() == View.INVISIBLE, 2000));
    }

    @Test
    public void findCarBackKeyGoesBackOtherKeysPassAndPollingEndsWithTheTab() throws Exception {
        MainActivity main = TestHost.startToMain();
        main.findViewById(R.id.findCar_layout).performClick();
        TestHost.run(50);
        WebView web = main.findViewById(R.id.findCarWebView);
        String page = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).pushEntryToHistory(page);
        shadowOf(web).pushEntryToHistory(page + "?car=0");
        // Keys other than back are not handled by the main screen and return false.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        ShadowToast.reset();
        // With find-car history, back goes back in the WebView instead of showing the exit toast,
        // so no toast may appear.
        back(main);
        assertEquals(page, web.getOriginalUrl());
        assertNull(ShadowToast.getTextOfLatestToast());

        FindCarFragment car = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindCarFragment) {
                car = (FindCarFragment) f;
            }
        }
        // The fragment's private handler, whose what-100 messages are checked after the tab's
        // fragment is removed.
        Field polls = FindCarFragment.class.getDeclaredField("handler");
        polls.setAccessible(true);
        Handler handler = (Handler) polls.get(car);
        main.getSupportFragmentManager().beginTransaction().remove(car).commit(); // destroyed while shown
        main.getSupportFragmentManager().executePendingTransactions();
        TestHost.run(50);
        // The sleep gives any pending delayed message time to run. Afterwards no what-100 message
        // may be queued, so polling stopped with the fragment.
        Thread.sleep(400);
        assertFalse(handler.hasMessages(100));
    }

    // ---- splash image ----

    @Test
    public void splashPhotosFetchedOnWifiAreShownAtTheNextStartThatDay() {
        TestHost.startToMain();
        // Waits up to 10 s for at least one cached splash photo after the first start, and for the
        // flag that today's request was made.
        assertTrue(TestHost.runUntil(() -> LoadingDrawableUtils.getLoadingDrawableCacheCount(app()) > 0, 10000));
        assertTrue(LoadingDrawableUtils.hasTodayRequest(app()));
        File first = LoadingDrawableUtils.getSaveLoadingDrawableCacheFilePath(app(), "0");
        // Photo 0 must have been written with content.
        assertTrue(first.length() > 0);

        // A second fresh start must show a splash image that is visible and has a background.
        TestHost.start();
        Activity loading = TestHost.launch();
        ImageView ad = loading.findViewById(R.id.ad_image_imageView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertNotNull(ad.getBackground());
    }

    // ---- application set-up and change notifications ----

    @Test
    public void applicationSetsUpAndLoginChangesReachMyCenter() {
        Application application = RuntimeEnvironment.getApplication();
        // The Robolectric application must be the app's BaseApplication. Its set-up must have
        // started Fresco, made a CrashHandler the default uncaught-exception handler and set a
        // push notification click handler.
        assertTrue(application instanceof BaseApplication);
        assertNotNull(Fresco.getImagePipeline());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertNotNull(PushAgent.getInstance(application).getNotificationClickHandler());
        // A debug log must produce no output under the logger's tag, so the logger is set not to
        // print.
        Logger.d("silent");
        assertTrue(ShadowLog.getLogsForTag("PRETTYLOGGER").isEmpty());

        MainActivity main = TestHost.startToMain();
        main.findViewById(R.id.myCenter_layout).performClick();
        TestHost.run(50);
        TextView name = main.findViewById(R.id.tv_name);
        // Logged out, my center shows the login prompt. After signing in, the name text must
        // change to the user's name within 2 s without the tab being reopened.
        assertEquals("您还没有登陆,点击上方头像登陆", name.getText().toString());
        TestHost.signIn(main);
        String user = UserUtils.getInstance(main).getName();
        assertTrue(TestHost.runUntil(() -> user.equals(name.getText().toString()), 2000));
    }
}
