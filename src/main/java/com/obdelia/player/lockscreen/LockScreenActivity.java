/*
 * Full-screen activity, shown over the keyguard, that hosts a LockScreenView and finishes itself
 * when the view reports a swipe unlock; on destroy it detaches that callback and releases the
 * view.
 */
package com.obdelia.player.lockscreen;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.obdelia.R;
import com.obdelia.activity.BaseActivity;

public class LockScreenActivity extends BaseActivity {

    LockScreenView lockScreenView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("lockScreen", "LockScreenActivity onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_screen);

        Window window = getWindow();
        // FLAG_SHOW_WHEN_LOCKED lets this window appear on top of the lock screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        lockScreenView = (LockScreenView)findViewById(R.id.view_lock_screen);
        lockScreenView.setOnUnlockSuccess(new LockScreenView.UnlockListener() {
            @Override
            public void onUnlock() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the callback first stops a late unlock from calling finish; release unregisters
        // the view's tick receiver, so it must run only once.
        if (lockScreenView != null) {
            lockScreenView.setOnUnlockSuccess(null);
            lockScreenView.release();
        }
    }
}
