/*
 * Lays rows out in a GridLayoutManager and adds a fixed gap to every cell; all other behaviour
 * comes from RecyclerAdapter.
 */
package framework.list;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid of spanCount rows or columns with spacing pixels between the cells.
 */
public class GridAdapter<T> extends RecyclerAdapter<T> {

    public GridAdapter(RecyclerView recyclerView, int itemLayout, int spanCount, int orientation,
                       final int spacing, Factory<T> factory) {
        // With VERTICAL orientation spanCount is the number of columns, with HORIZONTAL the number
        // of rows; reverseLayout is false.
        super(recyclerView, itemLayout, factory,
                new GridLayoutManager(recyclerView.getContext(), spanCount, orientation, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every cell gets the gap on its right and bottom only. Example: spacing 8 leaves
                // 8 px after each column and row, including the last ones.
                outRect.set(0, 0, spacing, spacing);
            }
        });
    }
}
