/*
 * Shared part of the AnyThink ad SDK stand-ins (not an SDK class): answers on the main thread, as
 * the SDK does, refuses an empty placement id, remembers which placements hold a loaded ad, and makes
 * the plain placeholder view that a shown ad puts on screen.
 */
package com.anythink.core.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public final class ATStandIn {
    private static final Set<String> ready = new HashSet<>();

    private ATStandIn() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Null when the placement may load, else the error that the load reports. */
    public static AdError check(String placementId) {
        if (placementId == null || placementId.isEmpty()) {
            return new AdError("4001", "placement id is empty");
        }
        return null;
    }

    public static synchronized boolean isReady(String kind, String placementId) {
        return ready.contains(kind + "/" + placementId);
    }

    public static synchronized void setReady(String kind, String placementId, boolean loaded) {
        if (loaded) {
            ready.add(kind + "/" + placementId);
        } else {
            ready.remove(kind + "/" + placementId);
        }
    }

    public static TextView placeholder(Context context, String word, int color) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
