/*
 * Builds a confirmation screen from the shared confirm layout, and on a tap posts the withdrawal
 * through PanUtil. The reply is parsed as JSON. A true success field clears the stored user, shows
 * a toast and restarts LauncherActivity in a fresh task. Anything else falls through to the
 * listener's own on_error, which only shows a retry toast: a false value, a missing field or text
 * that is not JSON.
 */
package com.jalrorio.n301;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorio.n301.Http.HttpPostCommAsyncTask;
import com.jalrorio.n301.Util.PanUtil;
import com.jalrorio.n301.Util.StackActivity;

import org.json.JSONObject;

/**
 * Asks, then closes the account on the server; on success the app starts again logged out.
 */
public class WithdrawalActivity extends StackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        setUpToolbar("회원 탈퇴");

        ((TextView) findViewById(R.id.confirm_message)).setText("탈퇴하면 모든 정보가 삭제되며 되돌릴 수 없습니다. 탈퇴하시겠습니까?");
        Button button = findViewById(R.id.confirm_button);
        button.setText("탈퇴하기");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanUtil.postWithdrawal(WithdrawalActivity.this, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
                    @Override
                    public void on_result(String data) {
                        try {
                            // The JSONObject constructor throws on text that is not JSON, and
                            // getBoolean throws when success is absent or not a boolean. Both end
                            // in the catch and then in on_error.
                            if (new JSONObject(data).getBoolean("success")) {
                                PanUtil.clearUserInfo(WithdrawalActivity.this);
                                Toast.makeText(WithdrawalActivity.this, "탈퇴되었습니다.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(WithdrawalActivity.this, LauncherActivity.class);
                                // NEW_TASK with CLEAR_TASK removes every activity of the current
                                // task, so Back cannot reach screens of the account that was just
                                // deleted.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                // This return skips the on_error call below. That call is reached
                                // both after a false success and after a caught exception.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Passes the raw reply as the message with code 0. on_error ignores both
                        // and shows a fixed toast.
                        on_error(0, data);
                    }

                    @Override
                    public void on_error(int error_code, String message) {
                        Toast.makeText(WithdrawalActivity.this, "탈퇴하지 못했습니다. 잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
