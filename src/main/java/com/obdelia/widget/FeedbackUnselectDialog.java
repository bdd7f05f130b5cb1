/*
 * Shows a fixed-size dialog with an image, a confirm button and a cancel button, and reports back
 * an item id chosen before the dialog appeared. setupView shows the dialog, sizes its window to
 * dp230 by dp388, inflates the layout and keeps the image view for setImage. Confirm hands the
 * stored id to UnselectCallback before dismissing; cancel only dismisses.
 */
package com.obdelia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.obdelia.R;

/**
 * 未勾选错误问题提示弹框
 */

public class FeedbackUnselectDialog extends AlertDialog {
    private UnselectCallback unselectCallback;
    private int selectedPosition; // 保存弹框没显示时，已经选中的item id
    private ImageView imageView;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_setting_feedback_unselect_ensure:
                    // The callback, when set, receives the item id given at construction, then the
                    // dialog closes.
                    if (unselectCallback != null) {
                        unselectCallback.onSelected(selectedPosition);
                    }
                    FeedbackUnselectDialog.this.dismiss();
                    break;
                case R.id.dialog_setting_feedback_unselect_cancel:
                    FeedbackUnselectDialog.this.dismiss();
                    break;
            }
        }
    };

    /**
     * setupView runs before the callback and id are stored. This works because the click listener
     * reads both fields only when a button is pressed.
     */
    public FeedbackUnselectDialog(Context context, UnselectCallback callback, int itemId) {
        super(context);
        setupView();
        unselectCallback = callback;
        selectedPosition = itemId;
    }

    /**
     * The constructors other than the first leave the callback null and the id 0, so confirm only
     * dismisses the dialog.
     */
    public FeedbackUnselectDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupView();
    }

    public FeedbackUnselectDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupView();
    }

    /**
     * The image view is found in setupView, so this can be called on any instance once
     * construction returns.
     */
    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    private void setupView() {
        Window window = getWindow();
        Context context = getContext();
        Resources resources = context.getResources();
        show();
        window.setLayout(resources.getDimensionPixelSize(R.dimen.dp230), resources.getDimensionPixelSize(R.dimen.dp388));
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_setting_feedback_unselect, null, false);
        contentView.findViewById(R.id.dialog_setting_feedback_unselect_cancel).setOnClickListener(clickListener);
        contentView.findViewById(R.id.dialog_setting_feedback_unselect_ensure).setOnClickListener(clickListener);
        imageView = contentView.findViewById(R.id.dialog_setting_feedback_unselect_img);
        setContentView(contentView);
    }


    /**
     * Receives the item id passed to the first constructor when the user confirms.
     */
    public interface UnselectCallback {
        void onSelected(int position);
    }
}
