/*
 * Example: the part a game plays. It starts GameSdk against the server named by the "server"
 * extra, then the ad module, shows each kind of ad, sends one stage report and logs every callback
 * under the tag ExampleGame.
 */
package com.valvivio.gsdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.valvivio.gsdk.ConfigData;
import com.valvivio.gsdk.GameSdk;
import com.valvivio.gsdk.SdkConfig;
import com.valvivio.gsdk.ad.AdLoader;
import com.valvivio.gsdk.ad.BannerAd;
import com.valvivio.gsdk.ad.BannerAdListener;
import com.valvivio.gsdk.ad.FeedAd;
import com.valvivio.gsdk.ad.FeedAdListener;
import com.valvivio.gsdk.ad.InteractionAd;
import com.valvivio.gsdk.ad.InteractionAdListener;
import com.valvivio.gsdk.ad.RewardVideoAd;
import com.valvivio.gsdk.ad.RewardVideoAdListener;
import com.valvivio.gsdk.api.ApiResult;
import com.valvivio.gsdk.api.RequestCallback;

/**
 * Each step of the start runs only from the success callback of the step before it. The order is
 * init, then queryConfig, then startAds, so a failed step ends the chain there.
 */
public class ExampleGameActivity extends Activity {
    /**
     * Package-visible so that ExampleRunner can read the logs under this tag to see how far the
     * game got.
     */
    static final String TAG = "ExampleGame";

    private static void log(String what) {
        Log.i(TAG, what);
    }

    /**
     * Builds a callback that logs "name ok" with the result body, or "name failed" with the code
     * and detail. Only on success does it hand next to runOnUiThread. A null next ends the chain,
     * as the stage report's callback does.
     */
    private RequestCallback callback(String name, Runnable next) {
        return new RequestCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                // Example: for name "init", a null result or a null body logs "init ok"; a result
                // with a body logs "init ok: " and then the body.
                log(name + " ok" + (result == null || result.body == null ? "" : ": " + result.body));
                if (next != null) {
                    // runOnUiThread runs next at once when already on the UI thread and otherwise
                    // posts it there, so the next SDK step and the ad views start on the UI
                    // thread.
                    runOnUiThread(next);
                }
            }

            @Override
            public void onFail(int code, String detail) {
                // No next step is run here, so every step after the failed one is skipped.
                log(name + " failed: " + code + " " + detail);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both links are set before init, the same order GameSdkJobsTest uses before it reads the
        // privacy dialog.
        GameSdk.setPrivacyUrl("https://example.invalid/privacy");
        GameSdk.setUserAgreementUrl("https://example.invalid/agreement");
        GameSdk.setAppKey("example-app-key");
        ConfigData config = new ConfigData();
        config.sdkName = "example";
        // The server address comes from the launching intent's "server" extra; getStringExtra
        // gives null when the extra is absent.
        config.appId = getIntent().getStringExtra("server");
        // Control path: a successful init runs queryConfig, and its success runs startAds.
        GameSdk.init(config, this, callback("init", () -> GameSdk.queryConfig(callback("queryConfig", this::startAds))));
    }

    private void startAds() {
        SdkConfig config = new SdkConfig();
        config.appId = "example-ad-app";
        config.appKey = "example-ad-key";
        // init2 is called before getInstance and before every show below.
        AdLoader.init2(config, this);
        AdLoader ads = AdLoader.getInstance();
        ads.preloadAllPlatforms();
        // Placement names such as reward_main are keys of the "loc" config that
        // ClassifyConfManager holds.
        ads.showRewardVideo("reward_main", new RewardVideoAdListener() {
            public void onAdLoaded(RewardVideoAd ad) { log("reward onAdLoaded"); }
            public void onAdShow(RewardVideoAd ad) { log("reward onAdShow"); }
            public void onAdClick(RewardVideoAd ad) { log("reward onAdClick"); }
            public void onAdClose(RewardVideoAd ad) { log("reward onAdClose"); }
            public void onAdComplete(RewardVideoAd ad) { log("reward onAdComplete"); }
            public void onAdVerify(RewardVideoAd ad, boolean verify) { log("reward onAdVerify " + verify); }
            public void onError(RewardVideoAd ad, int code, String message) { log("reward onError " + code + " " + message); }
        });
        ads.showSplashAd("splash_main", new InteractionAdListener() {
            public void onAdLoaded(InteractionAd ad) { log("splash onAdLoaded"); }
            public void onAdShow(InteractionAd ad) { log("splash onAdShow"); }
            public void onAdClose(InteractionAd ad) { log("splash onAdClose"); }
            public void onError(InteractionAd ad, int code, String message) { log("splash onError " + code + " " + message); }
        });
        ads.showInteractionAd("interstitial_main", new FeedAdListener() {
            public void onAdLoaded(FeedAd ad) { log("interstitial onAdLoaded"); }
            public void onAdShow(FeedAd ad) { log("interstitial onAdShow"); }
            public void onAdClose(FeedAd ad) { log("interstitial onAdClose"); }
            public void onError(FeedAd ad, int code, String message) { log("interstitial onError " + code + " " + message); }
            public void onAdClick(FeedAd ad) { log("interstitial onAdClick"); }
        });
        // Unlike the shows above, the banner is fetched first, then loaded, and shown only from
        // its own onAdLoaded.
        BannerAd banner = ads.getBannerAd("banner_main", new BannerAdListener() {
            public void onAdLoaded(BannerAd ad) {
                log("banner onAdLoaded");
                ad.show(0, 0);
            }
            public void onError(BannerAd ad, int code, String message) { log("banner onError " + code + " " + message); }
            public void onAdClose(BannerAd ad) { log("banner onAdClose"); }
        });
        // Starts the banner load; the outcome comes back through the listener above, whose
        // onAdLoaded shows the banner at 0, 0.
        banner.load(320, 50);
        // The last four arguments reach the server as status, continue_times, op_times and cost_t,
        // as GameSdkJobsTest checks for the same call. The resulting "stage report" log line is
        // what ExampleRunner waits for.
        GameSdk.submitStats(1, 1, 0, 12, 30, callback("stage report", null));
    }
}
