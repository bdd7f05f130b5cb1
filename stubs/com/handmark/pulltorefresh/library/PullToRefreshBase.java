// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library), a
// library not served by Maven Central: a layout around one refreshable view that calls its refresh
// listener when the user pulls past the view's end (the one pull the app sets), and shows a
// loading line until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_END
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int pullDistance;
    /**
     * Starts DISABLED here, where the library defaults to PULL_FROM_START until a mode is set.
     */
    private Mode mode = Mode.DISABLED;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its last content, so a pull up starts a refresh. */
    protected abstract boolean isReadyForPullEnd();

    /** Shows or hides the loading line at the end of the view. */
    protected abstract void showLoading(boolean show);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        showLoading(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && listener != null) {
            float dy = ev.getY() - downY;
            // This refresh fires mid-move, as soon as an upward pull passes four touch slops with
            // the list at its end; the library waits for the finger to lift past its pull
            // threshold.
            if (mode == Mode.PULL_FROM_END && -dy > pullDistance && isReadyForPullEnd()) {
                refreshing = true;
                showLoading(true);
                listener.onPullUpToRefresh(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
