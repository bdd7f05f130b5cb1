/*
 * Watches a RecyclerView's scrolling and asks for more data when the list stops after moving down
 * with its last row visible. onScrolled records the direction of each step, and
 * onScrollStateChanged acts once the list is idle. Every scroll step is also passed to
 * onScrolledDistance.
 */
package com.obdelia.widget.page;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when a list scrolled downward comes to rest with its last item in view. A
 * fragment, when given, must still be added for the load to start.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private Fragment fragment;
    /**
     * Reflects only the last onScrolled step, so a list that was last moved upward never loads.
     */
    private boolean scrollingDown = false;

    public EndlessRecyclerOnScrollListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Only the change to idle counts, so one fling leads to at most one onLoadMore.
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !scrollingDown) {
            return;
        }
        // Without a fragment, loading is never blocked by this check.
        if (fragment != null && !fragment.isAdded()) {
            return;
        }
        // The layout manager must be a LinearLayoutManager or a subclass such as
        // GridLayoutManager; any other type throws ClassCastException.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int count = manager.getItemCount();
        // Example: with 20 items, the load starts when row 19 is the last one visible. An empty
        // list never loads.
        if (count > 0 && manager.findLastVisibleItemPosition() == count - 1) {
            onLoadMore();
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        scrollingDown = dy > 0;
        // Receives every vertical step, negative when moving up.
        onScrolledDistance(dy);
    }

    public abstract void onLoadMore();

    /**
     * distance is the raw dy of one step in pixels, not a running total.
     */
    public abstract void onScrolledDistance(int distance);
}
