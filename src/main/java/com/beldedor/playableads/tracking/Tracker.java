/*
 * Static event reporter. init snapshots app and device attributes once into commonParams; each log
 * method copies them into a new map, adds event fields and sends it through TrackingHelper under
 * the event key. State recorded by one call is carried into later events: logLoadOk stores the
 * config version, resource id and package name, and logShow stores the ad id. addCommonParams then
 * adds those to every later event, and until they are set the fields are sent as null.
 */
package com.beldedor.playableads.tracking;

import android.content.Context;

import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.playableads.storage.ContextHolder;

import java.util.HashMap;

/**
 *
 * Reports ad events through TrackingHelper
 *
 */
public final class Tracker {
    /**
     * Filled only by init and never cleared; calling init again overwrites the same keys.
     */
    private static final HashMap<String, String> commonParams = new HashMap<>();
    private static String affKey;
    private static String configVersion;
    private static String resourceId;
    private static String name;
    private static String adId;

    public static String getAffKey() {
        return affKey;
    }

    /**
     * With no stored context only affKey is set, and every later event goes out without device
     * fields.
     */
    public static void init(String affKey) {
        Tracker.affKey = affKey;
        Context c = ContextHolder.getInstance().getContext();
        if (c != null) {
            commonParams.put("__pkg", DeviceInfoHelper.getPackageName(c));
            // Concatenating with an empty string turns the numeric version code into text.
            commonParams.put("__ver_code", DeviceInfoHelper.getVersionCode(c) + "");
            commonParams.put("__os", "android");
            commonParams.put("__language", DeviceInfoHelper.getLocale(c));
            commonParams.put("__android_id", DeviceInfoHelper.getAndroidId(c));
            commonParams.put("__device_id", DeviceInfoHelper.getDeviceId(c));
            commonParams.put("__ver_name", DeviceInfoHelper.getVersionName(c));
            commonParams.put("__model", DeviceInfoHelper.getBuildModel());
            commonParams.put("__brand", DeviceInfoHelper.getBuildBrand());
            commonParams.put("__system_version", DeviceInfoHelper.getBuildVersion());
            commonParams.put("__w", DeviceInfoHelper.getDmWidth(c));
            commonParams.put("__h", DeviceInfoHelper.getDmHeight(c));
            commonParams.put("__install_fb", DeviceInfoHelper.hasFB(c) ? "1" : "0");
            commonParams.put("__sta_token", DeviceInfoHelper.getUserId(c));
            commonParams.put("__gaid", DeviceInfoHelper.getGaid(c));
            commonParams.put("__orientation", DeviceInfoHelper.getOrientation(c));

        }
    }

    /**
     * Does not call addCommonParams, so this event lacks the ad id, resource id and environment
     * fields. Its config version and package name come from the previous logLoadOk, so they are
     * null on the first load.
     */
    public static void logLoad() {
        HashMap<String, String> map = new HashMap<>();
        map.putAll(commonParams);
        map.put("__aff_key", affKey);
        map.put("__act", "_NEW_PA_LOAD");
        map.put("__playable_config_ver", configVersion);
        map.put("__playable_pkg", name);
        // The SDK version "1002" is also hard-coded in addCommonParams; the two must be changed
        // together.
        map.put("__playable_sdk_ver", "1002");
        TrackingHelper.build()
                .setKey("_NEW_PA_LOAD")
                .addParams(map)
                .log();
    }

    /**
     * The three values are stored before the map is built, so this event and all later ones
     * already carry them.
     */
    public static void logLoadOk(String version, String resourceId, String name) {
        Tracker.configVersion = version;
        Tracker.resourceId = resourceId;
        Tracker.name = name;
        HashMap<String, String> map = new HashMap<>();
        map.putAll(commonParams);
        addCommonParams(map);
        map.put("__act", "_NEW_PA_LOADOK");
        TrackingHelper.build()
                .setKey("_NEW_PA_LOADOK")
                .addParams(map)
                .log();
    }


    public static void logShow(String adid) {
        // Stored first, so this SHOW event and later close, click and reward events report this ad
        // id.
        Tracker.adId = adid;
        HashMap<String, String> map = new HashMap<>();
        map.putAll(commonParams);
        addCommonParams(map);
        map.put("__act", "_NEW_PA_SHOW");
        TrackingHelper.build()
                .setKey("_NEW_PA_SHOW")
                .addParams(map)
                .log();
    }

    public static void logError(String msg) {
        HashMap<String, String> map = new HashMap<>();
        map.putAll(commonParams);
        addCommonParams(map);
        // Always sends 3, whatever message is passed.
        map.put("__count", String.valueOf(3));
        map.put("__error_msg", msg);
        map.put("__act", "_NEW_PA_EXCEPTION");
        TrackingHelper.build()
                .setKey("_NEW_PA_EXCEPTION")
                .addParams(map)
                .log();
    }


    public static void logClose() {
        HashMap<String, String> map = new HashMap<>();
        map.putAll(commonParams);
        addCommonParams(map);
        map.put("__act", "_NEW_PA_CLOSE");
        TrackingHelper.build()
                .setKey("_NEW_PA_CLOSE")
                .addParams(map)
                .log();
    }

    public static void logShowOk() {
        HashMap<String, String> map = new HashMap<>();
        map.putAll(commonParams);
        addCommonParams(map);
        map.put("__act", "_NEW_PA_SHOWOK");
        TrackingHelper.build()
                .setKey("_NEW_PA_SHOWOK")
                .addParams(map)
                .log();
    }

    public static void logRewardOk() {
        HashMap<String, String> map = new HashMap<>();
        map.putAll(commonParams);
        addCommonParams(map);
        map.put("__act", "_NEW_PA_REWARDOK");
        TrackingHelper.build()
                .setKey("_NEW_PA_REWARDOK")
                .addParams(map)
                .log();
    }


    public static void logRewardFailed() {
        HashMap<String, String> map = new HashMap<>();
        map.putAll(commonParams);
        addCommonParams(map);
        map.put("__act", "_NEW_PA_REWARDNOK");
        TrackingHelper.build()
                .setKey("_NEW_PA_REWARDNOK")
                .addParams(map)
                .log();
    }

    public static void logClick(String place) {
        HashMap<String, String> map = new HashMap<>();
        map.putAll(commonParams);
        addCommonParams(map);
        // The click place is added only to this event.
        map.put("__place",place);
        map.put("__act", "_NEW_PA_CLICK");
        TrackingHelper.build()
                .setKey("_NEW_PA_CLICK")
                .addParams(map)
                .log();
    }

    /**
     * Adds the per-session fields set by init, logLoadOk and logShow, along with the constant SDK
     * version and "__playable_env" value "1".
     */
    private static void addCommonParams(HashMap<String, String> map) {
        map.put("__aff_key", affKey);
        map.put("__playable_sdk_ver", "1002");
        map.put("__playable_config_ver", configVersion);
        map.put("__cp_ad_id", adId);
        map.put("__playable_env", "1");

        map.put("__resource_id", resourceId);
        map.put("__playable_pkg", name);
    }

}
