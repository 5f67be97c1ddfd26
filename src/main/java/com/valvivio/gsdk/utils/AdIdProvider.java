/*
 * Gives this install's advertising id: made once as a random UUID and kept in the LWSDK
 * preferences, so that later starts send the same id.
 */
package com.valvivio.gsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdIdProvider {
    private String id;

    public void init(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("LWSDK", Context.MODE_PRIVATE);
        id = preferences.getString("ad_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("ad_id", id).apply();
        }
    }

    public String getId() {
        return id;
    }
}
