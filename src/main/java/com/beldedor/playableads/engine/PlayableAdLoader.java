/*
 * Loads one playable ad end to end: it requests the ad config, downloads and unpacks the first
 * ad's resource archive, tells a caller-supplied handler when the ad is ready (message 257) or has
 * failed (message 258), and polls for expiry so it can fetch again. load(), preloadNext() and
 * stop() post MSG_* messages to a MessageHandler running on a private HandlerThread, so the
 * loading steps run one at a time on that thread. The network callbacks never call the loader
 * directly; they post MSG_ON_CONFIG_OK, MSG_ON_RESOURCE_OK or MSG_ON_FAILURE back onto the same
 * queue. The fields metaData, previousMetaData and preparing carry the state between those steps,
 * and stop() ends the thread for good.
 */
package com.beldedor.playableads.engine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.channel.BeldedorAnalysis;
import com.beldedor.channel.utils.NetUtils;
import com.beldedor.playableads.network.DownloadResult;
import com.beldedor.playableads.network.Response;
import com.beldedor.playableads.network.RequestQueue;
import com.beldedor.playableads.network.VolleyError;
import com.beldedor.playableads.request.RequestBuilder;
import com.beldedor.playableads.request.RequestFactory;
import com.beldedor.playableads.scene.models.MetaData;
import com.beldedor.playableads.scene.models.PlayableAD;
import com.beldedor.playableads.storage.ContextHolder;
import com.beldedor.playableads.storage.FileUtils;
import com.beldedor.playableads.storage.PreferenceUtils;
import com.beldedor.playableads.tracking.Logger;
import com.beldedor.playableads.tracking.Tracker;
import com.sm.avid.decode.AvidDecode;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 试玩广告加载类, 闭环处理下载/加载/保存/销毁广告流程
 */
final class PlayableAdLoader {

    //消息ID: 开始预加载广告
    private static final int MSG_START_LOAD = 0x30;

    //消息ID: 开始准备广告资源
    private static final int MSG_PREPARE_RESOURCES = 0x31;

    //消息ID: 配置json下载成功
    private static final int MSG_ON_CONFIG_OK = 0x32;

    //消息ID: 加载失败
    private static final int MSG_ON_FAILURE = 0x33;

    //消息ID: 资源下载完成
    private static final int MSG_ON_RESOURCE_OK = 0x34;

    //消息ID: 加载&下载线程退出
    private static final int MSG_QUIT = 0x35;

    //消息ID: 检查广告过期状态
    private static final int MSG_CHECK_EXPIRE = 0x37;

    //消息ID: 广告过期,重新加载
    private static final int MSG_RELOAD = 0x38;

    /**
     * Runs on the loader's HandlerThread and dispatches each MSG_* code to the matching loader
     * method. It holds the loader through a weak reference, so a queued message does not keep the
     * loader alive.
     */
    private static final class MessageHandler extends Handler {

        private WeakReference<PlayableAdLoader> loaderRef;

        MessageHandler(Looper looper, PlayableAdLoader loader) {
            super(looper);
            loaderRef = new WeakReference<>(loader);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after release() or after the loader was collected are dropped
            // without any callback.
            if (loaderRef != null) {
                PlayableAdLoader loader = loaderRef.get();
                if (loader != null) {
                    switch (msg.what) {
                        case MSG_START_LOAD:
                            loader.prepareAd();
                            break;

                        case MSG_ON_CONFIG_OK:
                            loader.onConfigDownloaded(msg.obj);
                            break;

                        case MSG_ON_FAILURE:
                            loader.handleFailure();
                            break;

                        case MSG_PREPARE_RESOURCES:
                            loader.prepareResources();
                            break;

                        case MSG_ON_RESOURCE_OK:
                            loader.onResourceDownloaded(msg.obj);
                            break;

                        case MSG_QUIT:
                            loader.releaseAll();
                            break;

                        case MSG_CHECK_EXPIRE:
                            loader.checkExpiry();
                            break;

                        case MSG_RELOAD:
                            loader.reload();
                            break;

                        default:
                            break;
                    }
                }
            }
        }

        /**
         * After this call, every later message falls through the null check in handleMessage and
         * does nothing.
         */
        public void release() {
            loaderRef.clear();
        }
    }

    /**
     * Forwards a finished file download to the loader thread as MSG_ON_RESOURCE_OK. This moves the
     * result off the network callback's thread, so onResourceDownloaded runs in order with the
     * other steps.
     */
    private static final class ObjectCallback implements Response.Listener {

        private WeakReference<PlayableAdLoader> weakReference;

        ObjectCallback(PlayableAdLoader loader) {
            weakReference = new WeakReference<>(loader);
        }

        public void onDownloaded(DownloadResult response) {
            if (weakReference != null && weakReference.get() != null && weakReference.get().handler != null) {
                weakReference.get().handler.obtainMessage(MSG_ON_RESOURCE_OK, response).sendToTarget();
            }
        }

        public void release() {
            weakReference.clear();
        }

        @Override
        public void onResponse(Object response) {
            // The cast holds because this listener is only given to the file request builder, in
            // the constructor.
            onDownloaded((DownloadResult) response);
        }
    }

    /**
     * Forwards the config response text to the loader thread as MSG_ON_CONFIG_OK, where
     * onConfigDownloaded parses it.
     */
    private static final class StringCallback implements Response.Listener {

        private WeakReference<PlayableAdLoader> weakReference;

        StringCallback(PlayableAdLoader loader) {
            weakReference = new WeakReference<>(loader);
        }

        public void onConfigReceived(String response) {
            if (weakReference != null && weakReference.get() != null && weakReference.get().handler != null) {
                weakReference.get().handler.obtainMessage(MSG_ON_CONFIG_OK, response).sendToTarget();
            }
        }

        public void release() {
            weakReference.clear();
        }

        @Override
        public void onResponse(Object response) {
            // The cast holds because this listener is only given to the string request builder, in
            // the constructor.
            onConfigReceived((String) response);
        }
    }

    /**
     * Turns a config request error into MSG_ON_FAILURE and logs the error text. Both happen only
     * while the loader is still reachable.
     */
    private static final class LoadErrorCallback implements Response.ErrorListener {

        private WeakReference<PlayableAdLoader> weakReference;

        LoadErrorCallback(PlayableAdLoader loader) {
            weakReference = new WeakReference<>(loader);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (weakReference != null && weakReference.get() != null) {
                if (weakReference.get().handler != null) {
                    weakReference.get().handler.obtainMessage(MSG_ON_FAILURE).sendToTarget();
                }
                Tracker.logError(error.getMessage());
            }
        }

        public void release() {
            weakReference.clear();
        }
    }

    /**
     * Sends resource download errors down the same MSG_ON_FAILURE path as config errors, so both
     * end in notifyLoadFailure.
     */
    private static final class DownloadErrorCallback implements Response.ErrorListener {

        private WeakReference<PlayableAdLoader> weakReference;

        DownloadErrorCallback(PlayableAdLoader loader) {
            weakReference = new WeakReference<>(loader);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (weakReference != null && weakReference.get() != null) {
                weakReference.get().handler.obtainMessage(MSG_ON_FAILURE).sendToTarget();
                Tracker.logError(error.getMessage());
            }
        }

        public void release() {
            weakReference.clear();
        }
    }

    //广告请求发送者
    private RequestBuilder adRequester;

    //资源下载发送者
    private RequestBuilder resourceLoader;

    //String回调
    private StringCallback stringCallback;

    //广告json信息请求的错误回调
    private LoadErrorCallback loadErrorCallback;

    //文件下载回调
    private ObjectCallback objectCallback;

    //文件下载错误回调
    private DownloadErrorCallback downloadErrorCallback;

    /**
     * The single background thread whose looper runs every MSG_* step. releaseAll quits it.
     */
    private HandlerThread handlerThread;

    //当前广告的json配置
    private MetaData metaData;

    //上一个广告的json配置,用于删除无效资源
    private MetaData previousMetaData;

    //广告加载消息处理器
    private MessageHandler handler;

    //主线程消息处理器
    private Handler callbackHandler;

    /**
     * Blocks duplicate config requests. prepareAd sets it when it issues a request, and
     * notifyLoadFailure, reload and preloadNext clear it. A success leaves it set, so a later
     * load() does nothing until one of those clears it.
     */
    private boolean preparing;

    /**
     * The given handler receives the 257 and 258 results. The callbacks only read the handler
     * field when a response arrives, so creating them after it is not required for correctness,
     * but the builders must be created after the callbacks they are given.
     */
    PlayableAdLoader(Handler handler) {
        this.callbackHandler = handler;
        handlerThread = new HandlerThread("PlayableAdsTransactionsThread");
        handlerThread.start();
        this.handler = new MessageHandler(handlerThread.getLooper(), this);
        this.stringCallback = new StringCallback(this);
        this.loadErrorCallback = new LoadErrorCallback(this);
        this.objectCallback = new ObjectCallback(this);
        this.downloadErrorCallback = new DownloadErrorCallback(this);
        this.adRequester = RequestFactory.
                createStringRequestBuilder(stringCallback, loadErrorCallback);
        this.resourceLoader = RequestFactory.
                createFileRequestBuilder(objectCallback, downloadErrorCallback);
    }

    /**
     * 加载广告
     */
    void load() {
        // Returns at once; the request itself is built and sent on the loader thread.
        this.handler.obtainMessage(MSG_START_LOAD).sendToTarget();
    }

    /**
     * 预加载
     */
    void preloadNext() {
        Logger.print("开始预加载下一个广告...");
        // These fields are changed directly on the calling thread, and only then is the load
        // message posted.
        moveCurrentToPrevious();
        // Without this reset, prepareAd would return early and the posted MSG_START_LOAD would
        // have no effect.
        preparing = false;
        this.handler.obtainMessage(MSG_START_LOAD).sendToTarget();
    }

    void stop() {
        // MSG_QUIT is queued behind any pending messages, so those run before the shutdown.
        this.handler.obtainMessage(MSG_QUIT).sendToTarget();
    }


    /**
     * 保存旧广告,清空原有广告
     */
    private void moveCurrentToPrevious() {
        this.previousMetaData = this.metaData;
        this.metaData = null;
        // Cancels the 10-second expiry poll that onAdReady started for the old ad; a new poll
        // starts when the next ad is ready.
        handler.removeMessages(MSG_CHECK_EXPIRE);
    }

    /**
     * Unlike preloadNext, this keeps previousMetaData, so the next prepareResources still spares
     * the previous ad's directory.
     */
    private void reload() {
        Logger.log("广告失效,重新下载广告!", true);
        this.metaData = null;
        this.preparing = false;
        this.handler.obtainMessage(MSG_START_LOAD).sendToTarget();
    }

    private void prepareAd() {
        if (preparing) {
            return;
        }
        Logger.log("开始准备广告...", true);
        // Requests a config only when none is held. A repeated MSG_START_LOAD does nothing until
        // the config is cleared by moveCurrentToPrevious, reload or notifyLoadFailure.
        if ((metaData == null) && adRequester != null) {
            preparing = true;
            Context context = ContextHolder.getInstance().getContext();
            if (context != null) {
                // The base address comes from the system property playableads.api when it is set,
                // otherwise from the built-in default. The package name and the SDK version go in
                // the query string.
                String url = System.getProperty("playableads.api", "https://test-playable-api.example") + "/video_ads?__pkg=" + context.getPackageName() + "&__sdk_ver=" + "1002";

                // Device, app and identifier values are passed to the request builder as
                // parameters; the builder decides how they are encoded.
                HashMap<String, String> params = new HashMap<>();
                params.put("__app_key", Tracker.getAffKey());
                params.put("__os", "android");
                params.put("__ver_code", DeviceInfoHelper.getVersionName(context));
                params.put("__system_version", Build.VERSION.RELEASE);
                params.put("__language", DeviceInfoHelper.getLocale(context));
                params.put("__sta_token", DeviceInfoHelper.getUserId(context));
                params.put("__model", DeviceInfoHelper.getBuildModel());
                params.put("__brand", DeviceInfoHelper.getBuildBrand());
                params.put("__w", DeviceInfoHelper.getDmWidth(context));
                params.put("__h", DeviceInfoHelper.getDmHeight(context));
                params.put("__install_fb", DeviceInfoHelper.hasFB(context) ? "1" : "0");
                params.put("__has_sd_card", Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? "1" : "0");
                params.put("__gaid", DeviceInfoHelper.getGaid(context));
                params.put("__android_id", DeviceInfoHelper.getAndroidId(context));
                params.put("__device_id", DeviceInfoHelper.getDeviceId(context));
                params.put("__target_api", String.valueOf(Build.VERSION.SDK_INT));
                // The server receives only "l" for landscape; any other orientation value,
                // including undefined, is sent as "p".
                params.put("__orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "l" : "p");
                params.put("__net", NetUtils.getNetworkSubTypeName(context));
                params.put("__device_type", isTablet(context) ? "tablet" : "phone");

                putBatteryInfo(context, params);
                putAudioInfo(context, params);

                // send() does not block. The reply comes back through StringCallback or
                // LoadErrorCallback as a message on this thread.
                adRequester.setUrl(url);
                adRequester.setParams(params);
                adRequester.send();
            }
        }
    }

    /**
     * Masks the screen size bits and compares them with LARGE. For example, XLARGE (4) is at least
     * LARGE (3), so it counts as a tablet, while NORMAL (2) gives "phone".
     */
    private boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * "volume" is the raw music-stream volume index, not a percentage. "__sound_enabled" is the
     * text "true" or "false", depending on whether that index is above zero.
     */
    private void putAudioInfo(Context context, HashMap<String, String> params) {
        AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        params.put("volume", String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
        params.put("__sound_enabled", String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0));
    }

    private void putBatteryInfo(Context context, HashMap<String, String> params) {
        // Registering with a null receiver returns the sticky battery broadcast without leaving a
        // receiver registered.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // How are we charging?
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level is divided by scale as a fraction. For example, level 45 and scale 100 give 0.45,
        // which is sent as "0.45".
        float batteryPct = level / (float)scale;

        // Any plug type other than USB or AC, or no charger at all, is reported as "idle".
        params.put("__battery_state", usbCharge ? "usbCharge" : (acCharge ? "acCharge" : "idle"));
        params.put("__battery_level", String.valueOf(batteryPct));
    }

    /**
     * Synchronized with checkExpiry, which also reads metaData. Any exception from decoding,
     * parsing or building the request ends in notifyLoadFailure. Only the first ad in the list is
     * used.
     */
    private synchronized void onConfigDownloaded(Object response) {
        // A null response, or one that arrives while a config is already held, goes to
        // notifyLoadFailure, which also clears metaData.
        if ((response != null) && (metaData == null)) {
            try {
                // The response text is passed through AvidDecode before it is parsed as ad JSON.
                String configJson = AvidDecode.decodeTextForString(response.toString(), null);
                metaData = AdJsonParser.parseMetaData(configJson);
                if (metaData != null) {
                    Logger.setVerbose(metaData.logLevel == 2);
                    Logger.print("广告配置json下载成功:" + configJson);
                    MetaData metaData = this.metaData;
                    Context context = ContextHolder.getInstance().getContext();
                    if (context != null) {
                        if ((metaData != null) && (metaData.ads != null && metaData.ads.size() > 0)) {
                            PlayableAD playableAD = metaData.ads.get(0);
                            // prepareResources uses the name as a directory name and a file name.
                            // A name that is empty, holds a path separator, or equals "." or ".."
                            // is therefore refused and reported as a failure.
                            if (!isValidAdName(playableAD.name)) {
                                notifyLoadFailure();
                                return;
                            }

                            Logger.print("开始下载" + playableAD.name + "的资源...");
                            BeldedorAnalysis.init(context, String.valueOf(metaData.productId),String.valueOf(metaData.channelId));
                            Tracker.logLoadOk(metaData.version, String.valueOf(playableAD.adId), playableAD.name);
                            // prepareResources reads the metaData field, not msg.obj, and runs
                            // after any messages already queued.
                            this.handler.obtainMessage(MSG_PREPARE_RESOURCES, metaData).sendToTarget();
                        } else {
                            Logger.print("广告配置json返回有误!");
                            notifyLoadFailure();
                        }
                    } else {
                        notifyLoadFailure();
                    }
                }
            } catch (Exception e) {
                notifyLoadFailure();
            }
        } else {
            notifyLoadFailure();
        }
    }


    /**
     * 准备资源
     */
    private void prepareResources() {

        //删除无效广告资源
        if (previousMetaData != null && previousMetaData.ads != null && previousMetaData.ads.size() > 0) {
            // Deletes every entry under the resource root except the previous ad's directory. For
            // example, with entries A, B and C and previous ad B, A and C are deleted; if the new
            // ad is C, it is downloaded again.
            deleteStaleAds(previousMetaData.ads.get(0).name);
        }

        if ((metaData != null) && (metaData.ads != null && metaData.ads.size() > 0)) {
            PlayableAD playableAD = metaData.ads.get(0);

            String targetDir = ResourcePaths.getResourceDir(playableAD.name);
            String storagePath = ResourcePaths.getResourceDir(playableAD.name) + File.separator + "temp";
            String zipPath = storagePath + File.separator + playableAD.name;
            File zipFile = new File(zipPath);
            // Downloads when the ad's directory is missing, or when a leftover archive under temp
            // shows an earlier unfinished attempt. Otherwise the unpacked resources are reused and
            // the ad is reported ready at once.
            if (!(new File(targetDir).exists()) || zipFile.exists()) {
                //删除旧资源
                FileUtils.deleteRecursively(zipPath);

                HashMap<String, String> params = new HashMap<>();
                params.put("name", playableAD.name);
                params.put("path", storagePath);
                // The expected size string goes along as "ext"; unzipAd compares
                // DownloadResult.expectedSize against the downloaded file's length.
                params.put("ext", playableAD.resourceSize);

                // After releaseAll, resourceLoader is null, so nothing is sent and no callback
                // follows.
                if (resourceLoader != null) {
                    resourceLoader.setUrl(playableAD.resourceUrl);
                    resourceLoader.setParams(params);
                    resourceLoader.send();
                }
            } else {
                onAdReady(playableAD.name);
            }
        } else {
            notifyLoadFailure();
        }
    }

    /**
     * Accepts only a single non-empty path segment. For example, "ad1" passes, while "a/b", "..",
     * and "" are rejected.
     */
    private static boolean isValidAdName(String name) {
        return !TextUtils.isEmpty(name)
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0
                && !".".equals(name)
                && !"..".equals(name);
    }

    /**
     * Despite the parameter name, it receives an ad name. Only the root entry equal to it
     * survives, and a missing or empty root deletes nothing.
     */
    private void deleteStaleAds(String currentAdId) {
        String rootPath = ResourcePaths.getResourceRoot();
        if (!TextUtils.isEmpty(rootPath)) {
            String[] fileNames = new File(rootPath).list();
            if (fileNames != null && fileNames.length > 0) {
                int length = fileNames.length;
                String fileName, filePath;
                for (int i = 0; i < length; i++) {
                    fileName = fileNames[i];
                    filePath = rootPath + File.separator + fileName;
                    if (!TextUtils.equals(currentAdId, fileName)) {
                        Logger.print("删除失效广告" + fileName + "的资源...");
                        FileUtils.deleteRecursively(filePath);
                    }
                }
            }
        }
    }


    private void onResourceDownloaded(Object response) {
        // The name is checked again because it comes from the download result, and it is used to
        // build the target directory.
        if (response != null && isValidAdName(((DownloadResult) response).name)) {
            DownloadResult downloadResult = (DownloadResult) response;
            String storagePath = downloadResult.filePath;
            String targetDir = ResourcePaths.getResourceDir(downloadResult.name);
            unzipAd(storagePath, downloadResult.name, downloadResult.expectedSize, targetDir);
        } else {
            notifyLoadFailure();
        }
    }

    /**
     * 解压出错则删除zip
     * 反之,则删除zip
     *
     * @param path       zip文件路径
     * @param targetName 广告名称
     * @param expectedSize 期望的文件大小
     * @param targetDir  目标输出路径
     */
    private void unzipAd(String path, String targetName, String expectedSize, String targetDir) {
        File file = new File(path);
        // The size check compares decimal text. For example, a 1048576-byte file matches only an
        // expectedSize of exactly "1048576"; a null or differently formatted value fails.
        if (file.exists() && TextUtils.equals(String.valueOf(file.length()), expectedSize)) {
            int ret;
            // For gzip-detected files, the archive is copied to a "decrypt" path inside the ad
            // directory, the copy is unpacked, and the copy is then deleted.
            if (FileUtils.isGzipFile(path)) {
                Logger.print(targetName + "为加密文件,开始解密...");
                String decryptPath = ResourcePaths.getResourceDir(targetName) + File.separator + "decrypt";
                FileUtils.copyFile(path, decryptPath);
                Logger.print(targetName + "解密成功,开始解压...");
                ret = FileUtils.unzip(decryptPath, targetDir);
                FileUtils.deleteRecursively(decryptPath);
            } else {
                Logger.print(targetName + "为非加密文件,开始解压...");
                ret = FileUtils.unzip(path, targetDir);
            }
            // The downloaded archive is removed whatever the unzip result, so the leftover-archive
            // test in prepareResources does not trigger later.
            FileUtils.deleteRecursively(path);
            if (ret == FileUtils.UNZIP_OK) {
                Logger.print(targetName + "解压成功...");
                onAdReady(targetName);
            } else {
                // Removes any partial output, so that the next prepareResources finds the
                // directory missing and downloads again.
                FileUtils.deleteRecursively(targetDir);
                notifyLoadFailure();
            }
        } else {
            notifyLoadFailure();
        }
    }

    /**
     * Stores the ready time under the ad's name, then restarts the expiry poll from scratch.
     * Because elapsedRealtime counts from boot, the stored value only means something until the
     * device reboots.
     */
    private void onAdReady(String name) {
        Context context = ContextHolder.getInstance().getContext();
        if (context != null) {
            //记录当前时间,记录广告准备成功时间
            long time = SystemClock.elapsedRealtime();
            PreferenceUtils.putPreference(context, name, time);
            handler.removeMessages(MSG_CHECK_EXPIRE);
            handler.obtainMessage(MSG_CHECK_EXPIRE).sendToTarget();
            if ((this.metaData != null) && (this.metaData.ads != null && this.metaData.ads.size() > 0)) {
                Logger.log("广告准备成功!", true);
                // Message 257 carries the first PlayableAD to the caller's handler.
                callbackHandler.obtainMessage(257, this.metaData.ads.get(0)).sendToTarget();
            } else {
                notifyLoadFailure();
            }
        }
    }

    private void handleFailure() {
        notifyLoadFailure();
    }

    /**
     * Runs on the loader thread itself. It stops the shared RequestQueue, detaches all callbacks,
     * and quits the thread, so the loader cannot be used again afterwards.
     */
    private void releaseAll() {
        RequestQueue.getInstance().stop();
        handler.release();

        if (stringCallback != null) {
            stringCallback.release();
            stringCallback = null;
        }

        if (loadErrorCallback != null) {
            loadErrorCallback.release();
            loadErrorCallback = null;
        }

        if (objectCallback != null) {
            objectCallback.release();
            objectCallback = null;
        }

        if (downloadErrorCallback != null) {
            downloadErrorCallback.release();
            downloadErrorCallback = null;
        }

        adRequester.release();
        resourceLoader.release();

        adRequester = null;
        resourceLoader = null;

        handlerThread.quit();
    }

    //检查广告过期状态
    private synchronized void checkExpiry() {
        if (metaData == null) {
            return;
        }
        MetaData metaData = this.metaData;
        if ((metaData.ads == null || metaData.ads.size() == 0)) {
            return;
        }

        String name = metaData.ads.get(0).name;

        Context context = ContextHolder.getInstance().getContext();
        if (context != null) {
            // When no time was stored, the default 0L makes the age equal to the time since boot.
            Object object = PreferenceUtils.getPreference(context, name, 0L);
            long duration = (SystemClock.elapsedRealtime() - (Long) object) / 1000;
            if (duration > metaData.ads.get(0).ttl) {
                // The expired ad's files are kept only when it has the same name as the previous
                // ad, which deleteStaleAds also spares.
                if (previousMetaData == null || previousMetaData.ads == null || previousMetaData.ads.size() <= 0) {
                    FileUtils.deleteRecursively(ResourcePaths.getResourceDir(name));
                } else if (!TextUtils.equals(name, previousMetaData.ads.get(0).name)) {
                    FileUtils.deleteRecursively(ResourcePaths.getResourceDir(name));
                }
                // reload clears the config and posts a fresh MSG_START_LOAD, and that new load
                // brings new resources.
                handler.obtainMessage(MSG_RELOAD).sendToTarget();
            } else {
                Message msg = handler.obtainMessage();
                msg.what = MSG_CHECK_EXPIRE;
                // No earlier check is pending here, because onAdReady and moveCurrentToPrevious
                // remove MSG_CHECK_EXPIRE before a new chain starts.
                handler.sendMessageDelayed(msg, 10000);
            }
        }
    }

    /**
     * Resets preparing and metaData so the next load starts from a new config request, then posts
     * message 258 to the caller's handler.
     */
    private void notifyLoadFailure() {
        Logger.log("广告准备失败!", true);
        preparing = false;
        metaData = null;
        callbackHandler.obtainMessage(258).sendToTarget();
    }
}
