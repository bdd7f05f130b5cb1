/*
 * Checks that PlaybackTracker hands a saved catalog to PlayController as its queue and keeps that
 * queue after the source page is cleared. saveCatalog followed by setCurrentItem makes the very
 * list object the playlist, at the chosen index. clearSource then keeps the state as the last
 * source, reports the row idle, and leaves PlayerManager on the SOURCE type.
 */
package com.obdelia.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obdelia.module.NewsItem;
import com.obdelia.player.PlayerManager;
import com.obdelia.player.control.PlayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTrackerTest {

    @Test
    public void aRowPlayedFromTheSourcePageStaysTheQueueAfterThePageCloses() {
        PlaybackTracker.CatalogState source = new PlaybackTracker.CatalogState();
        source.name = "source";
        for (int i = 0; i < 3; i++) {
            NewsItem item = new NewsItem();
            item.sid = "s" + i;
            item.audio = "file:///s" + i + ".mp3";
            source.newsList.add(item);
        }
        PlaybackTracker.saveCatalog(source);
        PlaybackTracker.setCurrentItem(1);

        assertEquals(1, PlayController.getInstance().getCurrentIndex());
        // assertSame demands the list itself, not a copy with equal items.
        assertSame(source.newsList, PlayController.getInstance().getPlaylist());
        assertEquals(PlaybackTracker.STATE_PLAYING, PlaybackTracker.getItemStatus(1));
        assertEquals(PlaybackTracker.STATE_IDLE, PlaybackTracker.getItemStatus(0));

        PlaybackTracker.clearSource();
        assertSame(source, PlaybackTracker.getLastSourceState());
        assertEquals(PlaybackTracker.STATE_IDLE, PlaybackTracker.getItemStatus(1));
        assertTrue(PlayerManager.getInstance().isCurrentType(PlayerManager.CategoryType.SOURCE));
    }
}
