package com.jalrorio.n301.Util;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalrorio.n301.R;

/**
 * The base of the app's screens: the resumed one is ActivityStack's foreground activity.
 */
public class StackActivity extends AppCompatActivity {

    /**
     * Sets the layout's toolbar as the action bar, with the title and an up button that closes
     * the screen.
     */
    protected void setUpToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.title_text)).setText(title);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStack.getInstance().setForegroundActivity(this);
    }

    @Override
    protected void onPause() {
        if (ActivityStack.getInstance().getForegroundActivity() == this) {
            ActivityStack.getInstance().setForegroundActivity(null);
        }
        super.onPause();
    }
}
