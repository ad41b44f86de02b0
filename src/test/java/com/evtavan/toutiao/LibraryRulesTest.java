/*
 * Robolectric checks of helper-library rules that need an Android context. They cover cache
 * freshness against CACHE_FAIL_TIME, the two separate first-start flags, a form-POST news search
 * with its Gson round trip and merge through SourceNewsFragment.removeDuplicate, and event
 * delivery through Notify and EventSubject. EventSubject is a shared instance, so the observers a
 * test registers are removed in a finally block.
 */
package com.evtavan.toutiao;

import android.content.Context;
import android.os.Looper;

import com.evtavan.toutiao.news.entity.NewsListData;
import com.evtavan.toutiao.news.entity.Statuses;
import com.evtavan.toutiao.news.fragment.SourceNewsFragment;
import com.evtavan.toutiao.observer.EventObserver;
import com.evtavan.toutiao.observer.EventSubject;
import com.evtavan.toutiao.observer.EventType;
import com.evtavan.toutiao.observer.Notify;
import com.evtavan.toutiao.utils.JsonUtils;
import com.rendavel.projectutils.Constance.TimeInApplication;
import com.rendavel.projectutils.cacheutils.CacheType;
import com.rendavel.projectutils.cacheutils.CacheUtils;
import com.rendavel.projectutils.firststartutils.FirstStartUtils;
import com.rendavel.projectutils.httputils.HttpClient;
import com.rendavel.projectutils.jsonutils.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the helper library and of the app's own helper classes that need Android. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
    /**
     * All library calls use the application context from Robolectric.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dataCacheCountsOnlyWhileYoungerThanFailTime() throws Exception {
        CacheUtils cache = CacheUtils.getInstance(context);
        // Nothing has been saved under this key yet, so the check must fail.
        assertFalse(cache.checkCacheExistsAndFailTime("rules", CacheType.DATA));
        cache.saveStringCacheToDataCacheFolder("{}", "rules");
        assertTrue(cache.checkCacheExistsAndFailTime("rules", CacheType.DATA));
        // The cache folder layout belongs to the library, so the file is found by walking the
        // cache dir for a path whose last element is "rules".
        File file = Files.walk(context.getCacheDir().toPath()).filter(p -> p.endsWith("rules")).findFirst().get().toFile();
        // Back-dated to one minute younger than the fail time, the file still counts. One minute
        // older, it does not.
        file.setLastModified(System.currentTimeMillis() - TimeInApplication.CACHE_FAIL_TIME + 60000);
        assertTrue(cache.checkCacheExistsAndFailTime("rules", CacheType.DATA));
        file.setLastModified(System.currentTimeMillis() - TimeInApplication.CACHE_FAIL_TIME - 60000);
        assertFalse(cache.checkCacheExistsAndFailTime("rules", CacheType.DATA));
        // The fresh timestamp makes the last false come from clearAllCache removing the file, not
        // from its age.
        file.setLastModified(System.currentTimeMillis());
        cache.clearAllCache();
        assertFalse(cache.checkCacheExistsAndFailTime("rules", CacheType.DATA));
    }

    @Test
    public void guideFlagAndFirstStartMarkAreSeparate() {
        // isFirst is the guide flag and changes only through changeIsFirst.
        assertTrue(FirstStartUtils.isFirst(context));
        FirstStartUtils.changeIsFirst(context);
        assertFalse(FirstStartUtils.isFirst(context));
        // checkIsFirstStart reports true once, then false. restFirstStart re-arms only that mark
        // and leaves isFirst false.
        assertTrue(FirstStartUtils.checkIsFirstStart(context));
        assertFalse(FirstStartUtils.checkIsFirstStart(context));
        FirstStartUtils.restFirstStart(context);
        assertTrue(FirstStartUtils.checkIsFirstStart(context));
        assertFalse(FirstStartUtils.checkIsFirstStart(context));
        assertFalse(FirstStartUtils.isFirst(context));
    }

    @Test
    public void newsListComesByFormPostSurvivesTheCacheRoundTripAndMergesById() throws Exception {
        TestHost.start();
        // SEARCH builds both the URL and the form parameters for the search.
        Constance.UrlParams search = Constance.URLConstance.NewsAPI.SEARCH(context, "紧凑型");
        // getStrInfo takes the info part out of the server's reply before Gson reads it.
        String info = JsonUtils.getStrInfo(HttpClient.postStringInUIThread(search.getUrl(), search.getParams()));
        NewsListData page = GsonUtils.getInstance().jsonToObject(info, NewsListData.class);
        assertEquals("1", page.getStatuses().get(0).getId());
        // The page goes through objectToJson and jsonToObject the way the cache stores it.
        NewsListData cached = GsonUtils.getInstance().jsonToObject(GsonUtils.getInstance().objectToJson(page), NewsListData.class);
        // List equality calls Statuses.equals on each element, so the copy must compare equal by
        // content.
        assertEquals(page.getStatuses(), cached.getStatuses());
        assertEquals(page.getStatuses().get(0).getTitle(), cached.getStatuses().get(0).getTitle());
        assertEquals(page.getSinceId(), cached.getSinceId());
        // a refresh puts the new page before the old one; an item sent again keeps its new place
        List<Statuses> merged = new ArrayList<>();
        merged.add(new Statuses("999", "news"));
        merged.addAll(cached.getStatuses());
        merged.addAll(page.getStatuses());
        // The list is [999] followed by the cached copy and the page, so each id from the page
        // appears twice. removeDuplicate must keep one of each, giving page size + 1 entries with
        // 999 still first.
        merged = new SourceNewsFragment().removeDuplicate(merged);
        assertEquals(page.getStatuses().size() + 1, merged.size());
        assertEquals("999", merged.get(0).getId());
        try {
            // An unknown path returns an error status, which postStringInUIThread must raise as an
            // IOException.
            HttpClient.postStringInUIThread(TestHost.server.getAddress() + "/no/such/page", new HashMap<String, String>());
            fail("an error status must throw");
        } catch (IOException expected) {
        }
    }

    @Test
    public void notifyHandsRegisteredEventsToRegisteredObserversLater() {
        Recorder first = new Recorder(), second = new Recorder(), removed = new Recorder();
        EventSubject subject = EventSubject.getInstance();
        subject.registerObserver(first);
        subject.registerObserver(second);
        subject.registerObserver(removed);
        subject.removeObserver(removed);
        try {
            // Delivery goes through the main looper, so nothing arrives until it idles.
            Notify.getInstance().notifyObserver(EventType.SUBSCRIPTION_SUCC);
            assertTrue(first.events.isEmpty());
            // An event type nobody registered delivers nothing, which is why each recorder ends up
            // with a single entry.
            Notify.getInstance().notifyObserver("no_such_event");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[subscription_succ]", first.events.toString());
            assertEquals("[subscription_succ]", second.events.toString());
            assertTrue(removed.events.isEmpty());
        } finally {
            // EventSubject outlives this test, so leaving these observers registered would feed
            // them events from later tests.
            subject.removeObserver(first);
            subject.removeObserver(second);
        }
    }

    /**
     * Keeps the event types it receives in arrival order.
     */
    private static class Recorder extends EventObserver {
        final List<String> events = new ArrayList<>();

        @Override
        public void onChange(String eventType) {
            events.add(eventType);
        }
    }
}
