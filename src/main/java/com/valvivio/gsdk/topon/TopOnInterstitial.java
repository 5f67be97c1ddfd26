/*
 * Adapts an AnyThink interstitial ad to the game SDK's FeedAd contract. load() creates the
 * ATInterstitial and registers this object as its listener, and show() displays it once it is
 * ready. The ad SDK then drives the callbacks below. Each callback forwards its event to the
 * FeedAd listener and reports to the server through SdkApi. A successful or failed load first
 * sends an apply report, and that report's reply stores serverEid. A later close counts the view,
 * persists the count and sends a result report tagged with serverEid and the show-to-close time.
 */
package com.valvivio.gsdk.topon;

import android.content.SharedPreferences;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.valvivio.gsdk.AdStatusCache;
import com.valvivio.gsdk.GameSdk;
import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.FeedAd;
import com.valvivio.gsdk.api.ApiResult;
import com.valvivio.gsdk.api.RequestCallback;
import com.valvivio.gsdk.api.SdkApi;

import org.json.JSONException;
import org.json.JSONObject;

public class TopOnInterstitial extends FeedAd implements ATInterstitialListener {

    private ATInterstitial interstitial;
    /**
     * Whole-second timestamp set in onInterstitialAdShow; the close callback subtracts it from the
     * close time to get the viewing duration.
     */
    private long showTime = 0;
    private boolean clicked = false;
    /**
     * Set when a load fails and cleared by the next successful load; while it is true, closing
     * skips the result report.
     */
    private boolean loadFailed = false;
    /**
     * Whole seconds at which the last network load began, sent with apply reports; it stays 0 if
     * the ad was already ready when load() ran.
     */
    private long loadStartTime = 0;
    /**
     * Event id from the server's reply to the apply report; each successful load empties it until
     * that request succeeds, so a result report sent earlier carries an empty id.
     */
    private String serverEid = "";

    /**
     * The width and height arguments are not used. Every call replaces any earlier ATInterstitial.
     * If the new one already reports a ready ad, the listener is told at once, and no network load
     * or apply report happens.
     */
    @Override
    public void load(float width, float height) {
        interstitial = new ATInterstitial(AdManager.getInstance().getActivity(), this.placementId);
        interstitial.setAdListener(this);
        if (!interstitial.isAdReady()) {
            interstitial.load();
            loadStartTime = System.currentTimeMillis() / 1000;
        } else {
            if (this.listener != null) {
                this.listener.onAdLoaded(this);
            } else {
                Log.e("LWSDK", "TopOn插屏广告listener为空");
            }
        }
        Log.i("LWSDK", "插屏广告加载开始: " + this.placementId + " " + this.location + " " + interstitial.isAdReady());
    }


    @Override
    public void onInterstitialAdClicked(ATAdInfo entity) {
        Log.i("LWSDK", "TopOn插屏广告点击, Loc: "+this.location);
        if (this.listener != null) {
            this.listener.onAdClick(this);
        } else {
            Log.e("LWSDK", "TopOn插屏广告listener为空");
        }
        this.clicked = true;
    }

    @Override
    public void onInterstitialAdClose(ATAdInfo entity) {
        Log.i("LWSDK", "TopOn插屏广告关闭, Loc: "+this.location);
        if (this.listener != null) {
            this.listener.onAdClose(this);
        } else {
            Log.e("LWSDK", "TopOn插屏广告listener为空");
        }

        // Views are counted on close, so each dismissed interstitial adds one. Registration fires
        // only when the new count exactly equals a configured count above zero. For example, with
        // a register count of 3, going from 2 to 3 starts it, while 4 and later do not.
        int inter = GameSdk.getInterstitialWatchCount() + 1;
        GameSdk.setInterstitialWatchCount(inter);
        if (GameSdk.getInterstitialRegisterCount() > 0 && inter == GameSdk.getInterstitialRegisterCount()) {
            Log.i("LWSDK", "观看插屏次数大于 0 进入注册");
            AdStatusCache.startRegistration();
        }
        // The count is persisted under the shared watch-count key plus an "inter" suffix, which
        // keeps it apart from the reward-video count stored under the bare key.
        String key = GameSdk.getWatchCountKey()+"inter";
        SharedPreferences sp = GameSdk.getContext().getSharedPreferences("data_cache", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, inter);
        editor.apply();


        if (!loadFailed) {
            // Both times are in whole seconds, so the duration is truncated. An ad shown at 1000
            // and closed at 1015 gives 15.0, which is passed as both duration arguments.
            long time = System.currentTimeMillis() / 1000;
            float duration = time - showTime;
            JSONObject realADInfo = new JSONObject();
            try {
                realADInfo.put("real_ad_id", entity.getNetworkPlacementId());
                realADInfo.put("topon_network_firm_id", entity.getNetworkFirmId());
                realADInfo.put("ecpm", entity.getEcpm());
                realADInfo.put("ecpm_precision", entity.getEcpmPrecision());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AdStatusCache.prepareInterstitialReport();
            // The click flag becomes 1 or 0; -1f fills the two gap fields that the reward video
            // supplies instead.
            SdkApi.reportAdResult(this.location, "top_on",this.placementId, "interstitial", this.clicked ? 1 : 0, duration, duration, this.serverEid, realADInfo, -1f, -1f, new RequestCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    Log.i("LWSDK", "广告结果上报成功");
                }
                @Override
                public void onFail(int code, String msg) {}
            });
        }

    }

    @Override
    public void onInterstitialAdShow(ATAdInfo entity) {
        Log.i("LWSDK", "TopOn插屏广告展示, Loc: "+this.location);
        this.showTime = System.currentTimeMillis() / 1000;
        this.clicked = false;
        if (this.listener != null) {
            this.listener.onAdShow(this);
        } else {
            Log.e("LWSDK", "TopOn插屏广告listener为空");
        }
    }

    @Override
    public void onInterstitialAdLoaded() {
        loadFailed = false;
        serverEid = "";
        JSONObject object = new JSONObject();
        // The apply report is asynchronous. Its reply sets serverEid later, while the listener
        // below is notified without waiting for it.
        SdkApi.reportAdApply(this.location, "top_on", this.placementId, "interstitial", 1, loadStartTime, object, new RequestCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                JSONObject data = result.body;
                if (data != null) {
                    serverEid = data.optString("server_eid", "");
                }
                Log.i("LWSDK", "全屏广告server_eid:"+ serverEid);
            }

            @Override
            public void onFail(int i, String s) {
            }
        });

        Log.i("LWSDK", "TopOn插屏广告加载完成");
        if (this.listener != null) {
            this.listener.onAdLoaded(this);
        } else {
            Log.e("LWSDK", "TopOn插屏广告listener为空");
        }
    }

    @Override
    public void onInterstitialAdLoadFail(AdError error) {
        Log.e("LWSDK", "TopOn插屏广告加载失败, code:"+error.getCode() + " desc: " + error.getDesc());
        error.printStackTrace();
        loadFailed = true;
        if (this.listener != null) {
            // Falls back to -1 when the ad SDK's error code is not a plain integer; the raw string
            // is still sent in errorInfo.
            int code = -1;
            try {
                code = Integer.parseInt(error.getCode());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            this.listener.onError(this, code, error.getDesc());
        } else {
            Log.e("LWSDK", "TopOn插屏广告listener为空");
        }
        JSONObject errorInfo = new JSONObject();
        try {
            errorInfo.put("error_code", error.getCode());
            errorInfo.put("error_msg", error.getDesc());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A failed load is reported twice, in sequence. The result report is sent only from the
        // apply reply, so it can carry the serverEid returned there, with 1000 in the argument
        // that holds the click flag on success and zero durations.
        SdkApi.reportAdApply(this.location, "top_on", this.placementId, "interstitial", 0, loadStartTime, errorInfo, new RequestCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                JSONObject data = result.body;
                if (data != null) {
                    serverEid = data.optString("server_eid", "");
                }
                Log.i("LWSDK", "server_eid:"+serverEid);
                SdkApi.reportAdResult(location, "top_on", placementId, "interstitial",1000, 0, 0, serverEid, errorInfo, -1f, -1f, new RequestCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                    }
                    @Override
                    public void onFail(int i, String s) {
                    }
                });
            }

            @Override
            public void onFail(int i, String s) {
            }
        });
    }


    @Override
    public void onInterstitialAdVideoStart(ATAdInfo entity) {

    }

    @Override
    public void onInterstitialAdVideoEnd(ATAdInfo entity) {

    }

    @Override
    public void onInterstitialAdVideoError(AdError error) {

    }

    /**
     * Does nothing when no ad is ready; callers learn of readiness through onAdLoaded.
     */
    @Override
    public void show() {
        if (interstitial.isAdReady()) {
            interstitial.show(AdManager.getInstance().getActivity());
        }
    }
}
