/*
 * Runs the download service by hand over the downloads given in the downloads system property,
 * printing each notification, each new toast and the final Hawk list. It then replays a tap on the
 * last notification and prints the rows HomeActivity shows. Entries are separated by ';' and
 * fields by '|', in this order: URL, file name, poster title, source id, poster id, poster title.
 * Without the property, getProperty returns null and split throws.
 */
package com.ixbemex.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbemex.play.Utils.GlobalFunctions;
import com.ixbemex.play.Utils.PRDownloadServiceTwo;
import com.ixbemex.play.entity.DownloadItem;
import com.ixbemex.play.entity.Poster;
import com.ixbemex.play.ui.activities.HomeActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/**
 * The README's start: downloads each item of -Ddownloads, then follows the notification's tap.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PRDownloadServiceTwo service = Robolectric.setupService(PRDownloadServiceTwo.class);
        Notification notification = null;
        int toasts = 0;
        int startId = 0;
        for (String download : System.getProperty("downloads").split(";")) {
            // split takes a regex, so the bar must be escaped. Fewer than six fields throws
            // ArrayIndexOutOfBoundsException, and a non-numeric id throws NumberFormatException.
            String[] field = download.split("\\|");
            Intent intent = new Intent(app, PRDownloadServiceTwo.class)
                    .putExtra("URL", field[0])
                    .putExtra("FILENAME", field[1])
                    .putExtra("POSTERTITLE", field[2])
                    .putExtra("SOURCEID", Integer.parseInt(field[3]))
                    .putExtra("POSTER", new Poster(Integer.parseInt(field[4]), field[5], "", null));
            // Each command gets the next start id (1, 2, ...), as Android would number successive
            // starts.
            service.onStartCommand(intent, 0, ++startId);
            // This is read right after the start call. If the service has not gone foreground,
            // notification is null and the next line throws.
            notification = shadowOf(service).getLastForegroundNotification();
            System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.get(Notification.EXTRA_TEXT));
            // Polls every 10 ms and runs queued main-thread work each time: the downloader posts
            // progress and results to the main looper, and posted values appear only once it runs.
            // There is no time limit, so a download that never ends hangs the run.
            do {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            } while (service.isDownload.getValue());
            // toasts counts the toasts already printed, so each pass prints only the new ones.
            List<Toast> shown = shadowOf(app).getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
            }
        }
        System.out.println("download list:");
        // Without a default, Hawk returns null for a missing key, and the loop then throws.
        for (DownloadItem item : Hawk.<List<DownloadItem>>get(GlobalFunctions.getToken())) {
            // Newlines in titles print as " / ". length() gives 0 for a file that does not exist.
            System.out.println("  " + item.getTitle().replace("\n", " / ") + " [" + item.getType() + "] "
                    + item.getPath() + " (" + new File(item.getPath()).length() + " bytes)");
        }
        // Fires the last notification's PendingIntent; Robolectric records the activity it starts,
        // which the next line takes.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        // visible() attaches the window so the ListView lays out and creates row views; without it
        // getChildCount would report no rows.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, tap).setup().visible().get();
        // showDownloads made the ListView the only child of the content frame.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("tap opens " + tap.getComponent().getShortClassName() + ", rows:");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i)).getText().toString().replace("\n", " / "));
        }
    }
}
