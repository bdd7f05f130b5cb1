/*
 * Opens a channel's news list. The title is looked up from the loaded channels, the first page is
 * fetched on a worker thread and handed back to the main thread, and each playback change redraws
 * the list from the shared catalog cache. A tapped row passes the channel id and the row's
 * position to AudioPlayer. show is the single place that fills the list, and it ignores null
 * results and results arriving after the activity starts finishing.
 */
package com.obdelia.car.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obdelia.R;
import com.obdelia.car.data.CatalogRepository;
import com.obdelia.car.data.DataStore;
import com.obdelia.car.manager.PlayList;
import com.obdelia.car.manager.PlayerManager;
import com.obdelia.car.player.core.AudioPlayer;
import com.obdelia.car.view.NavigationComponentView;
import com.obdelia.car.view.list.PlayListView;
import com.obdelia.helper.AppStateManager;
import com.obdelia.module.ChannelInfo;
import com.obdelia.module.NewsItem;

import core.service.ServiceLocator;

import java.util.List;

/**
 * A channel's news ("key_source_id" is the channel); tapping one plays the channel from it.
 */
public class PlayListActivity extends AppCompatActivity {
    private String sourceId;
    private PlayListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_list);
        sourceId = getIntent().getStringExtra("key_source_id");
        NavigationComponentView navigation = findViewById(R.id.activity_play_list_navigation);
        navigation.showBackButton(this);
        navigation.setTitle(title(sourceId));
        navigation.bindPlayer(this);

        listView = findViewById(R.id.activity_play_list_list);
        // The position is the row's index in the list built from the same programs, so it is
        // passed on unchanged.
        listView.setOnItemClickListener(position -> AudioPlayer.getInstance().play(sourceId, position));

        new Thread(() -> {
            // Blocks for up to the repository's timeout, which is why it runs off the main thread;
            // false asks for the cached list or the first page, not the next one.
            List<NewsItem> programs = ServiceLocator.get(CatalogRepository.class).requestPrograms(sourceId, false);
            runOnUiThread(() -> show(programs));
        }).start();
        // The playing row and pages loaded further on show with each playback change.
        ServiceLocator.get(DataStore.class).getPlayInfoData().observe(this,
                info -> show(AppStateManager.getInstance().catalogCache.getCatalog(sourceId)));
    }

    private void show(List<NewsItem> programs) {
        // Null means the fetch failed or nothing is cached; isFinishing drops a late result that
        // arrives after the screen closed.
        if (programs == null || isFinishing()) {
            return;
        }
        listView.setData(sourceId, PlayList.toItems(programs));
    }

    private static String title(String sourceId) {
        List<ChannelInfo> channels = ServiceLocator.get(DataStore.class).getChannelsData().getValue();
        // The channel's position in PlayerManager is used as an index into the DataStore channel
        // list. The bounds check gives an empty title when the channels are not loaded or the
        // channel is not found, for example index -1.
        int index = PlayerManager.getInstance().getCatalogIndex(sourceId);
        return channels != null && index >= 0 && index < channels.size() ? channels.get(index).title : "";
    }
}
