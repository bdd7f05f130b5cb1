/*
 * Runs a callback once after a delay, or again and again at a fixed interval, on the thread whose
 * Looper the timer was built on. A start method posts tickRunnable with a delay, the runnable
 * sends an empty message, and handleMessage calls the listener. In repeating mode, handleMessage
 * then schedules the next round through startOnce. Every start first calls cancel, so at most one
 * tick is pending per timer and a new start replaces the old listener.
 */
package com.obdelia.letingsdk.business;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 倒计时器。用于控制倒计时的启动、结束、循环
 */

public class CountdownTimer {
    private String tag = "BaseTimer";
    private TickListener listener = null;
    private boolean running = false;
    private boolean repeating = false;
    private long delayMillis = 0;
    //延时到达后通知TickListener，重复模式下重新计时
    private Handler handler = new Handler(){
        // The no-argument Handler binds to the Looper of the thread that constructs the timer, so
        // the timer must be created on a thread that has one, and ticks are delivered there.
        @Override
        public void handleMessage(Message msg) {
            try {
                if (listener != null){
                    listener.onTick();
                }

                running = false;
                if (repeating && listener != null){
                    // Uses the delayMillis field set by start; the delayMillis parameter of
                    // startOnce never updates that field.
                    startOnce(delayMillis, listener);
                    // startOnce calls cancel, which clears repeating, so the flag is set again
                    // here; without this line a repeating timer would stop after its second tick.
                    repeating = true;
                }

                super.handleMessage(msg);
            }catch (Exception e){
                Log.d(tag, "timerHandler exception: " + e.toString());
            }//catch
        }
    };

    //异步触发handler
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * 取消倒计时
     */
    public void cancel(){
        repeating = false;
        running = false;
        try {
            handler.removeCallbacks(tickRunnable);
        }catch (Exception e){
        }//catch
        listener = null;
    }

    /**
     * 指定时间后触发操作
     */
    public void start(int millis, TickListener tickListener){
        cancel();
        delayMillis = millis;
        running = true;
        listener = tickListener;
        handler.postDelayed(tickRunnable,delayMillis);
    }

    /**
     * 定时执行一次操作
     */
    public void startOnce(long delayMillis, TickListener tickListener){
        cancel();
        running = true;
        this.listener = tickListener;
        handler.postDelayed(tickRunnable,delayMillis);
    }

    /**
     * 每隔指定时间段重复执行操作
     */
    public void startRepeating(int millis, TickListener tickListener){
        start(millis, tickListener);
        // Set after start because start calls cancel, which resets the flag.
        repeating = true;
    }

    /**
     * 是否处于执行状态中
     */
    public boolean isRunning(){
        return running;
    }

    /**
     * 监听类，开始执行倒计时操作后，后续结束后需要执行的任务
     */
    public interface TickListener{
        void onTick();
    }
}
