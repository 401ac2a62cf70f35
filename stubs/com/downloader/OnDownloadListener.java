// Stand-in for PRDownloader's result callback (not served here).
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
