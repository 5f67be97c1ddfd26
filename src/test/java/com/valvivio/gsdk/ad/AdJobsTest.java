/*
 * Drives each ad kind end to end against the local backend: reward video, full-screen video,
 * splash, interstitial, banner and feed. Each test gets a started SDK from SdkTestBase, a cleared
 * ad container and cleared reward and full-screen caches, and fetched configuration. It then goes
 * through AdLoader or AdManager. A dynamic-proxy listener appends each callback name to calls,
 * which the assertions compare in order. Clicks on the views the AnyThink classes add take the
 * place of user taps. What reaches the backend is read from server.results, whose ad_type field
 * names the ad kind.
 */
package com.valvivio.gsdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.valvivio.gsdk.GameSdk;
import com.valvivio.gsdk.SdkConfig;
import com.valvivio.gsdk.SdkTestBase;
import com.valvivio.gsdk.topon.TopOnBannerAd;
import com.valvivio.gsdk.topon.TopOnFeedAd;
import com.valvivio.gsdk.topon.TopOnInterstitial;
import com.valvivio.gsdk.topon.TopOnInterstitialAd;
import com.valvivio.gsdk.topon.TopOnRewardVideo;
import com.valvivio.gsdk.topon.TopOnSplashAd;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class AdJobsTest extends SdkTestBase {
    /** Names of the listener callbacks received, in order. */
    private final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        // Every interface method is answered by recording its name and returning null. That only
        // suits methods returning void or an object, because a null returned for a primitive
        // return type makes the proxy throw.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        });
    }

    @Before
    public void startAds() throws Exception {
        // A game starts the ad module once per process; each test here has a new activity.
        Field container = AdManager.class.getDeclaredField("expressContainer");
        container.setAccessible(true);
        // Setting the field to null on the shared AdManager instance drops the container that
        // belonged to an earlier test's activity.
        container.set(AdManager.getInstance(), null);
        // call blocks until queryConfig succeeds, so the backend's configuration is in place
        // before AdLoader.init2 runs. A failure fails the test here.
        call(GameSdk::queryConfig);
        SdkConfig config = new SdkConfig();
        config.appId = "a1";
        config.appKey = "k1";
        AdLoader.init2(config, activity);
        // The loader is a singleton, so ads cached by an earlier test would otherwise still be
        // queued, and cached() could hand back one made for another activity.
        AdLoader.getInstance().rewardCache.clear();
        AdLoader.getInstance().fullScreenCache.clear();
    }

    /**
     * Waits until the top_on platform has a queue for adId, then takes its head. remove() throws
     * NoSuchElementException on an empty queue, and the ad taken is no longer in the cache.
     */
    private static <A> A cached(java.util.HashMap<String, java.util.HashMap<String, Queue<A>>> cache, String adId) {
        await(() -> cache.containsKey("top_on") && cache.get("top_on").containsKey(adId));
        return cache.get("top_on").get(adId).remove();
    }

    @Test
    public void rewardVideoPreloadsShowsAndRewards() throws Exception {
        AdLoader.getInstance().preloadAllPlatforms();
        // The cache is keyed by the ad id reward_b1, not by the placement name reward_main used to
        // show.
        RewardVideoAd ad = cached(AdLoader.getInstance().rewardCache, "reward_b1");
        assertTrue(ad instanceof TopOnRewardVideo);

        AdLoader.getInstance().showRewardVideo("reward_main", listener(RewardVideoAdListener.class));
        // Through AdLoader the listener receives only onAdVerify, before any waiting and without
        // onAdShow. The cached ad taken above is then shown directly.
        assertEquals(List.of("onAdVerify"), calls);

        calls.clear();
        // The count is read before the direct show, so the check below sees exactly one increase
        // from it.
        int watched = GameSdk.getRewardWatchCount();
        ad.setListener(listener(RewardVideoAdListener.class));
        ad.show();
        await(() -> calls.contains("onAdVerify"));
        assertEquals(List.of("onAdShow", "onAdComplete", "onAdVerify"), calls);
        assertEquals(watched + 1, GameSdk.getRewardWatchCount());
        // SdkTestBase builds a new GameServer for each test, so results holds only reports made
        // during this test.
        await(() -> !server.results.isEmpty());
        assertEquals("reward_video", server.results.get(0).getString("ad_type"));
        // The view added last to the activity content is the ad's view, and a click on it closes
        // the ad.
        lastContentView().performClick();
        assertEquals("onAdClose", calls.get(calls.size() - 1));
    }

    @Test
    public void fullScreenVideoPreloadsShowsAndCloses() throws Exception {
        AdLoader.getInstance().preloadAllPlatforms();
        SplashAd ad = cached(AdLoader.getInstance().fullScreenCache, "video_b1");
        assertTrue(ad instanceof TopOnInterstitialAd);

        AdLoader.getInstance().showFullScreenVideo("video_main", listener(SplashAdListener.class));
        // As with the reward video, AdLoader reports only onAdShow to its listener at once.
        assertEquals(List.of("onAdShow"), calls);

        calls.clear();
        ad.setListener(listener(SplashAdListener.class));
        ad.show();
        await(() -> calls.contains("onAdShow"));
        lastContentView().performClick();
        assertEquals("onAdClose", calls.get(calls.size() - 1));
    }

    @Test
    public void splashShowsInTheAdContainerAndIsDismissed() throws Exception {
        AdLoader.getInstance().showSplashAd("splash_main", listener(InteractionAdListener.class));
        assertEquals(List.of("onAdShow"), calls);

        // createSplashAd makes a new top_on splash that is loaded and shown here on its own, apart
        // from the AdLoader call above.
        InteractionAd ad = AdManager.getInstance().createSplashAd("top_on", "splash_main");
        assertTrue(ad instanceof TopOnSplashAd);
        calls.clear();
        ad.setListener(listener(InteractionAdListener.class));
        ad.load();
        await(() -> calls.contains("onAdLoaded"));
        ad.show();
        ViewGroup container = ((TopOnSplashAd) ad).adContainer;
        container.getChildAt(0).performClick();
        // After the click the splash container has no parent, so dismissal takes it out of the
        // view hierarchy.
        assertNull(container.getParent());
        assertEquals("onAdClose", calls.get(calls.size() - 1));
        await(() -> !server.results.isEmpty());
        assertEquals("splash", server.results.get(0).getString("ad_type"));
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        AdLoader.getInstance().showInteractionAd("interstitial_main", listener(FeedAdListener.class));
        assertEquals(List.of("onAdShow"), calls);

        FeedAd ad = AdManager.getInstance().createInteractionAd("top_on", "interstitial_main");
        assertTrue(ad instanceof TopOnInterstitial);
        calls.clear();
        ad.setListener(listener(FeedAdListener.class));
        ad.load(200, 100);
        await(() -> calls.contains("onAdLoaded"));
        ad.show();
        await(() -> calls.contains("onAdShow"));
        lastContentView().performClick();
        assertEquals("onAdClose", calls.get(calls.size() - 1));
        await(() -> !server.results.isEmpty());
        assertEquals("interstitial", server.results.get(0).getString("ad_type"));
    }

    @Test
    public void interstitialReloadedAfterAFailureReportsItsOwnClose() throws Exception {
        // The same interstitial object goes through a failed load and then two full load, show and
        // close rounds.
        TopOnInterstitial ad = (TopOnInterstitial) AdManager.getInstance().createInteractionAd("top_on", "interstitial_main");
        ad.setListener(listener(FeedAdListener.class));
        // An empty placement id is answered with onError, which puts the object through a failure
        // before the good loads.
        ad.setPlacementId("");
        ad.load(200, 100);
        await(() -> calls.contains("onError"));
        ad.setPlacementId("inter_b1");
        for (int shown = 1; shown <= 2; shown++) {
            calls.clear();
            ad.load(200, 100);
            await(() -> calls.contains("onAdLoaded"));
            ad.show();
            await(() -> calls.contains("onAdShow"));
            if (shown == 1) {
                // Only the first round gets a click, made by calling the click callback directly
                // with null info.
                ad.onInterstitialAdClicked(null);
            }
            lastContentView().performClick();
            // The loop variable changes, so its value is copied to a local that the lambda can
            // capture. The wait holds until this round's report has arrived, which keeps the
            // reports in round order.
            int reports = shown;
            // Reports whose result is 1000 are left out here. Only the others are counted, one per
            // closed show.
            await(() -> server.results.stream().filter(r -> r.optInt("result") != 1000).count() >= reports);
        }
        List<Integer> clicks = new ArrayList<>();
        server.results.stream().filter(r -> r.optInt("result") != 1000).forEach(r -> clicks.add(r.optInt("result")));
        // The clicked show reports 1 and the later, unclicked one reports 0, so the click is not
        // carried over to the next show of the same object.
        assertEquals(List.of(1, 0), clicks);
    }

    @Test
    public void bannerLoadsShowsAndClosesWithItsMark() throws Exception {
        BannerAd ad = AdLoader.getInstance().getBannerAd("banner_main", listener(BannerAdListener.class));
        assertTrue(ad instanceof TopOnBannerAd);
        ad.load(320, 50);
        await(() -> calls.contains("onAdLoaded"));
        ad.show(0, 100);
        // The banner is the first child of AdManager's express container, and show(0, 100) places
        // it at y 100.
        ViewGroup banner = (ViewGroup) AdManager.getInstance().getExpressContainer().getChildAt(0);
        assertEquals(100f, banner.getY(), 0f);
        // Child 1 is the close mark, added after the ad placeholder.
        banner.getChildAt(1).performClick();
        assertEquals("onAdClose", calls.get(calls.size() - 1));
        await(() -> !server.results.isEmpty());
        assertEquals("banner", server.results.get(0).getString("ad_type"));
        // Closing hides the banner as INVISIBLE instead of removing it from the container.
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void feedRendersAndClosesWithItsMark() throws Exception {
        FullscreenAd ad = AdLoader.getInstance().getFeedAd("feed_main", listener(FullscreenAdListener.class));
        assertTrue(ad instanceof TopOnFeedAd);
        ad.load(300, 200);
        await(() -> calls.contains("onAdLoaded"));
        ad.show(0, 0);
        await(() -> calls.contains("onAdShow"));
        // The feed is the last child of the express container, because it was added most recently.
        ViewGroup feed = (ViewGroup) AdManager.getInstance().getExpressContainer().getChildAt(
                AdManager.getInstance().getExpressContainer().getChildCount() - 1);
        assertNotNull(feed.getChildAt(1));
        feed.getChildAt(1).performClick();
        await(() -> calls.contains("onAdClose"));
        // Unlike the banner, a closed feed is detached from its parent.
        assertNull(feed.getParent());
        await(() -> !server.results.isEmpty());
        assertEquals("feed", server.results.get(0).getString("ad_type"));
    }

    /**
     * Replaces the placement configuration with one reward_video entry per key, each naming the
     * same top_on ad_id. For example, keys reward_a and reward_b with adId shared give two
     * placements that share one ad id.
     */
    private static void rewardPlacements(String adId, String... keys) throws Exception {
        org.json.JSONObject loc = new org.json.JSONObject();
        for (String key : keys) {
            loc.put(key, new org.json.JSONObject("{\"ad_types\":\"reward_video\",\"platforms\":{\"top_on\":{\"ad_id\":\"" + adId + "\"}}}"));
        }
        // initConf gets the JSON text of {"loc": {...}}, the same shape as the conf object the
        // backend sends.
        com.valvivio.gsdk.ClassifyConfManager.getInstance().initConf(new org.json.JSONObject().put("loc", loc).toString());
    }

    @Test
    public void preloadLoadsAnAdIdSharedByPlacementsOnce() throws Exception {
        rewardPlacements("shared", "reward_a", "reward_b");
        AdLoader.getInstance().preloadAllPlatforms();
        await(() -> AdLoader.getInstance().rewardCache.containsKey("top_on"));
        // Two placements share the id shared, yet the queue holds one ad, so preloading loads each
        // distinct ad id once.
        assertEquals(1, AdLoader.getInstance().rewardCache.get("top_on").get("shared").size());
    }

    @Test
    public void failedPreloadRetriesWithTheCurrentConfig() throws Exception {
        rewardPlacements("", "reward_late");
        AdLoader.getInstance().preloadAllPlatforms();
        // Waits for rewardLoaded to be false after the preload with an empty ad id.
        await(() -> !AdLoader.getInstance().rewardLoaded);
        rewardPlacements("late_b1", "reward_late");
        assertNotNull(cached(AdLoader.getInstance().rewardCache, "late_b1"));
        // The configuration changes only after that failure. The ad then appears under late_b1 and
        // nothing is cached under the empty id, so the retry reads the configuration current at
        // retry time.
        assertFalse(AdLoader.getInstance().rewardCache.get("top_on").containsKey(""));
    }
}
