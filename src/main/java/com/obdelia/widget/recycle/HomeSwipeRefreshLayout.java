/*
 * Decides when this SwipeRefreshLayout may take a touch gesture from a nested two-level list: an
 * outer RecyclerView whose first visible item holds an inner RecyclerView. ACTION_DOWN records the
 * origin and checks whether the inner list is scrolled to its top. ACTION_MOVE then refuses
 * mostly-horizontal drags, and refuses mostly-vertical drags while the inner list is not at the
 * top. Everything else goes to SwipeRefreshLayout's own interception.
 */
package com.obdelia.widget.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obdelia.R;

public class HomeSwipeRefreshLayout extends SwipeRefreshLayout {

    int topOffset = 0;
    boolean innerAtTop = false;
    private float touchSlop;
    private float downX, downY;
    /**
     * Outer list found by id R.id.home_news_recycle_root among this layout's descendants; null
     * until that lookup succeeds.
     */
    private RecyclerView recyclerView;


    public HomeSwipeRefreshLayout(@NonNull Context context) {
        super(context);

        findRecyclerView();
        topOffset = context.getResources().getDimensionPixelSize(R.dimen.dp16);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() + 0.0f;
    }

    public HomeSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        findRecyclerView();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() + 0.0f;
        topOffset = context.getResources().getDimensionPixelSize(R.dimen.dp16);
    }


    private void findRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.home_news_recycle_root);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float clealY,clealX;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                innerAtTop = isInnerListAtTop();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                clealX = Math.abs(ev.getX() - downX);
                clealY = Math.abs(ev.getY() - downY);
                // A direction counts as dominant only when it exceeds the slop and is more than
                // twice the other axis. With slop 8, dx 30 and dy 10 returns false here, while dx
                // 15 and dy 10 matches neither check and reaches super.
                if ((clealX > touchSlop && clealX > 2 * clealY)) {
                    // 水平滑动返回
                    return false;
                }
                // A clearly vertical drag returns false here unless innerAtTop was set at
                // ACTION_DOWN, so such a drag reaches super only when the inner list was already
                // at its top when the finger landed.
                if ((clealY > touchSlop && clealY > 2 * clealX && !innerAtTop)) {
                    // 内部滚动未到顶部，交给内部
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isInnerListAtTop() {
        boolean result = false;

        // Retries the id lookup on each check while the field is still null, so a list not found
        // at construction can still be picked up later.
        if (recyclerView == null){
            findRecyclerView();
        }

        if (recyclerView != null) {
            //得到第一个可见item的position
            LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

            View innerRecycler = layoutManager.findViewByPosition(firstVisiblePosition);
            if (innerRecycler != null){
                RecyclerView innerRecyclerView = innerRecycler.findViewById(R.id.home_news_view);
                if (innerRecyclerView != null){
                    LinearLayoutManager layoutManagerInner = ((LinearLayoutManager) innerRecyclerView.getLayoutManager());
                    int firstVisiblePositionInner = layoutManagerInner.findFirstVisibleItemPosition();
                    if (firstVisiblePositionInner == 0) {
                        //得到第一个position的itemView
                        View itemView = layoutManagerInner.findViewByPosition(firstVisiblePositionInner);
                        // At top means the inner list shows adapter position 0 with its top edge
                        // exactly at topOffset, the R.dimen.dp16 size in pixels; any other top, a
                        // missing inner list or a missing view gives false.
                        if (itemView != null && itemView.getTop() == topOffset) {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }


}
