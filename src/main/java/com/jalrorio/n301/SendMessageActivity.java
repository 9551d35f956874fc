/*
 * Fetches the other user for the conversation in ARGUMENT and puts their nickname in the title.
 * The exit menu item asks the server to leave the room with that UserInfo, and on success answers
 * 1000 and finishes. Until the user has loaded, exit only shows a wait message.
 */
package com.jalrorio.n301;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalrorio.n301.Http.HttpPostCommAsyncTask;
import com.jalrorio.n301.Info.UserInfo;
import com.jalrorio.n301.Util.PanUtil;

/**
 * The conversation with the user in ARGUMENT (TYPE 12), titled with that user's nickname. Leaving
 * it answers 1000, which makes the message tab refresh.
 */
public class SendMessageActivity extends PanActivity {
    private UserInfo messageUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PanUtil.getMessageUser(this, ARGUMENT, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
            @Override
            public void on_result(String data) {
                try {
                    // A parse failure is only printed and messageUser stays null, so exit keeps
                    // showing the wait message.
                    messageUser = new Gson().fromJson(data, UserInfo.class);
                    titleTextView.setText(messageUser.getNickname());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void on_error(int error_code, String message) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than exit are left to the parent class.
        if (item.getItemId() != R.id.menu_exit) {
            return super.onOptionsItemSelected(item);
        }
        if (messageUser == null) {
            Toast.makeText(this, "대화 상대를 불러오는 중입니다.", Toast.LENGTH_SHORT).show();
            return true;
        }
        PanUtil.exitMessageRoom(this, messageUser, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
            @Override
            public void on_result(String data) {
                setResult(1000);
                finish();
            }

            @Override
            public void on_error(int error_code, String message) {
                Toast.makeText(SendMessageActivity.this, "대화방을 나가지 못했습니다.", Toast.LENGTH_SHORT).show();
            }
        });
        // The item is reported as handled right away. The screen closes later, in the callback,
        // and only if leaving succeeds.
        return true;
    }
}
