package com.jalrorio.n301;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.PlayStoreBillingService;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.jalrorio.n301.Util.HttpUtil;
import com.jalrorio.n301.Util.PanUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import serviceserver.ServiceServer;

/**
 * Plays the app's host: the server stand-in answering over the hosts setting, the Facebook SDK
 * initialised as its provider would be, INTERNET granted, the Play Store billing stand-in bound.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ServiceServer server;
    private static int counter;
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        if (server == null) {
            server = new ServiceServer().start(System.getProperty("stubs.keystore"));
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        FacebookSdk.sdkInitialize(app);
        AccessToken.setCurrentAccessToken(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStoreBillingService.BIND_ACTION).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "PlayStoreBillingService"),
                new PlayStoreBillingService(app));
    }

    /** Runs the main looper until done holds, for requests answered on worker threads. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs up a new account on the server stand-in and stores it as the app's login type 1. */
    protected String logIn() throws Exception {
        String name = newName("user");
        Map<String, String> form = new HashMap<>();
        form.put("username", name);
        form.put("password", "pw1234");
        form.put("nickname", "닉" + name);
        form.put("email", name + "@mail.example");
        new HttpUtil(app).sendPostRequest("https://consult.example/action/mobile/user/register", form);
        PanUtil.setLoginType(app, 1);
        PanUtil.setId(app, name);
        PanUtil.setPassword(app, "pw1234");
        return name;
    }

    /** A user name no other test has used on the shared server. */
    protected static String newName(String prefix) {
        return prefix + (++counter) + "_" + System.nanoTime() % 100000;
    }

    /** The last dialog the app itself showed (not the Play services one). */
    protected static Dialog appDialog() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof androidx.appcompat.app.AlertDialog || dialog.getClass().getName().startsWith("com.jalrorio")) {
                found = dialog;
            }
        }
        return found;
    }
}
