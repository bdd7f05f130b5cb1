/*
 * Drives the car activities under Robolectric against the stub news server and checks results
 * through the DataStore from ServiceLocator, whose LiveData values hold the current playback and
 * channel list. ShadowMediaPlayer is given one-minute media so play, seek and next/previous work
 * without real audio. setUp unfollows every source the shared SourceListParser knows, so each test
 * starts with no follows. Loading and playback run asynchronously, so tests poll playing and other
 * store values with await.
 */
package com.obdelia.car;

import static com.obdelia.NewsServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.NewsServerRule;
import com.obdelia.R;
import com.obdelia.car.activity.AttentionEditActivity;
import com.obdelia.car.activity.AttentionRecommendActivity;
import com.obdelia.car.activity.ChannelEditActivity;
import com.obdelia.car.activity.ChannelHomeActivity;
import com.obdelia.car.activity.PlayActivity;
import com.obdelia.car.activity.PlayListActivity;
import com.obdelia.car.activity.PublisherActivity;
import com.obdelia.car.adapter.ChannelEditAdapter;
import com.obdelia.car.adapter.ChannelHomeAdapter;
import com.obdelia.car.data.DataStore;
import com.obdelia.car.manager.DataCache;
import com.obdelia.car.manager.PlayList;
import com.obdelia.car.model.PlaybackInfo;
import com.obdelia.car.model.PlaybackStates.PlaybackState;
import com.obdelia.car.player.core.AudioPlayer;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.parser.SourceListParser;
import com.obdelia.module.ChannelInfo;
import com.obdelia.parser.CatalogParser;
import com.obdelia.stub.server.NewsServer;

import core.service.ServiceLocator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The car screens through their own joins, against the stub news server. */
@RunWith(RobolectricTestRunner.class)
public class CarScreensTest {
    /**
     * JUnit applies the rule to each test; failedRecommendationsShowTheDataError stops the server
     * through it.
     */
    @Rule
    public final NewsServerRule newsServer = new NewsServerRule();
    /**
     * Fetched from ServiceLocator in setUp; one test clears the locator's services so the screens
     * build new ones.
     */
    private DataStore store;

    @Before
    public void setUp() {
        // Every media source reports a 60000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        store = ServiceLocator.get(DataStore.class);
        // A copy is iterated so the loop stays valid if unfollowing changes sourceNames.
        for (String name : new ArrayList<>(SourceListParser.getInstance().sourceNames)) {
            store.unfollow(name);
        }
    }

    /**
     * True only when playback info exists, its source id is the channel and its state matches; no
     * info before the first play counts as not playing.
     */
    private boolean playing(String channelId, PlaybackState state) {
        PlaybackInfo info = store.getPlayInfoData().getValue();
        return info != null && channelId.equals(info.sourceId) && info.state == state;
    }

    /**
     * Linear search by title; -1 when no channel has it.
     */
    private static int indexOf(ChannelHomeAdapter adapter, String title) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(adapter.getItem(i).title)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void channelHomePlaysAndOpensChannels() throws Exception {
        // Checks the home grid's fixed first channels and autoplay, a channel's play icon starting
        // and stopping it, the play entry, opening a channel list, and recommendations for the
        // followed channel when nothing is followed.
        ChannelHomeActivity home = Robolectric.buildActivity(ChannelHomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridview_channelList);
        await(() -> grid.getAdapter() != null);
        ChannelHomeAdapter adapter = (ChannelHomeAdapter) grid.getAdapter();
        // Recommended and followed first, then the eight subscribed catalogs.
        assertEquals(10, adapter.getCount());
        assertEquals(CatalogParser.CATALOG_ID_PARSER_KEY, adapter.getItem(0).key);
        assertEquals(CatalogParser.CATALOG_ID_FOLLOW_KEY, adapter.getItem(1).key);
        // The last channel (at first: recommended) starts by itself once its programs are in.
        await(() -> DataCache.get(PlayList.CacheKeys.KEY_CATALOG_PROGRAM) != null
                && playing(CatalogParser.CATALOG_ID_PARSER_KEY, PlaybackState.PLAYING));

        // The hot channel is found by title rather than at a fixed position.
        int hot = indexOf(adapter, "热点");
        String hotId = adapter.getItem(hot).key;
        // getView with a null convertView gives a fresh row for that position, whose icon is
        // clicked directly.
        adapter.getView(hot, null, grid).findViewById(R.id.img_item_playicon).performClick();
        await(() -> playing(hotId, PlaybackState.PLAYING));
        assertTrue(adapter.isPlaying());

        // Once something plays, the navigation play entry is visible and opens PlayActivity.
        View entry = home.findViewById(R.id.view_navigation_component_play);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        assertEquals(PlayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Clicking the icon of the channel already playing stops it.
        adapter.getView(hot, null, grid).findViewById(R.id.img_item_playicon).performClick();
        await(() -> playing(hotId, PlaybackState.STOPPED));

        // The title opens the channel's list with its key in key_source_id.
        adapter.getView(hot, null, grid).findViewById(R.id.text_item_title).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(hotId, list.getStringExtra("key_source_id"));

        // No follows: the followed channel offers recommendations.
        adapter.getView(1, null, grid).findViewById(R.id.text_item_title).performClick();
        assertEquals(AttentionRecommendActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withFollowsOnTheServerTheFollowedChannelOpensTheirNews() throws Exception {
        String source;
        // The first source's name comes from the stub server's own data file so the follow matches
        // what the server holds.
        try (InputStream data = NewsServer.class.getResourceAsStream("news.json")) {
            source = new JSONObject(new String(data.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("sources").getJSONObject(0).getString("source_name");
        }
        ObdeliaSdk.getInstance().setAttention(source, true);
        // A new car start: nothing loaded yet, the follows known only to the server.
        SourceListParser.getInstance().sourceNames.clear();
        // Clearing the locator's static services map discards the DataStore and other services, so
        // the screen must build them again and learn the follows from the server.
        ReflectionHelpers.<Map<?, ?>>getStaticField(ServiceLocator.class, "services").clear();
        ChannelHomeActivity home = Robolectric.buildActivity(ChannelHomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridview_channelList);
        await(() -> grid.getAdapter() != null);
        // With a follow on the server, the followed channel at position 1 now opens a play list
        // instead of recommendations.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.text_item_title).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(CatalogParser.CATALOG_ID_FOLLOW_KEY, list.getStringExtra("key_source_id"));
    }

    @Test
    public void playerControlsTheChannelAndFollowsItsSource() throws Exception {
        String channel = CatalogParser.CATALOG_ID_PARSER_KEY;
        AudioPlayer.getInstance().play(channel, 0);
        // Waiting for both the state and index 0 makes sure the screen reads the item that
        // started.
        await(() -> playing(channel, PlaybackState.PLAYING) && store.getPlayInfoData().getValue().playIndex == 0);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        PlaybackInfo info = store.getPlayInfoData().getValue();
        assertEquals(info.title, ((TextView) play.findViewById(R.id.text_play_title)).getText().toString());

        // The same button toggles between pause and play.
        play.findViewById(R.id.img_play_btn).performClick();
        await(() -> playing(channel, PlaybackState.PAUSED));
        play.findViewById(R.id.img_play_btn).performClick();
        await(() -> playing(channel, PlaybackState.PLAYING));

        // Next and previous move the play index by one while staying in the playing state.
        play.findViewById(R.id.img_play_next).performClick();
        await(() -> playing(channel, PlaybackState.PLAYING) && store.getPlayInfoData().getValue().playIndex == 1);
        play.findViewById(R.id.img_play_previous).performClick();
        await(() -> playing(channel, PlaybackState.PLAYING) && store.getPlayInfoData().getValue().playIndex == 0);

        SeekBar bar = play.findViewById(R.id.view_play_progress);
        // Ending the touch seeks; the wait expects at least 30000 ms of the 60000 ms duration set
        // in setUp.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        await(() -> AudioPlayer.getInstance().getCurrentPosition() >= 30000);

        play.findViewById(R.id.img_play_list).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.layout_current_play_list).getVisibility());
        RecyclerView list = play.findViewById(R.id.recycler_play_list);
        // The channel's news and the load-more row.
        assertEquals(AudioPlayer.getInstance().getPlayList().size() + 1, list.getAdapter().getItemCount());

        // Following from the player adds the playing item's publisher to the store and switches
        // the icon to the followed drawable.
        ImageView follow = play.findViewById(R.id.img_source_watch_on);
        follow.performClick();
        assertTrue(store.isFollowed(store.getPlayInfoData().getValue().publisherName));
        assertEquals(R.drawable.button_attention_has, shadowOf(follow.getDrawable()).getCreatedFromResId());
    }

    /**
     * Forces a measure and layout at 1000 by 1000 pixels so the view holder for the position
     * exists; calling it again after a change gives the rebound row.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void recommendedSourceIsFollowedListedAndOpened() throws Exception {
        AttentionRecommendActivity recommend = Robolectric.buildActivity(AttentionRecommendActivity.class).setup().get();
        RecyclerView recommended = recommend.findViewById(R.id.activity_attention_recommend_list);
        // The recommendation list must hold six sources from the stub server.
        await(() -> recommended.getAdapter() != null && recommended.getAdapter().getItemCount() == 6);
        View row = row(recommended, 0);
        String name = ((TextView) row.findViewById(R.id.view_item_attention_recommend_title)).getText().toString();
        row.findViewById(R.id.view_item_attention_recommend_status).performClick();
        assertTrue(store.isFollowed(name));
        // The row is fetched again after the click so the check sees the rebound status icon.
        ImageView status = row(recommended, 0).findViewById(R.id.view_item_attention_recommend_status);
        assertEquals(R.drawable.button_attention_has, shadowOf(status.getDrawable()).getCreatedFromResId());

        AttentionEditActivity edit = Robolectric.buildActivity(AttentionEditActivity.class).setup().get();
        RecyclerView followed = edit.findViewById(R.id.activity_attention_edit_list);
        await(() -> followed.getAdapter().getItemCount() == 1);
        View mine = row(followed, 0);
        assertEquals(name, ((TextView) mine.findViewById(R.id.view_item_attention_recommend_title)).getText().toString());
        // The jump button opens the publisher screen, named in key_publisher_name.
        mine.findViewById(R.id.view_item_attention_recommend_jump).performClick();
        Intent open = shadowOf(edit).getNextStartedActivity();
        assertEquals(name, open.getStringExtra("key_publisher_name"));

        // The publisher screen is built from that intent; its follow button unfollows the source.
        PublisherActivity publisher = Robolectric.buildActivity(PublisherActivity.class, open).setup().get();
        RecyclerView news = publisher.findViewById(R.id.recycler_play_list);
        await(() -> news.getAdapter().getItemCount() > 0);
        publisher.findViewById(R.id.activity_publisher_follow).performClick();
        assertFalse(store.isFollowed(name));
    }

    @Test
    public void editedChannelOrderIsSavedBehindTheFixedChannels() throws Exception {
        await(() -> store.getChannelsData().getValue() != null);
        List<ChannelInfo> before = new ArrayList<>(store.getChannelsData().getValue());
        ChannelEditActivity edit = Robolectric.buildActivity(ChannelEditActivity.class).setup().get();
        RecyclerView grid = edit.findViewById(R.id.activity_channel_edit_grid);
        ChannelEditAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(grid.getAdapter(), ChannelEditAdapter.class);
        // The edit grid leaves out the first two channels, which stay fixed.
        assertEquals(before.size() - 2, adapter.getItemCount());
        // What the drag-and-drop manager calls when the first editable cell is dropped third.
        adapter.onMoveItem(0, 2);
        edit.findViewById(R.id.activity_channel_edit_submit).performClick();

        List<ChannelInfo> after = store.getChannelsData().getValue();
        // Submit keeps the two fixed channels in place, and the moved cell lands behind the two
        // that followed it: the editable channels begin with the old channels at index 3, 4 and
        // then 2.
        assertEquals(before.subList(0, 2), after.subList(0, 2));
        assertEquals(Arrays.asList(before.get(3), before.get(4), before.get(2)), after.subList(2, 5));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void failedRecommendationsShowTheDataError() throws Exception {
        // Stopping the stub server makes the recommendation request fail.
        newsServer.server().stop();
        AttentionRecommendActivity recommend = Robolectric.buildActivity(AttentionRecommendActivity.class).setup().get();
        TextView tip = recommend.findViewById(R.id.activity_attention_recommend_text_tip);
        await(() -> tip.getVisibility() == View.VISIBLE);
        // The network is up, so the server is at fault.
        assertEquals(recommend.getString(R.string.setting_attention_edit_data_error), tip.getText().toString());
    }
}
