/*
 * One-shot or repeating timer built on a Handler. start posts a runnable after the delay, the
 * runnable queues a message, and the handler runs the callback. Each start cancels the previous
 * schedule first.
 */
package com.obdelia.player.progress;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class BaseTimer {
    private String TAG = "BaseTimer";
    private TimerCallback callback = null;
    private boolean running = false;
    private boolean repeating = false;
    private long delayMillis = 0;

    /**
     * Built without a looper argument, so it binds to the looper of the thread that constructs the
     * BaseTimer, and ticks run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try{
                if(callback != null){
                    callback.onTick();
                }
                running = false;//called by runnable, not by user explicitly.
                if(repeating && callback != null){
                    // Calls the long overload, since delayMillis is a long. That overload cancels
                    // first, which clears repeating, so repeating is set back right after.
                    start(delayMillis, callback);
                    repeating = true;
                }
                super.handleMessage(msg);
            } catch(Exception e){
                Log.d(TAG, "timerHandler exception: " + e.toString());
            }
        }
    };
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

    public void cancel(){
        repeating = false;
        running = false;
        try{
            handler.removeCallbacks(tickTask);
        } catch(Exception e){
        }
        // After cancel, a tick message already in the queue finds no callback and does nothing.
        callback = null;
    }

    public void start(int millis, TimerCallback callback){
        cancel();
        // Only the int overload records delayMillis, and repeated ticks reuse that value.
        delayMillis = millis;
        running = true;
        this.callback = callback;
        handler.postDelayed(tickTask, delayMillis);
    }

    public void start(long millis, TimerCallback callback){
        cancel();
        running = true;
        this.callback = callback;
        handler.postDelayed(tickTask, millis);
    }

    public void startRepeating(int millis, TimerCallback callback){
        start(millis, callback);
        repeating = true;
    }

    public boolean isRunning() {
        return running;
    }

    public interface TimerCallback{
        void onTick();
    }
}
