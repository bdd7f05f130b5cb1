/*
 * Shows a fixed-width confirmation dialog whose only button closes it. Each constructor passes its
 * arguments to AlertDialog and then runs setupView. setupView shows the dialog at once, sizes the
 * window to the dp230 width with a height that follows the content, and inflates the layout with
 * the button wired to dismissal.
 */
package com.obdelia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obdelia.R;

public class ClearCacheDialog extends AlertDialog {
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClearCacheDialog.this.dismiss();
        }
    };

    public ClearCacheDialog(Context context) {
        super(context);
        setupView();
    }

    public ClearCacheDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupView();
    }

    public ClearCacheDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupView();
    }

    private void setupView() {
        Window window = getWindow();
        Context context = getContext();
        Resources resources = context.getResources();
        // Creating the dialog also displays it, so callers need not call show(). The window size
        // and content view are applied only after this call.
        show();
        window.setLayout(resources.getDimensionPixelSize(R.dimen.dp230), ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_setting_config_clear_cache, null, false);
        // 确定按钮，关闭弹框
        contentView.findViewById(R.id.dialog_setting_config_clear_cache_ensure).setOnClickListener(dismissClickListener);
        setContentView(contentView);
    }
}
