/*
 * A grid of fourteen fixed catalog titles that the user toggles on and off, then confirms. On
 * construction it inflates its layout and builds the title and id arrays in matching order. It
 * takes the list held by DataStore's catalog likes, or builds a fresh one when that value is null;
 * either way every item starts deselected. Tapping a cell flips the shared CatalogItem's selected
 * flag in place. The confirm button joins the selected ids, passes them to the SDK's catalog
 * subscription, saves the same list back to DataStore and then notifies the optional callback.
 */
package com.obdelia.car.view.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.car.model.CatalogItem;
import com.obdelia.car.data.DataStore;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.ObdeliaLog;

import framework.list.GridAdapter;
import framework.list.RecyclerAdapter;
import core.resource.ResourceHelper;
import core.service.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class CatalogLikeSelectView extends RelativeLayout {
    /**
     * Ids parallel to titles by index, filled in initViews with one entry per title.
     */
    private String[] itemIds = null;
    private ArrayList<String> titles = null;
    private GridAdapter adapter;
    private EventCallback eventCallback = null;
    /**
     * The one list the grid shows and the cell clicks mutate; submitSelection saves this same
     * object.
     */
    private List<CatalogItem> selections = null;

    private Button confirmButton = null;

    /**
     * Reacts only to the confirm button; a click from any other view does nothing.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == confirmButton) {
                submitSelection();
            }
        }
    };

    /**
     * Called at the end of submitSelection, after the ids have been sent and the list saved.
     */
    public interface EventCallback {
        void onConfirm();
    }

    public void setEventCb(EventCallback cb) {
        eventCallback = cb;
    }

    public CatalogLikeSelectView(Context context) {
        super(context);
        initViews();
    }

    public CatalogLikeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CatalogLikeSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Shared by all three constructors, so the layout, data and listeners are set up however the
     * view is created.
     */
    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.view_guide_catalog, this, true);

        titles = new ArrayList<>();
        titles.add("热点");
        titles.add("社会");
        titles.add("国际");
        titles.add("国内");
        titles.add("体育");
        titles.add("娱乐");
        titles.add("财经");
        titles.add("科技");
        titles.add("军事");
        titles.add("生活");
        titles.add("教育");
        titles.add("汽车");
        titles.add("人文");
        titles.add("旅游");

        // Sized from titles so that itemIds[i] belongs to titles.get(i); both hold fourteen
        // entries.
        itemIds = new String[titles.size()];
        itemIds[0] = "f3f5a6d2-5557-4555-be8e-1da281f97c22";
        itemIds[1] = "d8e89746-1e66-47ad-8998-1a41ada3beee";
        itemIds[2] = "4905d954-5a85-494a-bd8c-7bc3e1563299";
        itemIds[3] = "fc583bff-e803-44b6-873a-50743ce7a1e9";
        itemIds[4] = "c7467c00-463d-4c93-b999-7bbfc86ec2d4";
        itemIds[5] = "75564ed6-7b68-4922-b65b-859ea552422c";
        itemIds[6] = "c6bc8af2-e1cc-4877-ac26-bac1e15e0aa9";
        itemIds[7] = "f5cff467-2d78-4656-9b72-8e064c373874";
        itemIds[8] = "ba89c581-7b16-4d25-a7ce-847a04bc9d91";
        itemIds[9] = "40f31d9d-8af8-4b28-a773-2e8837924e2e";
        itemIds[10] = "0dee077c-4956-41d3-878f-f2ab264dc379";
        itemIds[11] = "5c930af2-5c8a-4a12-9561-82c5e1c41e48";
        itemIds[12] = "f463180f-7a49-415e-b884-c6832ba876f0";
        itemIds[13] = "8cae0497-4878-4de9-b3fe-30518e2b6a9f";


        RecyclerView recyclerView = findViewById(R.id.guide_preference_edit_grid);
        adapter = new GridAdapter<>(
                recyclerView, R.layout.car_view_item_preference_edit, 5, LinearLayoutManager.VERTICAL,
                ResourceHelper.getDimensionPixelSize(R.dimen.dp8), viewToInflate -> createViewHolder(viewToInflate));

        confirmButton = findViewById(R.id.btn_selectConfirm);
        confirmButton.setOnClickListener(clickListener);

        boolean needInit = false;
        // The stored value is cast without a check; null means nothing was stored yet, and
        // needInit then makes the loop below build the items.
        selections = (List<CatalogItem>) ServiceLocator.get(DataStore.class).getCatalogLikes().getValue();
        if (selections == null) {
            selections = new ArrayList<>();
            needInit = true;
        }

        // Create the items on first use, otherwise clear the stored selections
        for (int i = 0; i < titles.size(); i++) {
            if (needInit) {
                CatalogItem tempSelectItem = new CatalogItem(itemIds[i], titles.get(i), false);
                selections.add(tempSelectItem);
            } else {
                // Relies on the stored list holding at least titles.size() items in the same order
                // as the first-run branch builds them, since it indexes by i.
                CatalogItem tempSelectItem = selections.get(i);
                tempSelectItem.selected = false;
            }
        }
        // The adapter gets the same list object, so the selected flags flipped by cells are what
        // submitSelection later reads.
        adapter.setData(selections);
    }

    private RecyclerAdapter.ViewHolder createViewHolder(View viewToInflate) {
        return new PreferenceViewHolder(viewToInflate);
    }

    private void reset() {
    }

    private void submitSelection() {
        String ids = "";
        ObdeliaLog.logInfo("catalogLike send init");
        if (selections != null) {
            // Join the ids of the selected items, separated by commas
            for (CatalogItem item : selections) {
                if (item.selected) {
                    ids += item.id;
                    ids += ",";
                }
            }

            // Drops the trailing comma, e.g. selected ids a and c give "a,c," and then "a,c". With
            // nothing selected, ids stays empty and the empty string is still passed to
            // subscribeCatalog.
            if (ids.length() > 0) {
                ids = ids.substring(0, ids.length() - 1);
            }

            ObdeliaLog.logInfo("catalogLike data:" + ids);
            ObdeliaSdk.getInstance().subscribeCatalog(ids);
            ServiceLocator.get(DataStore.class).saveCatalogLikes(selections);
        }
        // Runs even when selections is null, so the callback fires on every confirm.
        if (eventCallback != null) {
            eventCallback.onConfirm();
        }
    }

    public class PreferenceViewHolder extends RecyclerAdapter.ViewHolder<CatalogItem> {
        private TextView titleText;

        public PreferenceViewHolder(View viewToInflate) {
            super(viewToInflate);
            titleText = viewToInflate.findViewById(R.id.view_item_preference_edit_text);
        }

        @Override
        public void bind(final CatalogItem item, int position,
                      int selectedPosition) {
            // Rebound on every bind because holders are recycled, so the lambda captures the item
            // this holder currently shows.
            itemView.setOnClickListener(view -> onItemClicked(item, view));
            updateItemView(item);
        }

        private void onItemClicked(CatalogItem item, View view) {
            // Mutates the shared CatalogItem directly, so no other bookkeeping is needed for
            // submitSelection to see the change.
            item.selected = !item.selected;
            updateItemView(item);
        }

        /**
         * Sets the background and text colour in both branches, so a recycled holder never keeps
         * the previous item's look.
         */
        private void updateItemView(CatalogItem item) {
            titleText.setText(item.name);
            if (item.selected) {
                itemView.setBackgroundResource(R.drawable.bg_preference_item_selected);
                titleText.setTextColor(ResourceHelper.getColor(R.color.setting_selected));
            } else {
                itemView.setBackgroundResource(R.drawable.bg_preference_item_normal);
                titleText.setTextColor(ResourceHelper.getColor(android.R.color.white));
            }
        }
    }
}
