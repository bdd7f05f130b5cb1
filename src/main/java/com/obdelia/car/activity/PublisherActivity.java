/*
 * Shows one source's news and a follow toggle. The follow button only asks DataStore to follow or
 * unfollow; the icon changes through the followed-set observer, so it also reflects changes made
 * elsewhere. The news is fetched as page 1 through the SDK into an AttentionNewsParser. It is then
 * stored in the shared catalog cache under a list id built from the prefix and the name, and drawn
 * with that same id, which a tapped row hands to AudioPlayer together with its position.
 */
package com.obdelia.car.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obdelia.R;
import com.obdelia.car.data.DataStore;
import com.obdelia.car.manager.PlayList;
import com.obdelia.car.player.core.AudioPlayer;
import com.obdelia.car.view.NavigationComponentView;
import com.obdelia.car.view.list.PlayListView;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.module.NewsItem;
import com.obdelia.parser.AttentionNewsParser;

import core.service.ServiceLocator;

import java.util.List;

/**
 * A source's news ("key_publisher_name" is the source) with its follow button; tapping a news
 * item plays the source's list from it.
 */
public class PublisherActivity extends AppCompatActivity {
    /** The source's news is played as a list of its own under this prefix and the name. */
    private static final String SOURCE_LIST_PREFIX = "com.obdelia.car.source.";

    private String name;
    private ImageView followView;
    private String iconUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publisher);
        name = getIntent().getStringExtra("key_publisher_name");
        NavigationComponentView navigation = findViewById(R.id.activity_publisher_navigation);
        navigation.showBackButton(this);
        navigation.setTitle(name);
        navigation.bindPlayer(this);

        DataStore dataStore = ServiceLocator.get(DataStore.class);
        followView = findViewById(R.id.activity_publisher_follow);
        // Asks the SDK, not the observed set, whether the source is followed right now.
        followView.setOnClickListener(v -> {
            if (dataStore.isFollowed(name)) {
                dataStore.unfollow(name);
            } else {
                // iconUrl stays null until the news has loaded, and also when the source has none,
                // so a follow made before then carries no icon.
                dataStore.follow(iconUrl, name);
            }
        });
        dataStore.getFollowedData().observe(this, followed -> followView.setImageResource(
                followed.contains(name) ? R.drawable.button_attention_has : R.drawable.button_attention_not));

        // Example: for a source named X the id is the prefix followed by X; the cache entry, the
        // list and the play request all use this same string.
        String listId = SOURCE_LIST_PREFIX + name;
        PlayListView listView = findViewById(R.id.activity_publisher_list);
        listView.setOnItemClickListener(position -> AudioPlayer.getInstance().play(listId, position));
        AttentionNewsParser parser = new AttentionNewsParser();
        ObdeliaSdk.getInstance().requestSourceUrls(name, 1, parser, (state, requestId) -> {
            // The parser holds the reply's tracks once the callback runs; they are used only on
            // success.
            List<NewsItem> news = parser.getTracks();
            if (state == SdkTypes.ResultState.STATE_SUCCESS && !isFinishing()) {
                AppStateManager.getInstance().catalogCache.putCatalog(listId, news);
                // The source's icon is taken from its first news item.
                iconUrl = news.isEmpty() ? null : news.get(0).sourceIcon;
                listView.setData(listId, PlayList.toItems(news));
            }
        });
    }
}
