/*
 * Shows a launch layout while HttpPostCommLoginAsyncTask tries to log in again. Success, failure
 * and not-signed-up all lead to openMain, so a failed login never holds up the app. openMain
 * forwards savedUrl and finishes this activity, so Back does not return here.
 */
package com.jalrorio.n301;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.jalrorio.n301.Http.HttpPostCommLoginAsyncTask;
import com.jalrorio.n301.Util.StackActivity;

/**
 * The start screen: makes sure the notification channel exists, restores the session, and then,
 * whatever the outcome, opens MainActivity with the link a tapped notification gave (savedUrl).
 */
public class LauncherActivity extends StackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        // Notification channels exist only from API 26. Creating one that already exists is
        // allowed, so this runs on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_id", "알림", NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        new HttpPostCommLoginAsyncTask(this, new HttpPostCommLoginAsyncTask.OnHttpPostCommLoginAsyncTaskListener() {
            @Override
            public void onSuccess() {
                openMain();
            }

            @Override
            public void onFailure(String msg) {
                // The failure is only logged; MainActivity opens anyway.
                Log.d("login log", msg);
                openMain();
            }

            @Override
            public void notSignedUp() {
                openMain();
            }
        }).execute();
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Forwarded even when absent, in which case the extra is null.
        intent.putExtra("savedUrl", getIntent().getStringExtra("savedUrl"));
        startActivity(intent);
        finish();
    }
}
