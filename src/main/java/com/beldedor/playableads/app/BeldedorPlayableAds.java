/*
 * Entry-point singleton that connects the host app to the playable ad engine. The constructor
 * stores the context and starts the base SDK, but only on Android 4.1 or later. init, which runs
 * once, sets up tracking, registers activity lifecycle callbacks, creates the engine and starts a
 * load. load, show, isReady and addEventListener all forward to that engine and do nothing before
 * init has created it. When an activity of the same class as the stored context is destroyed, the
 * callback calls release. release stops the engine, clears the stored context and drops the
 * singleton, so the next getInstance builds a fresh one.
 */
package com.beldedor.playableads.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.beldedor.ads.BeldedorBaseSdk;
import com.beldedor.playableads.engine.PlayableEngine;
import com.beldedor.playableads.engine.PlayableEngineImpl;
import com.beldedor.playableads.storage.ContextHolder;
import com.beldedor.playableads.tracking.Logger;
import com.beldedor.playableads.tracking.Tracker;
import com.sm.avid.decode.AvidDecode;

import java.lang.ref.WeakReference;

public final class BeldedorPlayableAds implements PlayableAdsApi {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built object;
     * release sets it back to null.
     */
    private static volatile BeldedorPlayableAds beldedorPlayableAds;
    /**
     * Set only by init and reset only by release; it stops a second init from registering
     * callbacks and creating a second engine.
     */
    private boolean isInit;
    private PlayableEngine playableADEngine;
    private LifecycleCallbacks lifecycleCallbacks;

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument until release clears it.
     */
    public static BeldedorPlayableAds getInstance(Context context) {
        if (beldedorPlayableAds == null) {
            synchronized (BeldedorPlayableAds.class) {
                if (beldedorPlayableAds == null) {
                    beldedorPlayableAds = new BeldedorPlayableAds(context);
                }
            }
        }
        return beldedorPlayableAds;
    }

    /**
     * Below Jelly Bean no context is stored, so init() reaches logUnsupported() instead.
     */
    private BeldedorPlayableAds(Context context) {
        if (isSupported()) {
            ContextHolder.getInstance().setContext(context);
            BeldedorBaseSdk.init(context);
        }
    }

    @Override
    public void addEventListener(PlayableEventListener listener) {
        // A listener added before init is dropped without notice, because the engine is still
        // null.
        if (playableADEngine != null && listener != null) {
            playableADEngine.addEventListener(listener);
        }
    }

    @Override
    public void setDebug(boolean debug) {
        Logger.setDebug(debug);
    }

    @Override
    public boolean isReady() {
        return playableADEngine != null && playableADEngine.isReady();
    }

    @Override
    public void load() {
        // Before init this does nothing and logs no load event.
        if (playableADEngine != null) {
            Tracker.logLoad();
            playableADEngine.load();
        }
    }

    @Override
    public synchronized void init(String affKey) {
        if (isSupported()) {
            Context context = ContextHolder.getInstance().getContext();
            if (context != null) {
                if (isInit) {
                    return;
                }
                // Must run before the load() call below, so the load event already carries the
                // device parameters Tracker gathers from the stored context.
                Tracker.init(affKey);
                isInit = true;
                AvidDecode.initWithContext(context);
                // The callback keeps only a weak reference to this object, so registering it with
                // the Application does not keep the SDK reachable.
                lifecycleCallbacks = new LifecycleCallbacks(this);
                ((Application) context.getApplicationContext())
                        .registerActivityLifecycleCallbacks(lifecycleCallbacks);
                playableADEngine = new PlayableEngineImpl();
                load();
            }
        } else {
            logUnsupported();
        }
    }

    @Override
    public void show(String adId) {
        if (playableADEngine != null) {
            // The ad id only goes to tracking; the engine's show takes no argument.
            Tracker.logShow(adId);
            playableADEngine.show();
        }
    }

    /**
     * Holders of the old instance keep a released object whose engine is null, so their later
     * calls become no-ops until they call getInstance again.
     */
    private void release() {
        Context context = ContextHolder.getInstance().getContext();
        if (context != null) {
            isInit = false;
            ((Application) context.getApplicationContext())
                    .unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            if (playableADEngine != null) {
                playableADEngine.stop();
            }
            playableADEngine = null;
            beldedorPlayableAds = null;
            lifecycleCallbacks = null;
            ContextHolder.getInstance().clearContext();
        }
    }


    private static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private WeakReference<BeldedorPlayableAds> weakReference;

        LifecycleCallbacks(BeldedorPlayableAds beldedorPlayableAds) {
            this.weakReference = new WeakReference<>(beldedorPlayableAds);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Context context = ContextHolder.getInstance().getContext();
            // Release fires only when the stored context's class equals the destroyed activity's
            // class; an Application context never matches, so it is never released this way.
            if (context != null && context.getClass().equals(activity.getClass())) {
                // The reference is cleared after the first release, so a later destroy of the same
                // activity class does nothing.
                if (weakReference != null && weakReference.get() != null) {
                    weakReference.get().release();
                    weakReference.clear();
                    weakReference = null;
                }
            }
        }
    }

    private boolean isSupported() {
        // JELLY_BEAN is API level 16, which is Android 4.1.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private void logUnsupported() {
        Logger.print("当前试玩SDK支持最低的OS版本为4.1!");
    }


}
