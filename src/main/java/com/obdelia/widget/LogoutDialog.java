/*
 * Shows a confirm-or-cancel dialog whose button, title and body text depend on the action string
 * given to the first constructor. setupView shows the dialog, fixes the width, inflates the layout
 * and fills the three texts. It uses one set of texts when action equals "logout" and another set
 * otherwise. Confirm calls LogoutCallback.onConfirm when a callback is set and then dismisses;
 * cancel only dismisses.
 */
package com.obdelia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obdelia.R;

public class LogoutDialog extends AlertDialog {
    private LogoutCallback logoutCallback;
    private String action;//设置界面退出或使用退出
    private TextView okButton;
    private TextView titleView;
    private TextView contentView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_setting_config_logout_ensure:
                    if (logoutCallback != null) {
                        logoutCallback.onConfirm();
                    }
                    LogoutDialog.this.dismiss();
                    break;
                case R.id.dialog_setting_config_logout_cancel:
                    LogoutDialog.this.dismiss();
                    break;
            }
        }
    };

    public LogoutDialog(String action, Context context, LogoutCallback callback) {
        super(context);
        // action must be stored before setupView runs, because setupView chooses the texts from
        // it. The callback is only read on click, so assigning it afterwards is enough.
        this.action = action;
        setupView();
        logoutCallback = callback;
    }

    /**
     * These constructors never set action, and TextUtils.equals(null, "logout") is false. They
     * therefore always show the non-logout texts, and they have no callback.
     */
    public LogoutDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupView();
    }

    public LogoutDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupView();
    }


    private void setupView() {
        Window window = getWindow();
        Context context = getContext();
        Resources resources = context.getResources();
        show();
        window.setLayout(resources.getDimensionPixelSize(R.dimen.dp230), ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_setting_config_logout, null, false);
        // 取消按钮
        contentView.findViewById(R.id.dialog_setting_config_logout_cancel).setOnClickListener(clickListener);
        // 确定按钮
        okButton = contentView.findViewById(R.id.dialog_setting_config_logout_ensure);
        okButton.setOnClickListener(clickListener);
        okButton.setText(TextUtils.equals(action, "logout") ?
                getContext().getResources().getString(R.string.dialog_but_ok) :
                getContext().getResources().getString(R.string.dialog_but_ok2));

        //文案
        titleView = contentView.findViewById(R.id.dialog_tv_title);
        titleView.setText(TextUtils.equals(action, "logout") ?
                getContext().getResources().getString(R.string.dialog_title_logout) :
                getContext().getResources().getString(R.string.dialog_but_ok2));
        // The field receives the body text view. The local variable named contentView still holds
        // the inflated root, which is passed to setContentView below.
        this.contentView = contentView.findViewById(R.id.dialog_tv_content);
        this.contentView.setText(TextUtils.equals(action, "logout") ?
                getContext().getResources().getString(R.string.dialog_content_1) :
                getContext().getResources().getString(R.string.dialog_content_2));

        setContentView(contentView);
    }

    /**
     * Called on confirm, just before the dialog dismisses itself.
     */
    public interface LogoutCallback {
        void onConfirm();
    }
}
