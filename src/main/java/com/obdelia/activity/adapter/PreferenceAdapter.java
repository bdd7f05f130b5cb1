/*
 * Shows Category entries as fixed-size, centred text chips built in code, and toggles a category's
 * selected flag when its chip is tapped. Each holder stores itself as its view's tag, so the click
 * handler can find it and redraw the chip at once with bindItem without notifying the adapter. The
 * selected flag is written onto the Category object in the list passed to the constructor, so the
 * caller reads the choices back from that list. A null list counts as empty.
 */
package com.obdelia.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.module.Category;

import java.util.List;

public class PreferenceAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Category> items;

    public PreferenceAdapter(Context c, List<Category> items) {
        context = c;
        this.items = items;
    }

    @NonNull
    @Override
    public PreferenceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        TextView textView = new TextView(context);
        PreferenceViewHolder holder = new PreferenceViewHolder(textView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        PreferenceViewHolder holder = (PreferenceViewHolder)viewHolder;
        if (items == null || i < 0 || i >= items.size()) {
            return;
        }

        holder.bindItem(items.get(i));
        // The index is captured at bind time; the listener flips that list entry and redraws
        // through the holder found in the view tag.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Category c = items.get(i);
                c.selected = !c.selected;
                ((PreferenceViewHolder)view.getTag()).bindItem(c);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class PreferenceViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public PreferenceViewHolder(View v) {
            super(v);
            textView = (TextView)v;
            Resources r = textView.getContext().getResources();
            // The chip size comes from dimension resources and is the same for every row.
            int itemWidth = r.getDimensionPixelSize(R.dimen.dp57);
            int itemHeight = r.getDimensionPixelSize(R.dimen.dp27);
            ViewGroup.LayoutParams itemParam = new ViewGroup.LayoutParams(itemWidth, itemHeight);
            textView.setLayoutParams(itemParam);
            textView.setGravity(Gravity.CENTER);
            textView.setTag(this);
        }

        public void bindItem(Category c) {
            textView.setText(c.title);
            // Selected chips get the selected background and red text; the others get the normal
            // background and dark text.
            if (c.selected) {
                textView.setBackgroundResource(R.drawable.preference_item_bg_selected);
                textView.setTextColor(0xffDE3031);
            } else {
                textView.setBackgroundResource(R.drawable.preference_item_bg_normal);
                textView.setTextColor(0xff333333);
            }
        }
    }
}
