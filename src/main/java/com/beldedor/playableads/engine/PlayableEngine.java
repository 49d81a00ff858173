/*
 * Contract for loading, showing and stopping a playable ad and reporting its events.
 */
package com.beldedor.playableads.engine;

import com.beldedor.playableads.app.PlayableEventListener;

public interface PlayableEngine {
    void load();
    void stop();
    void show();
    boolean isReady();
    void addEventListener(PlayableEventListener listener);
}
