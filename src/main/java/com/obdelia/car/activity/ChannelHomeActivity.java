/*
 * Main channel grid that observes DataStore's channel list and playback info. It builds the grid
 * once, and on later channel updates resizes it and passes the new list to the adapter. Tapping a
 * cell opens its play list, or the attention recommend page when position 1 is tapped and nothing
 * is followed; the play button starts or stops AudioPlayer for that channel. A PlayerManager
 * listener, added in initViews and removed in onDestroy, plays the last catalog once programs
 * finish loading. Back moves the task to the background while audio plays, and otherwise ends the
 * process.
 */
package com.obdelia.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obdelia.R;
import com.obdelia.car.adapter.ChannelHomeAdapter;
import com.obdelia.car.data.DataStore;
import com.obdelia.car.manager.DataCache;
import com.obdelia.car.manager.PlayList;
import com.obdelia.car.manager.PlayerManager;
import com.obdelia.module.ChannelInfo;
import com.obdelia.car.model.PlaybackInfo;
import com.obdelia.car.model.PlaybackStates;
import com.obdelia.car.player.broadcast.NetworkStateReceiver;
import com.obdelia.car.player.core.AudioPlayer;
import com.obdelia.car.view.NavigationComponentView;
import com.obdelia.letingsdk.core.ObdeliaLog;

import core.resource.ResourceHelper;
import core.service.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelHomeActivity extends AppCompatActivity  {

	private GridView gridView = null;						//频道列表
	/**
	 * Ensures the adapter is created only once; later channel updates reach it through
	 * setChannels.
	 */
	private boolean gridInitialized = false;				//列表初始化标志
	/**
	 * Source id from the last playback update that matched a channel; it lets a repeated pause for
	 * the same channel be ignored.
	 */
	private String currentCatalogId = "";					//当前播放目录ID

	private PlayList.ChannelListener channelListener = new PlayList.ChannelListener() {
		
		@Override
		public void onChannelClick(int position) {
			ObdeliaLog.logInfo("ChannelHomeActivity click index:" + position);

			//关注
			if (1 == position && ServiceLocator.get(DataStore.class).isAttentionEmpty()) {
				startActivity(new Intent(ChannelHomeActivity.this, AttentionRecommendActivity.class));
				return;
			}

			List<ChannelInfo> channels = (List<ChannelInfo>) ServiceLocator.get(DataStore.class).getChannelsData().getValue();
			// A missing list or an out-of-range position does nothing.
			if (null != channels && position >= 0 && position < channels.size()) {
				ChannelInfo channel = channels.get(position);
				Intent intent = new Intent(ChannelHomeActivity.this, PlayListActivity.class);
				intent.putExtra("key_source_id", channel.key);
				startActivity(intent);
			}
		}

		@Override
		public void onChannelPlay(int position, boolean isPlaying) {
			ObdeliaLog.logInfo("ChannelHomeActivity play index:" + position + " play:" + isPlaying);
			if(isPlaying){//点击按钮播放
				// Starting playback needs a connection; without one only a toast is shown.
				if(!NetworkStateReceiver.getInstance().isNetworkConnected( getApplicationContext())){
					android.widget.Toast.makeText(getApplicationContext(), "网络异常，请检查网络", android.widget.Toast.LENGTH_SHORT).show();
					return;
				}

				//关注
				if (1 == position && ServiceLocator.get(DataStore.class).isAttentionEmpty()) {
					startActivity(new Intent(ChannelHomeActivity.this, AttentionRecommendActivity.class));
					return;
				}

				List<ChannelInfo> channels = (List<ChannelInfo>) ServiceLocator.get(DataStore.class).getChannelsData().getValue();
				if (null != channels && position >= 0 && position < channels.size()) {
					ChannelInfo channel = channels.get(position);
					// The channel key is used as the catalog id to play.
					AudioPlayer.getInstance().play(channel.key, -1);
					ObdeliaLog.logInfo("list mCurPlayIndex hodler playBtn--- " + channel.key);
				}
			}else{
				AudioPlayer.getInstance().stop();
			}
		}
	};
	
	/**
	 * 接收异步加载目录程序的事件
	 */
	private PlayerManager.PlayerEventListener programListener = new PlayerManager.PlayerEventListener() {
		@Override
		public void onProgramEvent(boolean success) {
			ObdeliaLog.logInfo("ChannelHomeActivity onProgramEvent:" + success);
			if (success) {
				// Programs are now loaded, so the saved catalog can start.
				playSavedCatalog();
			} else {
				Toast.makeText(ChannelHomeActivity.this,
						getResources().getText(R.string.TOAST_ERROR_DATA),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channelhome);
		
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Removed here to balance the add in initViews.
		PlayerManager.getInstance().removeProgramListener(programListener);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if(AudioPlayer.getInstance().isPlaying()){
			// Keeps the process alive so playback continues in the background.
			moveTaskToBack(true);
		} else {
			super.onBackPressed();
			// When nothing is playing, the process ends right after the activity finishes.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private void initViews() {

		NavigationComponentView navigation = (NavigationComponentView)findViewById(R.id.view_navigation);
		navigation.setTitle("频道");
		navigation.bindPlayer(this);
		navigation.bindSettingButton(this);

		// Registered here and removed in onDestroy.
		PlayerManager.getInstance().addProgramListener(programListener);

		ServiceLocator.get(DataStore.class).getChannelsData().observe(this, channels -> {
			onChannelsChanged(channels);
		});

		ServiceLocator.get(DataStore.class).getPlayInfoData().observe(this, info -> {
			onPlayInfoChanged(info);
		});
	}

	private void onChannelsChanged(List channels) {
		applyChannelData(channels);
	}

	private void onPlayInfoChanged(PlaybackInfo simplePlayInfo) {
		// Playback can start (from the media service) before the channels have drawn the grid.
		if (null != simplePlayInfo && null != gridView) {
			ArrayList<ChannelInfo> channels = (ArrayList<ChannelInfo>) ServiceLocator.get(DataStore.class).getChannelsData().getValue();
			// Position of the playing source among the channels; a negative value matches none,
			// which clears the first cell's play state and the focus.
			int focusChannelIndex = PlayerManager.getInstance().getCatalogIndex(simplePlayInfo.sourceId);
			ObdeliaLog.logInfo("list mCurPlayIndex hodler play:" + focusChannelIndex + " id:" + simplePlayInfo.sourceId + " state:" + simplePlayInfo.state);
			if (focusChannelIndex >= 0) {
				ObdeliaLog.logInfo("list mCurPlayIndex hodler playState:" + simplePlayInfo.state + " mCurPlayCatalogID:" + currentCatalogId
						+ " simplePlayInfo.sourceId:" + simplePlayInfo.sourceId);
				if (simplePlayInfo.state == PlaybackStates.PlaybackState.SWITCH || simplePlayInfo.state==PlaybackStates.PlaybackState.PLAYING) {
					if (simplePlayInfo.sourceId.equals(currentCatalogId)) {
						getChannelAdapter().isPlaying();
					}
					ObdeliaLog.logInfo("list mCurPlayIndex hodler play true");
					((ChannelHomeAdapter)gridView.getAdapter()).setPlayState(focusChannelIndex, true);
				} else if (simplePlayInfo.state == PlaybackStates.PlaybackState.PAUSED || simplePlayInfo.state == PlaybackStates.PlaybackState.ALL_FINISHED) {
					// A repeated pause or finish for the same channel while the adapter already
					// shows it stopped changes nothing and keeps currentCatalogId.
					if (simplePlayInfo.sourceId.equals(currentCatalogId) && !getChannelAdapter().isPlaying()) {
						return;
					}
					ObdeliaLog.logInfo("list mCurPlayIndex hodler play false");
					((ChannelHomeAdapter)gridView.getAdapter()).setPlayState(focusChannelIndex, false);
				}
				// Reached for every state except the early return above.
				currentCatalogId = simplePlayInfo.sourceId;
			} else {
				((ChannelHomeAdapter)gridView.getAdapter()).setPlayState(0, false);
				((ChannelHomeAdapter)gridView.getAdapter()).setFocusIndex(-1);
			}
		}
	}

	/**
	 * 装载频道列表
	 */
	private boolean populateGrid(List<ChannelInfo> channels){
		// Two rows: 7 channels give (7+1)/2 = 4 columns, and 8 channels also give 4.
		int numColumns = (channels.size() + 1) / 2;
		if(gridView == null) {
			gridView = (GridView) this.findViewById(R.id.gridview_channelList);	
		}
		// Every column but the last takes dp142 and the last takes dp128; for 4 columns that is 3
		// × dp142 + dp128.
		int width = (numColumns-1) * ResourceHelper.getDimensionPixelSize(R.dimen.dp142) + ResourceHelper.getDimensionPixelSize(R.dimen.dp128);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(layoutParams);
		gridView.setNumColumns(numColumns);

		// Returns true when the grid already exists, so the caller updates its adapter; returns
		// false after the first build, whose adapter already has this list.
		if(gridInitialized){
			return true;
		}

		gridInitialized = true;
		ChannelHomeAdapter adapter = new ChannelHomeAdapter(getApplicationContext(),  channels);
		adapter.setChannelListener(channelListener);
		gridView.setAdapter(adapter);

		// If programs are already cached, the saved catalog starts right away.
		if(null != (Map) DataCache.get(PlayList.CacheKeys.KEY_CATALOG_PROGRAM)) {
			playSavedCatalog();
		}
		return false;
	}

	private void playSavedCatalog() {
		playCatalog(PlayerManager.getInstance().getLastCatalogId());
	}

	private void playCatalog(String catalogId) {
		Map map = (Map) DataCache.get(PlayList.CacheKeys.KEY_CATALOG_PROGRAM);

		ArrayList list = null;
		// Plays only when the cache holds a non-empty program list for this catalog; otherwise
		// nothing happens.
		if (map.containsKey(catalogId)) {
			list = (ArrayList) map.get(catalogId);
		}
		if (null != list && list.size() > 0) {
			ObdeliaLog.logInfo("ChannelHomeActivity play");
			AudioPlayer.getInstance().play(catalogId, -1);
		}
	}

	private ChannelHomeAdapter getChannelAdapter() {
		return (ChannelHomeAdapter) gridView.getAdapter();
	}

	private void applyChannelData(List<ChannelInfo> channels) {
		// PlayerManager receives every update, including the first, before the grid uses the list.
		PlayerManager.getInstance().setChannels(channels);

		// The body runs only on updates after the first build.
		if (populateGrid(channels)) {
			// While playing, the focus moves to the current catalog's index in the new list order.
			if (getChannelAdapter().isPlaying()) {
				String catalogId = PlayerManager.getInstance().getCurrentCatalogId();
				int index = PlayerManager.getInstance().getCatalogIndex(catalogId);
				ObdeliaLog.logInfo("ChannelHomeActivity setCatalogChannelData index:" + index);
				getChannelAdapter().setFocusIndex(index);
			}
			((ChannelHomeAdapter) gridView.getAdapter()).setChannels(channels);
		}
	}
}
