// Stand-in for Android-PullToRefresh's PullToRefreshListView (com.handmark.pulltorefresh.library),
// not served by Maven Central: a ListView with a loading line as its footer. As in the library, a
// header row makes the list's item positions start at 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private TextView footerLoading;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        footerLoading = loadingLine(context);
        // The header here is an empty view, where the library's holds its pull-from-start loading
        // layout, but it still moves item positions up by one.
        listView.addHeaderView(new View(context), null, false);
        listView.addFooterView(wrap(footerLoading), null, false);
        return listView;
    }

    private static TextView loadingLine(Context context) {
        TextView view = new TextView(context);
        // The footer is a plain fixed-text line, where the library shows an animated loading
        // layout with its own labels.
        view.setText("加载中…");
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setVisibility(GONE);
        return view;
    }

    private static View wrap(View view) {
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.addView(view);
        return frame;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int last = list.getChildCount() - 1;
        return last < 0 || (list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    @Override
    protected void showLoading(boolean show) {
        footerLoading.setVisibility(show ? VISIBLE : GONE);
    }
}
