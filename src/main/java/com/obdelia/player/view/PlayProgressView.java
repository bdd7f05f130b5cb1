/*
 * Custom progress bar that draws a row of small bitmaps, using played icons for the played share
 * and unplayed icons for the rest, with progress held as a percent from 0 to 100. When dragging is
 * enabled, touches move the bar and report the final percent to a SeekListener on release. The
 * static dragging flag makes setProgress ignore playback updates while a finger is on the bar.
 * duration is only stored for callers.
 */
package com.obdelia.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.obdelia.R;

import java.util.ArrayList;
import java.util.List;

public class PlayProgressView extends AbsoluteLayout {

    private int progress = 0;
    private int duration = 0;

    private int itemWidth;
    private int itemGap;

    private SeekListener seekListener;
    private boolean canDrag = false;

    /**
     * Static, so a drag in any instance blocks setProgress in every instance until the finger
     * lifts.
     */
    public static boolean dragging;

    public interface SeekListener {
        void onDragStart();
        void onSeek(int progress);
        void onDragEnd();
    }
    public void setProgress(int p) {
        if (dragging) {
            return;
        }
        if (p < 0) {
            p = 0;
        }
        progress = p > 100 ? 100 : p;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setCanDragFlag(boolean flag) {
        canDrag = flag;
    }

    public void setDuration(int d) {
        duration = d;
    }

    public int getDuration() {
        return duration;
    }

    public void setOnSeekBarChangeListener(SeekListener l) {
        seekListener = l;
    }

    private List<Integer> unplayedIcons = new ArrayList<Integer>();
    private List<Integer> playedIcons = new ArrayList<Integer>();

    public PlayProgressView(Context context) {
        super(context);
        initView();
    }

    public PlayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlayProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // A layout skips onDraw by default; clearing that flag lets drawProgress run.
        setWillNotDraw(false);
        setOnTouchListener(touchListener);

        itemWidth = dpToPx(getContext(), 2);
        itemGap = dpToPx(getContext(), 3);

        progress = 0;
        duration = 0;

        playedIcons.clear();
        playedIcons.add(R.drawable.progress_p_1);
        playedIcons.add(R.drawable.progress_p_2);
        playedIcons.add(R.drawable.progress_p_3);
        playedIcons.add(R.drawable.progress_p_2);

        unplayedIcons.clear();
        unplayedIcons.add(R.drawable.progress_r_1);
        unplayedIcons.add(R.drawable.progress_r_2);
        unplayedIcons.add(R.drawable.progress_r_3);
        unplayedIcons.add(R.drawable.progress_r_2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas, progress);
    }

    private void drawProgress(Canvas canvas, int progress) {
        int cnt = getProgressItemCount();
        if (progress < 0) {
            progress = 0;
        }
        progress = progress > 100 ? 100 : progress;

        Paint paint = new Paint();
        // Example: with 40 slots and progress 37, 40 * 37 / 100 = 14 in integer math, so slots 0
        // to 13 use played icons.
        int drawables = cnt * progress / 100;
        for (int i = 0; i < cnt; i++) {
            int tmpResId;
            if (i < drawables) {// 已播放
                tmpResId = playedIcons.get(i % 4);
            } else {
                tmpResId = unplayedIcons.get(i % 4);
            }
            Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), tmpResId);
            // Each slot starts at (width + gap) * i, plus 0, 1 or 2 extra pixels from i % 3, which
            // gives slightly staggered spacing; bitmaps are drawn at the top edge.
            int left = (itemWidth + itemGap)*i + i%3*1;
            canvas.drawBitmap(bmp, left, 0, paint);
        }
    }

    private int getProgressItemCount() {
        int w = getWidth();
        int aw = 0;
        int cnt = 0;
        // Counts slot positions until one starts at or beyond the view width, and that last slot
        // is counted too. Example: 4 px bars and 6 px gaps on a 25 px view give starts 0, 11, 22
        // and 30, so 4 is returned; a width of 0 returns 0 and nothing is drawn.
        while (aw < w) {
            int left = (itemWidth + itemGap)*cnt + cnt%3*1;
            aw = left;
            cnt++;
        }
        return cnt;
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 2.75 gives
        // 8.25 + 0.5, so 8 px.
        return (int) (dp * scale + 0.5f);
    }


    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!canDrag) {
                return false;
            }
            // Stops parent views, such as a scrolling list, from taking over the gesture.
            requestDisallowInterceptTouchEvent(true);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (seekListener != null) {
                        seekListener.onDragStart();
                    }
                    dragging = false;
                    Log.i("PlayProgressView", "onTouch:ACTION_DOWN");
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cleared before setProgress, which returns early while dragging is set. x
                    // becomes a percent of the width: x 250 on a 500 px view gives 50.
                    dragging = false;
                    // setProgress keeps the value between 0 and 100 and redraws.
                    setProgress((int)(event.getX() * 100.0F / getWidth()));
                    if (seekListener != null) {
                        seekListener.onDragEnd();
                        // onDragEnd is sent before onSeek, and onSeek receives the clamped
                        // percent, not a time.
                        seekListener.onSeek(progress);
                    }
                    Log.i("PlayProgressView", "onTouch:ACTION_UP");
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragging = true;

                    // Set directly rather than through setProgress, so the value is not clamped
                    // here. drawProgress clamps its own copy, while the field may be past 0 or 100
                    // until the finger lifts.
                    progress = (int)(event.getX() * 100.0F / getWidth());
                    Log.i("PlayProgressView", "onTouch:ACTION_MOVE---mProgress:" + progress);
                    invalidate();
                    break;
            }
            return true;
        }
    };
}
