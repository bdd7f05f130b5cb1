/*
 * Adds nothing to AgreementDialog; constructing one shows the same agreement prompt immediately.
 */
package com.obdelia.widget.dialog;

import android.content.Context;

public class DefaultAgreementDialog extends AgreementDialog {

    public DefaultAgreementDialog(Context context, AgreementListener listener_) {
        super(context, listener_);
    }
}
