// Stand-in for PRDownloader's settings (not served here): the timeouts of a download, in milliseconds.
package com.downloader;

public class PRDownloaderConfig {

    /**
     * Both timeouts start at zero (no timeout) when unset, unlike PRDownloader's builder, which
     * starts from nonzero defaults.
     */
    int readTimeout;
    int connectTimeout;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final PRDownloaderConfig config = new PRDownloaderConfig();

        public Builder setReadTimeout(int readTimeout) {
            config.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            config.connectTimeout = connectTimeout;
            return this;
        }

        public PRDownloaderConfig build() {
            return config;
        }
    }
}
