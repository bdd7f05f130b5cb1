// Stand-in for Android-PullToRefresh's PullToRefreshListView (com.handmark.pulltorefresh.library),
// not served by Maven Central: a ListView with a loading line as its header and footer. As in the
// library, the header row makes the list's item positions start at 1.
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
    private TextView headerLoading;
    private TextView footerLoading;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        headerLoading = loadingLine(context);
        footerLoading = loadingLine(context);
        listView.addHeaderView(wrap(headerLoading), null, false);
        listView.addFooterView(wrap(footerLoading), null, false);
        return listView;
    }

    private static TextView loadingLine(Context context) {
        TextView view = new TextView(context);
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
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int last = list.getChildCount() - 1;
        return last < 0 || (list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    @Override
    protected void showLoading(boolean atStart, boolean show) {
        (atStart ? headerLoading : footerLoading).setVisibility(show ? VISIBLE : GONE);
    }
}
