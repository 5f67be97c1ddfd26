/*
 * Keeps SDK-wide session state in static fields. init copies config values and reloads the saved
 * session and token from the LWSDK preferences. The setters change those values in memory only,
 * and saveSession writes both back. Until init runs, session and token are null and appId is
 * empty.
 */
package com.valvivio.gsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.valvivio.gsdk.ConfigData;

public class SessionManager {
    private static String appId = "";
    private static String debugServerUrl;
    private static String serverUrl;
    private static String sdkVersion = "";

    private static String session;
    private static String token;

    private static boolean debug = false;


    /**
     * Copies sdkName into appId, enabled into debug, appId into serverUrl and appKey into
     * debugServerUrl. A missing preference key gives an empty string.
     */
    public static void init(ConfigData cf, Activity act) {
        appId = cf.sdkName;
        debug = cf.enabled;
        serverUrl = cf.appId;
        debugServerUrl = cf.appKey;
        String subChannel = cf.channelId;
        SharedPreferences sharedPreferences = act.getSharedPreferences("LWSDK", Context.MODE_PRIVATE);
        session = sharedPreferences.getString("session", "");
        token = sharedPreferences.getString("token", "");
    }

    public static String getAppId() {
        return appId;
    }
    public static String getDebugServerUrl() {
        return debugServerUrl;
    }
    public static String getServerUrl() { return serverUrl; }


    public static String getSession() {
        return session;
    }

    public static String getToken() {
        return token;
    }

    public static boolean isDebug() { return debug; }

    /**
     * Changes only the in-memory value; saveSession must be called to persist it.
     */
    public static void setSession(String session) {
        SessionManager.session = session;
    }

    public static void setToken(String token) {
        SessionManager.token = token;
    }

    /**
     * Writes the current session and token asynchronously with apply. A null value removes that
     * key instead of storing it.
     */
    public static void saveSession(Activity act) {
        SharedPreferences sharedPreferences = act.getSharedPreferences("LWSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("session", session);
        editor.putString("token", token);
        editor.apply();
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }
    public static void setSdkVersion(String ver) { sdkVersion = ver; }
}
