/*
 * Shows past search strings as rows and reports taps through an AdapterView.OnItemClickListener.
 * Every row shares one click listener, so each bind stores the row's position as a view tag and
 * the click reads it back. The listener receives a null parent and gets the position as both
 * position and id.
 */
package com.obdelia.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> historyList;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * One instance serves all rows, so it cannot capture a position and relies on the tag written
     * by setHistory.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != onItemClickListener) {
                // setHistory runs on every bind, so the tag is set before the row can be tapped;
                // for a row bound at index 2, both position and id passed on are 2.
                int position = (int)v.getTag(R.id.tag_recycler_item_position);
                onItemClickListener.onItemClick(null, v, position, position);
            }
        }
    };

    public SearchHistoryAdapter(Context context, List<String> historyList, AdapterView.OnItemClickListener listener) {
        this.context = context;
        this.historyList = historyList;
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_search_history, parent, false);
        view.setOnClickListener(itemClickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.setHistory(historyList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        public ViewHolder(View root) {
            super(root);
            textView = root.findViewById(R.id.item_view_search_history_text);
        }

        public void setHistory(String text, int pos) {
            itemView.setTag(R.id.tag_recycler_item_position, pos);
            textView.setText(text);
        }
    }
}
