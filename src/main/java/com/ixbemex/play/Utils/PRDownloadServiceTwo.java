/*
 * Runs one file download as a started foreground service, driven by the start intent's extras. It
 * mirrors the download's state into a notification, a SharedViewModel flag, the isDownload
 * LiveData and a per-token download list kept in Hawk. onStartCommand builds the notification,
 * records a "temp" entry, goes foreground and hands off to download, which runs PRDownloader.
 * Progress callbacks update the notification in steps of about a fifth of the file. Completion
 * swaps the temp entry for a "movie" entry holding the file path, while an error only removes temp
 * entries.
 */
package com.ixbemex.play.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.orhanobut.hawk.Hawk;
import com.ixbemex.play.R;
import com.ixbemex.play.entity.DownloadItem;
import com.ixbemex.play.entity.Poster;
import com.ixbemex.play.ui.activities.HomeActivity;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Can be both started and bound; the binder returns this instance so a bound caller can observe
 * isDownload.
 */
public class PRDownloadServiceTwo extends Service {

    /**
     * Created in buildNotification and reused by both updateProgress overloads, so each update
     * keeps the channel, icon and click intent; buildNotification must run before either overload.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * This is the fraction of the total that must be passed before the next progress update. It
     * rises by 0.20 per update and goes back to 0.20 when a download ends.
     */
    double percent = 0.20;
    /**
     * The same id is passed to startForeground and every notify, so each update replaces the one
     * download notification instead of posting another.
     */
    int NOTIFICATION_ID = 1000;
    /**
     * Set true at start and on each progress step, false on completion or error; postValue is used
     * because the downloader's callbacks set it.
     */
    public MutableLiveData<Boolean> isDownload = new MutableLiveData<>(false);

    @Override
    public void onCreate() {
        super.onCreate();
        initialize(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // SOURCEID falls back to 1 when absent, and POSTER must be present because addTempDownload
        // and the completion handler call its getters.
        String URL = intent.getStringExtra("URL");
        String FILENAME = intent.getStringExtra("FILENAME");
        String POSTERTITLE = intent.getStringExtra("POSTERTITLE");
        int SOURCEID = intent.getIntExtra("SOURCEID", 1);
        Poster poster = intent.getParcelableExtra("POSTER");

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Must come before startForeground and download, which both use notificationBuilder.
        buildNotification(POSTERTITLE, "Downloading ...");

        // Update the shared Data
        SharedViewModel.setIsDownloading(true);
        isDownload.postValue(true);

        // add this download to the list of downloads
        addTempDownload(SOURCEID, poster, POSTERTITLE);
        // Needs the builder from buildNotification; it keeps the service in the foreground while
        // the download runs.
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
        // start the download
        download(URL, FILENAME, SOURCEID, poster, POSTERTITLE);
        // If the system kills the service, it is not recreated to resume the download.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every one resolves to this same service instance.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public PRDownloadServiceTwo getService() {
            return PRDownloadServiceTwo.this;
        }
    }

    /**
     * Sets 30-second read and connect timeouts; it is called from onCreate and again from
     * download.
     */
    private void initialize(Context applicationContext) {
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build();
        PRDownloader.initialize(applicationContext, config);
    }

    private void buildNotification(String POSTERTITLE, String CONTENTTEXT) {
        // Make a channel if necessary (for Android 8.0 and above)
        Intent resultIntent = new Intent(getApplicationContext(), HomeActivity.class);
        // A timestamp action makes each intent distinct, so the PendingIntent built below is not
        // matched to one made earlier.
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
        resultIntent.putExtra("GoToDownloadFragment", true);

        BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.ic_noti);

        // Channels exist only from API 26; creating an id that already exists keeps that channel's
        // importance and other settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("This is my channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The channel id must match the one created above; auto-cancel dismisses the notification
        // when it is tapped.
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_01")
                .setSmallIcon(R.drawable.ic_noti)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.green))
                .setContentTitle(POSTERTITLE)
                .setContentText(CONTENTTEXT)
                .setAutoCancel(true);

        // Add Pending Intent to go to the downloads activity after clicking
        notificationBuilder.setContentTitle(POSTERTITLE).setContentText(CONTENTTEXT);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());
        // Adds the back stack
        taskStackBuilder.addParentStack(HomeActivity.class);
        // Adds the Intent to the top of the stack
        taskStackBuilder.addNextIntent(resultIntent);
        // Gets a PendingIntent containing the entire back stack

        PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        // Tapping opens HomeActivity with its parent stack behind it, carrying the
        // GoToDownloadFragment extra.
        notificationBuilder.setContentIntent(resultPendingIntent);
    }

    /**
     * Saves to the external files dir under .LoiSam/<userId>/FILENAME. It reports progress through
     * the shared percent threshold and, on completion, stores a finished DownloadItem under the
     * user's token.
     */
    public void download(String url, final String FILENAME, final int source_id, Poster poster, @Nullable String poster_title) {
        Context appContext = getApplicationContext();
        initialize(appContext);
        // PRDownloader writes FILENAME into this per-user directory, so filePath names the
        // finished file.
        File base_path = new File(appContext.getExternalFilesDir(null).toString(), ".LoiSam" + File.separator + GlobalFunctions.getUserId());
        File filePath = new File(
                appContext.getExternalFilesDir(null).toString(),
                ".LoiSam" + File.separator + GlobalFunctions.getUserId() + File.separator + FILENAME
        );

        // Resets the text and removes any progress bar left from an earlier download before the
        // first progress event arrives.
        updateProgress("Download Start");
        Toasty.success(appContext, "Download Start").show();
        PRDownloader.download(url, base_path.toString(), FILENAME)
                .build()
                .setOnProgressListener(progress -> {
                    long currentBytes = progress.currentBytes;
                    long totalBytes = progress.totalBytes;
                    // Example with totalBytes 1000: the first update fires once currentBytes
                    // passes 200, say at 250, showing 25; percent becomes 0.40, so the next fires
                    // after 400. When totalBytes is 0 or currentBytes has reached it, no update is
                    // made.
                    if (currentBytes < totalBytes && totalBytes * percent < currentBytes) {
                        // Update the shared Data
                        isDownload.postValue(true);
                        percent += 0.20;
                        // Multiplies before dividing so the integer result is not truncated to 0;
                        // 250 * 100 / 1000 gives 25.
                        updateProgress(FILENAME, (int) (currentBytes * 100 / totalBytes), 100);
                    }
                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Update the shared Data
                        SharedViewModel.setIsDownloading(false);
                        deleteTempDownload();
                        isDownload.postValue(false);
                        // Resets the threshold so the next download starts again at 20%.
                        percent = 0.20;
                        Toasty.success(appContext, "Download Complete").show();
                        updateProgress("Download Complete");
                        // false leaves the "Download Complete" notification showing after leaving
                        // the foreground, unlike the error path.
                        stopForeground(false);

                        String posterTitle = poster_title == null ? "" : poster_title;
                        // If the title contains the poster title, that part and the next character
                        // are dropped; "Movie Part 2" with poster "Movie" gives " Part 2", then
                        // "Part 2". Otherwise the whole title is kept.
                        String subtitle = posterTitle.contains(poster.getTitle()) ? posterTitle.replace(poster.getTitle(), "").replaceFirst("^.", "") : posterTitle;

                        // Uses the same source id as the temp entry; type "movie" and a real file
                        // path mark it as finished.
                        DownloadItem item = new DownloadItem(
                                source_id,
                                poster.getTitle() + "\n" + subtitle,
                                "movie",
                                Uri.fromFile(filePath).getPath(),
                                poster.getImage(),
                                "",
                                "",
                                poster.getId());

                        if (poster.getDuration() != null) {
                            item.setDuration(poster.getDuration());
                        } else {
                            item.setDuration("");
                        }

                        String token = GlobalFunctions.getToken();
                        // Each token has its own list; a missing key yields null, which becomes an
                        // empty list.
                        List<DownloadItem> listDownload = Hawk.get(token);
                        if (listDownload == null) {
                            listDownload = new ArrayList<>();
                        }

                        // Removes every entry with this source id; i is stepped back after a
                        // removal so the element shifted into slot i is also checked.
                        for (int i = 0; i < listDownload.size(); i++) {
                            if (listDownload.get(i).getId().equals(source_id)) {
                                listDownload.remove(listDownload.get(i--));
                                Hawk.put(token, listDownload);
                            }
                        }

                        // Appended after the removals, so the list holds one entry for this source
                        // id.
                        listDownload.add(item);
                        Hawk.put(token, listDownload);
                    }

                    @Override
                    public void onError(Error error) {
                        Toasty.error(appContext, "Download Interrupted").show();
                        // true removes the notification entirely, since nothing was finished.
                        stopForeground(true);
                        // Update the shared Data
                        SharedViewModel.setIsDownloading(false);
                        deleteTempDownload();
                        isDownload.postValue(false);
                        percent = 0.20;
                        // Shows the downloader's server error message after the generic
                        // interruption toast.
                        Toasty.success(appContext, error.getServerErrorMessage()).show();
                    }
                });
    }

    /**
     * Stores a placeholder of type "temp" with an empty path, replacing any entry for this source
     * id, so the list shows the download while it runs; it uses the same subtitle rule as the
     * completion handler.
     */
    private void addTempDownload(int source_id, Poster poster, @Nullable String poster_title) {

        String posterTitle = poster_title == null ? "" : poster_title;
        String subtitle = posterTitle.contains(poster.getTitle()) ? posterTitle.replace(poster.getTitle(), "").replaceFirst("^.", "") : posterTitle;

        DownloadItem item = new DownloadItem(
                source_id,
                poster.getTitle() + "\n" + subtitle,
                "temp",
                "",
                poster.getImage(),
                "",
                "",
                poster.getId());

        String token = GlobalFunctions.getToken();
        List<DownloadItem> listDownload = Hawk.get(token);
        if (listDownload == null) {
            listDownload = new ArrayList<>();
        }

        for (int i = 0; i < listDownload.size(); i++) {
            if (listDownload.get(i).getId().equals(source_id)) {
                listDownload.remove(listDownload.get(i--));
                Hawk.put(token, listDownload);
            }
        }

        listDownload.add(item);
        Hawk.put(token, listDownload);
    }

    /**
     * Removes every "temp" entry whatever its source id; the list is saved only when something is
     * removed, so an absent list stays absent.
     */
    private void deleteTempDownload() {
        String token = GlobalFunctions.getToken();
        List<DownloadItem> listDownload = Hawk.get(token);
        if (listDownload == null) {
            listDownload = new ArrayList<>();
        }
        for (int i = 0; i < listDownload.size(); i++) {
            if (listDownload.get(i).getType().equals("temp")) {
                listDownload.remove(listDownload.get(i--));
                Hawk.put(token, listDownload);
            }
        }
    }

    /**
     * Update the download Notification (Progress Bar view)
     *
     * @param TITLE
     * @param CURRENTPROGRESS
     * @param MAX
     */
    public void updateProgress(String TITLE, int CURRENTPROGRESS, int MAX) {
        notificationBuilder.setContentTitle(TITLE);
        // Clears the text so only the title and the bar are shown.
        notificationBuilder.setContentText("");
        notificationBuilder.setProgress(MAX, CURRENTPROGRESS, false);
        // Notifying with NOTIFICATION_ID replaces the current download notification.
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Update the status of the notification (No Progress Bar view)
     *
     * @param CONTENTTEXT: The content of your notification
     */
    public void updateProgress(String CONTENTTEXT) {
        notificationBuilder.setContentText(CONTENTTEXT);
        // A max and progress of 0 removes the progress bar, leaving only the title and text.
        notificationBuilder.setProgress(0, 0, false);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

}
