/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications. onMessageReceived
 * flattens the message into a Bundle and hands it to sendNotification. sendNotification raises the
 * stored badge count, takes a fresh notification id and calls parse on the "url" value. parse maps
 * that URL to an Intent for a screen of the app, to an external view intent, or to null when the
 * targeted conversation is already on screen, in which case nothing is posted. The posted
 * notification opens LauncherActivity with the raw URL and uses the notification id as its
 * PendingIntent request code.
 */
package com.jalrorio.n301.Util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrorio.n301.LauncherActivity;
import com.jalrorio.n301.PanActivity;
import com.jalrorio.n301.R;
import com.jalrorio.n301.SendMessageActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PanFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";
    /**
     * Key in the default shared preferences file that holds the last id handed out by
     * getNextNotifId.
     */
    private final static String PREFERENCE_LAST_NOTIF_ID = "PREFERENCE_LAST_NOTIF_ID";

    /**
     * Holds the "imgsrc" value of the latest message, or null when that data key is absent.
     */
    String imgsrc = "";

    /**
     * When a message has both payloads, only the data keys reach the bundle. A push must therefore
     * also send "title" and "body" as data keys for them to appear.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Bundle bun = null;
        //Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            bun = new Bundle();
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> map = remoteMessage.getData();
            Set<String> keySet = map.keySet();

            // Every data value is copied as a string under its own key; sendNotification later
            // reads "title", "body", "url" and "attachmentUrl".
            for(String key : keySet) {
                String value = map.get(key);
                bun.putString(key, value);
            }
        }
        // Check if message contains a notification payload.
        else if (remoteMessage.getNotification() != null) {
            bun = new Bundle();
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();

            bun.putString("title", title);
            bun.putString("body", body);
        }

        // Read straight from the data map, so it is null when the key is missing, whichever branch
        // filled the bundle.
        imgsrc =  remoteMessage.getData().get("imgsrc");

        sendNotification(bun);

    }

    /**
     * Maps a push URL to the Intent it should open. A null or malformed URL, and any consult-host
     * path that matches no rule, falls back to PanActivity with TYPE 5. Every in-app intent
     * carries CHECK_LOGIN true. Most also carry ARGUMENT, which is a path segment or the whole
     * URL, and REF, which is the URL fragment or null when there is none.
     */
    public static Intent parse(Context context, String url) {

        if(url == null) {
            Intent intent = new Intent(context, PanActivity.class);
            intent.putExtra("TYPE", 5);
            intent.putExtra("CHECK_LOGIN", true);

            return intent;
        }

        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();

            Intent intent = new Intent(context, PanActivity.class);
            intent.putExtra("TYPE", 5);
            intent.putExtra("CHECK_LOGIN", true);

            return intent;
        }

        String authority = u.getAuthority();

        // The www host passes the whole URL through as ARGUMENT with TYPE 19, before any path is
        // looked at.
        if(authority.equals("www.service.example")) {
            Intent intent = new Intent(context, PanActivity.class);
            intent.putExtra("TYPE", 19);
            intent.putExtra("ARGUMENT", url);
            intent.putExtra("CHECK_LOGIN", true);

            return intent;
        }

        // Any host other than the two known ones opens in whatever app handles ACTION_VIEW for the
        // URL, such as a browser.
        if(authority.equals("consult.service.example") == false) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        String path = u.getPath();
        // A non-empty path starts with a slash, so element 0 is empty and the first segment is
        // param[1]. For example, "/photos/view/123" gives ["", "photos", "view", "123"].
        // String.split drops trailing empty strings, so "/u/" yields only ["", "u"].
        String param[] = path.split("/");

        // Checked before the longer rules, so "/besthome/..." or "/u/abc/..." match here whatever
        // follows. The u rule needs a third element, so "/u" alone falls through to the default.
        if(param.length >= 2) {
            if(param[1].equals("besthome")) {
                Intent intent = new Intent(context, PanActivity.class);
                intent.putExtra("TYPE", 4);
                intent.putExtra("REF", u.getRef());
                intent.putExtra("CHECK_LOGIN", true);

                return intent;
            } else if(param[1].equals("u") && param.length >= 3) {
                Intent intent = new Intent(context, PanActivity.class);
                intent.putExtra("ARGUMENT", param[2]);
                intent.putExtra("TYPE", 7);
                intent.putExtra("REF", u.getRef());
                intent.putExtra("CHECK_LOGIN", true);

                return intent;
            }
        }

        // Four-element rules key on param[1] and param[2] and pass param[3] as ARGUMENT. A path
        // such as "/photos/user/7/42" passes this length test, matches none of these branches and
        // goes on to the five-element rules.
        if(param.length >= 4) {
            if(param[1].equals("messages")) {
                if(param[2].equals("message")) {
                    System.out.println("notification : " + ActivityStack.getInstance().isForeground());
                    // Suppression applies only while an activity is in the foreground; otherwise
                    // the message intent is returned.
                    if(ActivityStack.getInstance().isForeground()) {
                        Activity activity = ActivityStack.getInstance().getForegroundActivity();
                        if(activity != null) {
                            System.out.println("notification : " + activity.getClass().getName());

                            if(activity instanceof PanActivity) {
                                PanActivity panActivity = (PanActivity)activity;
                                System.out.println("notification : " + panActivity.getType());
                                System.out.println("notification : " + panActivity.getArgument());
                                System.out.println("notification : " + param[3]);
                                // The conversation is already open, so no notification is shown
                                if(panActivity.getType() == 12 && panActivity.getArgument().equals(param[3])) {
                                    System.out.println("notification : nope");
                                    // A null result makes sendNotification post nothing for this
                                    // message.
                                    return null;
                                }
                            }
                        }
                    }

                    // Messages open SendMessageActivity instead of PanActivity, with the
                    // conversation id from param[3] and TYPE 12, the same type the foreground
                    // check compares against.
                    Intent intent = new Intent(context, SendMessageActivity.class);
                    intent.putExtra("ARGUMENT", param[3]);
                    intent.putExtra("TYPE", 12);
                    intent.putExtra("CHECK_LOGIN", true);

                    return intent;
                }
            } else if(param[1].equals("photos")) {
                if(param[2].equals("view")) {
                    Intent intent = new Intent(context, PanActivity.class);
                    intent.putExtra("ARGUMENT", param[3]);
                    intent.putExtra("TYPE", 9);
                    intent.putExtra("REF", u.getRef());
                    intent.putExtra("CHECK_LOGIN", true);

                    return intent;
                }else if(param[2].equals("photo_view")) {
                    Intent intent = new Intent(context, PanActivity.class);
                    intent.putExtra("ARGUMENT", param[3]);
                    intent.putExtra("TYPE", 16);
                    intent.putExtra("CHECK_LOGIN", true);
                    return intent;
                }
            } else if(param[1].equals("post")) {
                if(param[2].equals("view")) {
                    Intent intent = new Intent(context, PanActivity.class);
                    // Stores the post id through PanUtil as part of parsing, before the
                    // notification is posted.
                    PanUtil.setGuid( context, param[3] );

                    intent.putExtra("ARGUMENT", param[3]);
                    intent.putExtra("TYPE", 8);
                    intent.putExtra("REF", u.getRef());
                    intent.putExtra("CHECK_LOGIN", true);

                    return intent;
                }
            } else if(param[1].equals("comment")) {
                if(param[2].equals("photo_view")) {
                    Intent intent = new Intent(context, PanActivity.class);
                    intent.putExtra("ARGUMENT", param[3]);
                    intent.putExtra("TYPE", 17);
                    intent.putExtra("CHECK_LOGIN", true);
                    return intent;
                }
            } else if(param[1].equals("recomment")) {
                if(param[2].equals("photo_view")) {
                    Intent intent = new Intent(context, PanActivity.class);
                    intent.putExtra("ARGUMENT", param[3]);
                    intent.putExtra("TYPE", 18);
                    intent.putExtra("CHECK_LOGIN", true);
                    return intent;
                }
            }
        }

        // Five-element paths such as "/photos/user/7/42" take ARGUMENT from param[4] and skip
        // param[3].
        if(param.length >= 5) {
            if(param[1].equals("photos")) {
                if(param[2].equals("user")) {
                    Intent intent = new Intent(context, PanActivity.class);
                    intent.putExtra("ARGUMENT", param[4]);
                    intent.putExtra("TYPE", 10);
                    intent.putExtra("REF", u.getRef());
                    intent.putExtra("CHECK_LOGIN", true);

                    return intent;
                } else if(param[2].equals("cover")) {
                    Intent intent = new Intent(context, PanActivity.class);
                    intent.putExtra("ARGUMENT", param[4]);
                    intent.putExtra("TYPE", 11);
                    intent.putExtra("REF", u.getRef());
                    intent.putExtra("CHECK_LOGIN", true);

                    return intent;
                }
            }
        }

        // Default for consult-host paths that no rule matched.
        Intent intent = new Intent(context, PanActivity.class);
        intent.putExtra("TYPE", 5);
        intent.putExtra("CHECK_LOGIN", true);

        return intent;
    }



    /**
     * Reports false when a foreground process lists this package. Before Lollipop it checks the
     * top activity of the most recent task instead.
     */
    private boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            if(runningProcesses != null) {
                for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for(String activeProcess : processInfo.pkgList) {
                            if(activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            }
        } else{
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if(componentInfo != null && componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }


        return isInBackground;
    }

    /**
     * Builds and posts one notification from the flattened push data. The badge is incremented and
     * saved, the screen is woken and an id is consumed before parse decides whether to notify. A
     * suppressed message therefore still raises the badge and uses up an id.
     */
    private void sendNotification(Bundle push_received_data) {
        int badge = 0;

        // The "pref" file is the same one SharedPreferenceUtil uses, so its clear() also resets
        // this count. commit() writes synchronously before PanUtil.setBadge receives the new
        // value.
        SharedPreferences sp = getSharedPreferences("pref", MODE_PRIVATE);

        badge = sp.getInt("badge", 0);
        badge++;

        Editor edit = sp.edit();
        edit.putInt("badge", badge);
        edit.commit();

        PanUtil.setBadge( badge, PanFirebaseMessagingService.this);
        final String message = push_received_data.getString("body");
        final String title = push_received_data.getString("title");

        final String url = push_received_data.getString( "url" );

        final String attachmentUrl = push_received_data.getString( "attachmentUrl" );

        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        WakeLock wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

        // The timed acquire releases the lock by itself after 3000 ms, so no explicit release
        // follows.
        wakeLock.acquire(3000);

        int seq = getNextNotifId(this);

        // The parsed intent is only checked for null and tagged here; the notification itself
        // opens LauncherActivity with the raw URL under "savedUrl".
        Intent intent = parse(this, url);

        if(intent == null) {
            return;
        }

        intent.putExtra("seq", seq);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        Intent trampolineIntent = new Intent(this, LauncherActivity.class);
        trampolineIntent.putExtra("savedUrl", url);


        // Using seq as the request code keeps the PendingIntents of separate notifications
        // distinct. With one shared code, FLAG_UPDATE_CURRENT would overwrite the savedUrl of
        // earlier notifications with the latest one.
        PendingIntent pending = PendingIntent.getActivity(
                this, seq, trampolineIntent, PendingIntent.FLAG_UPDATE_CURRENT);



        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder b;
        // From Android O every notification needs a channel, so this builder posts to
        // "channel_id". Both branches set the same content.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            b = new NotificationCompat.Builder(this, "channel_id");

            b.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setLights(Color.BLUE, 1, 1)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setContentIntent(pending);
        }else{
            b = new NotificationCompat.Builder(this);

            b.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setLights(Color.BLUE, 1, 1)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setContentIntent(pending);
        }



        // The download blocks this call until it finishes or fails. A failed download or an image
        // that cannot be decoded leaves a text-only notification.
        if(attachmentUrl!=null && !attachmentUrl.equals("")){

            // thumb
            Bitmap bm = getBitmapFromURL(attachmentUrl);

            if(bm!=null) {
                // bigLargeIcon(null) hides the large icon while the picture is expanded, so the
                // image is not shown twice.
                b.setLargeIcon(bm).setStyle(
                        new NotificationCompat.BigPictureStyle()
                                .bigPicture(bm)
                                .bigLargeIcon(null));
            }
        }


        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Priority governs how the notification appears before Android O, where channel importance
        // takes over. Public visibility shows the full content on the lock screen.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            b.setCategory( Notification.CATEGORY_MESSAGE )
                    .setPriority( Notification.PRIORITY_HIGH )
                    .setVisibility( Notification.VISIBILITY_PUBLIC );
        }

        System.out.println("notification: " + seq);
        // Each post uses a fresh id, so earlier notifications stay; reusing an id would replace
        // one.
        nm.notify(seq, b.build());
    }


    /**
     * Returns the stored id plus one and saves it, so the first call gives 1. When the sum reaches
     * Integer.MAX_VALUE it wraps to 0, which keeps ids non-negative. apply() saves asynchronously,
     * unlike the commit() used for the badge.
     */
    private static int getNextNotifId(Context context) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( context );

        int notifId;

        notifId = pref.getInt(PREFERENCE_LAST_NOTIF_ID, 0 ) + 1;
        if (notifId == Integer.MAX_VALUE) notifId = 0;

        pref.edit().putInt(PREFERENCE_LAST_NOTIF_ID, notifId).apply();

        return notifId;
    }


    public void setPushReceivedData(Bundle extras) {
        if (extras == null) {
            return;
        }

        String badge = extras.getString("badge");

        if (badge != null && !badge.trim().equals("")) {
            try {

                int iBadge = Integer.parseInt(badge);

            } catch (Exception ex) {

            }
        }
    }

    /**
     * Downloads and decodes an image synchronously. Returns null when the URL is malformed or any
     * I/O fails, since MalformedURLException is an IOException, and also when BitmapFactory cannot
     * decode the bytes. disconnect() runs in the finally block whether decoding returns or throws.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                return myBitmap;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
