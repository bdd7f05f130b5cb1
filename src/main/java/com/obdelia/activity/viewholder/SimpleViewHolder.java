/*
 * Bare RecyclerView holder that wraps a given view and adds no fields or binding.
 */
package com.obdelia.activity.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 简单的 ViewHolder 包装器
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {
    public SimpleViewHolder(View view) {
        super(view);
    }
}
