/*
 * Builds file paths under the SDK's resource root, which is "BeldedorPlayableAds/resources" inside
 * the app's files directory, with assetDir as a subdirectory.
 */
package com.beldedor.playableads.engine;

import android.text.TextUtils;

import com.beldedor.playableads.storage.FileUtils;

import java.io.File;

public class ResourcePaths {
    /**
     * Returns the SDK's resource directory, or null when no base directory is available.
     */
    public static String getResourceRoot() {
        String root = null;
        String filesDir = FileUtils.getFilesDirPath();
        if (!TextUtils.isEmpty(filesDir))
            root = filesDir + File.separator + "BeldedorPlayableAds" + File.separator + "resources";
        return root;
    }

    /**
     * For example, assetDir "ad1" and name "bg.png" give root/ad1/bg.png.
     */
    public static String resolvePath(String assetDir, String name) {
        String result = getResourceDir(assetDir);
        result += File.separator + name;
        return result;
    }

    public static String getResourceDir(String assetDir) {
        String result = getResourceRoot();
        result += File.separator + assetDir;
        return result;
    }
}
