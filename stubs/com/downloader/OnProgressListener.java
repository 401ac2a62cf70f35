// Stand-in for PRDownloader's progress callback (not served here).
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
