/*
 * Shows a dialog whose confirm button and Back key both finish a host activity rather than only
 * closing the dialog. The constructors forward to AlertDialog and run setupView, which shows the
 * dialog, fixes its width, inflates the layout and installs both handlers. setActivity supplies
 * the activity those handlers finish, so it must be called before the user can press either one.
 */
package com.obdelia.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obdelia.R;

/**
 * 反馈提交成功弹框
 */

public class FeedbackDialog extends AlertDialog {
    /**
     * Set only through setActivity. It is read when a click or key arrives, not during
     * construction, which is why it can be supplied after the dialog is already showing.
     */
    private Activity activity;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FeedbackDialog.this.activity.finish();
        }
    };

    public FeedbackDialog(Context context) {
        super(context);
        setupView();
    }

    public FeedbackDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupView();
    }

    public FeedbackDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupView();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void setupView() {
        Window window = getWindow();
        Context context = getContext();
        Resources resources = context.getResources();
        show();
        window.setLayout(resources.getDimensionPixelSize(R.dimen.dp230), ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_setting_feedback, null, false);
        contentView.findViewById(R.id.dialog_setting_feedback_ensure).setOnClickListener(clickListener);

        // 点击返回键，退出整个页面
        setContentView(contentView);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only the Back key is consumed. Returning false for any other key leaves its
                // default handling to the dialog.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    FeedbackDialog.this.activity.finish();
                    return true;
                }
                return false;
            }
        });
    }
}
