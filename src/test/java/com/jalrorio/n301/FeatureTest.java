/*
 * Exercises messaging, posts, point purchases, push notifications and PanUtil helpers under
 * Robolectric against ServiceServer. Tests seed state through the app's HttpUtil or by editing the
 * server's maps directly. Activities and fragments are driven by calling their menu and result
 * callbacks by hand, and the main looper is idled until the outcome shows. Assertions read the UI
 * and the server's posts and accounts. The UI side covers adapters, toasts and result codes. Where
 * the test edits server maps while requests may be running, it does so inside synchronized blocks.
 */
package com.jalrorio.n301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.jalrorio.n301.Fragment.PostFragment;
import com.jalrorio.n301.Info.LikesInfo;
import com.jalrorio.n301.Info.PointChargeInfo;
import com.jalrorio.n301.Util.HttpUtil;
import com.jalrorio.n301.Util.PanFirebaseMessagingService;
import com.jalrorio.n301.Util.PanUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Messages, posts, points, push notifications, PanUtil's calls, and their rules. */
public class FeatureTest extends AppTest {

    /**
     * Unlike AccountTest's helper, this passes the intent as given, so every caller here must
     * supply one.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    /**
     * Writes a real 8x8 JPEG into the cache directory and returns a file Uri to it, so code that
     * decodes or uploads the picture gets valid image bytes.
     */
    private Uri jpeg(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void conversationIsTitledWithTheOtherUserAndLeavingAnswers1000() throws Exception {
        // Two accounts are created. The second logIn overwrites the stored login, so the app acts
        // as me while the conversation is with other.
        String other = logIn();
        String me = logIn();
        SendMessageActivity chat = start(SendMessageActivity.class,
                new Intent(app, SendMessageActivity.class).putExtra("TYPE", 12).putExtra("ARGUMENT", other));
        // The title becomes the other account's nickname, which logIn sets to 닉 followed by the
        // name.
        waitFor(() -> ("닉" + other).equals(((TextView) chat.findViewById(R.id.title_text)).getText().toString()));
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_exit));
        waitFor(chat::isFinishing);
        // Leaving through the exit menu finishes with result code 1000 and adds the other
        // account's guid to my left conversations on the server.
        assertEquals(1000, shadowOf(chat).getResultCode());
        assertTrue(server.accounts.get(me).leftConversations.contains(String.valueOf(server.accounts.get(other).guid)));
    }

    @Test
    public void writingAPostSendsTextAndPhotosThenEmptiesTheForm() throws Exception {
        String name = logIn();
        PanUtil.setNoticeTutorialShowTime(app, true);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        PostFragment post = (PostFragment) main.fragments[2];
        post.onOptionsItemSelected(new RoboMenuItem(R.id.menu_write));
        // Writing with an empty form is refused with a toast that is read at once.
        assertEquals("포스트할 내용을 채워 주세요.", ShadowToast.getTextOfLatestToast());

        EditText content = post.getView().findViewById(R.id.content);
        content.setText("첫 글");
        Intent picked = new Intent();
        // Two images arrive as ClipData items, the form a multi-select pick returns. They are
        // delivered under request code 1001.
        picked.setClipData(new ClipData("p", new String[]{"image/jpeg"}, new ClipData.Item(jpeg("a.jpg"))));
        picked.getClipData().addItem(new ClipData.Item(jpeg("b.jpg")));
        post.onActivityResult(1001, Activity.RESULT_OK, picked);
        RecyclerView grid = post.getView().findViewById(R.id.post_edit_newly_attach);
        // Two photos give three grid items, so the grid holds one entry beyond the photos. After
        // the post is sent it falls back to just that one.
        assertEquals(3, grid.getAdapter().getItemCount());

        post.onOptionsItemSelected(new RoboMenuItem(R.id.menu_write));
        waitFor(() -> content.getText().length() == 0);
        ServiceServerPost written = latestPost(name);
        assertEquals("첫 글", written.content);
        assertEquals(2, written.photos);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    private static class ServiceServerPost {
        String content;
        int photos;
    }

    /**
     * Walks every server post and keeps the fields of whichever post owned by the account's guid
     * the iteration reaches last. An account with no posts yields null content and zero photos.
     */
    private ServiceServerPost latestPost(String name) {
        ServiceServerPost found = new ServiceServerPost();
        for (serviceserver.ServiceServer.Post post : server.posts.values()) {
            if (post.owner == server.accounts.get(name).guid) {
                found.content = post.content;
                found.photos = post.photos.size();
            }
        }
        return found;
    }

    @Test
    public void editingAPostChangesTextDeletesAndAddsPhotosInPosition() throws Exception {
        String name = logIn();
        HttpUtil http = new HttpUtil(app);
        Map<String, String> form = new HashMap<>();
        form.put("post", "원래 글");
        // The post and its two photos are created through HttpUtil under the logged-in account.
        // The edit screen therefore opens an existing post with two photos.
        String guid = new JSONObject(http.sendPostRequest("https://consult.example/action/wall/post/add", form)).getString("guid");
        form.put("guid", guid);
        for (String photo : new String[]{"x.jpg", "y.jpg"}) {
            http.multipartRequest("https://consult.example/action/ossn/photos/add", form, jpeg(photo).getPath(), "ossnphoto", "image/jpeg");
        }
        // Remembers the post's second photo, which the test expects to be the only original one
        // left after the first is deleted.
        Integer keptPhoto = server.posts.get(Integer.valueOf(guid)).photos.get(1);

        PostEditActivity edit = start(PostEditActivity.class, new Intent(app, PostEditActivity.class).putExtra("subject_guid", guid));
        EditText content = edit.findViewById(R.id.content);
        waitFor(() -> content.getText().toString().equals("원래 글"));
        edit.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(jpeg("new.jpg")));
        RecyclerView grid = edit.findViewById(R.id.post_edit_newly_attach);
        // Four items: the one new image, the two existing photos and one further entry.
        assertEquals(4, grid.getAdapter().getItemCount());

        // position 1 is the first of the post's photos, after the one new image
        edit.mRecyclerViewListener.onDeleteButtonClick(1);
        ((androidx.appcompat.app.AlertDialog) appDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The grid only shrinks to three after the dialog is confirmed and the deletion has been
        // processed, so the count is waited for rather than read at once.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);

        content.setText("고친 글");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_write));
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        serviceserver.ServiceServer.Post saved = server.posts.get(Integer.valueOf(guid));
        assertEquals("고친 글", saved.content);
        assertEquals(2, saved.photos.size());
        // The saved post has two photos: the kept original first, followed by the newly added
        // image.
        assertEquals(keptPhoto, saved.photos.get(0));
    }

    private String addPost(String text) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("post", text);
        return new JSONObject(new HttpUtil(app).sendPostRequest("https://consult.example/action/wall/post/add", form)).getString("guid");
    }

    @Test
    public void aFailedEditIsReportedAndAnUnloadedPostStillSaves() throws Exception {
        logIn();
        // The first account owns this post. After the second logIn the app tries to edit it as
        // someone else.
        String othersPost = addPost("남의 글");
        logIn();
        PostEditActivity others = start(PostEditActivity.class, new Intent(app, PostEditActivity.class).putExtra("subject_guid", othersPost));
        ((EditText) others.findViewById(R.id.content)).setText("고친 글");
        others.onOptionsItemSelected(new RoboMenuItem(R.id.menu_write));
        waitFor(() -> "포스트를 수정하지 못했습니다. 다시 시도해 주세요.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused edit shows a toast, keeps the screen open and leaves the server text
        // unchanged.
        assertFalse(others.isFinishing());
        assertEquals("남의 글", server.posts.get(Integer.valueOf(othersPost)).content);

        String guid = addPost("원래 글");
        serviceserver.ServiceServer.Post post;
        // The post is taken out of the map under the server's lock so the screen's load finds
        // nothing. It is put back before saving. The save still succeeds and writes into that same
        // Post object.
        synchronized (server) {
            post = server.posts.remove(Integer.valueOf(guid));
        }
        PostEditActivity edit = start(PostEditActivity.class, new Intent(app, PostEditActivity.class).putExtra("subject_guid", guid));
        synchronized (server) {
            server.posts.put(post.guid, post);
        }
        ((EditText) edit.findViewById(R.id.content)).setText("새 글");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_write));
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("새 글", post.content);
    }

    @Test
    public void cameraPhotoIsKeptWhenTheEditScreenIsRecreated() throws Exception {
        logIn();
        String guid = addPost("글");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera.example";
        camera.activityInfo.name = "CameraActivity";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the camera option has something to
        // start under request code 1010.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        ActivityController<PostEditActivity> controller = Robolectric.buildActivity(PostEditActivity.class,
                new Intent(app, PostEditActivity.class).putExtra("subject_guid", guid)).setup();
        controller.get().findViewById(R.id.cameraTextView).performClick();
        assertEquals(1010, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);

        // recreate destroys and rebuilds the activity. Delivering 1010 with no data to the new
        // instance still adds the photo, so the capture target outlives the recreation.
        PostEditActivity edit = controller.recreate().get();
        edit.onActivityResult(1010, Activity.RESULT_OK, null);
        RecyclerView grid = edit.findViewById(R.id.post_edit_newly_attach);
        // Two items: the captured photo plus the grid's extra entry.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void pointsAreListedCheapestFirstAndAPurchaseIsChargedOnce() throws Exception {
        String name = logIn();
        PointChargeActivity charge = start(PointChargeActivity.class, new Intent(app, PointChargeActivity.class));
        RecyclerView list = charge.findViewById(R.id.point_recycler);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getItemCount());
        // Measuring and laying out the list creates its child views so their point labels can be
        // read. The four packs must be ordered 50 first and 2750 last.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("50", ((TextView) list.getChildAt(0).findViewById(R.id.point_value)).getText().toString());
        assertEquals("2750", ((TextView) list.getChildAt(3).findViewById(R.id.point_value)).getText().toString());

        // The order id carries the account name, so it differs for each test account.
        String purchase = "{\"orderId\":\"order-" + name + "\",\"productId\":\"com.jalrorio.n301.500p\",\"purchaseToken\":\"t\",\"purchaseTime\":0,\"purchaseState\":0}";
        TransactionDetails details = new TransactionDetails(new PurchaseInfo(purchase, "signature"));
        charge.onProductPurchased("com.jalrorio.n301.500p", details);
        waitFor(charge::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(charge).getResultCode());
        // Buying the 500p product finishes with RESULT_OK and credits 525 points.
        assertEquals(525, server.accounts.get(name).points);

        PointChargeActivity again = start(PointChargeActivity.class, new Intent(app, PointChargeActivity.class));
        again.onProductPurchased("com.jalrorio.n301.500p", details);
        // The same transaction replayed on a new screen must neither finish it nor add points. The
        // sleep followed by a looper idle gives any request time to land before the check.
        Thread.sleep(500);
        waitFor(() -> true);
        assertFalse(again.isFinishing());
        assertEquals(525, server.accounts.get(name).points);
    }

    @Test
    public void pointProductsMapToTheirPacks() {
        // The packs in skus order show 50, 250, 525 and 2750, and only the first two have bonus
        // label 0.
        String[] expected = {"50", "250", "525", "2750"};
        for (int i = 0; i < 4; i++) {
            PointChargeInfo info = new PointChargeInfo(sku(PointChargeInfo.skus.get(i), "캔디 (N301)"));
            assertEquals(expected[i], info.getThumbValue());
            assertEquals(i < 2, info.getBonusLabel() == 0);
        }
        // An unknown product id gets thumbnail 0 and an empty value. Its title loses the
        // parenthesised part but keeps the spaces around it, giving 1 Candy  x.
        PointChargeInfo unknown = new PointChargeInfo(sku("com.jalrorio.n301.1p", "1 Candy (Shop) x"));
        assertEquals(0, unknown.getThumbnail());
        assertEquals("", unknown.getThumbValue());
        assertEquals("1 Candy  x", unknown.getTitle());
    }

    private static SkuDetails sku(String id, String title) {
        try {
            // price_amount_micros of 1000000 matches the price text of 1.
            return new SkuDetails(new JSONObject().put("productId", id).put("title", title).put("price", "₩1").put("price_amount_micros", 1000000));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void receive(String url, String title) {
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("title", title);
        data.putString("body", "내용");
        // setupService creates the service, and the message is then handed to onMessageReceived
        // directly.
        PanFirebaseMessagingService service = Robolectric.setupService(PanFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void pushMessagesBecomeNotificationsOpeningTheLauncherExceptForTheOpenConversation() {
        Robolectric.buildActivity(LauncherActivity.class).create();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        receive("https://consult.service.example/post/view/3", "새 댓글");
        assertEquals(1, shadowOf(manager).size());
        // The saved intent behind the notification's tap opens LauncherActivity with the link in
        // savedUrl. The badge count in pref becomes 1.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://consult.service.example/post/view/3", tap.getStringExtra("savedUrl"));
        assertEquals(1, app.getSharedPreferences("pref", 0).getInt("badge", 0));

        // While the conversation with kim is open, a message push for kim adds no notification,
        // but one for lee does.
        start(SendMessageActivity.class, new Intent(app, SendMessageActivity.class).putExtra("TYPE", 12).putExtra("ARGUMENT", "kim"));
        receive("https://consult.service.example/messages/message/kim", "메시지");
        assertEquals(1, shadowOf(manager).size());
        receive("https://consult.service.example/messages/message/lee", "메시지");
        assertEquals(2, shadowOf(manager).size());
    }

    @Test
    public void parseRoutesEachLinkAndFallsBack() {
        // Each row gives a link, its expected TYPE and its expected ARGUMENT. A bare /u link, a
        // non-URL and null all fall back to TYPE 5 with no argument. The www notice link passes
        // its whole URL as the argument.
        String[][] routes = {{"https://consult.service.example/besthome", "4", null},
                {"https://consult.service.example/u/kim", "7", "kim"},
                {"https://consult.service.example/photos/view/5", "9", "5"},
                {"https://consult.service.example/photos/photo_view/6", "16", "6"},
                {"https://consult.service.example/comment/photo_view/7", "17", "7"},
                {"https://consult.service.example/recomment/photo_view/8", "18", "8"},
                {"https://consult.service.example/photos/user/a/9", "10", "9"},
                {"https://consult.service.example/photos/cover/a/10", "11", "10"},
                {"https://consult.service.example/messages/message/kim", "12", "kim"},
                {"https://www.service.example/notice/1", "19", "https://www.service.example/notice/1"},
                {"https://consult.service.example/u", "5", null}, {"not a url", "5", null}, {null, "5", null}};
        for (String[] route : routes) {
            Intent intent = PanFirebaseMessagingService.parse(app, route[0]);
            assertEquals(route[0], Integer.parseInt(route[1]), intent.getIntExtra("TYPE", -1));
            assertEquals(route[0], route[2], intent.getStringExtra("ARGUMENT"));
        }
        // A link outside the service's hosts is not routed and becomes a plain ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, PanFirebaseMessagingService.parse(app, "https://other.example/x").getAction());
    }

    @Test
    public void notificationIdsWrapBeforeOverflow() {
        // Starting from Integer.MAX_VALUE - 1, one notification leaves the stored id at 0 rather
        // than at the maximum.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("PREFERENCE_LAST_NOTIF_ID", Integer.MAX_VALUE - 1).commit();
        receive("https://consult.service.example/besthome", "a");
        assertEquals(0, android.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("PREFERENCE_LAST_NOTIF_ID", -1));
    }

    @Test
    public void panUtilCallsWorkAsCalls() {
        // Re-inserting a moves it to the front without a duplicate. After twelve more entries only
        // the newest ten remain, with q11 first.
        PanUtil.insertSearchHistory(app, "a");
        PanUtil.insertSearchHistory(app, "b");
        PanUtil.insertSearchHistory(app, "a");
        assertEquals(Arrays.asList("a", "b"), PanUtil.getSearchHistoryList(app));
        for (int i = 0; i < 12; i++) {
            PanUtil.insertSearchHistory(app, "q" + i);
        }
        ArrayList<String> history = PanUtil.getSearchHistoryList(app);
        assertEquals(10, history.size());
        assertEquals("q11", history.get(0));

        // The checksum is 32 characters long, the same for equal input and different for a and b.
        assertEquals(32, PanUtil.getCheckSum("x").length());
        assertEquals(PanUtil.getCheckSum("{\"a\":1}"), PanUtil.getCheckSum("{\"a\":1}"));
        assertFalse(PanUtil.getCheckSum("a").equals(PanUtil.getCheckSum("b")));
        // These values belong to the test build: package com.jalrorio.n301, version 2.0.0 and
        // version code 20, which is returned as a string.
        assertEquals("com.jalrorio.n301", PanUtil.getPackageName(app));
        assertEquals("2.0.0", PanUtil.getVersionName(app));
        assertEquals("20", PanUtil.getVersionCode(app));
        assertFalse(PanUtil.getIsHaveApp(app, "com.kakao.talk"));
        assertNotNull(PanUtil.getOSVersion());
        PanUtil.checkNetworkState(app);
    }

    @Test
    public void likesCountOnce() {
        // Starting from 4 likes and not liked, the second setLike and the second setUnLike each
        // change nothing. The count goes to 5 and back to 4, ending unliked.
        LikesInfo likes = new Gson().fromJson("{\"is_user_like\":false,\"count_likes\":4}", LikesInfo.class);
        likes.setLike();
        likes.setLike();
        assertEquals(5, likes.getCountLikes());
        likes.setUnLike();
        likes.setUnLike();
        assertEquals(4, likes.getCountLikes());
        assertFalse(likes.getIsUserLike());
    }
}
