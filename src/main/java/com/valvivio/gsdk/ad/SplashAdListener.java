/*
 * Callbacks a splash ad fires across its lifecycle, from load through show, click, completion and
 * close, plus an error callback carrying a code and message.
 */
package com.valvivio.gsdk.ad;

public interface SplashAdListener {


    /**
     * 开屏视频加载完成
     */
    void onAdLoaded(SplashAd ad);
    /**
     * 开屏视频样式渲染成功
     */
    void onAdShow(SplashAd ad);
    /**
     * 开屏视频点击了广告
     */
    void onAdClick(SplashAd ad);
    /**
     * 开屏视频播放完成
     */
    void onAdComplete(SplashAd ad);
    /**
     * 开屏视频播放关闭
     */
    void onAdClose(SplashAd ad);

    /**
     * 广告失败
     */
    void onError(SplashAd ad, int error, String msg);

}
