/*
 * A plain holder that DownloadRequest fills after a successful copy; expectedSize is passed
 * through as the string it was given.
 */
package com.beldedor.playableads.network;

/**
 * A finished download: the name it was given, the file written, and the size in bytes that the
 * request expected.
 */
public class DownloadResult {
    public String name;
    public String filePath;
    public String expectedSize;
}
