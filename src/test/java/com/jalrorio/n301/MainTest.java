/*
 * Drives LauncherActivity and MainActivity in Robolectric and checks what the main screen does at
 * start-up and afterwards: forwarding a saved link, the login and identity-check gates on tabs and
 * swipes, unread badges, the forced-update check, the tutorial, the daily popup and the nickname
 * redirect. Each test begins from the state reset() sets and usually builds MainActivity through
 * startMain. Dialogs are read back through appDialog(), and their body text through message(), so
 * assertions compare the exact shown text.
 */
package com.jalrorio.n301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrorio.n301.Fragment.MainPanFragment;
import com.jalrorio.n301.Static.StaticValue;
import com.jalrorio.n301.Util.PanUtil;
import com.jalrorio.n301.View.NoticePopupDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The start, the main screen and its start-up checks. */
public class MainTest extends AppTest {

    /**
     * Runs before every test: clears the popup-shown flag so a popup may appear again, puts server
     * back to version 2.0.0 with no ads and no popups, and marks the tutorial as shown so
     * MainActivity goes straight to its tabs.
     */
    @Before
    public void reset() {
        StaticValue.showPopup = false;
        server.currentVersion = "2.0.0";
        server.attachAds = false;
        server.popups.clear();
        PanUtil.setNoticeTutorialShowTime(app, true);
    }

    /**
     * setup() takes the activity through create, start and resume before waitFor is called with a
     * condition that is already true.
     */
    private MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> true);
        return main;
    }

    /**
     * Reads the android.R.id.message view that AlertDialog uses for its body; a dialog without
     * that view makes this throw a NullPointerException.
     */
    private static String message(Dialog dialog) {
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void launcherOpensMainWhichOpensTheSavedLink() throws Exception {
        logIn();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(app, LauncherActivity.class).putExtra("savedUrl", "https://consult.service.example/post/view/7")).setup().get();
        Intent[] next = new Intent[1];
        // The lambda cannot assign a local, so the first intent the launcher starts is kept in an
        // array slot while polling.
        waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertNotNull(app.getSystemService(android.app.NotificationManager.class).getNotificationChannel("channel_id"));
        assertTrue(PanUtil.getIsLogin(app));

        // Starting MainActivity with the launcher's intent makes it open the saved post link at
        // once: the last path segment 7 becomes ARGUMENT "7" with TYPE 8.
        MainActivity main = startMain(next[0]);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(8, opened.getIntExtra("TYPE", 0));
        assertEquals("7", opened.getStringExtra("ARGUMENT"));
    }

    @Test
    public void tabsAskForLoginThenAuthAndBackGoesHomeThenToExitDialog() throws Exception {
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.viewPager);

        // With nobody logged in, tab 2 shows the login prompt and leaves the pager on page 0.
        tabs.getTabAt(2).getCustomView().performClick();
        assertEquals("로그인이 필요합니다. 로그인 하시겠습니까?", message(appDialog()));
        assertEquals(0, pager.getCurrentItem());

        logIn();
        tabs.getTabAt(3).getCustomView().performClick();
        assertEquals("본인인증이 필요합니다. 인증페이지로 이동하시겠습니까?", message(appDialog()));

        // Only once the auth flag is set does tab 3 pass both gates and become the current page.
        PanUtil.setIsAuth(app, true);
        tabs.getTabAt(3).getCustomView().performClick();
        assertEquals(3, pager.getCurrentItem());

        // The first back press from another page returns to page 0; a second one on page 0 opens
        // the AdmobPopupDialog instead of finishing.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        main.onBackPressed();
        assertTrue(appDialog() instanceof MainActivity.AdmobPopupDialog);
    }

    @Test
    public void unreadCountsShowOnTheBadges() throws Exception {
        String name = logIn();
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        TextView messageBadge = ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).getCustomView().findViewById(R.id.cart_badge);
        assertEquals(View.GONE, messageBadge.getVisibility());

        // The second count goes to home's alertCount (3), the third to the tab 3 badge (7), so the
        // two counts travel separate paths.
        server.addUnread(name, 3, 7);
        main.notificationCheckCount();
        waitFor(() -> messageBadge.getVisibility() == View.VISIBLE);
        assertEquals("7", messageBadge.getText().toString());
        assertEquals(3, ((MainPanFragment) main.fragments[0]).alertCount);

        // With 100 unread messages the badge shows "N" rather than the number, while 7 was shown
        // in full.
        server.addUnread(name, 0, 100);
        main.notificationCheckCount();
        waitFor(() -> messageBadge.getText().toString().equals("N"));
    }

    @Test
    public void newerServerVersionForcesTheUpdate() {
        server.currentVersion = "9.9.9";
        startMain(new Intent(app, MainActivity.class));
        assertEquals("업데이트를 해야 N301을 계속 이용하실 수 있습니다.", message(appDialog()));
    }

    @Test
    public void sameOrOlderVersionShowsNoUpdate() throws Exception {
        // Both the equal version and the older 1.10.0 must leave no dialog; each pass starts a new
        // MainActivity.
        for (String version : new String[]{"2.0.0", "1.10.0"}) {
            server.currentVersion = version;
            startMain(new Intent(app, MainActivity.class));
            // The sleep and wait give a late update dialog time to appear, so assertNull would
            // still catch it.
            Thread.sleep(500);
            waitFor(() -> true);
            assertNull(version, appDialog());
        }
    }

    @Test
    public void swipesAskForLoginThenAuthLikeTaps() throws Exception {
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        ViewPager pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(3);
        assertEquals("로그인이 필요합니다. 로그인 하시겠습니까?", message(appDialog()));
        // The pager may return to page 0 only after the cancel returns, hence waitFor.
        appDialog().cancel();
        waitFor(() -> pager.getCurrentItem() == 0);

        logIn();
        pager.setCurrentItem(2);
        assertEquals("본인인증이 필요합니다. 인증페이지로 이동하시겠습니까?", message(appDialog()));
    }

    @Test
    public void recreatedMainKeepsThePagersFragments() {
        // recreate() destroys and rebuilds the activity; every one of the five fragments must be
        // attached again afterwards.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        waitFor(() -> true);
        for (int i = 0; i < 5; i++) {
            assertTrue(String.valueOf(i), main.fragments[i].isAdded());
        }
    }

    @Test
    public void firstRunShowsTheTutorialWhichShowsOnce() {
        // Clearing the flag reset() set makes MainActivity start TutorialActivity first.
        PanUtil.setNoticeTutorialShowTime(app, false);
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        activity.findViewById(R.id.tutorial_start).performClick();
        assertTrue(PanUtil.getNoticeTutorialShowTime(app));
    }

    @Test
    public void crossPopupShowsOnceADayAndNotOnTheFifthStartWithAds() {
        server.popups.add(new String[]{"http://gamehub.example/cross_popup/1.png", "https://service.example/besthome"});
        startMain(new Intent(app, MainActivity.class));
        waitFor(() -> appDialog() instanceof NoticePopupDialog);
        Dialog popup = appDialog();
        // Closing for today stores a positive close time, so the next start shows no popup.
        popup.findViewById(R.id.popup_close_today).performClick();
        assertTrue(PanUtil.getNoticePopupCloseTime(app) > 0);

        // ShadowDialog.reset() forgets earlier dialogs and the popup flag is cleared, so only the
        // new start's dialogs count.
        ShadowDialog.reset();
        StaticValue.showPopup = false;
        startMain(new Intent(app, MainActivity.class));
        assertNull(appDialog());

        ShadowDialog.reset();
        StaticValue.showPopup = false;
        // With the daily close cleared, ads on and the show count at 4, this start is the fifth:
        // no popup appears, yet the count still rises to 5.
        PanUtil.setNoticePopupCloseTime(app, 0);
        PanUtil.setAttachAds(app, true);
        PanUtil.setNoticePopupShowTime(app, 4);
        startMain(new Intent(app, MainActivity.class));
        assertNull(appDialog());
        assertEquals(5, PanUtil.getNoticePopupShowTime(app));
    }

    @Test
    public void unchosenNicknameOpensProfileEdit() throws Exception {
        // Posting a token to the login callback as login type 3 makes an account with no nickname
        // chosen.
        PanUtil.setLoginType(app, 3);
        PanUtil.setId(app, "kakao");
        new com.jalrorio.n301.Util.HttpUtil(app).sendPostRequest("https://consult.example/action/mobile/kakaotalk/callback",
                java.util.Collections.singletonMap("access_token", newName("token")));
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        // Each getNextStartedActivity call takes one intent, so polling skips other screens until
        // ProfileEditActivity turns up.
        waitFor(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && ProfileEditActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
