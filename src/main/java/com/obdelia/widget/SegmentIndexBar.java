/*
 * A vertical index bar that splits its height into segments, one per adapter item, and lets the
 * user pick a segment by touching or dragging, while an IndexBarAdapter does all drawing and
 * reacting. Segment sizes are computed only once both a size (onSizeChanged sets ready) and an
 * adapter are present, whichever arrives last. onTouchEvent maps the touch Y to a segment, reports
 * changes and tracks touching, so that onDraw paints a header across the whole bar during a touch.
 */
package com.obdelia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class SegmentIndexBar extends View {
    public SegmentIndexBar(Context context) {
        super(context);
    }

    public SegmentIndexBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentIndexBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SegmentIndexBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    IndexBarAdapter adapter;
    int selectedIndex = -1;
    int halfWidth;
    int height;
    int itemHeight;
    int textOffset;
    boolean ready;
    boolean hasAdapter;
    boolean touching;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // halfWidth is the x passed to drawItem, which is the horizontal centre of the bar.
        halfWidth = w / 2;
        height = h;
        ready = true;
        if (hasAdapter)
            recalculateLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready) {
            if (hasAdapter) {
                if (touching)
                    adapter.drawHeader(canvas, 0, 0, getWidth(), getHeight());
                int count = adapter.getItemCount();
                for (int i = 0; i < count; ++i) {
                    // Each item is drawn at the vertical centre of its segment: with itemHeight
                    // 40, item 2 is drawn at y 100.
                    adapter.drawItem(canvas, i, halfWidth, textOffset + itemHeight * i);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ready && hasAdapter) {
            // Touch Y divided by the segment height gives the index, clamped to the first and last
            // item so a drag past either end keeps the edge selected. Example: y 130 with
            // itemHeight 40 gives 3.
            int index = (int) (event.getY() / itemHeight);

            int itemCount = adapter.getItemCount();
            if (index < 0)
                index = 0;
            else if (itemCount <= index)
                index = itemCount - 1;
            // onIndexSelected fires only when the index differs from the previous one, so a drag
            // within one segment reports it once.
            if (index != selectedIndex) {
                adapter.onIndexSelected(index);
                invalidate();
            }
            selectedIndex = index;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    adapter.onTouchStateChanged(true);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    adapter.onTouchStateChanged(false);
                    // Resetting to -1 on release makes the next touch report its segment, even if
                    // it is the same one.
                    selectedIndex = -1;
                    invalidate();
                    break;
            }
            return true;
        }
        return false;
    }

    public void setAdapter(IndexBarAdapter adapter) {
        this.adapter = adapter;

        if (adapter == null) {
            hasAdapter = false;
            return;
        }

        hasAdapter = true;
        if (ready)
            recalculateLayout();
    }

    private void recalculateLayout() {
        int count = adapter.getItemCount();
        int minHeight = adapter.getMinItemHeight();

        // Each segment gets the adapter's minimum height plus an equal share of the spare height.
        // Example: height 520, 13 items and a minimum of 30 give 30 + (520 - 390) / 13 = 40. The
        // adapter must report at least one item, because count is a divisor here.
        itemHeight = minHeight + (height - count * minHeight) / count;
        textOffset = itemHeight / 2;
        invalidate();
    }

    public interface IndexBarAdapter {
        /**
         * 获取分段条目个数
         */
        int getItemCount();

        /**
         * 获取每个段落最小高度
         */
        int getMinItemHeight();

        /**
         * 段落被选中回调：IndexBar 滑动时回调
         */
        void onIndexSelected(int index);

        /**
         * 绘制分段
         */
        void drawItem(Canvas canvas, int index, int x, int y);

        /**
         * 触摸时在整个控件区域绘制
         */
        void drawHeader(Canvas canvas, int left, int top, int right, int bottom);

        /**
         * 触摸状态改变
         */
        void onTouchStateChanged(boolean touching);
    }
}
