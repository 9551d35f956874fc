/*
 * Shows a confirm screen whose button asks the server to log out through PanUtil.getLogout.
 * Whether that call succeeds or fails, done() then clears the stored user info, answers RESULT_OK
 * and closes the screen.
 */
package com.jalrorio.n301;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrorio.n301.Http.HttpPostCommAsyncTask;
import com.jalrorio.n301.Util.PanUtil;
import com.jalrorio.n301.Util.StackActivity;

/**
 * Asks, then logs out on the server and on this device, and answers RESULT_OK.
 */
public class LogoutActivity extends StackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        setUpToolbar("로그아웃");

        ((TextView) findViewById(R.id.confirm_message)).setText("로그아웃 하시겠습니까?");
        Button button = findViewById(R.id.confirm_button);
        button.setText("로그아웃");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanUtil.getLogout(LogoutActivity.this, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
                    @Override
                    public void on_result(String data) {
                        done();
                    }

                    @Override
                    public void on_error(int error_code, String message) {
                        // A failed server logout still goes through done(), so the device is
                        // signed out locally either way.
                        done();
                    }
                });
            }
        });
    }

    /**
     * The local user info is cleared before the result is set and the screen finishes, so the
     * caller gets RESULT_OK only once the device holds no session.
     */
    private void done() {
        PanUtil.clearUserInfo(this);
        setResult(RESULT_OK);
        finish();
    }
}
