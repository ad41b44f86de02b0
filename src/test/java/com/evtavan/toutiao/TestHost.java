package com.evtavan.toutiao;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;

import com.evtavan.toutiao.broadcastreceiver.NetworkBroadcast;
import com.evtavan.toutiao.observer.EventSubject;
import com.evtavan.toutiao.subscription.activity.SubscriptionSourceListActivity;
import com.evtavan.toutiao.subscription.fragment.SubScriptionFragment;
import com.evtavan.toutiao.utils.SessionUtils;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.utils.UserUtils;
import com.android.volley.RequestQueue;
import com.rendavel.projectutils.base.BaseApplication;
import com.rendavel.projectutils.firststartutils.FirstStartUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests, and no more: the replacement server on this machine, a fresh process for each test
 * (Robolectric keeps static fields between tests), the network Android reports, the main looper run while requests are
 * under way, and the activities the app starts.
 */
public final class TestHost {
    public static StubServer server;

    private TestHost() {
    }

    /** Starts the replacement server once, points the app at it and clears what a new process would not have. */
    public static StubServer start() {
        try {
            if (server == null) {
                server = StubServer.start(0);
            }
            System.setProperty("toutiao.server", server.getAddress());
            Field queue = BaseApplication.class.getDeclaredField("sRequestQueue");
            queue.setAccessible(true);
            if (queue.get(null) != null) {
                // the previous test's process is gone: none of its requests answers into this one
                ((RequestQueue) queue.get(null)).cancelAll(request -> true);
            }
            setStatic(SessionUtils.class, "sessionUtils", null);
            setStatic(UserUtils.class, "userUtils", null);
            setStatic(EventSubject.class, "mEventSubject", null);
            setStatic(NetworkBroadcast.class, "mStatus", -1);
            setStatic(SubScriptionFragment.class, "mListDatas", null);
            setStatic(SubscriptionSourceListActivity.class, "mListDatas", null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        network(true);
        return server;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Wi-Fi connected or no network at all, as the connectivity service reports it, and its sticky broadcast. */
    @SuppressWarnings("deprecation")
    public static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(manager).setActiveNetworkInfo(connected ? wifi : null);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Runs the main looper, with time passing, until the condition holds or the time is up; says whether it holds. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the main looper for a while (requests under way, delayed posts). */
    public static void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** Android starting the app from its launcher: the manifest's application, then LoadingActivity. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoadingActivity.class.getName());
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
    }

    /** A start after the guide pages were seen: splash, registration, home news, then the main screen. */
    public static MainActivity startToMain() {
        start();
        if (FirstStartUtils.isFirst(RuntimeEnvironment.getApplication())) {
            FirstStartUtils.changeIsFirst(RuntimeEnvironment.getApplication());
        }
        launch();
        MainActivity main = follow(MainActivity.class, 15000);
        run(300);
        return main;
    }

    /** Signs in as a new user through the app's own QQ login (the sign-in stand-in answers) and waits for the bind call. */
    public static void signIn(BaseActivity activity) {
        final UserUtils user = UserUtils.getInstance(activity);
        user.login(activity, SHARE_MEDIA.QQ);
        if (!runUntil(() -> !TextUtils.isEmpty(user.getName()), 10000)) {
            throw new AssertionError("sign-in did not finish");
        }
    }

    /** Calls the replacement server as the app does (POST form, UTF-8, the app's sessionId) and returns its reply. */
    public static String api(String path, String... keyValues) {
        try {
            String session = SessionUtils.getInstance(RuntimeEnvironment.getApplication()).getLocalSessionId();
            StringBuilder form = new StringBuilder("sessionId=").append(session == null ? "" : URLEncoder.encode(session, "UTF-8"));
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getAddress() + "/API/" + path).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of that class and starts it as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> cls, long millis) {
        final Intent[] found = new Intent[1];
        boolean started = runUntil(() -> {
            Intent intent;
            while ((intent = nextStarted()) != null) {
                if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }, millis);
        if (!started) {
            throw new AssertionError(cls.getSimpleName() + " was not started");
        }
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }
}
