/*
 * Lists channel names from a ChannelGroup as full-width text rows built in code, and reports taps
 * on every row except the first. Row height, left padding and text size are read from dimension
 * resources once in the constructor and reused for each row that is created. Each holder remembers
 * the position it was last bound to. Its click listener, set once when the holder is created,
 * passes that stored position to the listener given to the constructor.
 */
package com.obdelia.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.module.ChannelGroup;

import java.util.List;

public class RegionAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ChannelGroup.Channel> regions;
    private OnRegionClickListener listener;
    private int itemHeight = 0;
    private int paddingLeft = 0;
    private int textSize = 0;

    public RegionAdapter(Context c, List<ChannelGroup.Channel> regions, OnRegionClickListener l) {
        context = c;
        this.regions = regions;
        listener = l;

        Resources r = context.getResources();
        itemHeight = r.getDimensionPixelSize(R.dimen.dp38);
        paddingLeft = r.getDimensionPixelSize(R.dimen.dp15);
        textSize = r.getDimensionPixelSize(R.dimen.dp13);
    }

    @NonNull
    @Override
    public LocalViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight));
        textView.setPadding(paddingLeft, 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(0xff000000);
        // The size is already in pixels from getDimensionPixelSize, so it is applied with the
        // pixel unit rather than as sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LocalViewHolder holder = new LocalViewHolder(textView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        LocalViewHolder holder = (LocalViewHolder)viewHolder;
        holder.bindPosition(i);
    }

    @Override
    public int getItemCount() {
        return regions.size();
    }

    public class LocalViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        int position;
        public LocalViewHolder(View v) {
            super(v);
            textView = (TextView)v;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row 0 never reaches the listener; tapping row 3 calls onRegionClick(3).
                    if (position == 0) {
                        return;
                    }
                    listener.onRegionClick(position);
                }
            });
        }

        public void bindPosition(int pos) {
            // Updated on every bind, so a recycled holder reports its current row and not the one
            // it was created for.
            position = pos;
            textView.setText(regions.get(pos).channelName);
        }
    }

    public interface OnRegionClickListener {
        void onRegionClick(int pos);
    }
}
