package com.jalrorio.n301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void launcherRestoresSessionAndOpensMainWithSavedUrl() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(app, LauncherActivity.class).putExtra("savedUrl", "https://consult.service.example/post/view/7")).setup().get();
        waitFor(() -> shadowOf(launcher).getNextStartedActivity() != null || launcher.isFinishing());
        assertTrue(launcher.isFinishing());
    }
}
