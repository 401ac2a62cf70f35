// Stand-in for PRDownloader's error (not served here): the server's message, null when none answered.
package com.downloader;

/**
 * Unlike PRDownloader's Error, this one holds no connection or response-code details.
 */
public class Error {

    private final String serverErrorMessage;

    Error(String serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}
