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
