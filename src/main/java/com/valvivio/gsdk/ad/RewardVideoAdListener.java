/*
 * Callbacks spanning a reward video's lifecycle, from load and show through click, completion and
 * close, plus the verification and error callbacks. Each callback receives the ad that fired it.
 */
package com.valvivio.gsdk.ad;

public interface RewardVideoAdListener {
    /**
     * 奖励视频加载完成
     * */
    void onAdLoaded(RewardVideoAd ad);
    /**
     * 奖励视频渲染成功
     * */
    void onAdShow(RewardVideoAd ad);
    /**
     * 奖励视频点击
     * */
    void onAdClick(RewardVideoAd ad);
    /**
     * 奖励视频关闭
     * */
    void onAdClose(RewardVideoAd ad);
    /**
     * 奖励视频播放完毕
     * */
    void onAdComplete(RewardVideoAd ad);

    /**
     * 请求发放奖励的回调
     * @param verify 是否有效
     * */
    void onAdVerify(RewardVideoAd ad, boolean verify);

    /**
     * 广告错误
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    void onError(RewardVideoAd ad, int errCode, String errMsg);
}
