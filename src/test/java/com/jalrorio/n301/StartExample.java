/*
 * Prints what a first start shows rather than asserting it. It follows LauncherActivity's first
 * started intent into MainActivity, then lists the title (marked when the logo image is visible),
 * each tab's label, the home tab's last loaded page, every dialog shown so far, and the next
 * screen MainActivity started.
 */
package com.jalrorio.n301;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: launches LauncherActivity in Robolectric with the server stand-in
 * running, follows it to MainActivity and prints what the screen shows.
 */
public class StartExample extends AppTest {

    @Test
    public void start() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The lambda cannot assign a local, so the launcher's first started intent is kept in an
        // array slot.
        waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        waitFor(() -> true);

        System.out.println("화면: " + main.getClass().getSimpleName());
        System.out.println("제목: " + ((TextView) main.findViewById(R.id.title_text)).getText()
                + (main.findViewById(R.id.title_image).getVisibility() == android.view.View.VISIBLE ? "(로고)" : ""));
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("탭 " + i + ": " + ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab)).getText());
        }
        WebView home = main.fragments[0].getView().findViewById(R.id.webView);
        System.out.println("홈 탭 페이지: " + shadowOf(home).getLastLoadedUrl());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // A dialog without an android.R.id.message view is printed by its class name instead.
            System.out.println("대화상자: " + (message != null ? message.getText() : dialog.getClass().getSimpleName()));
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        System.out.println("열린 화면: " + (started != null ? started.getComponent().getShortClassName() : "없음"));
    }
}
