/*
 * Holds one static download flag that starts out false.
 */
package com.ixbemex.play.Utils;

import androidx.lifecycle.MutableLiveData;

/**
 * State that the app's screens share: whether a download is running.
 */
public class SharedViewModel {

    public static final MutableLiveData<Boolean> isDownloading = new MutableLiveData<>(false);

    public static void setIsDownloading(boolean downloading) {
        // postValue lets any thread set the flag, but getValue shows the change only after the
        // main looper runs.
        isDownloading.postValue(downloading);
    }
}
