package com.beldedor.playableads.app;

/**
 * Callbacks for ad load, display, click, close and reward outcomes, added through
 * BeldedorPlayableAds.addEventListener; onAdDontReward carries a reason string.
 */
public interface PlayableEventListener {

    void onAdLoadSuccess();

    void onAdLoadFailed();

    void onAdClicked();

    void onAdClosed();

    void onAdDisplayed();

    void onAdReward();

    void onAdDontReward(String why);

}
