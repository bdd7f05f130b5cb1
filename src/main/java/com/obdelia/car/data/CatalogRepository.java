/*
 * Wraps the SDK's callback-style requests as blocking calls. await sends a request with a listener
 * that records the result state and releases a latch, then waits up to TIMEOUT_MS. After a
 * successful wait, the parsed data is read from where the parsers leave it, the SourceListParser
 * singleton or MemoryStore, and copied into AttentionItem lists. Channel and program requests
 * instead pass the same timeout to CatalogDataLoader.
 */
package com.obdelia.car.data;

import com.obdelia.car.model.AttentionItem;
import com.obdelia.helper.CatalogDataLoader;
import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.letingsdk.parser.SourceListParser;
import com.obdelia.module.ChannelInfo;
import com.obdelia.module.NewsItem;
import com.obdelia.parser.AttentionRecParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The car's requests to the news server, each blocking until the reply is parsed; they must run
 * off the main thread, which delivers the SDK's results. Null means the request failed.
 */
public class CatalogRepository {
    /**
     * One timeout, in milliseconds, for every request here: ten seconds.
     */
    private static final int TIMEOUT_MS = 10000;

    /** The catalogs of the home page (followed and recommended channels included). */
    public List<ChannelInfo> requestChannels() {
        List<ChannelInfo> channels = CatalogDataLoader.getInstance().getShowingCatalogList(TIMEOUT_MS);
        // An empty list counts as a failure, like null; otherwise a copy is returned, so callers
        // can reorder it without touching the loader's list.
        return channels == null || channels.isEmpty() ? null : new ArrayList<>(channels);
    }

    /** A channel's news: the cached list, else its first page from the server. */
    public List<NewsItem> requestPrograms(String catalogId, boolean nextPage) {
        return CatalogDataLoader.getInstance().getNewsListByCatalogId(catalogId, TIMEOUT_MS, nextPage);
    }

    /** The sources the user follows. */
    public List<AttentionItem> requestAttentions() {
        if (!await(listener -> ObdeliaSdk.getInstance().requestAttentionList(listener))) {
            return null;
        }
        List<AttentionItem> attentions = new ArrayList<>();
        // Reads the shared list the request just refilled; it is read here after the latch, not
        // inside the callback.
        for (SourceListParser.SourceInfo source : SourceListParser.getInstance().sources) {
            attentions.add(new AttentionItem(source.name, source.cover, source.intro));
        }
        return attentions;
    }

    /** Sources recommended to follow. */
    public List<AttentionItem> requestRecommendations() {
        if (!await(listener -> ObdeliaSdk.getInstance().requestLthaoRec(new AttentionRecParser(), listener))) {
            return null;
        }
        // Read from the store where AttentionRecParser left the reply.
        List<HelperConstants.ItemInfo> items = MemoryStore.get(HelperConstants.StorageKey.KEY_ATTENTION_REC);
        List<AttentionItem> recommendations = new ArrayList<>();
        // AttentionRecParser keeps the source's name in title, its image in summary and its
        // description in imageUrl.
        for (HelperConstants.ItemInfo item : items) {
            recommendations.add(new AttentionItem(item.title, item.summary, item.imageUrl));
        }
        return recommendations;
    }

    /**
     * Lets await send any SDK call that takes an OperationListener.
     */
    private interface Request {
        void send(SdkTypes.OperationListener listener);
    }

    private static boolean await(Request request) {
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array, because the listener lambda cannot assign to a local variable.
        final SdkTypes.ResultState[] result = new SdkTypes.ResultState[1];
        request.send((state, requestId) -> {
            result[0] = state;
            done.countDown();
        });
        try {
            // On timeout the wait returns without the listener having run, so result[0] stays null
            // and the method answers false. A reply that arrives later writes into an array nobody
            // reads.
            done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupted wait counts as a failed request.
            return false;
        }
        return result[0] == SdkTypes.ResultState.STATE_SUCCESS;
    }
}
