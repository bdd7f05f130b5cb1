/*
 * Lets the user reorder, remove and add channels across two three-column grids whose data lives in
 * lists shared through AppStateManager: historyItems holds the subscribed channels and
 * searchResults the ones that can be added. Dragging swaps entries inside historyItems. A tap in
 * edit mode moves a channel from historyItems to searchResults, and a tap in the lower grid moves
 * it back. Each add or remove is also sent on its own through updateSubscription. finish then
 * marks the statuses, sends the whole ordered list with setCatalog and hands back the key of any
 * tapped channel.
 */
package com.obdelia.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.activity.adapter.CatalogAdapter;
import com.obdelia.activity.adapter.CatalogAddAdapter;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.parser.BaseParser;
import com.obdelia.module.ChannelInfo;

import java.util.Collections;

/**
 * 添加频道
 */
public class CatalogActivity extends BaseActivity {

    TextView editButton;
    /**
     * False means a tap on a subscribed channel selects it and closes the screen; true means the
     * tap removes it. Only the edit button flips it.
     */
    boolean editMode = false;
    private RecyclerView myCatalogView;
    private RecyclerView addCatalogView;
    private CatalogAdapter myCatalogAdapter;
    private CatalogAddAdapter addCatalogAdapter;
    /**
     * Stays empty when the user only edits, so the result extra is then an empty string.
     */
    private String selectedCatalogId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        findViewById(R.id.catalog_my_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        myCatalogView = (RecyclerView) findViewById(R.id.catalog_my);
        addCatalogView = (RecyclerView) findViewById(R.id.catalog_add);
        editButton = (TextView) findViewById(R.id.catalog_my_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label names what the next tap will do, so it is set from the old mode before
                // the flip. The whole grid is refreshed because every cell's delete mark changes.
                if (editMode) {
                    editButton.setText("编辑");
                } else {
                    editButton.setText("完成");
                }
                editMode = !editMode;

                myCatalogAdapter.setShowDelete(editMode);
                myCatalogAdapter.notifyDataSetChanged();
            }
        });
        // The subscribed grid's click listener notifies addCatalogAdapter, which is only created
        // in setupAddCatalog; both run here before any tap can arrive.
        setupMyCatalog();
        setupAddCatalog();
    }

    private void setupMyCatalog() {
        myCatalogView.setLayoutManager(new GridLayoutManager(this, 3));
        myCatalogView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every cell gets the same side and bottom gaps; with no top gap, the first row
                // sits flush with the grid's top edge.
                outRect.left = getResources().getDimensionPixelSize(R.dimen.dp7);
                outRect.right = getResources().getDimensionPixelSize(R.dimen.dp7);
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.dp19);
            }
        });

        myCatalogAdapter = new CatalogAdapter();
        // Starts the adapter in the same mode that the edit button's label shows.
        myCatalogAdapter.setShowDelete(editMode);
        myCatalogView.setAdapter(myCatalogAdapter);

        ItemTouchHelper.Callback moveHelper = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Drag is allowed in all four directions; the swipe flags are 0, so onSwiped is
                // never called.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.START | ItemTouchHelper.END, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // The moved item is shifted by adjacent swaps so that the others keep their order.
                // For example, a move from 1 to 4 swaps (1,2), (2,3) and (3,4), so the item ends
                // at 4 and those from 2 to 4 each move up one. notifyItemMoved then animates only
                // that single move. Refusing position 0 as either source or target keeps the first
                // channel in place.
                int fromPosition = from.getAdapterPosition();
                int toPosition = to.getAdapterPosition();
                // the first channel stays in place
                if (fromPosition == 0 || toPosition == 0) {
                    return false;
                }
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(AppStateManager.getInstance().historyItems, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(AppStateManager.getInstance().historyItems, i, i - 1);
                    }
                }

                myCatalogAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };

        ItemTouchHelper helper = new ItemTouchHelper(moveHelper);
        helper.attachToRecyclerView(myCatalogView);

        myCatalogAdapter.setListener(new CatalogAdapter.OnCatalogItemClickListener() {
            @Override
            public void onItemClick(View itemView, ChannelInfo item) {
                // Outside edit mode, selected is set on every channel whose key matches the tapped
                // one and cleared on all others, and then the screen closes.
                if (!editMode) {
                    for (ChannelInfo checkItem : AppStateManager.getInstance().historyItems) {
                        if (checkItem.key.equals(item.key)) {
                            checkItem.selected = true;
                        } else {
                            checkItem.selected = false;
                        }
                    }
                    selectedCatalogId = item.key;
                    finish();
                    return;
                }

                // With four or fewer channels, removal is refused, so this path never takes the
                // list below four.
                if (AppStateManager.getInstance().historyItems.size() <= 4) {
                    Toast.makeText(CatalogActivity.this, "至少保留四个频道", Toast.LENGTH_LONG).show();
                    return;
                }
                // 如果不含有该频道，直接返回
                if (!AppStateManager.getInstance().historyItems.contains(item)) {
                    return;
                }
                // This key can never be removed, though it can still be dragged.
                if (item.key.equals("com.obdelia.parser.catalog_id")) {
                    return;
                }
                item.status = 0;
                // The index is read before removal so that notifyItemRemoved gets the old
                // position. Status 0 marks the channel as unsubscribed.
                int index = AppStateManager.getInstance().historyItems.indexOf(item);
                AppStateManager.getInstance().historyItems.remove(item);
                AppStateManager.getInstance().searchResults.add(item);
                myCatalogAdapter.notifyItemRemoved(index);
                addCatalogAdapter.notifyDataSetChanged();

                updateSubscription(false, item.key);
            }
        });
    }

    private void setupAddCatalog() {
        addCatalogView.setLayoutManager(new GridLayoutManager(this, 3));
        addCatalogView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = getResources().getDimensionPixelSize(R.dimen.dp7);
                outRect.right = getResources().getDimensionPixelSize(R.dimen.dp7);
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.dp19);
            }
        });

        addCatalogAdapter = new CatalogAddAdapter();
        addCatalogView.setAdapter(addCatalogAdapter);
        addCatalogAdapter.setListener(new CatalogAddAdapter.OnAddItemClickListener() {
            @Override
            public void onAddItemClick(View itemView, ChannelInfo item, int position) {
                // The channel is read from searchResults by the given position, not from the item
                // argument. Any entry in showingCatalogs with the same key is also set to status
                // 1, so that list reflects the subscription too.
                ChannelInfo addItem = AppStateManager.getInstance().searchResults.get(position);
                for (ChannelInfo i : AppStateManager.getInstance().showingCatalogs) {
                    if (i.key.equals(addItem.key)) {
                        i.status = 1;
                    }
                }
                AppStateManager.getInstance().searchResults.remove(addItem);
                addItem.status = 1;
                AppStateManager.getInstance().historyItems.add(addItem);
                addCatalogAdapter.notifyDataSetChanged();
                myCatalogAdapter.notifyDataSetChanged();

                // The server update uses the callback's item.key, while the lists were changed
                // using addItem.
                updateSubscription(true, item.key);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen through the overridden finish, so the channel list is still sent;
        // the event is then reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void finish() {
        // Channels that are left unsubscribed lose status and selection here, and every subscribed
        // one is set to status 1 in the loop below.
        for (ChannelInfo item : AppStateManager.getInstance().searchResults) {
            item.status = 0;
            item.selected = false;
        }

        StringBuilder sb = new StringBuilder();
        // Builds a comma-separated list of the subscribed channels; the local channel is written as
        // its region name and catalog_id is skipped. For ids a, b the list becomes "a,b," before the trailing
        // comma is cut.
        for (ChannelInfo item : AppStateManager.getInstance().historyItems) {
            item.status = 1;
            if (item.key.equals("com.obdelia.parser.catalog_id")) {
                continue;
            } else if (item.key.equals("29d6168ed172c09fc81d2d71d4ec0686")) {
                sb.append(item.title);
            } else {
                sb.append(item.key);
            }
            sb.append(",");
        }
        String catalogList = sb.toString();
        // If nothing is appended, for example when only the catalog_id channel remains, nothing is
        // sent and no result is set, so the caller gets the default result.
        if (!TextUtils.isEmpty(catalogList)) {
            catalogList = catalogList.substring(0, catalogList.length() - 1);
            // the order and set of channels go to the server, as RegionActivity.finish sends them
            ObdeliaSdk.getInstance().setCatalog(new BaseParser(), catalogList);
            Intent intent = new Intent();
            intent.putExtra("ACTIVITY_RESULT_ADD_CATALOG", selectedCatalogId);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    private void updateSubscription(boolean add, String catalogId) {
        // The catalog_id key, the hexadecimal key that finish writes by title, and the guanzhu key
        // are never sent; any other key is added or removed on the server according to add.
        if (catalogId.equals("com.obdelia.parser.catalog_id") || catalogId.equals("29d6168ed172c09fc81d2d71d4ec0686") || catalogId.equals("com.obdelia.parser.catalog_id_guanzhu")) {
            return;
        }

        ObdeliaSdk.getInstance().editCatalogSet(new BaseParser(), add, catalogId);
    }
}
