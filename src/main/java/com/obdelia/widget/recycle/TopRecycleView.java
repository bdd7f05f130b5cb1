/*
 * Makes a RecyclerView intercept a drag from its children only after the finger has moved past a
 * slop along an axis the layout manager can scroll, and mostly along that axis. The active pointer
 * and its start point come from ACTION_DOWN or the latest ACTION_POINTER_DOWN, and each
 * ACTION_MOVE measures from that start point. Once RecyclerView reports it is dragging,
 * interception falls back to the default.
 */
package com.obdelia.widget.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

public class TopRecycleView extends RecyclerView {

    private int activePointerId;
    private int invalidPointerId;

    private int lastX;
    private int lastY;

    /**
     * Starts as the system's scaled edge slop and is replaced by the touch or paging slop whenever
     * setScrollingTouchSlop is called with one of those two constants.
     */
    private int touchSlop;

    public TopRecycleView(Context context) {
        this(context, null);
    }

    public TopRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        invalidPointerId = -1;
        activePointerId = invalidPointerId;
        touchSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }


    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Any other value leaves touchSlop as it was, while super still applies it.
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                // getScaledTouchSlop
                touchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                // getScaledPagingTouchSlop
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event == null){
            return false;
        }

        final int action = MotionEventCompat.getActionMasked(event);
        final int actionIndex = MotionEventCompat.getActionIndex(event);

        switch (action){
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(event,0);
                // Coordinates are rounded after adding 0.5: x = 10.2 becomes round(10.7) = 11.
                lastX = Math.round(event.getX() + 0.5f);
                lastY = Math.round(event.getY() + 0.5f);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger becomes the active pointer and resets the start point, so later
                // moves are measured from where it landed.
                activePointerId = MotionEventCompat.getPointerId(event,actionIndex);
                lastX = Math.round(MotionEventCompat.getX (event, actionIndex) + 0.5f);
                lastY = Math.round(MotionEventCompat.getY (event, actionIndex) + 0.5f);
                break;
            case MotionEvent.ACTION_MOVE:{
                final int index = MotionEventCompat.findPointerIndex (event, activePointerId);
                // If the active pointer is not in this event, the move is not intercepted.
                if (index < 0){
                    return false;
                }

                int x = Math.round(MotionEventCompat.getX (event, index) + 0.5f);
                int y = Math.round(MotionEventCompat.getY (event, index) + 0.5f);

                // 拖动中交给父类处理
                if (getScrollState() == SCROLL_STATE_DRAGGING){
                    return super.onInterceptTouchEvent(event);
                }

                int dx = x - lastX;
                int dy = y - lastY;

                boolean startScroll = false;
                // Example with slop 8 on a vertical list: dy 12 and dx 4 sets startScroll; dx 20
                // and dy 5 doesn't, because horizontal scrolling is off.
                if (getLayoutManager().canScrollHorizontally() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)){
                    startScroll = true;
                }
                if (getLayoutManager().canScrollVertically() && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)){
                    startScroll = true;
                }

                // Even when startScroll is true, the result still needs RecyclerView's own
                // interception decision for this event.
                Log.d("TopRecycleView","startScroll: "+startScroll);
                // 父类判断
                return startScroll && super.onInterceptTouchEvent(event);
            }
        }

        return super.onInterceptTouchEvent(event);
    }
}
