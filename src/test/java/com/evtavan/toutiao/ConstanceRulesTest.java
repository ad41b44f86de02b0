package com.evtavan.toutiao;

import com.evtavan.toutiao.subscription.entity.SubScriptionAuthor;
import com.evtavan.toutiao.utils.CommonDateUtils;
import com.evtavan.toutiao.utils.PinyinComparator;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The app's inner links in article pages, the list date texts and the sources' initial order. */
public class ConstanceRulesTest {

    @Test
    public void judgeUrlAcceptsTheFourInnerTypesWithTheirParams() {
        // Parameter values come back URL-decoded, so %3A%2F%2F in url becomes "://".
        Constance.Inner_Url_Agreement a = Constance.judgeUrl("toutiao://news_pics_detail?newsId=3&url=http%3A%2F%2Fh%2Fimages%2Fp.png");
        assertEquals("news_pics_detail", a.getType());
        assertEquals("3", a.getParams().get("newsId"));
        assertEquals("http://h/images/p.png", a.getParams().get("url"));
        a = Constance.judgeUrl("toutiao://news?newsId=7&newsType=image");
        assertEquals("news", a.getType());
        assertEquals("image", a.getParams().get("newsType"));
        // A subscribe link is accepted with action needLogin or Subscription. The id travels as a
        // plain parameter.
        assertEquals("needLogin", Constance.judgeUrl("toutiao://subscribe?action=needLogin").getParams().get("action"));
        assertEquals("2", Constance.judgeUrl("toutiao://subscribe?action=Subscription&id=2").getParams().get("id"));
        // The encoded &, = and ? inside httpUrl are decoded only after the query is split, so
        // x=1&y=2 stays in one value. An empty imageUrl gives "" rather than a missing key.
        a = Constance.judgeUrl("toutiao://open?title=%E6%98%A5%E5%AD%A3&httpUrl=http%3A%2F%2Fh%2Fa%3Fx%3D1%26y%3D2&imageUrl=");
        assertEquals("open", a.getType());
        assertEquals("春季", a.getParams().get("title"));
        assertEquals("http://h/a?x=1&y=2", a.getParams().get("httpUrl"));
        assertEquals("", a.getParams().get("imageUrl"));
    }

    @Test
    public void judgeUrlRefusesOtherLinks() {
        // These are refused: an http link, a video type, a news link without newsType, a subscribe
        // link with unSubscription, and an open link without imageUrl.
        for (String url : new String[]{"http://127.0.0.1:8080/API/News/PAGE?newsId=1", "toutiao://video?newsId=1",
                "toutiao://news?newsId=1", "toutiao://subscribe?action=unSubscription", "toutiao://open?title=t&httpUrl=u"}) {
            try {
                Constance.judgeUrl(url);
                // fail throws AssertionError, which the catch below does not take, so any accepted
                // link fails the test.
                fail("accepted " + url);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void dateTextsCountBackFromNow() throws Exception {
        // A fixed now keeps the expected texts stable from run to run.
        Date now = CommonDateUtils.getSimpleDateFormatDefault().parse("2016-03-10 12:00:00");
        assertEquals("刚刚", CommonDateUtils.getDate("2016-03-10 11:59:30", now));
        // A time five minutes ahead of now gives the same text as thirty seconds behind it.
        assertEquals("刚刚", CommonDateUtils.getDate("2016-03-10 12:05:00", now));
        assertEquals("5分钟前", CommonDateUtils.getDate("2016-03-10 11:55:00", now));
        assertEquals("3小时前", CommonDateUtils.getDate("2016-03-10 09:00:00", now));
        assertEquals("2天前", CommonDateUtils.getDate("2016-03-08 12:00:00", now));
        // From January 9 to March 10 is 61 days, which gives the two-month text.
        assertEquals("2个月前", CommonDateUtils.getDate("2016-01-09 12:00:00", now));
        assertEquals("2年前", CommonDateUtils.getDate("2014-03-10 12:00:00", now));
        // A value that is not a timestamp comes back unchanged.
        assertEquals("昨天", CommonDateUtils.getDate("昨天", now));
        // The current time formatted and read back within the same moment must give the just-now
        // text.
        assertEquals("刚刚", CommonDateUtils.getDate(CommonDateUtils.getSimpleDateFormatDefault().format(new Date()), new Date()));
    }

    private static SubScriptionAuthor initial(String initial) {
        // Builds an author whose only field set is initial, from a one-key JSON object. The
        // initial is pasted in without escaping, so it must not contain a quote or a backslash.
        return new Gson().fromJson("{\"initial\":\"" + initial + "\"}", SubScriptionAuthor.class);
    }

    @Test
    public void sourcesSortWithAtFirstHashLastAndEqualInitialsEqual() {
        PinyinComparator order = new PinyinComparator();
        for (String i : new String[]{"@", "#", "B"}) {
            // Equal initials compare as 0, the two special ones included. The message names the
            // failing initial.
            assertEquals(i, 0, order.compare(initial(i), initial(i)));
        }
        // "@" sorts before every letter and "#" after every letter, while letters keep their
        // alphabetical order.
        assertTrue(order.compare(initial("@"), initial("A")) < 0);
        assertTrue(order.compare(initial("#"), initial("Z")) > 0);
        assertTrue(order.compare(initial("A"), initial("B")) < 0);
    }
}
