// Stand-in for PRDownloader (not served here): starts downloads with the configured timeouts.
package com.downloader;

import android.content.Context;

public class PRDownloader {

    static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    /**
     * This stub ignores the context, which PRDownloader itself keeps.
     */
    public static void initialize(Context context, PRDownloaderConfig config) {
        PRDownloader.config = config;
    }

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
