/*
 * Drives the ad lifecycle. A PlayableAdLoader fetches ads and posts its results through a
 * main-thread handler, and each loaded ad becomes a pending SceneController. show promotes the
 * pending scene to the current one and starts preloading the next ad. Listener callbacks come from
 * two paths: load results arrive through the handler, and playback events arrive as local
 * broadcasts via ADEventSubscription. After stop, load results are no longer delivered.
 */
package com.beldedor.playableads.engine;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.beldedor.playableads.app.PlayableEventListener;
import com.beldedor.playableads.scene.controller.SceneController;
import com.beldedor.playableads.scene.controller.SceneControllerImpl;
import com.beldedor.playableads.scene.models.PlayableAD;
import com.beldedor.playableads.storage.ContextHolder;
import com.beldedor.playableads.tracking.Logger;

import java.lang.ref.WeakReference;

public class PlayableEngineImpl implements PlayableEngine {
    private WeakHandler handler;
    private PlayableEventListener listener;
    /**
     * Holds the scene that is ready but not yet shown; show moves it into currentScene.
     */
    private SceneController pendingScene;
    private SceneController currentScene;

    private PlayableAdLoader loader;

    private ADEventSubscription eventReceiver;

    public PlayableEngineImpl() {
        handler = new WeakHandler(this);
        loader = new PlayableAdLoader(handler);
        eventReceiver = new ADEventSubscription();
        // The receiver is registered only when a context is already held, so playback events are
        // not delivered if ContextHolder is empty at construction.
        Context context = ContextHolder.getInstance().getContext();
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.beldedor.playableads.event");
            LocalBroadcastManager.getInstance(context).registerReceiver(eventReceiver, filter);
        }
    }

    @Override
    public void load() {
        // A pending scene that has already loaded is kept rather than replaced.
        if (isReady()) return;

        if (loader != null) loader.load();
    }

    @Override
    public void stop() {
        Context context = ContextHolder.getInstance().getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
        }
        // Clearing the weak reference makes the handler drop any loader result that arrives later.
        handler.release();
        loader.stop();
        if (currentScene != null) currentScene.release();
        if (pendingScene != null) pendingScene.release();
        listener = null;
        eventReceiver.clearEventListener();
    }

    @Override
    public synchronized void show() {
        if (isReady()) {
            // Releases the scene on screen before replacing it, so at most one shown scene and one
            // pending scene are held.
            if (currentScene != null) currentScene.release();
            currentScene = pendingScene;
            currentScene.show();
            pendingScene = null;
            // Starts fetching the next ad, so a later show can succeed without another call to
            // load.
            loader.preloadNext();
        }
    }

    @Override
    public boolean isReady() {
        // Requires API 16 (Jelly Bean) or higher, so on older devices show never displays
        // anything.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && pendingScene != null && pendingScene.isReady();
    }

    @Override
    public void addEventListener(PlayableEventListener listener) {
        this.listener = listener;
        if (listener != null) {
            Logger.log("注册广告监事件听", true);
            eventReceiver.setEventListener(listener);
            // A listener added after loading has finished still receives onAdLoadSuccess, once,
            // here.
            if (isReady()) listener.onAdLoadSuccess();
        } else Logger.log("监听者对象不能为空", true);
    }

    private void onSceneLoaded(PlayableAD ad) {
        // A null ad produces no callback at all, neither success nor failure.
        if (ad != null) {
            if (pendingScene != null) pendingScene.release();
            pendingScene = new SceneControllerImpl();
            pendingScene.load(ad);
            // Reported once the scene controller has loaded, so isReady is true in the callback.
            if (listener != null) listener.onAdLoadSuccess();
        }
    }

    private void onLoadFailed() {
        if (listener != null) listener.onAdLoadFailed();
    }

    /**
     * Delivers loader results on the main thread without keeping the engine alive.
     */
    private static final class WeakHandler extends Handler {
        private WeakReference<PlayableEngineImpl> engineRef;

        WeakHandler(PlayableEngineImpl engine) {
            // Bound to the main looper, so engine callbacks run on the UI thread whichever thread
            // the loader posts from.
            super(Looper.getMainLooper());
            engineRef = new WeakReference<>(engine);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (engineRef != null) {
                PlayableEngineImpl engine = engineRef.get();
                switch (msg.what) {
                    // Message 257 carries the loaded PlayableAD in obj; message 258 signals a
                    // failed load.
                    case 257:
                        if (engine != null) engine.onSceneLoaded((PlayableAD) msg.obj);
                        break;
                    case 258:
                        if (engine != null) engine.onLoadFailed();
                        break;
                }
            }
        }

        public void release() {
            engineRef.clear();
        }
    }
}
