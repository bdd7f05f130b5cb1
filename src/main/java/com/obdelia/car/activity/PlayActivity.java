/*
 * Connects the player view to two DataStore LiveData values for as long as the activity lives.
 * Each new playback info redraws the player and reloads the play list from AudioPlayer. Each
 * change to the followed set updates the follow mark for the current publisher. The observers stop
 * with the lifecycle, and the player view is released in onDestroy.
 */
package com.obdelia.car.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obdelia.R;
import com.obdelia.car.data.DataStore;
import com.obdelia.car.model.PlaybackInfo;
import com.obdelia.car.player.core.AudioPlayer;
import com.obdelia.car.view.NavigationComponentView;
import com.obdelia.car.view.PlayerView;

import core.service.ServiceLocator;

/**
 * The car player screen. Opened from a publisher's page ("key_is_publisher_activity") it leaves
 * out the publisher, which that page already shows.
 */
public class PlayActivity extends AppCompatActivity {
    private PlayerView playerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play);
        NavigationComponentView navigation = findViewById(R.id.activity_play_navigation);
        navigation.showBackButton(this);

        playerView = findViewById(R.id.activity_play_player);
        playerView.setIsPublisherActivity(getIntent().getBooleanExtra("key_is_publisher_activity", false));

        DataStore dataStore = ServiceLocator.get(DataStore.class);
        dataStore.getPlayInfoData().observe(this, info -> {
            playerView.setData(info);
            playerView.setPlayListData(AudioPlayer.getInstance().getPlayList());
        });
        dataStore.getFollowedData().observe(this, followed -> {
            // Reads the latest playback info directly; nothing is marked while no playback info
            // exists yet.
            PlaybackInfo info = dataStore.getPlayInfoData().getValue();
            if (info != null) {
                playerView.setWatchOnStatus(followed.contains(info.publisherName));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, while the view is still held.
        playerView.release();
        super.onDestroy();
    }
}
