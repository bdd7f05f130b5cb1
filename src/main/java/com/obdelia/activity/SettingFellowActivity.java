/*
 * Shows the followed sources in a RecyclerView whose adapter reads SourceListParser's shared
 * sources list on every count and bind, so it holds no copy of its own. The SDK request refills
 * that list, and its callback only tells the adapter to redraw and switches the empty view by the
 * list's size. Until the reply arrives, the rows show whatever the list already held. finish is
 * overridden so that every way out, the back button included, sets the result.
 */
package com.obdelia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.letingsdk.parser.SourceListParser;
import com.obdelia.widget.FellowNormalItemView;

/**
 * The sources the user follows, opened from the drawer: the list comes from the server, each row
 * toggles following. It always closes with RESULT_OK so the home lists show the new follow state.
 */
public class SettingFellowActivity extends BaseActivity {
    private RecyclerView listView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_fellow);
        findViewById(R.id.activity_setting_fellow_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = findViewById(R.id.activity_setting_fellow_empty);
        listView = findViewById(R.id.activity_setting_fellow_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Rows are created in code and given full width, since no row layout is inflated.
                FellowNormalItemView view = new FellowNormalItemView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((FellowNormalItemView) holder.itemView).bind(SourceListParser.getInstance().sources.get(position));
            }

            @Override
            public int getItemCount() {
                return SourceListParser.getInstance().sources.size();
            }
        });

        // Fills SourceListParser.sources with the followed sources.
        ObdeliaSdk.getInstance().requestAttentionList(new SdkTypes.OperationListener() {
            @Override
            public void onResult(SdkTypes.ResultState resultState, int errorCode) {
                // Runs for any result state, failures included; the list and the empty view then
                // reflect whatever the shared list holds.
                listView.getAdapter().notifyDataSetChanged();
                // Uses INVISIBLE rather than GONE, so the empty view keeps its space in the
                // layout.
                emptyView.setVisibility(SourceListParser.getInstance().sources.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void finish() {
        // Set in finish rather than in the back button's handler, so the system back, which also
        // ends in finish, returns RESULT_OK too.
        setResult(RESULT_OK);
        super.finish();
    }
}
