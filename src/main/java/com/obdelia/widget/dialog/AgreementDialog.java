/*
 * Consent prompt that shows itself as soon as it is constructed: initViews shows the dialog,
 * inflates its layout, turns two marked phrases of the agreement text into UrlSpan links and wires
 * the buttons. Agree, the cancel button and a back-key cancel each dismiss the dialog and then
 * call the matching AgreementListener method if one was given.
 */
package com.obdelia.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obdelia.R;

public class AgreementDialog extends AlertDialog {
    protected View contentView;
    private AgreementListener listener;

    public AgreementDialog(Context context, AgreementListener listener_) {
        super(context);
        // Field initializers for buttonListener and cancelListener run after super() returns and
        // before this call, so initViews wires non-null handlers; listener is set only afterwards,
        // which works because it is read only when a click or cancel arrives.
        initViews();
        listener = listener_;
    }

    private void initViews() {
        Window window = getWindow();
        Context context = getContext();
        Resources resources = context.getResources();
        getWindow().setBackgroundDrawableResource(R.color.transparent_background);
        // The dialog is shown before its content is set because AlertDialog installs its own
        // layout on first show, so the setContentView below has to come after this call.
        show();
        window.setLayout(resources.getDimensionPixelSize(R.dimen.dp293), ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_agreement, null, false);
        contentView = view;
        View cancel = contentView.findViewById(R.id.dialog_agreement_cancel);
        cancel.setOnClickListener(buttonListener);
        View agree = contentView.findViewById(R.id.dialog_agreement_agree);
        agree.setOnClickListener(buttonListener);
        String content = resources.getString(R.string.agreement_privacy_content);
        SpannableString ss = new SpannableString(content);
        // The end offset adds 6, the marker's length in characters, so the brackets fall inside
        // the link. The string resource must contain both markers, since a missing one makes
        // indexOf return -1, which is not a valid span start.
        ss.setSpan(
                new UrlSpan("https://app.newsreader.example/html/protocol/agreement.html"),
                content.indexOf("《用户协议》"), content.indexOf("《用户协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ss.setSpan(
                new UrlSpan("https://app.newsreader.example/html/protocol/mobileIndex.html"),
                content.indexOf("《隐私协议》"), content.indexOf("《隐私协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        TextView textView = contentView.findViewById(R.id.dialog_agreement_content);
        textView.setText(ss);
        // Without LinkMovementMethod, taps on the text would not reach UrlSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        setContentView(contentView);
        // Only outside taps are blocked here. The back key cancels, which counts as the cancel
        // button.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(cancelListener);
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The buttons use dismiss(), which does not fire cancelListener, so onCancel is
            // reported once per path.
            switch (v.getId()) {
                case R.id.dialog_agreement_agree:
                    dismiss();
                    if (listener != null) {
                        listener.onAgree();
                    }
                    break;
                case R.id.dialog_agreement_cancel:
                    dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                    break;
            }
        }
    };

    private OnCancelListener cancelListener = new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            dismiss();
            if (listener != null)
                listener.onCancel();
        }
    };

    public interface AgreementListener {
        void onCancel();

        void onAgree();
    }
}
