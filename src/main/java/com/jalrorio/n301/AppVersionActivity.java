/*
 * Shows the installed version name at once, then asks the server for the latest version and fills
 * it in when the answer arrives. The update button opens the store link. It is shown only when
 * PanUtil.isNewerVersion reports the latest version as newer than this one. A failed request and
 * an unreadable reply end in the same message.
 */
package com.jalrorio.n301;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorio.n301.Http.HttpPostCommAsyncTask;
import com.jalrorio.n301.Static.StaticValue;
import com.jalrorio.n301.Util.PanUtil;
import com.jalrorio.n301.Util.StackActivity;

/**
 * This version beside the latest one, with the store link when this one is older.
 */
public class AppVersionActivity extends StackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version);
        setUpToolbar("앱 버전");

        // Final so that the result listener can compare against it later.
        final String versionName = PanUtil.getVersionName(this);
        ((TextView) findViewById(R.id.current_version)).setText("현재 버전 " + versionName);
        final TextView latestTextView = findViewById(R.id.latest_version);
        final View updateButton = findViewById(R.id.update_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StaticValue.HTTP_URL.UPDATE)));
            }
        });

        PanUtil.getUpdateCheck(this, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
            @Override
            public void on_result(String result) {
                try {
                    // Expects a body shaped like {"data": {"CurrentVersion": ...}}. A missing
                    // field or a non-JSON body throws, and the catch below handles it.
                    JsonObject object = new JsonParser().parse(result).getAsJsonObject().get("data").getAsJsonObject();
                    String latestVersion = object.get("CurrentVersion").getAsString();
                    latestTextView.setText("최신 버전 " + latestVersion);
                    // Compared as MainActivity.updateCheck does: part by part.
                    boolean isOlder = PanUtil.isNewerVersion(latestVersion, versionName);
                    updateButton.setVisibility(isOlder ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    // A reply that cannot be read shows the same failure text as a failed request;
                    // the code passed here is not used.
                    on_error(0, result);
                }
            }

            @Override
            public void on_error(int error_code, String message) {
                latestTextView.setText("최신 버전을 확인하지 못했습니다.");
            }
        });
    }
}
