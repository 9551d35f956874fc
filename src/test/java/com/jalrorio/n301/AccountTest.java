/*
 * Drives the account screens under Robolectric against ServiceServer. Each test starts activities,
 * fills fields and clicks buttons, then idles the main looper until a toast, a finishing activity
 * or server state shows the outcome. What was stored or cleared is read back through PanUtil, and
 * the server's account map is checked where data should have reached it. Session recovery is
 * tested by running HttpPostCommLoginAsyncTask directly for each stored login type.
 */
package com.jalrorio.n301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.jalrorio.n301.Http.HttpPostCommLoginAsyncTask;
import com.jalrorio.n301.Info.UserInfo;
import com.jalrorio.n301.Util.PanUtil;
import com.kakao.sdk.auth.TokenManager;
import com.kakao.sdk.auth.model.OAuthToken;
import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Login, session restore, logout and withdrawal, profile, photo, push, version. */
public class AccountTest extends AppTest {

    /**
     * Falls back to an explicit intent for the class when none is given. setup runs the lifecycle
     * through resume, and the always-true wait idles the main looper once so that work posted
     * during creation has run before the test goes on.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent != null ? intent : new Intent(app, type)).setup().get();
        waitFor(() -> true);
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Runs a restore on a throwaway activity with the given retry count. The one-element array
     * lets the anonymous listener record which callback fired. waitFor stops as soon as any
     * callback has set it, and that word is returned.
     */
    private String restore(int retry) {
        String[] outcome = new String[1];
        new HttpPostCommLoginAsyncTask(Robolectric.buildActivity(Activity.class).setup().get(), retry,
                new HttpPostCommLoginAsyncTask.OnHttpPostCommLoginAsyncTaskListener() {
                    public void onSuccess() { outcome[0] = "success"; }
                    public void onFailure(String msg) { outcome[0] = "failure"; }
                    public void notSignedUp() { outcome[0] = "notSignedUp"; }
                }).execute();
        waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void signUpThenLogInByIdAndPasswordStoresTheLogin() {
        String name = newName("login");
        LoginActivity signUp = start(LoginActivity.class, null);
        type(signUp, R.id.login_id, name);
        type(signUp, R.id.login_password, "secret");
        type(signUp, R.id.signup_nickname, "닉네임");
        // A malformed email is refused with a toast that is read at once, with no wait. The
        // sign-up is then retried with a valid address.
        type(signUp, R.id.signup_email, "bad-mail");
        signUp.findViewById(R.id.signup_button).performClick();
        assertEquals("이메일 형식이 올바르지 않습니다.", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.signup_email, name + "@mail.example");
        signUp.findViewById(R.id.signup_button).performClick();
        waitFor(signUp::isFinishing);
        // Sign-up finishes with RESULT_OK, and the account then exists on the server for the
        // logins below.
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());

        // Clearing the stored info makes the next LoginActivity start logged out, so the later
        // getIsLogin false reflects only the wrong-password attempt.
        PanUtil.clearUserInfo(app);
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_id, name);
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> "아이디 또는 비밀번호가 맞지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PanUtil.getIsLogin(app));
        type(login, R.id.login_password, "secret");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        // A successful id-and-password login stores login type 1 together with the plain id and
        // password.
        assertEquals(1, PanUtil.getLoginType(app));
        assertEquals(name, PanUtil.getId(app));
        assertEquals("secret", PanUtil.getPassword(app));
    }

    @Test
    public void providerLoginsThatCannotSignInStoreNothing() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.login_kakao).performClick();
        // The Kakao failure toast is read immediately. The Naver failure toast arrives later, so
        // it is waited for.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("카카오톡 로그인에 실패했습니다."));
        login.findViewById(R.id.login_naver).performClick();
        waitFor(() -> "네이버 로그인에 실패했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        login.findViewById(R.id.login_google).performClick();
        // The Google and Facebook buttons only start an activity for result here. The test checks
        // each request code and that nothing was stored as logged in.
        assertEquals(9001, shadowOf(login).getNextStartedActivityForResult().requestCode);
        login.findViewById(R.id.login_facebook).performClick();
        assertEquals(64206, shadowOf(login).getNextStartedActivityForResult().requestCode);
        assertFalse(PanUtil.getIsLogin(app));
    }

    @Test
    public void sessionIsRestoredByEachStoredLoginType() throws Exception {
        // With no stored login at all, a restore reports notSignedUp rather than failure.
        assertEquals("notSignedUp", restore(1));

        logIn();
        assertEquals("success", restore(1));
        // Each cookie removal checks that a restore still succeeds from the stored credentials or
        // provider token alone, with no saved cookie in the pref preferences.
        app.getSharedPreferences("pref", 0).edit().remove("cookie").commit();
        assertEquals("success", restore(1));

        PanUtil.setLoginType(app, 3);
        app.getSharedPreferences("pref", 0).edit().remove("cookie").commit();
        // Login type 3 is restored with an OAuth token put into Kakao's TokenManager. Type 4 is
        // restored with a Naver refresh token and the stored id naver.
        TokenManager.getInstance().setToken(new OAuthToken("a", "r"));
        assertEquals("success", restore(1));

        PanUtil.setLoginType(app, 4);
        PanUtil.setId(app, "naver");
        app.getSharedPreferences("pref", 0).edit().remove("cookie").commit();
        OAuthLogin.getInstance().setToken(null, "refresh", "bearer", 0);
        assertEquals("success", restore(1));
    }

    @Test
    public void failedRestoresCountDownAndThenClearTheLogin() {
        // For types 2 and 5 with an id the server does not know, a restore with retry count 3 ends
        // in failure and leaves the app logged out.
        for (int loginType : new int[]{2, 5}) {
            PanUtil.setLoginType(app, loginType);
            PanUtil.setId(app, "someone");
            assertEquals("failure", restore(3));
            assertFalse(PanUtil.getIsLogin(app));
        }
        PanUtil.setLoginType(app, 1);
        PanUtil.setId(app, "nobody");
        PanUtil.setPassword(app, "x");
        // An unknown id and password with retry count 2 also fails, and the stored login type
        // drops back to 0.
        assertEquals("failure", restore(2));
        assertEquals(0, PanUtil.getLoginType(app));
    }

    @Test
    public void logoutAndWithdrawalEndTheSession() throws Exception {
        String name = logIn();
        LogoutActivity logout = start(LogoutActivity.class, null);
        logout.findViewById(R.id.confirm_button).performClick();
        waitFor(logout::isFinishing);
        // Logout finishes with RESULT_OK and clears the local login.
        assertEquals(Activity.RESULT_OK, shadowOf(logout).getResultCode());
        assertFalse(PanUtil.getIsLogin(app));

        logIn();
        WithdrawalActivity withdrawal = start(WithdrawalActivity.class, null);
        withdrawal.findViewById(R.id.confirm_button).performClick();
        waitFor(withdrawal::isFinishing);
        // Withdrawal restarts LauncherActivity and clears the local login. The account key is
        // still present in the server's accounts map afterwards.
        assertEquals(LauncherActivity.class.getName(), shadowOf(withdrawal).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PanUtil.getIsLogin(app));
        assertTrue(server.accounts.containsKey(name));
    }

    @Test
    public void profileEditSavesNicknamePasswordAndText() throws Exception {
        String name = logIn();
        ProfileEditActivity edit = start(ProfileEditActivity.class, null);
        // Typing starts only once the profile fetch has filled the nickname field, which the wait
        // detects as non-empty text.
        waitFor(() -> ((TextView) edit.findViewById(R.id.profile_nickname)).getText().length() > 0);

        type(edit, R.id.profile_nickname, "새닉네임");
        edit.findViewById(R.id.save_nickname).performClick();
        waitFor(() -> "새닉네임".equals(server.accounts.get(name).nickname));

        type(edit, R.id.profile_password, "newpw");
        type(edit, R.id.profile_password_confirm, "other");
        edit.findViewById(R.id.save_password).performClick();
        // A mismatched confirmation is refused with an immediate toast. Once both fields match,
        // the new password is written to both the stored login and the server account.
        assertEquals("비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.profile_password_confirm, "newpw");
        edit.findViewById(R.id.save_password).performClick();
        waitFor(() -> "newpw".equals(PanUtil.getPassword(app)));
        assertEquals("newpw", server.accounts.get(name).password);

        type(edit, R.id.profile_text, "안녕하세요");
        edit.findViewById(R.id.save_profile_text).performClick();
        waitFor(() -> "안녕하세요".equals(server.accounts.get(name).profileText));
    }

    @Test
    public void newProfilePhotoIsUploadedAndRefreshesThePage() throws Exception {
        String name = logIn();
        Intent intent = new Intent(app, ImageViewActivity.class).putExtra("PHOTO_URL", "https://consult.example/images/me.png")
                .putExtra("IS_UPLOADABLE", true).putExtra("IS_PROFILE", true);
        ImageViewActivity view = start(ImageViewActivity.class, intent);
        assertEquals(View.VISIBLE, view.findViewById(R.id.upload_button).getVisibility());
        view.findViewById(R.id.upload_button).performClick();
        // The upload button starts a picker for result. Its intent is captured so that the picked
        // file can be delivered back to that same request.
        Intent pick = shadowOf(view).getNextStartedActivityForResult().intent;

        File photo = new File(app.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The bytes are arbitrary. The checks look only at the result code and at the new
            // profile URL's prefix on the server.
            out.write(new byte[]{9, 8, 7});
        }
        shadowOf(view).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(view::isFinishing);
        // After the upload the screen finishes with result code 1001.
        assertEquals(1001, shadowOf(view).getResultCode());
        assertTrue(server.accounts.get(name).profileURL.startsWith("https://consult.example/files/"));

        // Opened for a cover without IS_UPLOADABLE, the screen hides the upload button.
        ImageViewActivity other = start(ImageViewActivity.class, new Intent(app, ImageViewActivity.class).putExtra("IS_COVER", true));
        assertEquals(View.GONE, other.findViewById(R.id.upload_button).getVisibility());
    }

    @Test
    public void userInfoWithAProfilePhotoStillSerializes() throws Exception {
        // Wraps a plain id, name and nickname UserInfo together with a 4x4 Bitmap. The Java
        // serialization round trip must still restore the nickname.
        UserInfo withPhoto = new UserInfo(new UserInfo("1", "kim", "킴"), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(withPhoto);
        UserInfo copy = (UserInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("킴", copy.getNickname());
    }

    @Test
    public void pushSwitchShowsAndChangesTheSetting() throws Exception {
        logIn();
        // ANDROID_ID is set so the server keys this device's push setting as device-1, the key
        // checked at the end.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
        PushActivity push = start(PushActivity.class, null);
        SwitchCompat pushSwitch = push.findViewById(R.id.push_switch);
        // The switch is read only after it becomes enabled. It is then expected to be on for a new
        // account, and turning it off must reach the server.
        waitFor(pushSwitch::isEnabled);
        assertTrue(pushSwitch.isChecked());
        pushSwitch.setChecked(false);
        waitFor(() -> "푸시 알림을 받지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.pushByDevice.get("device-1"));
    }

    @Test
    public void appVersionOffersTheStoreOnlyWhenOlder() {
        // The server reports 2.1.0 while the app is 2.0.0. The update button therefore appears,
        // and tapping it starts an ACTION_VIEW intent.
        server.currentVersion = "2.1.0";
        AppVersionActivity older = start(AppVersionActivity.class, null);
        waitFor(() -> older.findViewById(R.id.update_button).getVisibility() == View.VISIBLE);
        assertEquals("현재 버전 2.0.0", ((TextView) older.findViewById(R.id.current_version)).getText().toString());
        older.findViewById(R.id.update_button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(older).getNextStartedActivity().getAction());

        server.currentVersion = "2.0.0";
        AppVersionActivity same = start(AppVersionActivity.class, null);
        // With equal versions the latest-version text is awaited first, so the button's GONE state
        // is checked after the reply has arrived.
        waitFor(() -> ((TextView) same.findViewById(R.id.latest_version)).getText().length() > 0);
        assertEquals(View.GONE, same.findViewById(R.id.update_button).getVisibility());
    }
}
