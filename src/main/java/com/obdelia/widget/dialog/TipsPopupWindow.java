/*
 * Drop-down tip that closes itself after three seconds. Every constructor calls initView, which
 * sets up a wrap-content, outside-touchable, focusable popup and posts a delayed dismiss on its
 * content view. show anchors the tip below a given view.
 */
package com.obdelia.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;

import com.obdelia.R;

public class TipsPopupWindow extends PopupWindow {
    View contentView;

    public TipsPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Field initializers, dismissRunnable among them, finish after super() and before this
        // line, so initView posts a non-null runnable.
        initView(context);
    }

    public TipsPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TipsPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TipsPopupWindow(Context context) {
        super(context);
        initView(context);
    }

    public static void show(Context context, View anchor) {
        TipsPopupWindow ppw = new TipsPopupWindow(context);
        int offset = context.getResources().getDimensionPixelSize(R.dimen.dp12);
        // The tip is shifted left by the dp12 dimension and aligned to the anchor's start edge.
        PopupWindowCompat.showAsDropDown(ppw, anchor, -offset, 0, Gravity.START);
    }

    private void initView(Context context) {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // ColorDrawable(0) gives a fully transparent background.
        setBackgroundDrawable(new ColorDrawable(0));
        contentView = LayoutInflater.from(context).inflate(R.layout.drop_tips, null, false);
        setContentView(contentView);
        contentView.postDelayed(dismissRunnable, 3000);
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the pending runnable keeps a manual dismiss from leaving it queued.
        contentView.removeCallbacks(dismissRunnable);
    }
}
