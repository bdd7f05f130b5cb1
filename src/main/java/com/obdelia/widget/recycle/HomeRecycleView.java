/*
 * Lets vertical drags that begin while the list's first item sits flush at the top pass through
 * without this list intercepting them, and otherwise keeps RecyclerView's normal interception.
 * ACTION_DOWN records the touch origin and snapshots the at-top state, and each later ACTION_MOVE
 * compares its distance from that origin against the system touch slop. The at-top check needs a
 * LinearLayoutManager, and the cast throws ClassCastException with any other layout manager.
 */
package com.obdelia.widget.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;

public class HomeRecycleView extends RecyclerView {

    int topOffset = 0;

    int itemCount;

    /**
     * Snapshot taken once per gesture on ACTION_DOWN, so scrolling during the gesture doesn't
     * change it.
     */
    boolean atTop = false;

    private float touchSlop;

    /**
     * Touch origin from the last ACTION_DOWN; move distances are measured from here, not from the
     * previous move.
     */
    private float downX, downY;



    public HomeRecycleView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        topOffset = context.getResources().getDimensionPixelSize(R.dimen.dp16);
    }

    public HomeRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        topOffset = context.getResources().getDimensionPixelSize(R.dimen.dp16);
    }


    public HomeRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        topOffset = context.getResources().getDimensionPixelSize(R.dimen.dp16);
    }





    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float clealY,clealX;
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                atTop = isFirstItemAtTop();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                clealX = Math.abs(ev.getX() - downX);
                clealY = Math.abs(ev.getY() - downY);
                itemCount = this.getAdapter().getItemCount();

                // 列表在顶部时的竖直滑动不拦截
                if (atTop && clealY > touchSlop && clealY > clealX) {
                    // Example with slop 8: a move 20px down and 5px sideways from the origin while
                    // atTop is set returns false here, and super is not called for this event.
                    return false;
                }

                break;
            }
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private int getFirstVisiblePosition() {
        return ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * True only when adapter position 0 is the first visible item and its view's top edge is
     * exactly 0; a top of -3 after a small scroll, or a missing view, gives false.
     */
    private boolean isFirstItemAtTop() {
        boolean result = false;
        LinearLayoutManager layoutManager = ((LinearLayoutManager) getLayoutManager());
        //得到第一个可见item的position
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition == 0) {
            //得到第一个position的itemView
            View itemView = layoutManager.findViewByPosition(firstVisiblePosition);
            if (itemView != null && itemView.getTop() == 0) {
                result = true;
            }
        }
        return result;
    }

}
