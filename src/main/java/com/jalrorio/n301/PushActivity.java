/*
 * Loads the device's push setting from the server while the switch is disabled, shows that value,
 * and then enables the switch. Each later toggle by the user sends 1 for on or 0 for off through
 * PanUtil.updatePushInfo. showState sets the switch with changeListener detached, so showing a
 * loaded value or rolling back a failed change sends no request.
 */
package com.jalrorio.n301;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.jalrorio.n301.Http.HttpPostCommAsyncTask;
import com.jalrorio.n301.Util.PanUtil;
import com.jalrorio.n301.Util.StackActivity;

import org.json.JSONObject;

/**
 * One switch: whether this device gets push notifications.
 */
public class PushActivity extends StackActivity {
    private SwitchCompat pushSwitch;

    /**
     * Kept in a field because showState detaches and reattaches this same instance.
     */
    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            PanUtil.updatePushInfo(PushActivity.this, isChecked ? 1 : 0, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
                @Override
                public void on_result(String data) {
                    Toast.makeText(PushActivity.this, isChecked ? "푸시 알림을 받습니다." : "푸시 알림을 받지 않습니다.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void on_error(int error_code, String message) {
                    Toast.makeText(PushActivity.this, "설정을 바꾸지 못했습니다.", Toast.LENGTH_SHORT).show();
                    // A failed update puts the switch back to its previous state without sending
                    // another request.
                    showState(!isChecked);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        setUpToolbar("푸시 설정");

        pushSwitch = findViewById(R.id.push_switch);
        // The switch stays disabled until the server's value is shown, so the user can't toggle an
        // unknown state. If loading fails, it stays disabled.
        pushSwitch.setEnabled(false);
        PanUtil.getPushInfo(this, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
            @Override
            public void on_result(String data) {
                try {
                    // An "onoff" of 1 shows on and any other number shows off. A missing field
                    // throws and falls through to on_error.
                    showState(new JSONObject(data).getInt("onoff") == 1);
                    pushSwitch.setEnabled(true);
                } catch (Exception e) {
                    on_error(0, data);
                }
            }

            @Override
            public void on_error(int error_code, String message) {
                Toast.makeText(PushActivity.this, "설정을 불러오지 못했습니다.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showState(boolean on) {
        // Detaching first keeps setChecked from firing changeListener and sending an update.
        pushSwitch.setOnCheckedChangeListener(null);
        pushSwitch.setChecked(on);
        pushSwitch.setOnCheckedChangeListener(changeListener);
    }
}
