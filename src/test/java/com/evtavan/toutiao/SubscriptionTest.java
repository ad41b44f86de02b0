/*
 * Checks the subscription tab, unfollowing, the list of all sources and a source's page, starting
 * from a running main screen and using the test server's six sources. Most tests sign in, open the
 * tab, go from its empty view to the list of all sources and follow some there with followInList.
 * They then poll the tab until its row count settles and compare the names shown. Rows are read by
 * building views from each list's adapter, so positions include header views, and on the tab the
 * more-sources row comes before the followed sources. Tests that aim toutiao.server at an unused
 * port put the test server address back afterwards.
 */
package com.evtavan.toutiao;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evtavan.toutiao.mycenter.MyCenterTest;
import com.evtavan.toutiao.news.activity.WordNewsDetailActivity;
import com.evtavan.toutiao.subscription.activity.SubscriptionSourceListActivity;
import com.evtavan.toutiao.subscription.activity.SubscriptionSourceNewsListActivity;
import com.evtavan.toutiao.subscription.entity.SubScriptionAuthor;
import com.evtavan.toutiao.subscription.fragment.SubScriptionFragment;
import com.evtavan.toutiao.utils.UserUtils;
import com.facebook.drawee.view.DraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The subscription tab, unfollowing from it, the list of all sources and a source's page, reached from the
 * running app's subscription tab against the replacement server (sources: 爱车频道 A, 车坛快讯 C, 驾驶之家 J, 汽车之窗 Q,
 * 新能源观察 X, 用车宝典 Y).
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    // The followed sources under the "more sources" row, sorted by initial, with photo, name, latest news, time.
    @Test
    public void tabListsFollowedSourcesByInitial() {
        // Follows three sources in the order Y, Q, A and closes the list. The tab must then show
        // them sorted by initial as A, Q, Y.
        MainActivity main = signedInOnTab();
        followInList(main, "用车宝典", "汽车之窗", "爱车频道").finish();
        ListView tab = tabList(main);
        // 1 + 3 counts the more-sources row plus three followed sources.
        assertTrue(TestHost.runUntil(() -> rows(tab) == 1 + 3, 10000));
        assertEquals(Arrays.asList("爱车频道", "汽车之窗", "用车宝典"), names(tab));
        // Position 1, after one header view, holds the more-sources row.
        assertNotNull(row(tab, 1).findViewById(R.id.tv_subscription_more));
        View row = row(tab, position(tab, "汽车之窗"));
        assertFalse(text(row, R.id.last_news).isEmpty());
        assertFalse(text(row, R.id.tv_lastnews_pubtime).isEmpty());
        // The photo view must have a controller, which means an image has been requested for it.
        assertNotNull(((DraweeView) row.findViewById(R.id.iv_photo)).getController());
    }

    // 取消订阅 on a row of the tab.
    @Test
    public void unfollowFromTab() {
        MainActivity main = signedInOnTab();
        followInList(main, "汽车之窗", "爱车频道").finish();
        ListView tab = tabList(main);
        assertTrue(TestHost.runUntil(() -> rows(tab) == 1 + 2, 10000));
        // Unfollowing from the tab drops that row: the count falls to 1 + 1 and only 爱车频道 is left.
        row(tab, position(tab, "汽车之窗")).findViewById(R.id.tv_cancel_subscription).performClick();
        assertTrue(TestHost.runUntil(() -> rows(tab) == 1 + 1, 10000));
        assertEquals(Arrays.asList("爱车频道"), names(tab));
        assertEquals("取消订阅成功", ShadowToast.getTextOfLatestToast());
    }

    // Every source with 订阅 / 取消订阅; the button follows and unfollows, the tab follows; a row opens the page.
    @Test
    public void sourceListFollowsAndUnfollowsEach() {
        MainActivity main = signedInOnTab();
        SubscriptionSourceListActivity list = followInList(main);
        ListView lv = list.findViewById(R.id.lv_sort);
        // All six sources are listed, sorted by initial, and none is followed yet after sign-in.
        assertEquals(Arrays.asList("爱车频道", "车坛快讯", "驾驶之家", "汽车之窗", "新能源观察", "用车宝典"), names(lv));
        for (String name : names(lv)) {
            assertEquals("订阅", text(row(lv, position(lv, name)), R.id.tv_subscription));
        }
        ListView tab = tabList(main);
        // The list stays open while the tab, fetched before, updates to the new follow.
        followInList(main, list, "驾驶之家");
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        assertTrue(TestHost.runUntil(() -> rows(tab) == 1 + 1, 10000));
        assertEquals(Arrays.asList("驾驶之家"), names(tab));
        // The position is taken now and reused after the click. The list keeps all six sources, so
        // it still points at the same row.
        int unfollow = position(lv, "驾驶之家");
        row(lv, unfollow).findViewById(R.id.tv_subscription).performClick();
        // Waits for the adapter item's followed flag to turn to no. The button then reads 订阅
        // again, and the tab, now with no sources, shows its empty view.
        assertTrue(TestHost.runUntil(() -> "no".equals(((SubScriptionAuthor) lv.getAdapter().getItem(unfollow)).getFollowed()), 10000));
        assertEquals("订阅", text(row(lv, unfollow), R.id.tv_subscription));
        assertTrue(TestHost.runUntil(() -> tabView(main, R.id.ll_empty).getVisibility() == View.VISIBLE, 10000));
        int pos = position(lv, "新能源观察");
        // Clicking a row opens that source's page with its source_id and followed extras. 新能源观察 is
        // not followed, so the flag is false.
        lv.performItemClick(row(lv, pos), pos, pos);
        SubscriptionSourceNewsListActivity page = TestHost.follow(SubscriptionSourceNewsListActivity.class, 10000);
        assertEquals("5", page.getIntent().getStringExtra("source_id"));
        assertFalse(page.getIntent().getBooleanExtra("followed", true));
    }

    // A source's page from the tab: header, its news (a tap opens one), follow and unfollow.
    @Test
    public void sourcePageShowsNewsAndFollows() {
        MainActivity main = signedInOnTab();
        followInList(main, "汽车之窗").finish();
        ListView tab = tabList(main);
        assertTrue(TestHost.runUntil(() -> rows(tab) == 1 + 1, 10000));
        // Position 2 is the first followed source, after the header and the more-sources row.
        tab.performItemClick(row(tab, 2), 2, 2);
        SubscriptionSourceNewsListActivity page = TestHost.follow(SubscriptionSourceNewsListActivity.class, 10000);
        ListView lv = page.findViewById(R.id.lv_newslist);
        // More than three adapter items means that the header views and some news have arrived.
        assertTrue(TestHost.runUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 3, 10000));
        // Position 1 is the page's header, holding the source's name, description and photo.
        View header = row(lv, 1);
        assertEquals("汽车之窗", text(header, R.id.tv_name));
        assertEquals("新车资讯与试驾评测。", text(header, R.id.tv_desc));
        assertNotNull(((DraweeView) header.findViewById(R.id.iv_photo)).getController());
        TextView status = page.findViewById(R.id.tv_change_status);
        // A followed source's page offers 取消订阅. Each click flips the status text once the server
        // has answered.
        assertEquals("取消订阅", status.getText().toString());
        status.performClick();
        assertTrue(TestHost.runUntil(() -> "订阅".equals(status.getText().toString()), 10000));
        status.performClick();
        assertTrue(TestHost.runUntil(() -> "取消订阅".equals(status.getText().toString()), 10000));
        // Looks the news up by its title in R.id.name. Clicking it must start the article screen
        // with news_id 4.
        int pos = position(lv, R.id.name, "新款小型车上市 售价区间公布");
        lv.performItemClick(row(lv, pos), pos, pos);
        Intent item = TestHost.nextStarted();
        assertEquals(WordNewsDetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(4, item.getIntExtra("news_id", 0));
    }

    // The tab's rows, their items and letter sections agree: a row's item and initial are those of the author it shows.
    @Test
    public void tabRowsItemsAndSectionsAgree() {
        MainActivity main = signedInOnTab();
        followInList(main, "用车宝典", "汽车之窗", "爱车频道").finish();
        ListView tab = tabList(main);
        assertTrue(TestHost.runUntil(() -> rows(tab) == 1 + 3, 10000));
        // last is an adapter position on the tab and counts header views. The wrapped adapter's
        // positions start after those views, hence the subtractions below.
        int last = position(tab, "用车宝典");
        assertEquals("用车宝典", ((SubScriptionAuthor) tab.getItemAtPosition(last)).getName());
        SectionIndexer index = (SectionIndexer) ((HeaderViewListAdapter) tab.getAdapter()).getWrappedAdapter();
        // A section is the initial as a char, widened to its code for the comparison. 用车宝典 is
        // therefore in section Y, and section Q starts at 汽车之窗.
        assertEquals('Y', index.getSectionForPosition(last - tab.getHeaderViewsCount()));
        assertEquals(position(tab, "汽车之窗") - tab.getHeaderViewsCount(), index.getPositionForSection('Q'));
    }

    // Logging out and in as another user: the tab shows and opens the new user's sources only.
    @Test
    public void tabAfterLogoutAndLoginShowsNewUsersSources() {
        MainActivity main = signedInOnTab();
        followInList(main, "汽车之窗", "爱车频道").finish();
        ListView tab = tabList(main);
        assertTrue(TestHost.runUntil(() -> rows(tab) == 1 + 2, 10000));
        // Logging out empties the tab, so followInList can start again from its empty view.
        UserUtils.getInstance(main).logOut(main, main);
        assertTrue(TestHost.runUntil(() -> tabView(main, R.id.ll_empty).getVisibility() == View.VISIBLE, 10000));
        TestHost.signIn(main);
        followInList(main, "用车宝典").finish();
        assertTrue(TestHost.runUntil(() -> rows(tab) == 1 + 1, 10000));
        // After signing in again, only 用车宝典 is followed. The tab shows it alone, and its row opens
        // source 6.
        assertEquals(Arrays.asList("用车宝典"), names(tab));
        tab.performItemClick(row(tab, 2), 2, 2);
        assertEquals("6", TestHost.follow(SubscriptionSourceNewsListActivity.class, 10000).getIntent().getStringExtra("source_id"));
    }

    // The main screen made again while the server is out keeps the tab; a follow then fills it.
    @Test
    public void tabMadeAgainOfflineFillsOnFollow() {
        MainActivity main = signedInOnTab();
        followInList(main, "汽车之窗").finish();
        assertTrue(TestHost.runUntil(() -> rows(tabList(main)) == 1 + 1, 10000));
        System.setProperty("toutiao.server", "http://127.0.0.1:1"); // nothing answers there
        // A second main screen is built while the server cannot be reached. Waiting 1000 ms lets
        // its failing requests end before the address is restored.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.run(1000);
        System.setProperty("toutiao.server", TestHost.server.getAddress());
        // The source list is opened directly and must still load all six sources.
        SubscriptionSourceListActivity list = Robolectric.buildActivity(SubscriptionSourceListActivity.class).setup().get();
        assertTrue(TestHost.runUntil(() -> rows((ListView) list.findViewById(R.id.lv_sort)) == 6, 10000));
        // Following from the list must refresh the second main screen's tab to show both sources.
        followInList(again, list, "爱车频道");
        ListView tab = tabList(again);
        assertTrue(TestHost.runUntil(() -> rows(tab) == 1 + 2, 10000));
        assertEquals(Arrays.asList("爱车频道", "汽车之窗"), names(tab));
    }

    // The source list opened while the server is out fills when the screen comes back.
    @Test
    public void sourceListOpenedOfflineFillsOnResume() {
        TestHost.startToMain();
        // The list's first load fails against the unused port.
        System.setProperty("toutiao.server", "http://127.0.0.1:1"); // nothing answers there
        ActivityController<SubscriptionSourceListActivity> list = Robolectric.buildActivity(SubscriptionSourceListActivity.class).setup();
        TestHost.run(1000);
        System.setProperty("toutiao.server", TestHost.server.getAddress());
        // Pausing and resuming after the address is back must fetch again and fill all six rows.
        list.pause().resume();
        ListView lv = list.get().findViewById(R.id.lv_sort);
        assertTrue(TestHost.runUntil(() -> rows(lv) == 6, 10000));
    }

    // Pulling a source's page down fetches its news again: an article added since comes first.
    @Test
    public void sourcePagePullShowsNewArticle() {
        TestHost.startToMain();
        // Opened directly with source_id 1, without going through the tab.
        SubscriptionSourceNewsListActivity page = Robolectric.buildActivity(SubscriptionSourceNewsListActivity.class,
                new Intent().putExtra("source_id", "1")).setup().get();
        ListView lv = page.findViewById(R.id.lv_newslist);
        assertTrue(TestHost.runUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 3, 10000));
        int before = lv.getAdapter().getCount();
        // The server gets one more news item for source 1, so pulling the list down must add
        // exactly one item.
        TestHost.server.addNews("{\"cateId\":1,\"sourceId\":\"1\",\"openMode\":\"news\",\"title\":\"新到资讯\","
                + "\"images\":[\"/images/pic-1.png\"],\"summary\":\"新到资讯\",\"content\":[\"新到资讯\"]}");
        MyCenterTest.pull(lv);
        assertTrue(TestHost.runUntil(() -> lv.getAdapter().getCount() == before + 1, 10000));
        // Position 2 is the first news row after the two header rows, so the new article must come
        // first.
        assertEquals("新到资讯", text(row(lv, 2), R.id.name));
    }

    // Logged out, the tab's empty view and a source page's button open the login popup; neither follows anything.
    @Test
    public void loggedOutAsksToLogIn() {
        MainActivity main = TestHost.startToMain();
        main.findViewById(R.id.subscription_layout).performClick();
        TestHost.run(200);
        // Logged out, the tab shows its empty view, and its subscribe area opens the login popup.
        assertEquals(View.VISIBLE, tabView(main, R.id.ll_empty).getVisibility());
        tabView(main, R.id.ll_subscription).performClick();
        assertLoginPopup();
        TestHost.signIn(main);
        ListView lv = followInList(main).findViewById(R.id.lv_sort);
        int pos = position(lv, R.id.tv_name, "车坛快讯");
        lv.performItemClick(row(lv, pos), pos, pos);
        SubscriptionSourceNewsListActivity page = TestHost.follow(SubscriptionSourceNewsListActivity.class, 10000);
        // Logs out on the source page and waits for the login state to clear before clicking the
        // follow button.
        UserUtils.getInstance(page).logOut(page, page);
        assertTrue(TestHost.runUntil(() -> !UserUtils.getInstance(page).getLoginStatus(), 10000));
        TextView status = page.findViewById(R.id.tv_change_status);
        status.performClick();
        assertLoginPopup();
        // 300 ms after the popup is dismissed, the button still reads 订阅, so nothing was followed.
        TestHost.run(300);
        assertEquals("订阅", status.getText().toString());
    }

    // The source list caches all sources under its own name: a start a day later still lists only the followed ones.
    @Test
    public void sourceListCacheStaysOutOfTheTab() {
        MainActivity main = signedInOnTab();
        followInList(main, "驾驶之家").finish();
        TestHost.run(600);
        // 25 hours in ms is 25 × 3600 × 1000 = 90,000,000, and the L suffix makes the product a
        // long.
        long dayAgo = System.currentTimeMillis() - 25 * 3600 * 1000L;
        // Ages every cached data file to more than a day old before the next start.
        for (File cached : new File(RuntimeEnvironment.getApplication().getCacheDir(), "data").listFiles()) {
            cached.setLastModified(dayAgo);
        }
        MainActivity again = TestHost.startToMain();
        again.findViewById(R.id.subscription_layout).performClick();
        ListView tab = tabList(again);
        assertTrue(TestHost.runUntil(() -> rows(tab) > 0, 10000));
        // With the list's cache of all sources present, the tab must still show only the followed
        // source.
        assertEquals(Arrays.asList("驾驶之家"), names(tab));
    }

    private static void assertLoginPopup() {
        // The latest popup window in the application must be showing and must contain ll_qq_login.
        // It is dismissed so the next check finds a new popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.ll_qq_login));
        popup.dismiss();
    }

    private static MainActivity signedInOnTab() {
        // Starts to the main screen, signs in, opens the subscription tab and gives it 200 ms to
        // show.
        MainActivity main = TestHost.startToMain();
        TestHost.signIn(main);
        main.findViewById(R.id.subscription_layout).performClick();
        TestHost.run(200);
        return main;
    }

    /** From the tab's empty view to the list of all sources, following the named ones there. */
    private static SubscriptionSourceListActivity followInList(MainActivity main, String... names) {
        // Requires the tab's empty view to be showing, so this helper works only while nothing is
        // followed.
        assertEquals(View.VISIBLE, tabView(main, R.id.ll_empty).getVisibility());
        tabView(main, R.id.ll_subscription).performClick();
        SubscriptionSourceListActivity list = TestHost.follow(SubscriptionSourceListActivity.class, 10000);
        ListView lv = list.findViewById(R.id.lv_sort);
        // Waits for all six sources, then 600 ms more before clicking.
        assertTrue(TestHost.runUntil(() -> rows(lv) == 6, 10000));
        TestHost.run(600);
        return followInList(main, list, names);
    }

    private static SubscriptionSourceListActivity followInList(MainActivity main, SubscriptionSourceListActivity list, String... names) {
        ListView lv = list.findViewById(R.id.lv_sort);
        // For each name, clicks its button and waits until the adapter item is marked yes and the
        // button reads 取消订阅 before moving to the next name.
        for (String name : names) {
            int pos = position(lv, name);
            row(lv, pos).findViewById(R.id.tv_subscription).performClick();
            assertTrue(TestHost.runUntil(() -> "yes".equals(((SubScriptionAuthor) lv.getAdapter().getItem(pos)).getFollowed()), 10000));
            assertEquals("取消订阅", text(row(lv, pos), R.id.tv_subscription));
        }
        return list;
    }

    private static View tabView(MainActivity main, int id) {
        // Searches the main screen's fragments for the subscription tab and looks the id up in its
        // view. Fails if the tab is not among them.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SubScriptionFragment) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no subscription tab");
    }

    private static ListView tabList(MainActivity main) {
        return (ListView) tabView(main, R.id.lv_sort);
    }

    /** The adapter's rows, without the list's pull header and footer. */
    private static int rows(ListView lv) {
        // Returns 0 before an adapter is set.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View row(ListView lv, int position) {
        // Builds a new row view from the adapter each time with no view to reuse, so the row
        // reflects the adapter's current data rather than what is on screen.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The names shown in the list's rows, top to bottom. */
    private static List<String> names(ListView lv) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = lv.getAdapter();
        // Positions whose view has no tv_name, such as header rows or the more-sources row, are
        // skipped. A missing adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View name = row(lv, i).findViewById(R.id.tv_name);
            if (name != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    private static int position(ListView lv, String name) {
        return position(lv, R.id.tv_name, name);
    }

    private static int position(ListView lv, int id, String name) {
        // Returns the first position whose view with this id holds exactly the text. Throws an
        // AssertionError naming it if none does.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View view = row(lv, i).findViewById(id);
            if (view != null && name.equals(((TextView) view).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
