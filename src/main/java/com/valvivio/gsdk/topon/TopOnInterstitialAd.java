/*
 * Loads and shows a TopOn interstitial as a full-screen video and reports its lifecycle to the SDK
 * server. load creates the ATInterstitial and registers this object as its listener. The load,
 * show, click, close and video callbacks then forward to the game listener and send apply and
 * result reports. The server_eid from the load-success apply report is reused in the close report,
 * and the video-start callback computes two timing values that the close report sends. Close also
 * updates shared state in AdLoader and GameSdk: the last full-screen time, per-placement close
 * times and a persisted count of videos watched.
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
import com.valvivio.gsdk.ad.AdLoader;
import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.SplashAd;
import com.valvivio.gsdk.api.ApiResult;
import com.valvivio.gsdk.api.RequestCallback;
import com.valvivio.gsdk.api.SdkApi;

import org.json.JSONException;
import org.json.JSONObject;

public class TopOnInterstitialAd extends SplashAd implements ATInterstitialListener {
    private ATInterstitial interstitialAd;
    private long showTime = 0;
    private boolean clicked = false;
    private boolean loadFailed = false;
    private long loadRequestTime = 0;
    private String serverEid = "";
    /**
     * Set at video start to the seconds since the last full-screen close across all placements;
     * stays -1 when none is recorded.
     */
    private float ecpm = -1;
    /**
     * Set at video start to the seconds since this placement last closed; stays -1 when no such
     * time exists.
     */
    private float loadToShowSeconds = -1;

    @Override
    public void load() {
        // A new ATInterstitial is made on each load; if it already reports ready, onAdLoaded is
        // sent at once, with no apply report and no request time recorded.
        this.interstitialAd = new ATInterstitial(AdManager.getInstance().getActivity(), placementId);
        this.interstitialAd.setAdListener(this);
        if (!interstitialAd.isAdReady()) {
            interstitialAd.load();
            // Taken right after load() returns, in seconds, and sent as the request time in the
            // apply reports.
            loadRequestTime = System.currentTimeMillis() / 1000;
        } else {
            if (listener != null) {
                listener.onAdLoaded(this);
            } else {
                Log.e("LWSDK", "TopOn全屏视频listener为空");
            }
        }
        Log.i("LWSDK", "全屏广告加载开始: " + placementId + " " + location + " " + interstitialAd.isAdReady());
    }

    @Override
    public void show() {
        // When the ad is not ready, show does nothing and no callback fires.
        if (interstitialAd.isAdReady()) {
            interstitialAd.show(AdManager.getInstance().getActivity());
        }
    }

    @Override
    public void onInterstitialAdLoaded() {
        loadFailed = false;
        serverEid = "";
        JSONObject data = new JSONObject();
        // Apply report with status 1 and an empty body; the listener below is notified without
        // waiting, so serverEid stays empty until the reply arrives.
        SdkApi.reportAdApply(location, "top_on", placementId, "video", 1, loadRequestTime, data, new RequestCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                JSONObject retData = result.body;
                if (retData != null) {
                    serverEid = retData.optString("server_eid", "");
                }

                Log.i("LWSDK", "全屏广告server_eid:" + serverEid);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
        Log.i("LWSDK", "TopOn全屏视频加载完成");
        if (listener != null) {
            listener.onAdLoaded(this);
        } else {
            Log.e("LWSDK", "TopOn全屏视频listener为空");
        }
    }


    @Override
    public void onInterstitialAdLoadFail(AdError adError) {
        Log.e("LWSDK", "TopOn全屏视频加载失败, code:" + adError.getCode() + " desc: " + adError.getDesc());
        adError.printStackTrace();
        // Marks the instance so a later close sends no result report.
        loadFailed = true;
        if (listener != null) {
            int code = -1;
            try {
                code = Integer.parseInt(adError.getCode());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            listener.onError(this, code, adError.getDesc());
        } else {
            Log.e("LWSDK", "TopOn全屏视频listener为空");
        }
        // 同一错误码只上报一次
        if (AdLoader.getInstance().fullScreenPending != null && AdLoader.getInstance().fullScreenPending.get(adError.getCode()) != null && AdLoader.getInstance().fullScreenPending.get(adError.getCode())) {
            return;
        }
        if (AdLoader.getInstance().fullScreenPending != null) {
            // Marks this code as reported for every interstitial that shares the AdLoader
            // instance.
            AdLoader.getInstance().fullScreenPending.put(adError.getCode(), true);
        }
        {
            JSONObject data = new JSONObject();
            try {
                data.put("error_code", adError.getCode());
                data.put("error_msg", adError.getDesc());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Apply with status 0 and the error text, then, from its success callback, a result
            // with code 1000 and zero durations.
            SdkApi.reportAdApply(location, "top_on", placementId, "video", 0, loadRequestTime, data, new RequestCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    JSONObject retData = result.body;
                    if (retData != null) {
                        serverEid = retData.optString("server_eid", "");
                    }

                    Log.i("LWSDK", "server_eid:" + serverEid);
                    SdkApi.reportAdResult(location, "top_on", placementId, "video", 1000, 0f, 0f, serverEid, data, -1f, -1f, new RequestCallback() {
                        @Override
                        public void onSuccess(ApiResult result) {

                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {

                        }
                    });
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                }
            });
        }
    }

    @Override
    public void onInterstitialAdClicked(ATAdInfo entity) {
        Log.i("LWSDK", "TopOn全屏视频点击, Loc: " + location);
        if (listener != null) {
            listener.onAdClick(this);
        } else {
            Log.e("LWSDK", "TopOn全屏视频listener为空");
        }
        // Read at close as the 1 or 0 click value.
        clicked = true;
    }

    @Override
    public void onInterstitialAdShow(ATAdInfo entity) {
        Log.i("LWSDK", "TopOn全屏视频展示, Loc: " + location);
        // Seconds; close subtracts this to get the display duration.
        showTime = System.currentTimeMillis() / 1000;
        clicked = false;
        if (listener != null) {
            listener.onAdShow(this);
        } else {
            Log.e("LWSDK", "TopOn全屏视频listener为空");
        }
    }

    @Override
    public void onInterstitialAdClose(ATAdInfo entity) {
        Log.i("LWSDK", "TopOn全屏视频关闭, Loc: " + location);
        if (listener != null) {
            listener.onAdClose(this);
        } else {
            Log.e("LWSDK", "TopOn全屏视频listener为空");
        }
        long now = System.currentTimeMillis() / 1000;
        // Recorded after the video-start callback has used the previous values, so the next
        // full-screen video measures from this close.
        AdLoader.getInstance().setLastFullScreenTime(now);
        if (AdLoader.getInstance().fullScreenTimes != null) {
            AdLoader.getInstance().fullScreenTimes.put(this.placementId, now);
        }
        // Counts closed full-screen videos; registration fires only when the new count equals a
        // positive level, e.g. level 3 and a count going from 2 to 3.
        int code = GameSdk.getGameCode() + 1;
        GameSdk.setGameCode(code);
        if (GameSdk.getLevel() > 0 && code == GameSdk.getLevel()) {
            Log.i("LWSDK", "观看全屏视频次数大于 0 进入注册");
            AdStatusCache.register();
        }
        // The count is persisted in the data_cache preferences under the user name plus video, and
        // apply writes it asynchronously.
        String levelName = GameSdk.getUserName() + "video";
        SharedPreferences sharedPreferences = GameSdk.getActivity().getSharedPreferences("data_cache",
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editConfig = sharedPreferences.edit();
        editConfig.putInt(levelName, code);
        editConfig.apply();

        // Skipped after a load or playback failure; the result carries the network placement id,
        // firm id and ecpm data from the close info, plus the two timing values from video start.
        if (!loadFailed) {
            long showSeconds = System.currentTimeMillis() / 1000 - showTime;
            JSONObject data = new JSONObject();
            try {
                data.put("real_ad_id", entity.getNetworkPlacementId());
                data.put("topon_network_firm_id", entity.getNetworkFirmId());
                data.put("ecpm", entity.getEcpm());
                data.put("ecpm_precision", entity.getEcpmPrecision());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdStatusCache.getInstance();

            SdkApi.reportAdResult(location, "top_on", placementId, "video", clicked ? 1 : 0, showSeconds, showSeconds, serverEid, data, ecpm, loadToShowSeconds, new RequestCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    Log.i("LWSDK", "广告结果上报成功");
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                }
            });
        }
    }

    @Override
    public void onInterstitialAdVideoStart(ATAdInfo entity) {
        long now = System.currentTimeMillis() / 1000;
        // Zero means no full-screen close has been recorded, so ecpm keeps -1; e.g. a close at
        // 1000 and a start at 1090 gives 90.
        if (AdLoader.getInstance().getLastFullScreenTime() != 0) {
            ecpm = now - AdLoader.getInstance().getLastFullScreenTime();
        }
        if (AdLoader.getInstance().fullScreenTimes != null && AdLoader.getInstance().fullScreenTimes.get(placementId) != null) {
            // Uses this placement's last close time, stored by onInterstitialAdClose.
            loadToShowSeconds = now - AdLoader.getInstance().fullScreenTimes.get(placementId);
        }
    }

    @Override
    public void onInterstitialAdVideoEnd(ATAdInfo entity) {
        Log.i("LWSDK", "TopOn全屏视频播放完成, Loc: " + location);
        if (listener != null) {
            listener.onAdComplete(this);
        } else {
            Log.e("LWSDK", "TopOn全屏视频listener为空");
        }
    }

    @Override
    public void onInterstitialAdVideoError(AdError adError) {
        Log.e("LWSDK", "TopOn全屏视频播放失败, Loc: " + location + " error: " + adError.getDesc());
        adError.printStackTrace();
        // Stops the close handler from sending its result report after this error report.
        loadFailed = true;
        if (listener != null) {
            int code = -1;
            try {
                code = Integer.parseInt(adError.getCode());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            listener.onError(this, code, adError.getDesc());
        } else {
            Log.e("LWSDK", "TopOn全屏视频listener为空");
        }
        JSONObject data = new JSONObject();
        try {
            data.put("error_code", adError.getCode());
            data.put("error_msg", adError.getDesc());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike load failure, no apply report is sent first; the result uses whatever serverEid
        // the load-success apply report returned, or an empty one.
        SdkApi.reportAdResult(location, "top_on", placementId, "video", 1000, 0f, 0f, serverEid, data, -1f, -1f, new RequestCallback() {
            @Override
            public void onSuccess(ApiResult result) {

            }

            @Override
            public void onFail(int errorCode, String errorMessage) {

            }
        });
    }
}
