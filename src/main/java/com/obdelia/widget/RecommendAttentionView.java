/*
 * Hosts a vertical RecyclerView of recommended accounts, inflated from a layout in every
 * constructor. The adapter is created lazily on the first setData call and reused afterwards, so
 * later calls only hand a new item list to the same RecommendAttentionAdapter.
 */
package com.obdelia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.activity.fragment.adapter.RecommendAttentionAdapter;
import com.obdelia.helper.HelperConstants;

import java.util.List;

/**
 * 推荐关注列表
 */
public class RecommendAttentionView extends FrameLayout {

    private RecyclerView recyclerView;
    private RecommendAttentionAdapter adapter;

    public RecommendAttentionView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public RecommendAttentionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecommendAttentionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Creating the adapter here rather than in initViews keeps the list without an adapter until
     * data first arrives. Each call passes its list on through setItems.
     */
    public void setData(List<HelperConstants.ItemInfo> items) {
        if (adapter == null) {
            adapter = new RecommendAttentionAdapter();
            recyclerView.setAdapter(adapter);
        }
        adapter.setItems(items);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_recommend_attention, this, true);
        // The list takes the full parent width, and its height wraps its content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView = (RecyclerView) findViewById(R.id.view_recommend_attention_recycler);
        // A LinearLayoutManager with default arguments lays the rows out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }
}
