/*
 * Turns a server JSON response into a MetaData that holds a list of PlayableAD entries, each with
 * an optional banner, background music and a chain of scenes. parseMetaData walks the top level
 * and each ad, and hands scenes, images and touchable areas to the private helpers. Those helpers
 * reuse parseImages and parseTouchableAreas for both banners and scenes. Each field is copied only
 * when its key is present, so absent keys leave the model defaults in place.
 */
package com.beldedor.playableads.engine;

import com.beldedor.playableads.scene.models.Audio;
import com.beldedor.playableads.scene.models.Banner;
import com.beldedor.playableads.scene.models.Gesture;
import com.beldedor.playableads.scene.models.Image;
import com.beldedor.playableads.scene.models.MetaData;
import com.beldedor.playableads.scene.models.PlayableAD;
import com.beldedor.playableads.scene.models.Scene;
import com.beldedor.playableads.scene.models.TouchableArea;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdJsonParser {
    /**
     * Never throws: a JSONException anywhere, including inside a helper, is caught and the partly
     * filled MetaData is returned. Because ads is assigned to metaData only after the loop, such a
     * failure drops every ad parsed so far. Top-level fields read before the failure keep their
     * values.
     */
    public static MetaData parseMetaData(String result) {
        MetaData metaData = new MetaData();
        List<PlayableAD> ads = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            // A value that cannot be read as the requested number type throws, which ends the
            // whole parse instead of skipping just this field.
            if (json.has("log_level")) metaData.logLevel = json.getInt("log_level");
            if (json.has("adType")) metaData.adType = json.getInt("adType");
            if (json.has("screenRadioH")) metaData.screenRatioH = json.getDouble("screenRadioH");
            if (json.has("screenRadioW")) metaData.screenRatioW = json.getDouble("screenRadioW");
            if (json.has("code")) metaData.code = json.getInt("code");
            if (json.has("productId")) metaData.productId = json.getInt("productId");
            if (json.has("channelId")) metaData.channelId = json.getInt("channelId");
            if (json.has("ver")) metaData.version = json.getString("ver");
            // A missing or empty "ads" array still yields a non-null, empty list.
            if (json.has("ads")) {
                JSONArray adsData = json.getJSONArray("ads");
                if (adsData != null && adsData.length() > 0) {
                    for (int i = 0; i < adsData.length(); i++) {
                        JSONObject adData = adsData.getJSONObject(i);
                        PlayableAD ad = new PlayableAD();
                        if (adData.has("orientation")) ad.orientation = adData.getInt("orientation");
                        if (adData.has("storeId")) ad.storeId = adData.getString("storeId");
                        if (adData.has("adId")) ad.adId = adData.getInt("adId");
                        if (adData.has("name")) ad.name = adData.getString("name");
                        if (adData.has("resourceUrl")) ad.resourceUrl = adData.getString("resourceUrl");
                        if (adData.has("resourceSize")) ad.resourceSize = adData.getString("resourceSize");
                        if (adData.has("packageName")) ad.packageName = adData.getString("packageName");
                        if (adData.has("platform")) ad.platform = adData.getString("platform");
                        // The JSON key "redirectUrl" is stored as landingUrl.
                        if (adData.has("redirectUrl")) ad.landingUrl = adData.getString("redirectUrl");
                        // The instanceof check skips a value that is not an array, for example a
                        // single URL string, instead of aborting the parse. An empty array also
                        // leaves clickUrls unassigned.
                        if (adData.has("clickLogUrl") && adData.get("clickLogUrl") instanceof JSONArray) {
                            JSONArray logUrls = adData.getJSONArray("clickLogUrl");
                            if (logUrls != null && logUrls.length() > 0) {
                                List<String> clickUrls = new ArrayList<>();
                                for (int j = 0; j < logUrls.length(); j++) {
                                    clickUrls.add(logUrls.getString(j));
                                }
                                ad.clickUrls = clickUrls;
                            }
                        }
                        // Same rule as the click URLs: only a non-empty array replaces
                        // impressionUrls.
                        if (adData.has("impressionLogUrl") && adData.get("impressionLogUrl") instanceof JSONArray) {
                            JSONArray logUrls = adData.getJSONArray("impressionLogUrl");
                            if (logUrls != null && logUrls.length() > 0) {
                                List<String> impressionUrls = new ArrayList<>();
                                for (int j = 0; j < logUrls.length(); j++) {
                                    impressionUrls.add(logUrls.getString(j));
                                }
                                ad.impressionUrls = impressionUrls;
                            }
                        }
                        // The timing keys are renamed on the way in: "minTimes" becomes
                        // closeDelay, "maxTimes" becomes skipDelay and "rewardTimes" becomes
                        // minWatchSeconds. The values are copied as integers with no unit
                        // conversion.
                        if (adData.has("minTimes")) ad.closeDelay = adData.getInt("minTimes");
                        if (adData.has("maxTimes")) ad.skipDelay = adData.getInt("maxTimes");
                        if (adData.has("rewardTimes"))
                            ad.minWatchSeconds = adData.getInt("rewardTimes");
                        if (adData.has("ttl")) ad.ttl = adData.getInt("ttl");

                        // getJSONObject throws if "banner" is not an object, and that aborts the
                        // whole parse rather than just this ad.
                        if (adData.has("banner")) {
                            Banner banner = new Banner();
                            JSONObject bannerObj = adData.getJSONObject("banner");
                            if (bannerObj.has("images"))
                                banner.images = parseImages(bannerObj.getJSONArray("images"));
                            if (bannerObj.has("touchableArea"))
                                banner.touchableAreas = parseTouchableAreas(bannerObj.getJSONArray("touchableArea"));
                            ad.banner = banner;
                        }

                        // The background music keys map "loop" to loops, "source" to fileName and
                        // "sourceId" to sourceId.
                        if (adData.has("backgroundMusic")) {
                            JSONObject bmObj = adData.getJSONObject("backgroundMusic");
                            if (bmObj != null) {
                                Audio bgm = new Audio();
                                if (bmObj.has("loop")) bgm.loops = bmObj.getInt("loop");
                                if (bmObj.has("source")) bgm.fileName = bmObj.getString("source");
                                if (bmObj.has("sourceId")) bgm.sourceId = bmObj.getInt("sourceId");
                                ad.audio = bgm;
                            }
                        }

                        // Each ad is added only after all its parts parse, so the list holds
                        // complete ads in the order the server sent them.
                        if (adData.has("scenes")) ad.scenes = parseScenes(adData.getJSONArray("scenes"));

                        ads.add(ad);
                    }
                }
            }
            metaData.ads = ads;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * Builds one Scene per array element, in order, and returns an empty list, never null, for
     * null or empty input. Scenes are linked by id: nextId names the scene that follows, and
     * gestures in touchable areas carry their own nextId. Errors propagate up to parseMetaData.
     */
    private static List<Scene> parseScenes(JSONArray scenesData) throws JSONException {
        List<Scene> scenes = new ArrayList<>();
        if (scenesData != null && scenesData.length() > 0) {
            for (int i = 0; i < scenesData.length(); i++) {
                JSONObject sceneObj = scenesData.getJSONObject(i);
                Scene scene = new Scene();
                if (sceneObj.has("identity")) scene.id = sceneObj.getInt("identity");
                if (sceneObj.has("nextScene")) scene.nextId = sceneObj.getInt("nextScene");
                if (sceneObj.has("loop")) scene.loop = sceneObj.getBoolean("loop");
                if (sceneObj.has("video")) scene.videoName = sceneObj.getString("video");
                if (sceneObj.has("audio")) scene.audioName = sceneObj.getString("audio");
                if (sceneObj.has("isBgmPlaying"))
                    scene.bgmPlaying = sceneObj.getBoolean("isBgmPlaying");
                if (sceneObj.has("isBannerShowing"))
                    scene.bannerShowing = sceneObj.getBoolean("isBannerShowing");
                if (sceneObj.has("touchableArea"))
                    scene.touchableAreas = parseTouchableAreas(sceneObj.getJSONArray("touchableArea"));
                // Scene images and touchable areas use the same parsers as the banner, so their x,
                // y, w and h fields share one layout.
                if (sceneObj.has("images")) scene.images = parseImages(sceneObj.getJSONArray("images"));
                scenes.add(scene);
            }
        }
        return scenes;
    }

    /**
     * Reads position and size as doubles, so fractional values such as 0.25 are kept exactly as
     * sent. Null or empty input gives an empty list.
     */
    private static List<Image> parseImages(JSONArray imagesData) throws JSONException {
        List<Image> images = new ArrayList<>();
        if (imagesData != null && imagesData.length() > 0) {
            for (int i = 0; i < imagesData.length(); i++) {
                Image image = new Image();
                JSONObject imageObj = imagesData.getJSONObject(i);
                if (imageObj.has("identity")) image.id = imageObj.getInt("identity");
                if (imageObj.has("w")) image.width = imageObj.getDouble("w");
                if (imageObj.has("h")) image.height = imageObj.getDouble("h");
                if (imageObj.has("y")) image.posY = imageObj.getDouble("y");
                if (imageObj.has("x")) image.posX = imageObj.getDouble("x");
                if (imageObj.has("name")) image.name = imageObj.getString("name");
                // "image" takes precedence over "name" when both are present
                if (imageObj.has("image")) image.name = imageObj.getString("image");
                images.add(image);
            }
        }
        return images;
    }

    /**
     * Parses hit regions using the same geometry keys as images, plus an optional list of
     * gestures. Each gesture pairs a gesture type with the scene id to switch to.
     */
    private static List<TouchableArea> parseTouchableAreas(JSONArray areaData) throws JSONException {
        List<TouchableArea> touchableAreas = new ArrayList<>();
        if (areaData != null && areaData.length() > 0) {
            for (int i = 0; i < areaData.length(); i++) {
                TouchableArea area = new TouchableArea();
                JSONObject areaObj = areaData.getJSONObject(i);
                if (areaObj.has("identity")) area.id = areaObj.getInt("identity");
                if (areaObj.has("w")) area.width = areaObj.getDouble("w");
                if (areaObj.has("h")) area.height = areaObj.getDouble("h");
                if (areaObj.has("y")) area.posY = areaObj.getDouble("y");
                if (areaObj.has("x")) area.posX = areaObj.getDouble("x");
                // Unlike the URL lists, a "gestures" array that is present but empty still sets an
                // empty, non-null list.
                if (areaObj.has("gestures")) {
                    List<Gesture> gestures = new ArrayList<>();
                    JSONArray gesturesObj = areaObj.getJSONArray("gestures");
                    if (gesturesObj != null && gesturesObj.length() > 0) {
                        for (int k = 0; k < gesturesObj.length(); k++) {
                            JSONObject gestureObj = gesturesObj.getJSONObject(k);
                            Gesture gesture = new Gesture();
                            if (gestureObj.has("nextScene")) gesture.nextId = gestureObj.getInt("nextScene");
                            if (gestureObj.has("type")) gesture.type = gestureObj.getInt("type");
                            gestures.add(gesture);
                        }
                    }
                    area.gestures = gestures;
                }
                touchableAreas.add(area);
            }
        }
        return touchableAreas;
    }

}
