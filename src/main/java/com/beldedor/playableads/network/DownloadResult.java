package com.beldedor.playableads.network;

/**
 * A finished download: the name it was given, the file written, and the extension given to the
 * request, handed back in url.
 */
public class DownloadResult {
    public String name;
    public String filePath;
    public String url;
}
