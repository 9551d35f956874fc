package com.jalrorio.n301;

import android.os.Bundle;
import android.view.View;

import com.jalrorio.n301.Util.PanUtil;
import com.jalrorio.n301.Util.StackActivity;

/**
 * The first-run guide. Closing it with the start button marks it as seen, so it shows once.
 */
public class TutorialActivity extends StackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        findViewById(R.id.tutorial_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanUtil.setNoticeTutorialShowTime(TutorialActivity.this, true);
                finish();
            }
        });
    }
}
