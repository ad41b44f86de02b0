package com.evtavan.toutiao.news;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavan.toutiao.MainActivity;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.TestHost;
import com.evtavan.toutiao.news.activity.AdvertisementNewsDetailActivity;
import com.evtavan.toutiao.news.activity.ImageNewsDetailActivity;
import com.evtavan.toutiao.news.activity.SearchNewsActivity;
import com.evtavan.toutiao.news.activity.SearchResultActivity;
import com.evtavan.toutiao.news.activity.VideoNewsDetailActivity;
import com.evtavan.toutiao.news.activity.WordNewsDetailActivity;
import com.evtavan.toutiao.news.entity.Statuses;
import com.evtavan.toutiao.news.fragment.NewsFragment;
import com.evtavan.toutiao.news.fragment.VideoNewsListFragment;
import com.evtavan.toutiao.view.ViewPagerIndicator;

import androidx.test.platform.app.InstrumentationRegistry;

import stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news tab's category pages, the recommended feed, the video list and search, each
 * reached from the app's start as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    /** A finger on the screen: the window is in touch mode, as on a phone. */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void serverBack() {
        System.setProperty("toutiao.server", TestHost.server.getAddress());
    }

    /** One tab per category over the pager; a tab tap and a swipe switch pages; the search button opens search. */
    @Test
    public void newsHomeTabsSwitchPagesAndSearchOpens() {
        MainActivity main = TestHost.startToMain();
        ViewPagerIndicator tabs = main.findViewById(R.id.viewpager_indicator);
        ViewPager pager = main.findViewById(R.id.commonFragmentViewPager);
        assertEquals(6, tabs.getChildCount());
        assertEquals("推荐", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("视频", ((TextView) tabs.getChildAt(5)).getText().toString());

        int highlight = main.getResources().getColor(R.color.tabSelectorColorText);
        assertEquals(highlight, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        swipeToNext(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(highlight, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        assertNotEquals(highlight, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        tabs.getChildAt(5).performClick();
        TestHost.run(200);
        assertEquals(5, pager.getCurrentItem());
        assertTrue(page(main, 5) instanceof VideoNewsListFragment);
        assertEquals(highlight, ((TextView) tabs.getChildAt(5)).getCurrentTextColor());

        main.findViewById(R.id.rl_btnsearch).performClick();
        TestHost.follow(SearchNewsActivity.class, 2000);
    }

    /** A category's first page, pages pulled up to the end, and a tap opening each kind of item. */
    @Test
    public void categoryListPagesToTheEndAndOpensItemsByKind() {
        MainActivity main = TestHost.startToMain();
        ListView list = showTab(main, 1);
        waitRows(list, 10, 5000);
        assertTrue(rowTitle(list, 0).length() > 0);

        int before;
        do {
            before = rows(list);
            pullUp(list);
            assertTrue(TestHost.runUntil(() -> !footLoading(list), 5000));
        } while (rows(list) > before);
        assertTrue(before > 10);

        tapRow(list, "news", WordNewsDetailActivity.class);
        tapRow(list, "image", ImageNewsDetailActivity.class);
        Statuses topic = item(list, "topic");
        Intent ad = tapRow(list, "topic", AdvertisementNewsDetailActivity.class);
        assertEquals(topic.getGourl(), ad.getStringExtra("go_url"));
        assertEquals(topic.getTitle(), ad.getStringExtra("ad_title"));
        assertEquals(topic.getImages().get(0), ad.getStringExtra("ad_image"));
    }

    /** A category's refresh and cache: pull-down shows the server's new first page, which the next start reads from the cache;
     * a first load that fails says so. */
    @Test
    public void categoryRefreshIsCachedAndAFailedFirstLoadSaysSo() {
        MainActivity main = TestHost.startToMain();
        ListView list = showTab(main, 3);
        assertTrue(TestHost.runUntil(() -> rows(list) > 0, 5000));
        int before = rows(list);
        String title = addNews(3);
        pullDown(list);
        waitRows(list, before + 1, 5000);
        assertEquals(title, rowTitle(list, 0));

        // the app opened again: the category's first page comes from the cache, without the server
        MainActivity later = TestHost.startToMain();
        System.setProperty("toutiao.server", "http://127.0.0.1:1");
        ListView cached = showTab(later, 3);
        waitRows(cached, before + 1, 2000);
        assertEquals(title, rowTitle(cached, 0));
        ListView failed = showTab(later, 5);
        assertTrue(TestHost.runUntil(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(-1, rows(failed));
    }

    /** The server down while the lists open, then up again; pulling up on an empty list loads it. */
    @Test
    public void aFailedFirstLoadIsLoadedByPullingUp() throws Exception {
        MainActivity main = TestHost.startToMain();
        int port = TestHost.server.getPort();
        TestHost.server.stop();
        ListView video = showTab(main, 5);
        ListView cate = page(main, 4).getView().findViewById(R.id.cateNewsListView);
        assertTrue(TestHost.runUntil(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        TestHost.run(300);
        TestHost.server = StubServer.start(port);
        pullUp(video);
        pullUp(cate);
        assertTrue(TestHost.runUntil(() -> rows(video) > 0 && rows(cate) > 0, 5000));
    }

    /** The home news cached at start; next page; refresh puts the new item first and says how many. */
    @Test
    public void recommendedFeedRefreshPutsNewItemsFirstAndKeepsEveryPage() {
        MainActivity main = TestHost.startToMain();
        ListView list = showTab(main, 0);
        waitRows(list, 10, 2000);
        pullUp(list);
        waitRows(list, 20, 5000);

        String title = addNews(1024);
        pullDown(list);
        waitRows(list, 21, 5000);
        assertEquals(title, rowTitle(list, 0));
        TextView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_count);
        assertEquals("为您推荐了1条新闻", popup.getText().toString());

        pullUp(list);
        assertTrue(TestHost.runUntil(() -> rows(list) > 21, 5000));
        tapRow(list, "news", WordNewsDetailActivity.class);
    }

    /** The video category's list; a tap opens the video page. */
    @Test
    public void videoListShowsVideosAndOpensOne() {
        MainActivity main = TestHost.startToMain();
        ListView list = showTab(main, 5);
        assertTrue(TestHost.runUntil(() -> rows(list) > 0, 5000));
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.videoTitle)).getText().length() > 0);
        tapRow(list, "video", VideoNewsDetailActivity.class);
    }

    /** Hot words; a tapped word and a typed one give paged results; an empty word is refused. */
    @Test
    public void searchByHotWordOrTypedWordPagesResults() {
        MainActivity main = TestHost.startToMain();
        SearchNewsActivity search = openSearch(main);
        GridView words = search.findViewById(R.id.searchHotKeyGridView);
        assertTrue(TestHost.runUntil(() -> words.getChildCount() > 0, 5000));
        assertEquals(View.VISIBLE, search.findViewById(R.id.lableLinearLayout).getVisibility());
        String word = words.getChildAt(0).getTag().toString();
        words.performItemClick(words.getChildAt(0), 0, 0);
        assertEquals(word, started(SearchResultActivity.class).getStringExtra("SEARCH_KEY"));
        assertTrue(search.isFinishing());

        search = openSearch(main);
        EditText field = search.findViewById(R.id.searchEditText);
        field.setText("  ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
        field.setText("车");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        SearchResultActivity results = TestHost.follow(SearchResultActivity.class, 2000);
        ListView list = results.findViewById(R.id.cateNewsListView);
        waitRows(list, 10, 5000);
        pullUp(list);
        waitRows(list, 20, 5000);
        pullDown(list);
        waitRows(list, 10, 5000);
        tapRow(list, "news", WordNewsDetailActivity.class);
    }

    /** Search's ends: nothing found shows the empty view; a failed search shows the no-network view and a toast. */
    @Test
    public void searchShowsTheEmptyViewWhenNothingMatchesOrTheSearchFails() {
        MainActivity main = TestHost.startToMain();
        SearchResultActivity results = searchFor(main, "不存在的关键词");
        View empty = results.findViewById(R.id.emptyView);
        assertTrue(TestHost.runUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, results.findViewById(R.id.loadingBakcground).getVisibility());
        assertEquals("没有找到相关新闻", ((TextView) empty.findViewById(R.id.emptyMessage)).getText().toString());

        System.setProperty("toutiao.server", "http://127.0.0.1:1");
        SearchResultActivity failed = searchFor(main, "车");
        View noNet = failed.findViewById(R.id.emptyView);
        assertTrue(TestHost.runUntil(() -> noNet.getVisibility() == View.VISIBLE, 5000));
        assertEquals("当前网络连接异常", ((TextView) noNet.findViewById(R.id.emptyMessage)).getText().toString());
        assertEquals("加载数据失败", ShadowToast.getTextOfLatestToast());
    }

    // ---- the screens as a user works them ----

    /** A person gives the server a new article in that category (1024: the home feed only); returns its title. */
    private static String addNews(int cateId) {
        String title = "新到资讯 " + cateId + "-" + System.nanoTime();
        TestHost.server.addNews("{\"cateId\":" + cateId + ",\"sourceId\":\"1\",\"openMode\":\"news\",\"title\":\"" + title
                + "\",\"images\":[\"/images/pic-1.png\"],\"summary\":\"" + title + "\",\"content\":[\"" + title + "\"]}");
        return title;
    }

    private static SearchNewsActivity openSearch(MainActivity main) {
        main.findViewById(R.id.rl_btnsearch).performClick();
        return TestHost.follow(SearchNewsActivity.class, 2000);
    }

    private static SearchResultActivity searchFor(MainActivity main, String word) {
        SearchNewsActivity search = openSearch(main);
        EditText field = search.findViewById(R.id.searchEditText);
        field.setText(word);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return TestHost.follow(SearchResultActivity.class, 2000);
    }

    /** Taps the tab and returns the list on its page. */
    private static ListView showTab(MainActivity main, int position) {
        ((ViewPagerIndicator) main.findViewById(R.id.viewpager_indicator)).getChildAt(position).performClick();
        TestHost.run(100);
        View root = page(main, position).getView();
        return root.findViewById(position == 5 ? R.id.videoListView : R.id.cateNewsListView);
    }

    private static Fragment page(MainActivity main, int position) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) {
                return f.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.commonFragmentViewPager + ":" + position);
            }
        }
        throw new AssertionError("no news tab");
    }

    private static ListAdapter data(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static int rows(ListView list) {
        return data(list) == null ? -1 : data(list).getCount();
    }

    private static void waitRows(ListView list, int count, long millis) {
        TestHost.runUntil(() -> rows(list) == count, millis);
        assertEquals(count, rows(list));
    }

    private static Statuses item(ListView list, String openMode) {
        for (int i = 0; i < rows(list); i++) {
            Statuses s = (Statuses) data(list).getItem(i);
            if (openMode.equals(s.getOpenMode())) {
                return s;
            }
        }
        throw new AssertionError("no " + openMode + " row");
    }

    /** The title shown in a row (row 0 = the first item under the header). */
    private static String rowTitle(ListView list, int index) {
        list.setSelection(index + 1);
        TestHost.run(50);
        return ((TextView) list.getChildAt(index + 1 - list.getFirstVisiblePosition()).findViewById(R.id.name)).getText().toString();
    }

    /** Taps the first row of that open mode and returns the intent of the page it started, with its news id. */
    private static Intent tapRow(ListView list, String openMode, Class<? extends Activity> page) {
        Statuses s = item(list, openMode);
        int position = 1;
        while (data(list).getItem(position - 1) != s) {
            position++;
        }
        list.setSelection(position);
        TestHost.run(50);
        while (TestHost.nextStarted() != null) {
            // drop earlier starts
        }
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Intent intent = started(page);
        if (page != AdvertisementNewsDetailActivity.class) {
            assertEquals(Integer.parseInt(s.getId()), intent.getIntExtra("news_id", -1));
        }
        return intent;
    }

    private static Intent started(Class<? extends Activity> page) {
        Intent intent = TestHost.nextStarted();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static boolean footLoading(ListView list) {
        return list.findViewById(R.id.foot_progressbar).getVisibility() == View.VISIBLE;
    }

    /** A finger dragging down from the top of the list. */
    private static void pullDown(ListView list) {
        list.setSelection(0);
        TestHost.run(50);
        drag(list, 20, 420, 0);
        TestHost.run(50);
    }

    /** A finger dragging up at the end of the list. */
    private static void pullUp(ListView list) {
        list.setSelection(list.getCount() - 1);
        TestHost.run(50);
        drag(list, list.getHeight() - 10, list.getHeight() - 400, 0);
    }

    /** A finger swiping the pages from right to left. */
    private static void swipeToNext(ViewPager pager) {
        drag(pager, pager.getWidth() * 9 / 10, pager.getWidth() / 10, 1);
        TestHost.run(300);
    }

    /** A touch from one place to another, vertical (axis 0) or horizontal (axis 1), in small steps. */
    private static void drag(View view, int from, int to, int axis) {
        long t = SystemClock.uptimeMillis();
        int fixed = axis == 0 ? view.getWidth() / 2 : view.getHeight() / 2;
        int steps = 20;
        for (int i = 0; i <= steps + 1; i++) {
            int at = from + (to - from) * Math.min(i, steps) / steps;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 15, action, axis == 0 ? fixed : at, axis == 0 ? at : fixed, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
