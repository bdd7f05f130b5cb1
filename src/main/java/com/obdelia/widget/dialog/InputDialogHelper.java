/*
 * Shows a centered, full-width text input dialog under a given title. The OK button passes the
 * entered text to InputListener.onConfirm and then closes the dialog, while the close button only
 * dismisses it without a callback.
 */
package com.obdelia.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obdelia.R;

public class InputDialogHelper {

    public interface InputListener {
        void onConfirm(String text);
    }

    public static void show(Context context, String title, InputListener listener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.input_dialog_layout, null);
        Dialog dialog = new Dialog(context);
        // The title feature must be requested before any content is set on the window, and that
        // happens only after show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Layout attributes are applied after show(), stretching the window to full width and
        // wrapping its height.
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setWindowAnimations(R.style.dialogAnim);

        dialog.getWindow().setContentView(dialogView);
        TextView name = dialogView.findViewById(R.id.input_edit_name);
        name.setText(title);
        final EditText editText = dialogView.findViewById(R.id.input_edit_content);
        // The multi-line flag, setSingleLine(false) and no horizontal scrolling together let long
        // input wrap onto new lines.
        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        editText.setSingleLine(false);
        editText.setHorizontallyScrolling(false);

        TextView close = dialogView.findViewById(R.id.input_edit_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView ok = dialogView.findViewById(R.id.input_edit_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is passed on as an empty string. The listener is called without a
                // null check, so callers must supply one.
                String text = editText.getText().toString();
                listener.onConfirm(text);
                dialog.dismiss();
            }
        });
    }
}
