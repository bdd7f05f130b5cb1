/*
 * Bottom-sheet list picker. A static show call builds the dialog, stores its parameters with
 * setParams, builds the view with initView, shows it and then pins the window to the bottom at
 * full width. Tapping a row or the title reports to ItemClickListener and closes the dialog. With
 * showCountdown set and a sleep option active, one row's title also shows a live countdown driven
 * by a main-looper Handler that re-posts itself every second; dismiss removes pending ticks so
 * none run after closing.
 */
package com.obdelia.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdelia.R;
import com.obdelia.helper.AppStateManager;
import com.obdelia.store.CommonUtils;

import java.util.List;

public class ListDialog extends Dialog {
    /**
     * Both message kinds run the same tick: take one second off the ItemState in msg.obj, close
     * the dialog at zero, otherwise show "title ( formatted time )" and post a kind-1 message
     * carrying the same state one second later. Kind 0 is only the first tick, which initView
     * sends at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    ItemState localState = (ItemState) msg.obj;
                    long remaining = localState.remainingSeconds - 1;
                    // The check is for exactly zero after the decrement, so a state starting at 1
                    // closes the dialog on the first tick.
                    if (remaining == 0) {
                        dismiss();
                        return;
                    }
                    String remainingString = CommonUtils.formatDuration(remaining);
                    TextView titleView = localState.titleView;
                    titleView.setText(localState.title + " ( " + remainingString + " )");
                    localState.remainingSeconds = remaining;
                    message.obj = msg.obj;
                    handler.sendMessageDelayed(message, 1000);
                    break;
                }
                case 1: {
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    ItemState localState = (ItemState) msg.obj;
                    long remaining = localState.remainingSeconds - 1;
                    if (remaining == 0) {
                        dismiss();
                        return;
                    }
                    String remainingString = CommonUtils.formatDuration(remaining);
                    TextView titleView = localState.titleView;
                    titleView.setText(localState.title + " ( " + remainingString + " )");
                    localState.remainingSeconds = remaining;
                    message.obj = localState;
                    handler.sendMessageDelayed(message, 1000);
                    break;
                }
            }
        }
    };


    PullToRefreshListView listView;
    /**
     * Pixel height for the inner content view only; the window itself is sized from the dp243
     * dimension in show.
     */
    int height;
    String title;
    List<String> items;
    ListAdapter adapter;
    boolean showCountdown;
    private ItemClickListener listener;

    /**
     * Every constructor allows closing the dialog with an outside tap.
     */
    public ListDialog(@NonNull Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }

    public ListDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(true);
    }

    public ListDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener listener) {
        super(context, cancelable, listener);
        setCanceledOnTouchOutside(true);
    }


    /**
     * requestWindowFeature has to come before initView, because window features must be requested
     * before content is added; the window attributes are changed only after show().
     */
    public static void show(Context context, int height, String title, List<String> items, ItemClickListener listener) {
        ListDialog listDialog = new ListDialog(context);
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        listDialog.setParams(height, title, items, listener, false);
        listDialog.initView();
        listDialog.show();
        listDialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = listDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window height is fixed by the dp243 dimension and does not depend on the height
        // argument, which sizes only the content view inside.
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.dp243);
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
    }

    /**
     * Same as the other show except that showCountdown is passed through.
     */
    public static void show(Context context, int height, String title, List<String> items, boolean showCountdown, ItemClickListener listener) {
        ListDialog listDialog = new ListDialog(context);
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        listDialog.setParams(height, title, items, listener, showCountdown);
        listDialog.initView();
        listDialog.show();
        listDialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = listDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.dp243);
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
    }

    /**
     * Reads the height, title, adapter and showCountdown fields, so setParams has to be called
     * first.
     */
    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.normal_dialog_layout, null);
        View contentView = view.findViewById(R.id.normal_content_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        params.height = height;
        contentView.setLayoutParams(params);

        listView = view.findViewById(R.id.normal_list_view);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.list_divider);
        listView.getRefreshableView().setDivider(drawable);
        // Pull-to-refresh is turned off, so the wrapper serves only as a list.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The reported entry is items.get(position - 1) while the unadjusted position
                    // is passed on; a tap at position 3 reports items.get(2) together with 3.
                    listener.onItemClick(items.get(position - 1), position);
                }
                dismiss();
            }
        });
        listView.setAdapter(adapter);

        TextView titleView = view.findViewById(R.id.normal_item_close);
        titleView.setText(title);
        // The title view doubles as the close control: a tap calls onClose and then dismisses.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
                dismiss();
            }
        });
        setContentView(view);
        // The countdown starts only when it was requested and a sleep option is set. listView.post
        // runs the lookup later on the main thread instead of during initView, which runs before
        // show() has laid out any rows.
        if (showCountdown && AppStateManager.getInstance().sleepOption != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    AppStateManager appStateManager = AppStateManager.getInstance();
                    long handleTime = System.currentTimeMillis();
                    // Elapsed whole seconds since sleepStartTime, which is subtracted from
                    // currentTimeMillis and so is in milliseconds; integer division drops the
                    // fraction.
                    long timeBefore = (handleTime - appStateManager.sleepStartTime) / 1000;
                    View imgView = null;
                    TextView titleView = null;

                    // sleepOption is used directly as the ListView position of the row to label.
                    imgView = findItemView(AppStateManager.getInstance().sleepOption, listView.getRefreshableView());
                    titleView = imgView.findViewById(R.id.normal_item_title);

                    Message message = handler.obtainMessage();
                    message.what = 0;
                    long totalTime = 0;
                    ItemState itemState = new ItemState();
                    itemState.title = titleView.getText().toString();
                    itemState.titleView = titleView;
                    message.obj = itemState;
                    // Options 1 to 4 give 600, 1200, 1800 and 3600 seconds. For example, option 2
                    // started 100 seconds ago gives 1200 - 100 = 1100; the first tick subtracts
                    // one and shows 1099, then one less each second.
                    switch (AppStateManager.getInstance().sleepOption) {
                        case 1:
                            itemState.type = 1;
                            totalTime = 600;
                            break;
                        case 2:
                            itemState.type = 2;
                            totalTime = 1200;
                            break;
                        case 3:
                            itemState.type = 3;
                            totalTime = 1800;
                            break;
                        case 4:
                            itemState.type = 4;
                            totalTime = 3600;
                            break;
                    }
                    long remaining = totalTime - timeBefore;
                    itemState.remainingSeconds = remaining;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Returns the on-screen row when position is among the visible children, indexed from the
     * first visible position; first visible 2 and position 4 give child 2. Otherwise the adapter
     * builds a new row view that is not attached to the list.
     */
    public View findItemView(int position, ListView listView) {
        int firstPos = listView.getFirstVisiblePosition();
        int lastPos = firstPos + listView.getChildCount() - 1;
        if (position >= firstPos && position <= lastPos) {
            return listView.getChildAt(position - firstPos);
        }
        View view = listView.getAdapter().getView(position, null, listView);
        return view;
    }

    /**
     * Removing both message kinds stops the self-posting countdown; without this, ticks would keep
     * updating the views of a closed dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
        }
    }

    /**
     * Creates a fresh ListAdapter that reads the items field on each call, so it shows the list
     * passed here.
     */
    public void setParams(int height_, String title_, List<String> items_, ItemClickListener listener_, boolean showCountdown_) {
        listener = listener_;
        height = height_;
        title = title_;
        items = items_;
        adapter = new ListAdapter();
        showCountdown = showCountdown_;
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View view = null;
            // A new row is inflated only when no recycled view is offered, and the holder kept in
            // the row's tag saves the findViewById call on reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.normal_item_view, null);
                viewHolder.title = view.findViewById(R.id.normal_item_title);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String item = items.get(position);
            viewHolder.title.setText(item);
            return view;
        }

        class ViewHolder {
            public TextView title;
        }
    }

    /**
     * Mutable countdown state shared by every tick message: the row title's original text, the
     * view being updated and the seconds left.
     */
    class ItemState {
        public String title;
        public TextView titleView;
        public long remainingSeconds;
        public int type;
    }

    public interface ItemClickListener {
        void onItemClick(String item, int position);

        void onClose();
    }
}
