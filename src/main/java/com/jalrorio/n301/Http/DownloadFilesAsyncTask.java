/*
 * Fetches the album's photo list as JSON on a worker thread. Each photo's cover URL is streamed
 * into a file named by its guid, inside a per-album folder of the public pictures directory, and
 * every file written is counted. The count reaches onPostExecute, which shows it, or a failure
 * message when it is 0.
 */
package com.jalrorio.n301.Http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalrorio.n301.Info.PhotoInfo;
import com.jalrorio.n301.Util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Saves every photo of an album into the device's pictures and tells the user how many were saved.
 */
public class DownloadFilesAsyncTask extends AsyncTask<String, Void, Integer> {

    private Context context;

    public DownloadFilesAsyncTask(Context context) {
        // Keeps the application context so the task holds no Activity while it runs.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Integer doInBackground(String... albumIds) {
        int saved = 0;
        try {
            // Only the first argument is used, as the album id.
            String result = new HttpUtil(context).request("https://consult.example/mobile/album/" + albumIds[0],
                    "GET", new HashMap<String, String>(), null, null, null, null);
            PhotoInfo[] photos = new Gson().fromJson(result, PhotoInfo[].class);
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "album_" + albumIds[0]);
            // The result is not checked; if the folder cannot be made, each file open fails and
            // that photo is not counted.
            dir.mkdirs();
            for (PhotoInfo photo : photos) {
                try (InputStream in = new URL(photo.getCoverURL()).openStream();
                     OutputStream out = new FileOutputStream(new File(dir, photo.getGuid() + ".jpg"))) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    // Counted only after the whole stream has been copied.
                    saved++;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return saved;
    }

    @Override
    protected void onPostExecute(Integer saved) {
        if (saved > 0) {
            Toast.makeText(context, "사진 " + saved + "장을 저장했습니다.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "사진을 저장하지 못했습니다.", Toast.LENGTH_LONG).show();
        }
    }
}
