/*
 * Shows one catalog's cached news as a pull-to-refresh list inside a dialog. setupView builds the
 * list and close button and must come first, since bindCatalog then stores the catalog id and
 * attaches a new NewsListAdapter to that list. A pull at the end of the list reloads the catalog
 * through AppStateManager.loadCatalog, and dataListener redraws the rows and ends the refresh
 * indicator. The adapter keeps no data of its own and reads catalogCache on each call.
 */
package com.obdelia.activity.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdelia.App;
import com.obdelia.R;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.module.NewsItem;
import com.obdelia.parser.NewsParser;
import com.obdelia.player.PlayerManager;

public class NewsDialog extends Dialog {
    PullToRefreshListView listView;


    public NewsDialog(@NonNull Context context) {
        super(context);
    }

    public NewsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public NewsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setupView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.news_item_small_layout, null);

        listView = (PullToRefreshListView) view.findViewById(R.id.news_item_list_view);
        listView.getRefreshableView().setDivider(this.getContext().getResources().getDrawable(R.drawable.list_divider));
        // Both directions issue the same load with an empty second argument; with the mode set
        // below, only the pull-up callback can fire.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                AppStateManager.getInstance().loadCatalog(catalogId, "", new NewsParser(catalogId, false), dataListener);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                AppStateManager.getInstance().loadCatalog(catalogId, "", new NewsParser(catalogId, false), dataListener);
            }
        });
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        TextView closeView = (TextView) view.findViewById(R.id.news_item_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Touches outside the dialog dismiss it, as the close button does.
        setCanceledOnTouchOutside(true);

        setContentView(view);
    }
    NewsListAdapter adapter;

    /**
     * Needs setupView first, otherwise listView is null; each call replaces the adapter, so
     * dataListener notifies the latest one.
     */
    public void bindCatalog(String catalogId) {
        this.catalogId = catalogId;
        adapter = new NewsDialog.NewsListAdapter();
        listView.setAdapter(adapter);
        ListView listView1 = listView.getRefreshableView();
    }

    String catalogId;

    class NewsListAdapter extends BaseAdapter {

        class NewsItemHolder {
            public TextView titleView;
            public ImageView logoView;
            public TextView locationView;
            public TextView timeView;
            public ImageView playStatusView;
        }

        @Override
        public int getCount() {
            // No null check: the cache must already hold a list for catalogId once the adapter is
            // attached.
            return AppStateManager.getInstance().catalogCache.getCatalog(catalogId).size();
        }

        @Override
        public Object getItem(int position) {
            return AppStateManager.getInstance().catalogCache.getCatalog(catalogId).get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; BaseAdapter's hasStableIds stays false, so the list does not
            // rely on these ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsItemHolder holder;
            View itemView;
            // Rows are recycled: a new view stores its looked-up children in a NewsItemHolder tag,
            // and a reused one takes them back from that tag.
            if (convertView == null) {
                holder = new NewsItemHolder();
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item_small_view, null);
                holder.titleView = itemView.findViewById(R.id.news_item_title);
                holder.logoView = itemView.findViewById(R.id.news_item_source_logo);
                holder.locationView = itemView.findViewById(R.id.news_item_location);

                holder.timeView = itemView.findViewById(R.id.news_item_time);
                holder.playStatusView = itemView.findViewById(R.id.news_item_play_status);
                itemView.setTag(holder);
            } else {
                holder = (NewsItemHolder)convertView.getTag();
                itemView = convertView;
            }
            NewsItem item = (NewsItem)getItem(position);
            holder.titleView.setText(item.title);
            Glide.with(App.context).load(item.sourceIcon).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.logoView);
            holder.locationView.setText(item.source);
            holder.timeView.setText(item.humanTime);

            int playingPosition = PlayerManager.getInstance().getCurrentPosition();
            // The play icon marks a row only while the player's current type is HOME and its
            // position equals this row. Other rows clear the drawable so a recycled view does not
            // keep a stale icon.
            if (PlayerManager.getInstance().isCurrentType(PlayerManager.CategoryType.HOME) && position == playingPosition) {
                holder.playStatusView.setImageResource(R.drawable.player_icon);
            } else {
                holder.playStatusView.setImageDrawable(null);
            }
            return itemView;
        }
    }


    SdkTypes.OperationListener dataListener = new SdkTypes.OperationListener() {
        @Override
        public void onResult(SdkTypes.ResultState state, int code) {
            ObdeliaLog.logWithTag("obdelia", "test state:"+state);
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        }
    };
}
