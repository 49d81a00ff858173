/*
 * Package-private contract that BeldedorPlayableAds implements; its methods form the SDK's public
 * calls.
 */
package com.beldedor.playableads.app;

interface PlayableAdsApi {

    void init(String affKey);

    void show(String adId);

    boolean isReady();

    void load();

    void addEventListener(PlayableEventListener listener);

    void setDebug(boolean debug);
}
