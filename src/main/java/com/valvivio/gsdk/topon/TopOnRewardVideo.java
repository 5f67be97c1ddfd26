/*
 * Adapts an AnyThink rewarded video to the game SDK's RewardVideoAd contract, following the same
 * pattern as the interstitial. load() creates the ATRewardVideoAd with this object as its
 * listener, and the callbacks forward events to the RewardVideoAd listener and report through
 * SdkApi. Play start and play end share timing state with AdLoader: play end records the global
 * and per-placement last-reward times, and the next play start turns them into gaps since the last
 * ad. The reward callback, rather than close, counts the view, persists it, may trigger
 * registration or a key-action report, and sends the result report with those gaps. Load failures
 * are reported once per error code through AdLoader's rewardPending map.
 */
package com.valvivio.gsdk.topon;

import android.content.SharedPreferences;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.valvivio.gsdk.AdStatusCache;
import com.valvivio.gsdk.GameSdk;
import com.valvivio.gsdk.ad.AdLoader;
import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.RewardVideoAd;
import com.valvivio.gsdk.api.ApiResult;
import com.valvivio.gsdk.api.RequestCallback;
import com.valvivio.gsdk.api.SdkApi;

import org.json.JSONException;
import org.json.JSONObject;

public class TopOnRewardVideo extends RewardVideoAd implements ATRewardVideoListener {

    private ATRewardVideoAd rewardVideo;
    /**
     * Whole-second timestamp of play start; the reward callback subtracts it to get the reported
     * duration.
     */
    private long showStartTime = 0;
    private boolean clicked = false;
    /**
     * Set by either a play failure or a load failure and cleared by the next successful load;
     * while it is true, onReward sends no result report.
     */
    private boolean playFailed = false;
    private long loadStartTime = 0;
    private String serverEid = "";
    /**
     * Seconds between this play start and the last recorded reward-ad end across all placements;
     * it stays -1 when no such time exists.
     */
    private float sinceLastAdSeconds = -1;
    /**
     * The same gap measured against the last end of this placement only, taken from
     * AdLoader.rewardTimes; it stays -1 when none is recorded.
     */
    private float sincePlayEndSeconds = -1;

    /**
     * Every call replaces any earlier ATRewardVideoAd. If the new one already reports a ready ad,
     * the listener is told at once, with no network load, no new loadStartTime and no apply
     * report.
     */
    @Override
    public void load() {
        rewardVideo = new ATRewardVideoAd(AdManager.getInstance().getActivity(), this.placementId);
        rewardVideo.setAdListener(this);
        if (!rewardVideo.isAdReady()) {
            rewardVideo.load();
            loadStartTime = System.currentTimeMillis() / 1000;
        } else {
            if (this.listener != null) {
                this.listener.onAdLoaded(this);
            } else {
                Log.e("LWSDK", "TopOn激励视频listener为空");
            }
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i("LWSDK", "TopOn激励视频加载完成");
        playFailed = false;
        serverEid = "";
        JSONObject object = new JSONObject();

        Log.i("LWSDK", "AdId:" + this.placementId);
        // The apply reply fills serverEid asynchronously. The listener is notified right after the
        // request is started, not after the reply.
        SdkApi.reportAdApply(this.location, "top_on", this.placementId, "reward_video", 1, loadStartTime, object, new RequestCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                JSONObject data = result.body;
                if (data != null) {
                    serverEid = data.optString("server_eid", "");
                }
                Log.i("LWSDK", "激励视频server_eid:" + serverEid);
            }

            @Override
            public void onFail(int i, String s) {
                Log.i("LWSDK", "广告申请结果上报失败，code：" + i + "，msg：" + s);
            }
        });
        if (this.listener != null) {
            this.listener.onAdLoaded(this);
        } else {
            Log.e("LWSDK", "TopOn激励视频listener为空");
        }
    }

    @Override
    public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
        Log.i("LWSDK", "TopOn激励视频展示, Loc: " + this.location);
        showStartTime = System.currentTimeMillis() / 1000;
        this.clicked = false;
        if (this.listener != null) {
            this.listener.onAdShow(this);
        } else {
            Log.e("LWSDK", "TopOn激励视频listener为空");
        }

        // These times are read before onRewardedVideoAdPlayEnd overwrites them, so the gaps refer
        // to the previous ad. For example, a previous end at 1000 and this start at 1090 give 90.
        long current = System.currentTimeMillis() / 1000;
        if (AdLoader.getInstance().getLastRewardTime() != 0) {
            sinceLastAdSeconds = current - AdLoader.getInstance().getLastRewardTime();
        }
        if (AdLoader.getInstance().rewardTimes != null && AdLoader.getInstance().rewardTimes.get(this.placementId) != null) {
            sincePlayEndSeconds = current - AdLoader.getInstance().rewardTimes.get(this.placementId);
        }
    }

    @Override
    public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
        Log.i("LWSDK", "TopOn激励视频播放完成, Loc: " + this.location);
        if (this.listener != null) {
            this.listener.onAdComplete(this);
        } else {
            Log.e("LWSDK", "TopOn激励视频listener为空");
        }

        // Recorded for the next play start: the global last-reward time, and this placement's
        // entry in rewardTimes if that map exists.
        long time = System.currentTimeMillis() / 1000;
        AdLoader.getInstance().setLastRewardTime(time);
        if (AdLoader.getInstance().rewardTimes != null) {
            AdLoader.getInstance().rewardTimes.put(this.placementId, time);
        }
    }

    @Override
    public void onRewardedVideoAdPlayFailed(AdError code, ATAdInfo entity) {
        Log.e("LWSDK", "TopOn激励视频播放失败, Loc: " + this.location + " error: " + code.getDesc());
        code.printStackTrace();
        this.playFailed = true;

        if (this.listener != null) {
            int iCode = -1;
            try {
                iCode = Integer.parseInt(code.getCode());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Falls back to -1 when the error code string is not a plain integer; the raw string
            // is still sent in errorInfo.
            this.listener.onError(this, iCode, code.getDesc());
        } else {
            Log.e("LWSDK", "TopOn激励视频listener为空");
        }

        JSONObject errorInfo = new JSONObject();
        try {
            errorInfo.put("error_code", code.getCode());
            errorInfo.put("error_msg", code.getDesc());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A play failure has no apply step, so the result report uses whatever serverEid the
        // earlier load reply stored.
        SdkApi.reportAdResult(this.location, "top_on", this.placementId, "reward_video", 1000, 0, 0, this.serverEid, errorInfo, -1f, -1f, new RequestCallback() {
            @Override
            public void onSuccess(ApiResult result) {
            }

            @Override
            public void onFail(int i, String s) {
            }
        });
    }

    @Override
    public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
        Log.i("LWSDK", "TopOn激励视频点击, Loc: " + this.location);
        if (this.listener != null) {
            this.listener.onAdClick(this);
        } else {
            Log.e("LWSDK", "TopOn激励视频listener为空");
        }
        this.clicked = true;
    }

    @Override
    public void onRewardedVideoAdFailed(AdError code) {
        Log.e("LWSDK", "TopOn激励视频加载失败, code:" + code.getCode() + " desc: " + code.getDesc());
        code.printStackTrace();
        this.playFailed = true;

        if (this.listener != null) {
            int iCode = -1;
            try {
                iCode = Integer.parseInt(code.getCode());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            this.listener.onError(this, iCode, code.getDesc());
        } else {
            Log.e("LWSDK", "TopOn激励视频listener为空");
        }
        // 同一错误码只上报一次
        if (AdLoader.getInstance().rewardPending != null && AdLoader.getInstance().rewardPending.get(code.getCode()) != null && AdLoader.getInstance().rewardPending.get(code.getCode())) {
            return;
        }
        // The code is marked before the reports are sent, so a repeat failure with that code
        // returns above even while these requests are still in flight. The listener and playFailed
        // are still updated on every failure.
        if (AdLoader.getInstance().rewardPending != null) {
            AdLoader.getInstance().rewardPending.put(code.getCode(), true);
        }
        JSONObject errorInfo = new JSONObject();
        try {
            errorInfo.put("error_code", code.getCode());
            errorInfo.put("error_msg", code.getDesc());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // As with the interstitial, the result report is chained inside the apply reply so that it
        // can carry the returned serverEid; 1000 fills the click-flag argument.
        SdkApi.reportAdApply(this.location, "top_on", this.placementId, "reward_video", 0, loadStartTime, errorInfo, new RequestCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                JSONObject data = result.body;
                if (data != null) {
                    serverEid = data.optString("server_eid", "");
                }
                Log.i("LWSDK", "激励视频server_eid:" + serverEid);
                SdkApi.reportAdResult(location, "top_on", placementId, "reward_video", 1000, 0, 0, serverEid, errorInfo, -1f, -1f, new RequestCallback() {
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
    public void onReward(ATAdInfo entity) {
        Log.i("LWSDK", "TopOn激励视频验证, Loc: " + this.location);
        if (this.listener != null) {
            this.listener.onAdVerify(this, true);
        } else {
            Log.e("LWSDK", "TopOn激励视频listener为空");
        }

        // Views are counted on the reward callback, so a video closed before it rewards is not
        // counted. Registration and the key-action report each fire only when the new count
        // exactly equals their configured count above zero. For example, with a key-action count
        // of 5, the fifth reward reports and the sixth does not.
        int reward = GameSdk.getRewardWatchCount() + 1;
        GameSdk.setRewardWatchCount(reward);
        if (GameSdk.getRewardRegisterCount() > 0 && reward == GameSdk.getRewardRegisterCount()) {
            Log.i("LWSDK", "观看激励视频次数大于 0 进入注册");
            AdStatusCache.startRegistration();
        }
        if (GameSdk.getKeyActionCount() > 0 && reward == GameSdk.getKeyActionCount()) {
            Log.i("LWSDK", "次数大于 0 进入关键行为上报");
            AdStatusCache.reportKeyAction();
        }

        SharedPreferences sp = GameSdk.getContext().getSharedPreferences("data_cache", 0);
        SharedPreferences.Editor editor = sp.edit();
        // The count is stored under the bare watch-count key, whereas interstitial closes use the
        // same key with an "inter" suffix.
        editor.putInt(GameSdk.getWatchCountKey(), reward);
        editor.apply();

        if (!this.playFailed) {
            long time = System.currentTimeMillis() / 1000;
            // The duration runs from play start to the reward callback, not to close, in whole
            // seconds; a start at 2000 and a reward at 2030 give 30.0.
            float duration = time - showStartTime;
            JSONObject realADInfo = new JSONObject();
            try {
                realADInfo.put("real_ad_id", entity.getNetworkPlacementId());
                realADInfo.put("topon_network_firm_id", entity.getNetworkFirmId());
                realADInfo.put("ecpm", entity.getEcpm());
                realADInfo.put("ecpm_precision", entity.getEcpmPrecision());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AdStatusCache.prepareRewardReport();
            // Unlike the interstitial, this report sends the two gap fields measured at play start
            // where the interstitial passes -1f.
            SdkApi.reportAdResult(this.location, "top_on", this.placementId, "reward_video", this.clicked ? 1 : 0, duration, duration, this.serverEid, realADInfo, sinceLastAdSeconds, sincePlayEndSeconds, new RequestCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    Log.i("LWSDK", "广告结果上报成功");
                }

                @Override
                public void onFail(int i, String s) {
                }
            });
        }

    }

    @Override
    public void onRewardedVideoAdClosed(ATAdInfo entity) {
        Log.i("LWSDK", "TopOn激励视频关闭, Loc: " + this.location);
        if (this.listener != null) {
            this.listener.onAdClose(this);
        } else {
            Log.e("LWSDK", "TopOn激励视频listener为空");
        }
    }

    @Override
    public void show() {
        // Does nothing when no ad is ready; callers learn of readiness through onAdLoaded.
        if (rewardVideo.isAdReady()) {
            rewardVideo.show(AdManager.getInstance().getActivity());
        }
    }
}
