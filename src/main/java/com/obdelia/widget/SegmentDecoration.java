/*
 * A RecyclerView item decoration that leaves all decisions to a SegmentCallback. The callback says
 * which adapter positions get a band above or below, how tall each band is, and draws into it.
 * getItemOffsets reserves the space, and onDrawOver, which runs after the items are drawn, asks
 * the callback to paint each band in the reserved gap of every attached child.
 */
package com.obdelia.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SegmentDecoration extends RecyclerView.ItemDecoration {
    /**
     * 分割线回调接口
     */
    private SegmentCallback callback;

    public SegmentDecoration(SegmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Only attached children are visited, so bands are drawn only for items currently laid
        // out.
        final int count = parent.getChildCount();
        final int left = 0;
        final int right = parent.getWidth();

        for (int index = 0; index < count; index++) {
            View child = parent.getChildAt(index);
            // A child being removed can report RecyclerView.NO_POSITION (-1), and that value
            // reaches the callback unchanged.
            final int position = parent.getChildAdapterPosition(child);

            // The top band spans from getTopOffset pixels above the child's top down to its top,
            // across the full width of the list.
            if (callback.hasTopDecoration(position)) {
                final int bottom = child.getTop();
                callback.drawTopDecoration(position, c, left, bottom - callback.getTopOffset(), right, bottom);
            }

            if (callback.hasBottomDecoration(position)) {
                final int top = child.getBottom();
                callback.drawBottomDecoration(position, c, left, top, right, top + callback.getBottomOffset());
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Offsets are set only when the callback asks for a band; otherwise they stay as the
        // superclass left them.
        if (callback.hasTopDecoration(position)) {
            outRect.top = callback.getTopOffset();
        }
        if (callback.hasBottomDecoration(position)) {
            outRect.bottom = callback.getBottomOffset();
        }
    }

    public interface SegmentCallback {
        boolean hasTopDecoration(int position);
        int getTopOffset();
        void drawTopDecoration(int position, Canvas c, int left, int top, int right, int bottom);

        boolean hasBottomDecoration(int position);
        int getBottomOffset();
        void drawBottomDecoration(int position, Canvas c, int left, int top, int right, int bottom);
    }
}
