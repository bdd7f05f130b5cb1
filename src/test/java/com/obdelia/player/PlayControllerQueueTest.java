/*
 * Checks that replacing the PlayController singleton's playlist with fresh objects keeps the
 * current item by its sid rather than by its position.
 */
package com.obdelia.player;

import static org.junit.Assert.assertEquals;

import com.obdelia.module.NewsItem;
import com.obdelia.player.control.PlayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayControllerQueueTest {

    private static List<NewsItem> items(String... sids) {
        List<NewsItem> list = new ArrayList<>();
        for (String sid : sids) {
            NewsItem item = new NewsItem();
            item.sid = sid;
            // A file URL gives each item a source to play.
            item.audio = "file:///" + sid + ".mp3";
            list.add(item);
        }
        return list;
    }

    @Test
    public void aReloadedListKeepsThePlayingItem() {
        PlayController controller = PlayController.getInstance();
        controller.updatePlaylist(items("a", "b", "c"));
        controller.playTrack(1, false);

        // A refreshed page: new objects, one item added in front.
        controller.updatePlaylist(items("z", "a", "b", "c"));
        // "b" was at index 1 and the inserted "z" moves it to 2, so the index has to follow the
        // sid.
        assertEquals(2, controller.getCurrentIndex());
        assertEquals("b", controller.getPlaylist().get(controller.getCurrentIndex()).sid);
    }
}
