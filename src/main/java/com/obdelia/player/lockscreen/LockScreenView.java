/*
 * Lock-screen layout that shows the clock, the date and a LockScreenItemView, and unlocks when the
 * user swipes right on the unlock area. A minute-tick receiver registered at construction redraws
 * the clock and date. A qualifying swipe dismisses a non-secure keyguard and then calls the
 * UnlockListener. Owners must call release once; it removes the item view's controller listener
 * and unregisters the tick receiver.
 */
package com.obdelia.player.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdelia.R;

public class LockScreenView extends AbsoluteLayout {

    private TextView hourText;
    private TextView dayText;
    private RelativeLayout unlockLayout;
    private LockScreenItemView itemView;

    private TimeTickReceiver tickReceiver;

    private UnlockListener unlockListener;

    private float touchDownX;
    /**
     * Set on the first qualifying move of a gesture and cleared on ACTION_DOWN, so one swipe
     * unlocks at most once.
     */
    boolean unlocking = false;

    public interface UnlockListener {
        void onUnlock();
    }

    public LockScreenView(Context context) {
        super(context);
        initViews();
    }

    public LockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LockScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lock_screen_view, this, true);
        hourText = (TextView)findViewById(R.id.lock_screen_hour_time);
        dayText = (TextView)findViewById(R.id.lock_screen_day_time);
        unlockLayout = (RelativeLayout)findViewById(R.id.unlock_item);
        itemView = (LockScreenItemView)findViewById(R.id.view_lock_screen_item);
        unlockLayout.setOnTouchListener(touchListener);

        tickReceiver = new TimeTickReceiver();
        // Registered with the view's context at construction. The clock then updates on each
        // ACTION_TIME_TICK, and updateTime fills it at once because the first tick may be up to a
        // minute away.
        registerTickReceiver();

        updateTime();

    }

    private void registerTickReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        getContext().registerReceiver(tickReceiver, filter);
        tickReceiver.setListener(new TimeTickReceiver.TimeTickListener() {
            @Override
            public void onTick() {
                updateTime();
            }
        });
    }

    private void unregisterTickReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // must run only once, through release.
        getContext().unregisterReceiver(tickReceiver);
        tickReceiver.setListener(null);
    }

    private void updateTime() {
        hourText.setText(LockScreenUtils.formatTime(""));
        dayText.setText(LockScreenUtils.formatDate());
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    unlocking = false;
                    touchDownX = event.getX();
                    Log.i("PlayProgressView", "onTouch:ACTION_DOWN");
                    break;

                case MotionEvent.ACTION_MOVE:
                    // getWidth here is the width of the whole LockScreenView, not of the unlock
                    // area, and the threshold uses integer division. On a 1080 px view, a
                    // rightward move of more than 216 px unlocks; leftward moves give a negative
                    // mx and never unlock.
                    float mx = event.getX() - touchDownX;
                    // unlock once the swipe passes a fifth of the view's width
                    if (mx > getWidth() / 5 && !unlocking) {
                        unlocking = true;
                        unlock();
                    }
                    Log.i("PlayProgressView", "move:" + mx);
                    break;

                case MotionEvent.ACTION_UP:
                    break;
            }
            // Returning true consumes the whole gesture, so the unlock area keeps receiving move
            // events.
            return true;
        }
    };

    private void unlock() {
        KeyguardManager km = (KeyguardManager)getContext().getSystemService(Context.KEYGUARD_SERVICE);
        // A secure keyguard (PIN, pattern, password) is left in place, but the listener is still
        // called, so the activity finishes either way.
        if (km != null && !km.isKeyguardSecure()) {
            KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
            kl.disableKeyguard();
        }
        if (unlockListener != null) {
            unlockListener.onUnlock();
        }
    }

    public void setOnUnlockSuccess(UnlockListener l) {
        unlockListener = l;
    }

    public void release() {
        if (itemView != null) {
            itemView.release();
        }
        unregisterTickReceiver();
    }
}
