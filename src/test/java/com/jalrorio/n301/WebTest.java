/*
 * Opens PanActivity with TYPE and ARGUMENT extras and checks its web screen: the page and title
 * each type loads, back navigation inside the WebView, how followed links become native screens or
 * an outside view, each call of the myandroid JavaScript bridge, certificate and page dialogs,
 * photo re-encoding, the point refresh and downloads. The helpers reach the PanFragment by its
 * tag, its WebView, and the clients held by ShadowWebView. Links and callbacks are therefore fed
 * straight to the app's own WebViewClient and WebChromeClient, not through a loaded page.
 */
package com.jalrorio.n301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrorio.n301.Fragment.PanFragment;
import com.jalrorio.n301.Util.PanUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/** Web screens, the JavaScript bridge, photo upload and downloads. */
public class WebTest extends AppTest {

    /**
     * setup() runs the activity to resumed, and waitFor is then called before it is returned.
     */
    private PanActivity open(int type, String argument) {
        Intent intent = new Intent(app, PanActivity.class).putExtra("TYPE", type).putExtra("ARGUMENT", argument);
        PanActivity activity = Robolectric.buildActivity(PanActivity.class, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    /**
     * The fragment is found by the tag panfragment; any other tag gives null here, and the callers
     * then throw.
     */
    private static PanFragment fragment(PanActivity activity) {
        return (PanFragment) activity.getSupportFragmentManager().findFragmentByTag("panfragment");
    }

    private static WebView webView(PanActivity activity) {
        return fragment(activity).getView().findViewById(R.id.webView);
    }

    /**
     * Hands the URL to the app's WebViewClient as a followed link. The client must claim the load
     * (return true), and the result is the screen it started, or null when it started none.
     */
    private static Intent route(PanActivity activity, String url) {
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void webScreenLoadsItsTypesPageWithTitleAndGoesBackInside() {
        // TYPE 8 with argument 42 loads the post view page for 42 and sets that type's title.
        PanActivity activity = open(8, "42");
        assertEquals("포스트", ((android.widget.TextView) activity.findViewById(R.id.title_text)).getText().toString());
        WebView webView = webView(activity);
        assertEquals("https://service.example/post/view/42", shadowOf(webView).getLastLoadedUrl());

        // With history in the WebView, back steps back in the page and keeps the activity open;
        // without history, back finishes it.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksRouteToNativeScreensAndOpenTheSamePage() {
        PanActivity activity = open(1, null);
        // A user link becomes TYPE 7 with the user name as ARGUMENT, and TYPE_TO_URL(7, argument,
        // null) rebuilds the same link, so the mapping works both ways.
        Intent user = route(activity, "https://service.example/u/kim");
        assertEquals(7, user.getIntExtra("TYPE", 0));
        assertEquals("https://service.example/u/kim", com.jalrorio.n301.Static.StaticValue.TYPE_TO_URL(7, user.getStringExtra("ARGUMENT"), null));

        Intent message = route(activity, "https://service.example/messages/message/lee");
        assertEquals(SendMessageActivity.class.getName(), message.getComponent().getClassName());
        // An edit link passes its number as subject_guid. A photo link becomes TYPE 10 with the
        // query page=2 kept apart in QUERY.
        Intent edit = route(activity, "https://service.example/post/edit/5");
        assertEquals("5", edit.getStringExtra("subject_guid"));
        Intent photos = route(activity, "https://service.example/photos/user/view/9?page=2");
        assertEquals(10, photos.getIntExtra("TYPE", 0));
        assertEquals("page=2", photos.getStringExtra("QUERY"));

        // A host outside the service is opened with an ACTION_VIEW intent.
        Intent outside = route(activity, "https://elsewhere.example/page");
        assertEquals(Intent.ACTION_VIEW, outside.getAction());

        // the same TYPE and argument stays inside the WebView
        PanActivity own = open(7, "kim");
        // The client still claims the link, yet no activity starts, because TYPE 7 with this
        // argument is the screen already shown, and the WebView keeps that page.
        assertNull(route(own, "https://service.example/u/kim"));
        assertEquals("https://service.example/u/kim", shadowOf(webView(own)).getLastLoadedUrl());
    }

    @Test
    public void bridgeCallsOpenTheirScreens() throws Exception {
        PanActivity activity = open(3, null);
        // The bridge is fetched from ShadowWebView by its interface name, and its methods are
        // looked up by name through reflection.
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("myandroid");
        // Each pair is a bridge method and the class it must start. Null means the started intent
        // has no component, that is, an implicit intent.
        String[][] calls = {{"appvr", AppVersionActivity.class.getName()}, {"push", PushActivity.class.getName()},
                {"notice", PanActivity.class.getName()}, {"profile", ProfileEditActivity.class.getName()},
                {"logout", LogoutActivity.class.getName()}, {"withdrawal", WithdrawalActivity.class.getName()},
                {"inquery", PanActivity.class.getName()}, {"gradeHelp", PanActivity.class.getName()},
                {"chargePoint", PointChargeActivity.class.getName()}, {"directLogin", LoginActivity.class.getName()},
                {"directAuth", PanActivity.class.getName()}, {"privacy", null}, {"term", null}, {"sponsor", null}};
        for (String[] call : calls) {
            bridge.getClass().getMethod(call[0]).invoke(bridge);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The method name is the assertion message, so a failure names the bridge call that
            // went to the wrong place.
            assertEquals(call[0], call[1] != null ? call[1] : null, started.getComponent() != null ? started.getComponent().getClassName() : null);
        }
        // message starts a screen for a result with request code 1017, and givePoint passes the
        // user as the query user_guid=<name>.
        bridge.getClass().getMethod("message", String.class).invoke(bridge, "lee");
        assertEquals(1017, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        bridge.getClass().getMethod("givePoint", String.class).invoke(bridge, "lee");
        assertEquals("user_guid=lee", shadowOf(activity).getNextStartedActivity().getStringExtra("QUERY"));

        // shareURL is fetched with getDeclaredMethod and made accessible because it is not public;
        // it must put the URL on the clipboard as a URI item.
        Method share = bridge.getClass().getDeclaredMethod("shareURL", String.class);
        share.setAccessible(true);
        share.invoke(bridge, "https://service.example/post/view/1");
        assertEquals("https://service.example/post/view/1",
                app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getUri().toString());
        // invite aims its intent at a single messenger package, with a text that names the
        // inviter.
        bridge.getClass().getMethod("invite", String.class).invoke(bridge, "kim");
        Intent kakao = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.kakao.talk", kakao.getPackage());
        assertTrue(kakao.getStringExtra(Intent.EXTRA_TEXT).contains("초대자 : kim"));
        bridge.getClass().getMethod("showToast", String.class).invoke(bridge, "안녕");
        assertEquals("안녕", ShadowToast.getTextOfLatestToast());
        // closeWithAuth(true) both stores the auth flag and finishes the activity.
        bridge.getClass().getMethod("closeWithAuth", boolean.class).invoke(bridge, true);
        assertTrue(PanUtil.getIsAuth(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageDialogsAlwaysAnswerAndACertificateErrorNeverProceeds() {
        PanActivity activity = open(3, null);
        WebView webView = webView(activity);
        // A certificate error opens a dialog, and even its positive button must cancel the handler
        // without ever calling proceed.
        SslErrorHandler handler = new SslErrorHandler();
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
        ((androidx.appcompat.app.AlertDialog) appDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertFalse(shadowOf(handler).wasProceedCalled());
        assertTrue(shadowOf(handler).wasCancelCalled());

        // A page alert opens a dialog, and cancelling that dialog must still answer the JsResult,
        // because the page's script waits until the result is answered.
        JsResult alert = new JsResult(null);
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, "https://service.example", "안내", alert);
        appDialog().cancel();
        waitFor(() -> true);
        assertTrue(shadowOf(alert).wasCancelled());
    }

    @Test
    public void givePointDoneFromThePageThreadRefreshesAndCloses() throws Exception {
        PanActivity activity = open(24, null);
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("myandroid");
        Throwable[] thrown = new Throwable[1];
        // WebView calls bridge methods on a background thread, so givePointDone is called from
        // another thread here. An exception there would not fail the test, so it is kept in thrown
        // and checked after join.
        Thread pageThread = new Thread(() -> {
            try {
                bridge.getClass().getMethod("givePointDone").invoke(bridge);
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        pageThread.start();
        pageThread.join();
        // Finishing may happen later on the main looper, so the test waits for it.
        waitFor(activity::isFinishing);
        assertNull(thrown[0]);
    }

    @Test
    public void homeResumesOnTheFollowedPostAsAScriptString() {
        PanUtil.setNoticeTutorialShowTime(app, true);
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        // A guid stored while the activity is paused is picked up on resume: the home WebView gets
        // a javascript: URL that calls getHTMLByGuid with the guid quoted as a string, "7" here.
        PanUtil.setGuid(app, "7");
        controller.pause().resume();
        WebView home = controller.get().fragments[0].getView().findViewById(R.id.webView);
        assertEquals("javascript:getHTMLByGuid(\"7\")", shadowOf(home).getLastLoadedUrl());
    }

    @Test
    public void chargedPointsRefreshThePage() {
        PanActivity activity = open(3, null);
        PanFragment fragment = fragment(activity);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout = fragment.getView().findViewById(R.id.contentSwipeLayout);
        refreshLayout.setRefreshing(false);
        // Request code 1019 with RESULT_OK, the charged-points result, must turn on the swipe
        // layout's refreshing state that was just turned off.
        fragment.onActivityResult(1019, Activity.RESULT_OK, null);
        assertTrue(refreshLayout.isRefreshing());
    }

    @Test
    public void pickedPhotoIsReencodedAsJpegForThePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PanActivity activity = open(8, "1");
        WebView webView = webView(activity);
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> received[0] = value;
        // Opening the file chooser from the page must start an ACTION_CHOOSER intent for a result.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        File picked = new File(app.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 20 by 10 PNG comes back under request code 1. The page must receive a file: URI ending
        // in .jpg, so the picture is re-encoded as JPEG rather than passed through as PNG.
        fragment(activity).onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> received[0] != null);
        assertTrue(received[0][0].toString().startsWith("file:"));
        assertTrue(received[0][0].getPath().endsWith(".jpg"));
    }

    @Test
    public void downloadsStartWithoutAnAdAndAlbumPhotosAreSaved() throws Exception {
        // Download ads are on, yet the download must be queued with DownloadManager at once and
        // its toast shown.
        PanUtil.setAttachDownloadAds(app, true);
        PanActivity activity = open(8, "1");
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart("https://consult.example/files/1", "UA", "attachment; filename=a.pdf", "application/pdf", 10);
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("파일 다운로드를 시작합니다.", ShadowToast.getTextOfLatestToast());

        logIn();
        java.util.Map<String, String> form = new java.util.HashMap<>();
        form.put("post", "앨범");
        // A post is made through the app's own HttpUtil after logging in; the guid read from its
        // JSON answer names the album.
        String guid = new org.json.JSONObject(new com.jalrorio.n301.Util.HttpUtil(app)
                .sendPostRequest("https://consult.example/action/wall/post/add", form)).getString("guid");
        File photo = new File(app.getCacheDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        form.put("guid", guid);
        // A three-byte file is uploaded as the album's photo under the form field ossnphoto.
        new com.jalrorio.n301.Util.HttpUtil(app).multipartRequest("https://consult.example/action/ossn/photos/add", form, photo.getPath(), "ossnphoto", "image/jpeg");

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("myandroid");
        bridge.getClass().getMethod("downloadphotos", String.class).invoke(bridge, guid);
        // Saving runs in the background, so the test waits for the toast reporting one saved
        // photo, then checks that the file in album_<guid> holds the three uploaded bytes.
        waitFor(() -> "사진 1장을 저장했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "album_" + guid);
        assertEquals(3, album.listFiles()[0].length());
    }
}
