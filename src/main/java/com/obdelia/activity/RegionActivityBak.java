/*
 * Shows the playlist's channels so the user can pick one, then records the pick and pushes a
 * catalog string to the SDK when the screen closes. onCreate sets the layout manager first and
 * then calls loadData. loadData either requests region data from the SDK, with stateListener
 * building the list when the result arrives, or builds the list at once from AppStateManager's
 * playlist. The linearLayout flag chooses both the layout manager and the adapter: a vertical
 * grouped list with headers, or a three-column grid over channels flattened into cityList. Picking
 * a channel writes its name and id into the tracked historyItems entry and shows the name in
 * titleText, and finish compares that text with the title read at load time.
 */
package com.obdelia.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkTypes.OperationListener;
import com.obdelia.letingsdk.core.SdkTypes.ResultState;
import com.obdelia.letingsdk.parser.BaseParser;
import com.obdelia.module.ChannelGroup;
import com.obdelia.module.ChannelInfo;
import com.obdelia.parser.RegionParser;
import com.obdelia.widget.page.GroupItemDecoration;
import com.obdelia.widget.page.GroupRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RegionActivityBak extends BaseActivity {
    /**
     * Channels from every playlist group, copied in group order, backing CityAdapter;
     * setupFlatList appends to it without clearing, so each call adds all channels again.
     */
    List<ChannelGroup.Channel> cityList = new ArrayList<>();
    private TextView titleText;
    private RecyclerView recyclerView;
    /**
     * Read by applyLayout and by both setup branches, so the layout manager and the adapter always
     * come from the same choice: true gives the vertical grouped list, false the grid over the
     * flat list.
     */
    boolean linearLayout = true;
    /**
     * Title of the tracked history entry as loadData found it; finish compares titleText against
     * it to detect a new pick, and it stays empty when no entry matches.
     */
    String selectedName = "";

    /**
     * Holds a bare TextView built by createGroupHeader; bind casts itemView to TextView, so it
     * only works with views from that factory.
     */
    class GroupHeaderHolder extends RecyclerView.ViewHolder{
        public GroupHeaderHolder(View itemView) {
            super(itemView);
        }
        public void bind(final ChannelGroup model) {
            ((TextView) itemView).setText(model.groupName);
        }
    }

    /**
     * Same pattern as GroupHeaderHolder, but for one channel row, created by createItemHolder.
     */
    class CityHolder extends RecyclerView.ViewHolder{
        public CityHolder(View itemView) {
            super(itemView);
        }
        public void bind(final ChannelGroup.Channel model) {
            ((TextView) itemView).setText(model.channelName);
        }
    }
    /**
     * The layout manager is applied before loadData so that any adapter attached there already has
     * a manager; the back button goes through the overridden finish, so leaving this way still
     * runs the catalog check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        applyLayout(linearLayout);

        loadData();
    }

    private void applyLayout(boolean linear) {
        if (linear) {
            setLinearLayoutManager();
        } else {
            setGridLayout();
        }
    }

    private void setLinearLayoutManager() {

        // Linear
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Three columns per row; every call adds another decoration, so the offsets stack if this runs
     * more than once.
     */
    private void setGridLayout() {
        // Grid
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Each cell gets 7dp on both sides and 19dp below it, read from resources on every layout
        // pass.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = getResources().getDimensionPixelSize(R.dimen.dp7);
                outRect.right = getResources().getDimensionPixelSize(R.dimen.dp7);
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.dp19);
            }
        });
    }

    /**
     * Builds a grouped adapter over the shared playlist: one header per group, and each group's
     * channel count gives the number of child rows under that header. Holders are built in code
     * rather than inflated.
     */
    private void setupGroupedList() {
        GroupRecyclerAdapter<ChannelGroup, GroupHeaderHolder, CityHolder> adapter = new GroupRecyclerAdapter<ChannelGroup, GroupHeaderHolder, CityHolder>(AppStateManager.getInstance().playlist) {
            @Override
            protected int getChildCount(ChannelGroup game) {
                return groupSize(game);
            }
            @Override
            protected RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent) {
                return createItemHolder(parent);
            }
            @Override
            protected RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) {
                return createGroupHeader(parent);
            }
            @Override
            protected void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
                bindGroupHeader((GroupHeaderHolder) holder, groupPosition);
            }
            @Override
            protected void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
                bindItem((CityHolder) holder, groupPosition, childPosition);
            }

            // Header rows have a white background, 12dp top and bottom padding, 7dp on the left
            // and none on the right; the size is passed in px because the dimension is already
            // converted, so it is not scaled again.
            protected GroupHeaderHolder createGroupHeader(ViewGroup parent) {
                TextView titleTV = new TextView(parent.getContext());
                titleTV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                titleTV.setBackgroundResource(android.R.color.white);
                titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp12));
                titleTV.setTextColor(Color.parseColor("#333333"));
                titleTV.setPadding(getResources().getDimensionPixelSize(R.dimen.dp7), getResources().getDimensionPixelSize(R.dimen.dp12), 0, getResources().getDimensionPixelSize(R.dimen.dp12));
                GroupHeaderHolder vh = new GroupHeaderHolder(titleTV);
                return vh;
            }

            // Child rows share the header's text styling but set no background, so the list's own
            // background shows through.
            protected CityHolder createItemHolder(ViewGroup parent) {
                TextView itemTV = new TextView(parent.getContext());
                itemTV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp12));
                itemTV.setTextColor(Color.parseColor("#333333"));
                itemTV.setPadding(getResources().getDimensionPixelSize(R.dimen.dp7), getResources().getDimensionPixelSize(R.dimen.dp12), 0, getResources().getDimensionPixelSize(R.dimen.dp12));
                CityHolder vh = new CityHolder(itemTV);
                return vh;
            }

            protected void bindGroupHeader(GroupHeaderHolder holder, int groupPosition) {
                ChannelGroup game = getGroup(groupPosition);
                holder.bind(game);
            }

            // childPosition counts from the start of its group, so it indexes that group's
            // channels list directly.
            protected void bindItem(CityHolder holder, int groupPosition, int childPosition) {
                ChannelGroup game = getGroup(groupPosition);
                holder.bind(game.channels.get(childPosition));
            }
            protected int groupSize(ChannelGroup game) {
                return game.channels.size();
            }
        };
        // The nested loops only reach the channel whose indices equal groupPosition and
        // childPosition; if either is out of range nothing happens. A pick here updates the title
        // and the tracked entry and then closes the screen at once.
        adapter.setOnChildClickListener(new GroupRecyclerAdapter.OnChildClickListener() {

            @Override
            public void onChildClick(View itemView, final int groupPosition, final int childPosition) {
                for (int i = 0; i < AppStateManager.getInstance().playlist.size(); i++) {
                    if(i == groupPosition) {
                        for (int j = 0; j < AppStateManager.getInstance().playlist.get(i).channels.size(); j++) {
                            if(j == childPosition) {
                                final ChannelGroup.Channel ch = AppStateManager.getInstance().playlist.get(i).channels.get(j);
                                titleText.setText(ch.channelName);
                                for (ChannelInfo info : AppStateManager.getInstance().historyItems) {
                                    // Only the first entry with this key is changed: its title
                                    // becomes the channel name and its url the channel id.
                                    if(info.key.equals("29d6168ed172c09fc81d2d71d4ec0686")) {
                                        info.title = ch.channelName;
                                        info.url = ch.channelId;
                                        break;
                                    }
                                }
                                finish();
                                return;
                            }
                        }
                    }
                }
            }
        });
        // Draws different dividers above group titles, above the first child of a group, and
        // between the later children.
        GroupItemDecoration gid = new GroupItemDecoration(adapter);
        gid.setGroupTitleDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.divider_height_16_dp, null));
        gid.setFirstChildDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.divider_height_1_dp, null));
        gid.setNotFirstChildDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.divider_white_header, null));
        recyclerView.addItemDecoration(gid);
        recyclerView.setAdapter(adapter);
    }

    private void setupFlatList() {
        for (ChannelGroup grp : AppStateManager.getInstance().playlist) {
            for (int j = 0; j < grp.channels.size(); j++) {
                cityList.add(grp.channels.get(j));
            }
        }
        CityAdapter cityAdapter = new CityAdapter();
        recyclerView.setAdapter(cityAdapter);
    }
    /**
     * An empty or null playlist triggers a network request; otherwise the list is built right
     * away. The title lookup below runs in both cases, without waiting for the request.
     */
    private void loadData() {
        if(AppStateManager.getInstance().playlist == null || AppStateManager.getInstance().playlist.isEmpty()) {
            // The list is not built here; stateListener builds it when the SDK reports back.
            ObdeliaSdk.getInstance().requestRegionAlpha(new RegionParser(), stateListener);
        } else {
            if(linearLayout) {
                setupGroupedList();
            } else {
                setupFlatList();
            }
        }
        // Seeds titleText and selectedName from the first matching entry; if none matches, both
        // keep their earlier values.
        for (ChannelInfo info : AppStateManager.getInstance().historyItems) {
            if(info.key.equals("29d6168ed172c09fc81d2d71d4ec0686")) {
                titleText.setText(info.title);

                selectedName = info.title;

                break;
            }
        }
    }

    /**
     * Ignores the state and the task id: any result, failure included, attaches an adapter over
     * whatever the playlist holds at that moment.
     */
    OperationListener stateListener = new OperationListener() {
        @Override
        public void onResult(ResultState state, int taskId) {
            ObdeliaLog.logWithTag("demo", "test state:"+state);
            if(linearLayout) {
                setupGroupedList();
            } else {
                setupFlatList();
            }
        }
    };

    /**
     * Runs for the back button, a grouped-list pick and any other finish call. Only when the shown
     * title differs from selectedName does it rebuild the catalog string, send it and set
     * RESULT_OK; otherwise no result is set.
     */
    @Override
    public void finish() {
        String newName = titleText.getText().toString();
        if(!selectedName.equals(newName)) {
            StringBuilder sb = new StringBuilder();
            for (ChannelInfo info : AppStateManager.getInstance().historyItems) {
                // Every entry gets status 1, including the one skipped from the string below.
                info.status = 1;
                // The catalog_id entry is left out, and the tracked entry adds its title instead
                // of its key. Example: keys A, tracked (title X), catalog_id, B give "A,X,B," and
                // then "A,X,B".
                if(!info.key.equals("com.obdelia.parser.catalog_id")) {
                    if(info.key.equals("29d6168ed172c09fc81d2d71d4ec0686")) {
                        sb.append(info.title);
                    } else {
                        sb.append(info.key);
                    }
                    sb.append(",");
                }
            }
            String sbstr = sb.toString();
            // Drops the trailing comma when at least one entry was appended.
            if (sbstr.length() > 0) {
                sbstr = sbstr.substring(0, sbstr.length()-1);
            }

            ObdeliaSdk.getInstance().setCatalog(new BaseParser(), sbstr);

            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    /**
     * Flat adapter over cityList with a single view type, so every holder is a NameHolder.
     */
    class CityAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder always returns a NameHolder from
            // createCityHolder.
            bindCityHolder((NameHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createCityHolder(parent, viewType);
        }

        @NonNull
        public NameHolder createCityHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent means the layout_ attributes on the item's root view
            // are not applied.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.region_item_view, null);
            NameHolder holder = new NameHolder(root);
            return holder;
        }

        public void bindCityHolder(@NonNull NameHolder holder, int position) {
            final ChannelGroup.Channel info = cityList.get(position);
            holder.nameView.setText(info.channelName);
            // Unlike the grouped list, a tap here does not close the screen; the user can tap
            // several times and finish judges only the last name shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleText.setText(info.channelName);
                    for (ChannelInfo nfo : AppStateManager.getInstance().historyItems) {
                        if (nfo.key.equals("29d6168ed172c09fc81d2d71d4ec0686")) {
                            nfo.title = info.channelName;
                            nfo.url = info.channelId;
                            break;
                        }
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return cityList.size();
        }

        /**
         * Looks the name view up once so binding does not search the view tree again.
         */
        class NameHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            public NameHolder(View root) {
                super(root);
                nameView = root.findViewById(R.id.province_txt_name);
            }
        }
    }

}
