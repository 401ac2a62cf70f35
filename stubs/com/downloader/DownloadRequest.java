// Stand-in for PRDownloader's request (not served here): an HTTP GET written to dirPath/fileName on a
// worker thread, with its progress and result handed to the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    /**
     * This returns nothing, unlike PRDownloader's start, which returns the download id.
     */
    public void start(OnDownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        PRDownloaderConfig config = PRDownloader.config;
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(config.connectTimeout);
                connection.setReadTimeout(config.readTimeout);
                if (connection.getResponseCode() >= 400) {
                    Error error = new Error(connection.getResponseMessage());
                    main.post(() -> listener.onError(error));
                    return;
                }
                long totalBytes = connection.getContentLengthLong();
                new File(dirPath).mkdirs();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
                    byte[] buffer = new byte[8192];
                    long currentBytes = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        currentBytes += n;
                        Progress progress = new Progress(currentBytes, totalBytes);
                        if (onProgressListener != null) {
                            main.post(() -> onProgressListener.onProgress(progress));
                        }
                    }
                }
                main.post(listener::onDownloadComplete);
            } catch (IOException e) {
                // No server answered, so there is no server error message.
                main.post(() -> listener.onError(new Error(null)));
            }
        }).start();
    }
}
