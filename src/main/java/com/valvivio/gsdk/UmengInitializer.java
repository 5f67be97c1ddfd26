/*
 * Initialises Umeng analytics from the SDK's app key and channel, with automatic page tracking.
 * Any exception is printed rather than thrown.
 */
package com.valvivio.gsdk;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UmengInitializer {
    public static void initUmeng(Context context) {
        // Without an app key, set through GameSdk.setAppKey, analytics are skipped silently.
        if (GameSdk.getAppKey() == null || GameSdk.getAppKey().isEmpty()) {
            return;
        }
        try {
            UMConfigure.init(context,GameSdk.getAppKey(),GameSdk.getChannel(),UMConfigure.DEVICE_TYPE_PHONE,null);
            // 选择页面统计模式为自动模式
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            Log.i("LWSDK", "Umeng init success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
