/*
 * Keeps the ad and user status that the SDK gathers while it runs: the last session result, the
 * number of reward and interstitial results reported, and a small float window over the activity
 * that shows those numbers. The user reports (retention day, registration, key action) go out as
 * USER_ACTION events through SdkApi.reportEvent.
 */
package com.valvivio.gsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvivio.gsdk.api.ApiResult;
import com.valvivio.gsdk.api.CachedConfig;
import com.valvivio.gsdk.api.RequestCallback;
import com.valvivio.gsdk.api.SdkApi;

import org.json.JSONException;
import org.json.JSONObject;

public class AdStatusCache {
    private static final AdStatusCache INSTANCE = new AdStatusCache();

    private static ApiResult lastResult;
    private static int rewardReports = 0;
    private static int interstitialReports = 0;
    /** Whether the game wants the float window shown; close keeps it so that resume can restore it. */
    private static boolean floatWanted = false;
    private static TextView floatWindow;

    public static AdStatusCache getInstance() {
        return INSTANCE;
    }

    /**
     * The channel class that the app declares as "channel" meta-data in its manifest, or null.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void cacheResult(ApiResult result) {
        lastResult = result;
    }

    /** 次留上报: the user's day age since first login, 1 to 6. */
    public static void reportNewUser(int dayAge) {
        report("new_user_day", "day_age", dayAge);
    }

    public static void reportRegister() {
        report("register", "reward_count", GameSdk.getRewardWatchCount());
    }

    public static void register() {
        reportRegister();
    }

    public static void startRegistration() {
        reportRegister();
    }

    public static void reportKeyAction() {
        report("key_action", "reward_count", GameSdk.getRewardWatchCount());
    }

    public static void prepareRewardReport() {
        rewardReports++;
        updateFloatWindow();
    }

    public static void prepareInterstitialReport() {
        interstitialReports++;
        updateFloatWindow();
    }

    public static void showFloatWindow() {
        floatWanted = true;
        attach(GameSdk.getActivity());
    }

    public static void hideFloatWindow() {
        floatWanted = false;
        updateFloatWindow();
    }

    /** Takes the float window off the activity; resume brings it back if it was shown. */
    public static void close(Activity activity) {
        if (activity == null || floatWindow == null) {
            return;
        }
        final TextView view = floatWindow;
        floatWindow = null;
        activity.runOnUiThread(() -> {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        });
    }

    public static void resume(Activity activity) {
        if (floatWanted && floatWindow == null) {
            attach(activity);
        }
    }

    /** Keeps the float window above the ad container once a splash is gone. */
    public static void onSplashViewRemoved() {
        if (floatWindow != null) {
            floatWindow.bringToFront();
        }
    }

    private static void attach(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (floatWindow == null) {
                floatWindow = new TextView(activity);
                floatWindow.setBackgroundColor(Color.argb(0xcc, 0x21, 0x21, 0x21));
                floatWindow.setTextColor(Color.WHITE);
                floatWindow.setPadding(12, 6, 12, 6);
                activity.addContentView(floatWindow, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            updateFloatWindow();
        });
    }

    private static void updateFloatWindow() {
        final TextView view = floatWindow;
        if (view == null) {
            return;
        }
        view.post(() -> {
            view.setText("reward " + rewardReports + " · interstitial " + interstitialReports);
            view.setVisibility(floatWanted ? View.VISIBLE : View.GONE);
        });
    }

    private static void report(String action, String key, int value) {
        final CachedConfig event = new CachedConfig();
        event.version = action;
        event.expireTime = System.currentTimeMillis() / 1000;
        event.payload = new JSONObject();
        try {
            event.payload.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkApi.reportEvent(event, new RequestCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                Log.i("LWSDK", action + " report success");
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e("LWSDK", action + " report err: " + msg);
            }
        });
    }
}
