/*
 * Feeds NewsParser made-up replies and reads the stored rows back from the NewsDatabase singleton.
 * It checks that each catalog id is trimmed on its own to its newest thirty rows, and that an ad
 * row with no tracking lists is still stored beside its page.
 */
package com.obdelia.parser;

import static org.junit.Assert.assertEquals;

import com.obdelia.App;
import com.obdelia.module.NewsItem;
import com.obdelia.store.NewsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsParserCacheTest {

    /**
     * Builds a 200 reply of count items with sids from n{first} onward, e.g. reply(20, 20) holds
     * n20 to n39; a comma goes before every item but the first.
     */
    private static String reply(int first, int count) {
        StringBuilder items = new StringBuilder();
        for (int i = first; i < first + count; i++) {
            items.append(items.length() == 0 ? "" : ",")
                    .append("{\"sid\":\"n").append(i).append("\",\"title\":\"t\",\"audio\":\"a\",\"duration\":60}");
        }
        return "{\"code\":\"200\",\"data\":{\"data\":[" + items + "]}}";
    }

    @Test
    public void aCatalogKeepsItsNewestThirtyRows() {
        NewsParser parser = new NewsParser("cap", false);
        parser.parse(reply(0, 20));
        parser.parse(reply(20, 20));
        new NewsParser("other", false).parse(reply(100, 5));

        NewsDatabase db = NewsDatabase.getInstance(App.context);
        assertEquals(30, db.countNewsByCatalog("cap"));
        assertEquals(5, db.countNewsByCatalog("other"));
        List<String> kept = new ArrayList<>();
        for (NewsItem item : db.queryNewsItems()) {
            // Placeholder rows are left out, so after n0 to n39 were stored, the thirty kept run
            // from n10 to n39.
            if ("cap".equals(item.catalogId) && !item.isPlaceholder) {
                kept.add(item.sid);
            }
        }
        // The ten oldest went.
        assertEquals("n10", kept.get(0));
        assertEquals(30, kept.size());
    }

    @Test
    public void anAdWithoutTrackingListsKeepsItsPage() {
        new NewsParser("ads", false).parse("{\"code\":\"200\",\"data\":{\"data\":["
                + "{\"sid\":\"n1\",\"title\":\"t\",\"audio\":\"a\",\"duration\":60},"
                + "{\"sid\":\"ad1\",\"title\":\"ad\",\"ad_platform\":\"1\"}]}}");
        assertEquals(2, NewsDatabase.getInstance(App.context).countNewsByCatalog("ads"));
    }
}
