/*
 * Lifecycle contract for one ad scene: load it, show it, release it, and report readiness.
 */
package com.beldedor.playableads.scene.controller;

import com.beldedor.playableads.scene.models.PlayableAD;

public interface SceneController {
    void load(PlayableAD playableAD);

    void show();

    void release();

    boolean isReady();
}
