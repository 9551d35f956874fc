/*
 * Fetches the profile on start through loadProfile, which parses the answer into UserInfo with
 * Gson and fills the nickname and profile-text fields. Each of the three save buttons checks its
 * own input, then calls isLoaded(), and only then passes userInfo to a PanUtil update call with a
 * SaveListener. On success, SaveListener reloads the profile so the fields and userInfo match the
 * server again. A password save also writes the new password to local storage when the login type
 * is 1.
 */
package com.jalrorio.n301;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalrorio.n301.Http.HttpPostCommAsyncTask;
import com.jalrorio.n301.Info.UserInfo;
import com.jalrorio.n301.Util.PanUtil;
import com.jalrorio.n301.Util.StackActivity;

import org.json.JSONObject;

/**
 * Shows the profile and saves a new nickname, password (typed twice) or profile text.
 */
public class ProfileEditActivity extends StackActivity {
    private EditText nicknameEditText, passwordEditText, passwordConfirmEditText, profileTextEditText;
    /**
     * Null until the first successful load; each save path needs it and is held back by isLoaded()
     * until then.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        setUpToolbar("프로필 수정");

        nicknameEditText = findViewById(R.id.profile_nickname);
        passwordEditText = findViewById(R.id.profile_password);
        passwordConfirmEditText = findViewById(R.id.profile_password_confirm);
        profileTextEditText = findViewById(R.id.profile_text);

        findViewById(R.id.save_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a nickname of only spaces counts as empty and is rejected.
                String nickname = nicknameEditText.getText().toString().trim();
                if (nickname.isEmpty()) {
                    Toast.makeText(ProfileEditActivity.this, "닉네임을 입력해 주세요.", Toast.LENGTH_SHORT).show();
                } else if (isLoaded()) {
                    PanUtil.updateNickname(ProfileEditActivity.this, nickname, userInfo, new SaveListener(null));
                }
            }
        });

        findViewById(R.id.save_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not trimmed: spaces count as part of the password, and the confirmation must
                // match character for character.
                String password = passwordEditText.getText().toString();
                if (password.isEmpty()) {
                    Toast.makeText(ProfileEditActivity.this, "새 비밀번호를 입력해 주세요.", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(passwordConfirmEditText.getText().toString())) {
                    Toast.makeText(ProfileEditActivity.this, "비밀번호가 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
                } else if (isLoaded()) {
                    // Only this save hands the password to its listener, so only a password save
                    // can change the stored one.
                    PanUtil.updatePassword(ProfileEditActivity.this, password, userInfo, new SaveListener(password));
                }
            }
        });

        findViewById(R.id.save_profile_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profile text has no emptiness check, so an empty text can be saved.
                if (isLoaded()) {
                    PanUtil.updateProfileText(ProfileEditActivity.this, profileTextEditText.getText().toString(), userInfo, new SaveListener(null));
                }
            }
        });

        loadProfile();
    }

    /**
     * Shows the loading message when userInfo is still null. Callers check it last, so the message
     * appears only after their own input checks have passed.
     */
    private boolean isLoaded() {
        if (userInfo == null) {
            Toast.makeText(this, "프로필을 불러오는 중입니다.", Toast.LENGTH_SHORT).show();
        }
        return userInfo != null;
    }

    private void loadProfile() {
        PanUtil.getProfileInfo(this, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
            @Override
            public void on_result(String data) {
                try {
                    // A parse failure is only printed, and userInfo keeps its earlier value. On
                    // the first load that value is null, so saves stay blocked.
                    userInfo = new Gson().fromJson(data, UserInfo.class);
                    nicknameEditText.setText(userInfo.getNickname());
                    profileTextEditText.setText(userInfo.getProfileText());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void on_error(int error_code, String message) {
                Toast.makeText(ProfileEditActivity.this, "프로필을 불러오지 못했습니다.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A saved password also becomes the stored one, so the session can be restored with it.
     */
    private class SaveListener implements HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener {
        /**
         * Null for nickname and text saves; set only for a password save.
         */
        private String password;

        SaveListener(String password) {
            this.password = password;
        }

        @Override
        public void on_result(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                // getBoolean throws when "success" is missing, which lands in the catch and shows
                // the generic failure.
                if (obj.getBoolean("success")) {
                    // Login type 1 is the only case that stores the new password; other login
                    // types write nothing.
                    if (password != null && PanUtil.getLoginType(ProfileEditActivity.this) == 1) {
                        PanUtil.setPassword(ProfileEditActivity.this, password);
                    }
                    Toast.makeText(ProfileEditActivity.this, "저장되었습니다.", Toast.LENGTH_SHORT).show();
                    // The reload refreshes userInfo, so the next save starts from the server's
                    // current profile.
                    loadProfile();
                    return;
                }
                // When success is false, shows the server's message if one was sent, else the
                // generic failure text.
                Toast.makeText(ProfileEditActivity.this, obj.optString("message", "저장하지 못했습니다."), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // An unparsable answer is routed to on_error, so the user sees the same failure
                // toast.
                on_error(0, data);
            }
        }

        @Override
        public void on_error(int error_code, String message) {
            Toast.makeText(ProfileEditActivity.this, "저장하지 못했습니다.", Toast.LENGTH_SHORT).show();
        }
    }
}
