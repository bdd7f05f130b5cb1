/*
 * Shows the sleep-timer choices in minutes, where 0 means off, and keeps the list in step with the
 * app-wide countdown held by AppStateManager. onCreate builds the list, marks the entry equal to
 * the current sleep minutes and registers timeChangeListener. Picking an entry resets or starts
 * the countdown, and each tick refreshes the remaining time shown by the adapter. The listener is
 * cleared on back and in onDestroy, so the shared manager stops calling into this screen.
 */
package com.obdelia.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.activity.adapter.NewsTimerAdapter;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.HelperConstants;
import com.obdelia.letingsdk.core.ObdeliaLog;

import java.util.ArrayList;
import java.util.List;

public class NewsTimerActivity extends BaseActivity {
    private RecyclerView timeListView = null;
    private List<Integer> timeOptions = null;

    private NewsTimerAdapter.OnTimerSelectListener timeSelectListener = new NewsTimerAdapter.OnTimerSelectListener() {
        @Override
        public void onTimerSelected(int position) {
            int minutes = AppStateManager.getInstance().getSleepMinutes();
            ObdeliaLog.logInfo("NewsTimerActivity index:"+position+" select:"+minutes+" dataIndex:"+timeOptions.get(position));

            // Picking the minutes already in effect is ignored, so a running countdown is not
            // restarted.
            if(minutes == timeOptions.get(position)) {
                return;
            }
            NewsTimerAdapter adapter = (NewsTimerAdapter)timeListView.getAdapter();
            adapter.setSelectedPosition(position);

            // Position 0 holds the 0-minute entry, so choosing it turns the timer off.
            if(position == 0) {
                // 取消定时功能
                AppStateManager.getInstance().resetCountdown();
            } else {
                // 启动倒计时
                AppStateManager.getInstance().startCountdown(timeOptions.get(position));
                // The tick listener is set again right after the countdown starts.
                AppStateManager.getInstance().setCountdownListener(timeChangeListener);
            }
        }
    };

    private HelperConstants.CountdownListener timeChangeListener = new HelperConstants.CountdownListener() {
        @Override
        public void onTick(int seconds) {
            // Negative seconds are ignored and leave the display unchanged.
            if(seconds < 0) {
                return;
            }

            int minutes = AppStateManager.getInstance().getSleepMinutes();
            NewsTimerAdapter adapter = (NewsTimerAdapter)timeListView.getAdapter();
            adapter.updateTime(minutes, seconds);
            // When the countdown reaches zero, the selection moves back to the off entry.
            if(seconds == 0) {
                adapter.setSelectedPosition(0);
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.activity_newstimer_back:
                    AppStateManager.getInstance().setCountdownListener(null);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newstimer);
        findViewById(R.id.activity_newstimer_back).setOnClickListener(backClickListener);
        timeListView = (RecyclerView)findViewById(R.id.recyclerview_timelist);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        timeListView.setLayoutManager(layoutManager);

        // The 0 entry comes first, so position 0 always means off.
        Integer[] itemNames = {
                0,
                5, 10, 15, 20, 30, 45, 60
        };
        timeOptions = new ArrayList<>();

        int selectIndex = 0;
        int selectTime = AppStateManager.getInstance().getSleepMinutes();

        for(int i = 0; i < itemNames.length; i++) {
            timeOptions.add(itemNames[i]);

            // If the current minutes match no entry, for example 25, selectIndex stays 0 and off
            // is marked.
            if(itemNames[i] == selectTime) {
                selectIndex = i;
            }
        }

        NewsTimerAdapter adapter = new NewsTimerAdapter(timeOptions, selectIndex);
        adapter.setSelectListener(timeSelectListener);
        timeListView.setAdapter(adapter);

        AppStateManager.getInstance().setCountdownListener(timeChangeListener);
    }

    @Override
    protected void onDestroy() {
        // Detached however the screen is left so ticks stop reaching this screen's adapter.
        AppStateManager.getInstance().setCountdownListener(null);
        super.onDestroy();
    }
}
