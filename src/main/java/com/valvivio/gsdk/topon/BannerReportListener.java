/*
 * Second stage of a banner's display report. When the apply report succeeds, it stores the
 * returned server event ID on the banner. It then sends the result report with the click flag, the
 * duration and the network IDs.
 */
package com.valvivio.gsdk.topon;

import android.util.Log;

import com.valvivio.gsdk.api.ApiResult;
import com.valvivio.gsdk.api.RequestCallback;
import com.valvivio.gsdk.api.SdkApi;

import org.json.JSONObject;

class BannerReportListener implements RequestCallback {
    final long elapsed;
    final JSONObject eventData;
    final TopOnBannerAd owner;

    BannerReportListener(TopOnBannerAd owner, long elapsed, JSONObject eventData) {
        this.owner = owner;
        this.elapsed = elapsed;
        this.eventData = eventData;
    }

    @Override
    public void onSuccess(ApiResult result) {
        JSONObject body = result.body;
        if (body != null) {
            owner.serverEid = body.optString("server_eid", "");
        }

        Log.i("LWSDK", "server_eid:" + owner.serverEid);
        // Reads clicked when the reply arrives, so a click between destroy and the reply still
        // counts.
        SdkApi.reportAdResult(owner.location, "top_on", owner.placementId, "banner", owner.clicked ? 1 : 0, elapsed, elapsed, owner.serverEid, eventData, -1f, -1f, new RequestCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                Log.i("LWSDK", "广告结果上报成功");

            }

            @Override
            public void onFail(int errCode, String errDetail) {

            }
        });
    }

    /**
     * A failed apply report sends no result report.
     */
    @Override
    public void onFail(int errCode, String errDetail) {

    }
}
