/*
 * Checks how DeviceInfo names the active network. Each case installs a Robolectric shadow network
 * info with a given type, subtype and connected state, runs DeviceInfo.init again on the test
 * activity, and returns getNetworkType.
 */
package com.valvivio.gsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NetworkTypeTest extends SdkTestBase {
    private String typeFor(int type, int subtype, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        DeviceInfo.init(activity);
        return DeviceInfo.getNetworkType();
    }

    @Test
    public void activeNetworkIsNamedByTypeAndGeneration() {
        assertEquals("wifi", typeFor(ConnectivityManager.TYPE_WIFI, 0, true));
        assertEquals("2G", typeFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true));
        assertEquals("3G", typeFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, true));
        assertEquals("4G", typeFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        // A mobile network with the NR subtype is expected to give unknown, the same result as a
        // disconnected network, and not a generation name.
        assertEquals("unknown", typeFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true));
        // Wi-Fi that is not connected also gives unknown, so the connected state, and not only the
        // type, decides the result.
        assertEquals("unknown", typeFor(ConnectivityManager.TYPE_WIFI, 0, false));
    }
}
