/*
 * Stand-in for the AnyThink ad SDK's China permission helper: permission requests do nothing here.
 */
package com.anythink.china.api;

import android.content.Context;

public class ATChinaSDKHandler {
    public void requestPermissionIfNecessary(Context context) {
    }
}
