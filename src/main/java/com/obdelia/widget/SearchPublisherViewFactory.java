/*
 * Builds a horizontally scrolling strip of publishers for search results. createPublisherView
 * inflates the container, adds spacing between items and attaches SmallPublisherAdapter, which
 * binds each ItemInfo to a SearchSmallPublisherViewHolder. The adapter keeps the same list
 * reference it is given, so that list's size and contents drive both the item count and the edge
 * spacing.
 */
package com.obdelia.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.activity.viewholder.SearchSmallPublisherViewHolder;
import com.obdelia.helper.HelperConstants;

import java.util.List;

import core.resource.ResourceHelper;

public class SearchPublisherViewFactory {
    public static View createPublisherView(Context context, ViewGroup parent, List<HelperConstants.ItemInfo> publishers) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_search_publisher_multi, parent, false);
        RecyclerView recyclerView = view.findViewById(R.id.item_view_search_publisher_multi_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Every item gets a dp9 gap on its left, but the first gets dp15 instead, and the last
        // also gets dp15 on its right, giving wider margins at both ends. With a single publisher,
        // that item gets dp15 on both sides.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(@NonNull Rect outRect, int position, @NonNull RecyclerView parent) {
                super.getItemOffsets(outRect, position, parent);
                outRect.left = ResourceHelper.getDimensionPixelSize(R.dimen.dp9);
                outRect.right = 0;
                if (position == 0)
                    outRect.left = ResourceHelper.getDimensionPixelSize(R.dimen.dp15);
                // The anonymous decoration reads publishers from the enclosing call, so the size
                // compared here is that of the list at layout time.
                if (position + 1 == publishers.size())
                    outRect.right = ResourceHelper.getDimensionPixelSize(R.dimen.dp15);
            }
        });
        recyclerView.setAdapter(new SmallPublisherAdapter(context, publishers));
        return view;
    }


    /**
     * Adapter over the list passed in, which is used directly for counting and for binding.
     */
    static class SmallPublisherAdapter extends RecyclerView.Adapter<SearchSmallPublisherViewHolder> {
        private Context context;
        private List<HelperConstants.ItemInfo> publishers;

        public SmallPublisherAdapter(Context context, List<HelperConstants.ItemInfo> publishers) {
            this.context = context;
            this.publishers = publishers;
        }

        @NonNull
        @Override
        public SearchSmallPublisherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_view_search_publisher_small, parent, false);
            return new SearchSmallPublisherViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SearchSmallPublisherViewHolder holder, int position) {
            holder.bind(publishers.get(position));
        }

        @Override
        public int getItemCount() {
            return publishers.size();
        }
    }
}
