/*
 * Shows the privacy layout in a styled dialog that neither the back key nor an outside touch can
 * dismiss.
 */
package com.valvivio.gsdk.ui;

import android.app.Dialog;
import android.content.Context;

import com.valvivio.gsdk.R;

public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_privacy_sdk);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

}
