/*
 * Shows the web policy layout in the same dialog style, which neither the back key nor an outside
 * touch can dismiss.
 */
package com.valvivio.gsdk.ui;

import android.app.Dialog;
import android.content.Context;

import com.valvivio.gsdk.R;

public class WebPolicyDialog extends Dialog {
    public WebPolicyDialog(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_web_policy_sdk);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
