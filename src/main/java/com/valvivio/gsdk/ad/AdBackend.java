/*
 * Contract for an ad platform: AdManager passes a configured ad id and scene to one load method
 * per ad kind, and getAdTypes lists the kinds supported.
 */
package com.valvivio.gsdk.ad;

public abstract class AdBackend {
    public abstract AdType[] getAdTypes(); // 平台支持的广告形式

    public abstract BannerAd loadBanner(String adId, String scene);

    public abstract FullscreenAd loadFeed(String adId, String scene);

    public abstract SplashAd loadFullScreenVideo(String adId, String scene);

    public abstract FeedAd loadInteraction(String adId, String scene);

    public abstract RewardVideoAd loadRewardVideo(String adId, String scene);

    public abstract InteractionAd loadSplash(String adId, String scene);
}
