/*
 * Robolectric tests for the download service, run against a local HTTP server that serves a fixed
 * block of random bytes as a video. Each test builds the service with one start command, waits
 * while isDownload is true, then checks the saved file, toasts, Hawk list, notification or binder.
 * hold lets a test keep the server from answering until it counts down, so the download can be
 * observed while it is still running.
 */
package com.ixbemex.play.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixbemex.play.entity.DownloadItem;
import com.ixbemex.play.entity.Poster;
import com.ixbemex.play.ui.activities.HomeActivity;
import com.orhanobut.hawk.Hawk;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PRDownloadServiceTwoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 100,000 bytes is more than one 8192-byte read buffer, so a download takes several reads.
     */
    private final byte[] video = new byte[100_000];
    /**
     * A count of zero makes await return at once; one test replaces it with a count of one to
     * stall the response.
     */
    private CountDownLatch hold = new CountDownLatch(0);
    /**
     * This is sent as POSTERTITLE; one test changes it between two downloads.
     */
    private String posterTitle = "Show E1";
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // The fixed seed makes every run serve the same bytes.
        new Random(1).nextBytes(video);
        // Port 0 lets the system pick a free port, which startDownload reads back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/video.mp4", exchange -> {
            try {
                // Waits at most 10 s; because await's result is ignored, the response goes out
                // after that even if hold never reaches zero.
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The exact length is sent, so the downloader's totalBytes is 100,000 here.
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private PRDownloadServiceTwo startDownload(String path) {
        Intent intent = new Intent(app, PRDownloadServiceTwo.class)
                .putExtra("URL", "http://127.0.0.1:" + server.getAddress().getPort() + path)
                .putExtra("FILENAME", "e1.mp4")
                .putExtra("POSTERTITLE", posterTitle)
                .putExtra("SOURCEID", 3)
                .putExtra("POSTER", new Poster(7, "Show", "show.jpg", null));
        // create() and then startCommand(0, 1) run onCreate and onStartCommand with this intent,
        // in the order Android uses.
        return Robolectric.buildService(PRDownloadServiceTwo.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Returns quietly after 10 s even if the download is still running, leaving it to the asserts
     * to fail.
     */
    private static void awaitEnd(PRDownloadServiceTwo service) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Idles once before polling so that work already posted runs even when the flag has
        // already dropped.
        shadowOf(Looper.getMainLooper()).idle();
        while (service.isDownload.getValue() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadKeepsOneFinishedItemPerSource() throws Exception {
        PRDownloadServiceTwo service = startDownload("/video.mp4");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("my_channel_01", notification.getChannelId());
        assertEquals("Show E1", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Downloading ...", notification.extras.getString(Notification.EXTRA_TEXT));
        awaitEnd(service);
        // The second download has the same SOURCEID 3 but a different title.
        posterTitle = "Show";
        awaitEnd(startDownload("/video.mp4"));

        // Both downloads write to the same file, so its contents must equal the served bytes.
        File file = new File(app.getExternalFilesDir(null), ".LoiSam/0/e1.mp4");
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        assertTrue(ShadowToast.showedToast("Download Complete"));
        List<DownloadItem> listDownload = Hawk.get(GlobalFunctions.getToken());
        // Two downloads of one source leave a single entry, and it carries the second title:
        // "Show" is stored as "Show\n".
        assertEquals(1, listDownload.size());
        assertEquals("movie", listDownload.get(0).getType());
        assertEquals("Show\n", listDownload.get(0).getTitle());
        assertEquals(file.getPath(), listDownload.get(0).getPath());
        // The service must also have reset the shared app-wide flag once it finished.
        assertFalse(SharedViewModel.isDownloading.getValue());
    }

    @Test
    public void failedDownloadDropsItsPlaceholder() throws Exception {
        // No context serves this path, so HttpServer answers 404 "Not Found", and the downloader
        // passes that on as the server message.
        PRDownloadServiceTwo service = startDownload("/missing.mp4");
        awaitEnd(service);

        assertTrue(ShadowToast.showedToast("Download Interrupted"));
        // The second toast shows the server's message; the first is the generic one.
        assertTrue(ShadowToast.showedToast("Not Found"));
        // The key still exists but holds an empty list once the placeholder entry is removed.
        assertTrue(Hawk.<List<DownloadItem>>get(GlobalFunctions.getToken()).isEmpty());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void boundClientWatchesTheRunningDownload() throws Exception {
        // Stalls the server so the download is still running while the binder is checked.
        hold = new CountDownLatch(1);
        PRDownloadServiceTwo service = startDownload("/video.mp4");
        PRDownloadServiceTwo.LocalBinder binder = (PRDownloadServiceTwo.LocalBinder) service.onBind(new Intent());
        // Runs posted work so that getValue shows the flag set at start.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, binder.getService());
        assertTrue(binder.getService().isDownload.getValue());

        // Releases the stalled response so the download can finish.
        hold.countDown();
        awaitEnd(service);
        assertFalse(binder.getService().isDownload.getValue());
    }

    @Test
    public void notificationTapListsTheDownloads() throws Exception {
        PRDownloadServiceTwo service = startDownload("/video.mp4");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        awaitEnd(service);
        // The PendingIntent is sent after the download has ended; Robolectric records the activity
        // it starts.
        notification.contentIntent.send();

        Intent tap = shadowOf(app).getNextStartedActivity();
        // No visible() call, so the rows are read from the adapter and not from child views.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The poster title "Show E1" is listed as "Show\nE1".
        assertEquals("Show\nE1", list.getAdapter().getItem(0));
    }
}
