/*
 * Home screen. Only when it is started with the GoToDownloadFragment extra does it replace its
 * content with a plain list of the titles in the current user's Hawk download list; otherwise it
 * sets no content at all.
 */
package com.ixbemex.play.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.orhanobut.hawk.Hawk;
import com.ixbemex.play.Utils.GlobalFunctions;
import com.ixbemex.play.entity.DownloadItem;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The download notification opens the downloads.
        if (getIntent().getBooleanExtra("GoToDownloadFragment", false)) {
            showDownloads();
        }
    }

    private void showDownloads() {
        // The list is stored under the user's token. A missing key gives the empty default, so the
        // screen shows no rows.
        List<DownloadItem> listDownload = Hawk.get(GlobalFunctions.getToken(), new ArrayList<>());
        List<String> titles = new ArrayList<>();
        // Titles can contain newlines, such as "Show\nE1"; simple_list_item_1 shows each part on
        // its own line.
        for (DownloadItem item : listDownload) {
            titles.add(item.getTitle());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        setContentView(listView);
    }
}
