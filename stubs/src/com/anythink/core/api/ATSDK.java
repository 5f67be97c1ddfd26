/*
 * Stand-in for the AnyThink (TopOn) ad SDK's entry point: no registry serves that SDK, and it is an
 * ad service, so this keeps what init and the log switches are given and serves nothing.
 */
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    public static Context context;
    public static String appId;
    public static String appKey;
    public static boolean networkLogDebug;
    public static boolean integrationChecked;

    public static void init(Context context, String appId, String appKey) {
        ATSDK.context = context;
        ATSDK.appId = appId;
        ATSDK.appKey = appKey;
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void integrationChecking(Context context) {
        integrationChecked = true;
    }

    public static String getSDKVersionName() {
        return "stand-in";
    }
}
