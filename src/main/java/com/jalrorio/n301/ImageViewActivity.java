/*
 * Loads the URL from the PHOTO_URL extra into the image view. IS_PROFILE picks both the title and
 * which upload call is made, and IS_UPLOADABLE shows the upload button. A picked image goes
 * straight to PanUtil.updateProfilePhoto or PanUtil.updateProfileCover. On success the activity
 * finishes with result code 1001; on failure it stays open and shows a message.
 */
package com.jalrorio.n301;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalrorio.n301.Http.HttpPostCommAsyncTask;
import com.jalrorio.n301.Util.PanUtil;
import com.jalrorio.n301.Util.StackActivity;

/**
 * Shows a profile or cover photo. When it is uploadable, a new one can be picked and uploaded;
 * a successful upload answers 1001 so that the page refreshes.
 */
public class ImageViewActivity extends StackActivity {
    private static final int PICK_IMAGE = 1;

    private boolean isProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        Intent intent = getIntent();
        // Read once and kept, because onActivityResult needs it to choose the upload.
        isProfile = intent.getBooleanExtra("IS_PROFILE", false);
        setUpToolbar(isProfile ? "프로필 사진" : "커버 사진");

        Glide.with(this).load(intent.getStringExtra("PHOTO_URL")).into((ImageView) findViewById(R.id.photo_image));

        View uploadButton = findViewById(R.id.upload_button);
        // Hidden unless the caller sets IS_UPLOADABLE to true.
        uploadButton.setVisibility(intent.getBooleanExtra("IS_UPLOADABLE", false) ? View.VISIBLE : View.GONE);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                pickIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(pickIntent, "사진 선택"), PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, cancelled picks and results that carry no image Uri.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener = new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
            @Override
            public void on_result(String result) {
                Toast.makeText(ImageViewActivity.this, "사진을 변경했습니다.", Toast.LENGTH_SHORT).show();
                // A custom result code, distinct from RESULT_OK, on which the caller refreshes.
                setResult(1001);
                finish();
            }

            @Override
            public void on_error(int error_code, String message) {
                Toast.makeText(ImageViewActivity.this, "사진을 올리지 못했습니다.", Toast.LENGTH_SHORT).show();
            }
        };
        if (isProfile) {
            PanUtil.updateProfilePhoto(this, uri, listener);
        } else {
            PanUtil.updateProfileCover(this, uri, listener);
        }
    }
}
