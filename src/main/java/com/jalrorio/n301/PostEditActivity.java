/*
 * Lets the user edit an existing post: it loads the post's text and attached photos by
 * subject_guid, lets the user add images from the gallery or camera and remove photos from a grid,
 * then sends the edit. One grid adapter is fed by two lists: mPostImageList holds newly added
 * images and mPhotoInfoList holds photos already on the server, and the delete handler treats
 * positions below mPostImageList.size() as new images and the rest as existing photos. Saving runs
 * editPost on a worker thread, which posts the text, deletes the queued photos and uploads the new
 * images. It then reports back to the main thread through handler with arg1 set to 2 or 3. When a
 * storage or camera permission is missing, the grant callback relaunches the same picker or camera
 * intent.
 */
package com.jalrorio.n301;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.jalrorio.n301.Adapter.PostImageRecyclerViewAdapter;
import com.jalrorio.n301.Http.HttpPostCommAsyncTask;
import com.jalrorio.n301.Info.PhotoInfo;
import com.jalrorio.n301.Info.PhotosInfo;
import com.jalrorio.n301.Info.PostImage;
import com.jalrorio.n301.Util.HttpUtil;
import com.jalrorio.n301.Util.PanUtil;
import com.jalrorio.n301.Util.StackActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * The result is RESULT_OK after a save whose text edit succeeded, and RESULT_CANCELED when the Up
 * button is pressed.
 */
public class PostEditActivity extends StackActivity {
    private RecyclerView mPostPhotoRecyclerView;
    private GridLayoutManager mPostPhotoLayoutManager;
    private PostImageRecyclerViewAdapter mPostImageRecyclerViewAdapter;
    /**
     * Images picked or photographed during this session and not yet uploaded. editPost uploads
     * them from last to first.
     */
    private List<PostImage> mPostImageList;
    /**
     * Read from the launching intent. It selects the post in getPostInfo and is sent as the "guid"
     * field of the edit.
     */
    private String subject_guid;
    private ProgressDialog mProgressDialog;
    private EditText mContentEditText;
    private TextView mPictureTextView;
    private TextView mCameraTextView;
    /**
     * Absolute path of the file created for the camera to write into. It is saved in
     * onSaveInstanceState and read back in onActivityResult for request code 1010.
     */
    private String mCurrentPhotoPath;
    /**
     * Parsed reply of getPostInfo. It stays null until a load succeeds, and it supplies the
     * original text and the album title used for uploads.
     */
    private PhotosInfo mPhotosInfo;
    private ArrayList<PhotoInfo> mPhotoInfoList;
    /**
     * Existing photos the user removed from the grid. They are deleted on the server only when the
     * post is saved, so leaving with Up deletes nothing.
     */
    private ArrayList<PhotoInfo> mShouldDeletePhotoInfoList;
    private ProgressBar mProgressBar;

    PostImageRecyclerViewAdapter.OnItemClickListener mRecyclerViewListener = new PostImageRecyclerViewAdapter.OnItemClickListener() {
        @Override
        public void onDeleteButtonClick(final int position) {
            // 삭제시 다이얼로그 띄우기
            AlertDialog.Builder builder = new AlertDialog.Builder(PostEditActivity.this);
            builder.setMessage("첨부된 사진을 삭제하시겠습니까?")
                   .setCancelable(true)
                   .setPositiveButton("확인",
                           new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                   // Example: with 2 new images and 3 existing photos, position 1
                                   // removes a new image locally only, while position 3 removes
                                   // mPhotoInfoList index 1 and queues it for server deletion.
                                   if (position < mPostImageList.size()) {
                                       mPostImageList.remove(position);
                                       mPostImageRecyclerViewAdapter.notifyItemRemoved(position);
                                   } else {
                                       PhotoInfo deletedPhotoInfo = mPhotoInfoList.remove(position - mPostImageList.size());
                                       mShouldDeletePhotoInfoList.add(deletedPhotoInfo);
                                       mPostImageRecyclerViewAdapter.notifyItemRemoved(position);
                                   }
                               }
                           })
                   .setNegativeButton("취소",
                           new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                   dialog.cancel();
                               }
                           });
            AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        public void onPhotoAddButtonClick() {
            // checkPermission returns false after requesting whatever is missing. Request code
            // 1004 makes onRequestPermissionsResult open this same picker once access is granted.
            if (checkPermission(1004)) {
                try {
                    Intent photoPickerIntent = new Intent();
                    photoPickerIntent.setType("image/*");
                    // With multiple selection the picker can return its items in ClipData instead
                    // of getData, and onActivityResult handles both forms under request code 1001.
                    photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    photoPickerIntent.setAction(Intent.ACTION_PICK);

                    startActivityForResult(Intent.createChooser(photoPickerIntent, "다중 선택은 '포토'를 선택하세요.(갤럭시유저)"), 1001);
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
            }
        }
    };
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mProgressBar = findViewById(R.id.marker_progress);

        // The camera may outlive this activity; its file's path comes back with the saved state.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }

        //subject_guid 를 얻는다.
        Bundle b = getIntent().getExtras();
        // The launching intent must carry extras with "subject_guid", because b is used without a
        // null check.
        subject_guid = b.getString("subject_guid");

        mContentEditText = findViewById(R.id.content);

        // 포스트이미지리스트 / 어댑터 / 리사이클러뷰 / 레이아웃 매니저 초기화
        mPostImageList = new ArrayList<>();
        // Three-column grid for both new images and existing photos.
        mPostPhotoLayoutManager = new GridLayoutManager(this, 3);
        mPostPhotoRecyclerView = findViewById(R.id.post_edit_newly_attach);
        mPostPhotoRecyclerView.setLayoutManager(mPostPhotoLayoutManager);

        // 기존 사진 리스트와 삭제할 사진 리스트를 초기화한다.
        mPhotoInfoList = new ArrayList<PhotoInfo>();
        mShouldDeletePhotoInfoList = new ArrayList<PhotoInfo>();

        // The adapter receives both lists and the EDIT type. Every change to either list here is
        // followed by a notify call so the grid matches the lists.
        mPostImageRecyclerViewAdapter = new PostImageRecyclerViewAdapter(this, mPostImageList, mPhotoInfoList,
                PostImageRecyclerViewAdapter.PostImageRecyclerViewAdapterType.EDIT, mRecyclerViewListener);
        mPostPhotoRecyclerView.setAdapter(mPostImageRecyclerViewAdapter);

        mPictureTextView = findViewById(R.id.pictureTextView);
        mPictureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as onPhotoAddButtonClick: the picker opens only when both storage
                // permissions are already granted.
                if (checkPermission(1004)) {
                    try {
                        Intent photoPickerIntent = new Intent();
                        photoPickerIntent.setType("image/*");
                        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        photoPickerIntent.setAction(Intent.ACTION_PICK);

                        startActivityForResult(Intent.createChooser(photoPickerIntent, "다중 선택은 '포토'를 선택하세요.(갤럭시유저)"), 1001);
                    } catch (Exception e) {
                        Log.e("error", e.toString());
                    }
                }
            }
        });

        mCameraTextView = findViewById(R.id.cameraTextView);
        mCameraTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1014 routes a permission grant back to onRequestPermissionsResult,
                // which repeats this camera launch.
                if (checkCameraPermission(1014)) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            // mCurrentPhotoPath is set before the camera starts, because the
                            // result callback only learns that a picture was taken, not where it
                            // is.
                            photoFile = HttpUtil.createImageFile(PostEditActivity.this);
                            mCurrentPhotoPath = photoFile.getAbsolutePath();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // The package name is used as the FileProvider authority, so the
                            // camera app gets a content URI for the file rather than a file path.
                            Uri photoURI = FileProvider.getUriForFile(PostEditActivity.this,
                                    getPackageName(),
                                    photoFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(takePictureIntent, 1010);
                        }
                    }
                }
            }
        });

        // 제일 처음, 기존의 post 정보를 받아온다.
        getPostInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_post, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_write:
                // Saving is refused only when there is no text, no new image and no remaining
                // existing photo. Removing every photo while text remains still allows saving.
                if (mContentEditText.getText().toString().length() == 0 && mPostImageList.size() == 0 && mPhotoInfoList.size() == 0) {
                    Toast.makeText(this, "포스트할 내용을 채워 주세요.", Toast.LENGTH_SHORT).show();
                } else {
                    // Indeterminate and not cancelable by the user. Handler cases 2 and 3 dismiss
                    // it, and so does onDestroy.
                    mProgressDialog = ProgressDialog.show(PostEditActivity.this, "", "포스트 중...", true);
                    // editPost does network calls and blocking Glide loads, so it runs on a worker
                    // thread. Looper.prepare gives that thread a Looper, and Looper.loop runs what
                    // editPost left on it, then returns, because the looper was told to quit.
                    new Thread(new Runnable() {
                        public void run() {
                            Looper.prepare();
                            editPost();
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        }
                    }).start();
                }
                break;
            case android.R.id.home:
                // Up leaves without sending anything, so photos queued in
                // mShouldDeletePhotoInfoList stay on the server.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            default:
                break;
        }

        // Returns true for every item, including ones not handled above.
        return true;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the camera result can still find its file after
        // the activity is recreated.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public void onDestroy() {
        // Dismisses a still-showing progress dialog so it does not outlive the activity window.
        if (mProgressDialog != null) mProgressDialog.dismiss();

        super.onDestroy();
    }

    /**
     * Returns true only when both read and write storage are granted. Otherwise it requests just
     * the missing ones under requestCode and returns false, so the caller does nothing now and
     * onRequestPermissionsResult takes over.
     */
    private boolean checkPermission(int requestCode) {
        boolean bReadStorage = ( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED  );
        boolean bWriteStorage = ( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED  );

        if (bReadStorage && bWriteStorage) {
            return true;
        } else if (bReadStorage) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else if (bWriteStorage){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }

        return false;
    }

    /**
     * Same pattern as checkPermission, but it needs CAMERA and WRITE_EXTERNAL_STORAGE, since the
     * camera writes into a file this app creates.
     */
    private boolean checkCameraPermission(int requestCode) {
        boolean bCameraPermission = ( ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED  );
        boolean bWriteStorage = ( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED  );

        if (bCameraPermission && bWriteStorage) {
            return true;
        } else if (bCameraPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else if (bWriteStorage){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, requestCode);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Make sure the request was successful
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            List<String> imagePaths = new ArrayList<>();

            // A single pick usually arrives in getData with no ClipData, and a multiple pick
            // arrives as ClipData items.
            if(data.getClipData() == null) {
                imagePaths.add(String.valueOf(data.getData()));
            } else {
                ClipData clipData = data.getClipData();

                if(clipData.getItemCount() == 1) {
                    imagePaths.add(String.valueOf(clipData.getItemAt(0).getUri()));
                }
                else if(clipData.getItemCount() > 1 && clipData.getItemCount() < 10) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        imagePaths.add(String.valueOf(clipData.getItemAt(i).getUri()));
                    }
                }

            }
            // New items are appended to the end of mPostImageList, which is also their adapter
            // position. Example: with 2 new images present and 3 picked, the insert covers
            // positions 2 to 4.
            int previousItemCount = mPostImageList.size();

            for (String postImagePath : imagePaths) {
                // The name is the last path segment of the URI string.
                String postImageName = new File(postImagePath).getName();
                Uri postImageUri = Uri.parse(postImagePath);
                mPostImageList.add(new PostImage(postImageName, postImageUri));
            }

            mPostImageRecyclerViewAdapter.notifyItemRangeInserted(previousItemCount, imagePaths.size());
        }

        if (requestCode == 1010 && resultCode == RESULT_OK) {
            // mCurrentPhotoPath is set just before the camera intent starts (and kept in the saved
            // state), and the camera writes the image to that file through EXTRA_OUTPUT.
            File f = new File(mCurrentPhotoPath);
            Uri imagePath = Uri.fromFile(f);
            int previousItemCount = mPostImageList.size();

            if (imagePath != null) {
                // The name is taken from the file URI string, which gives the created file's name.
                String postImageName = new File(imagePath.toString()).getName();
                mPostImageList.add(new PostImage(postImageName, imagePath));

                mPostImageRecyclerViewAdapter.notifyItemRangeInserted(previousItemCount, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the first grant result is checked. When both storage permissions were
            // requested, that result is READ_EXTERNAL_STORAGE.
            case 1004: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent photoPickerIntent = new Intent();
                        photoPickerIntent.setType("image/*");
                        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        photoPickerIntent.setAction(Intent.ACTION_PICK);

                        startActivityForResult(Intent.createChooser(photoPickerIntent, "다중 선택은 '포토'를 선택하세요.(갤럭시유저)"), 1001);
                    } catch (Exception e) {
                        Log.e("error", e.toString());
                    }
                }
                break;
            }
            case 1014: {
                // Repeats the camera launch from onCreate now that the first requested permission
                // was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = HttpUtil.createImageFile(this);
                            mCurrentPhotoPath = photoFile.getAbsolutePath();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            Uri photoURI = FileProvider.getUriForFile(this,
                                    getPackageName(),
                                    photoFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(takePictureIntent, 1010);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Runs on the worker thread started in onOptionsItemSelected, so it must not touch views
     * directly and reports through handler instead. The text edit comes first, and if it throws,
     * arg1 3 is sent and the method returns before any photo is deleted or uploaded.
     */
    protected void editPost() {
        HttpUtil httpUtil = new HttpUtil(this);
        Map<String, String> map = new HashMap<>(10);

        //아래에, Content 필드를 추가
        map.put("post", mContentEditText.getText().toString());
        map.put("guid", subject_guid);

        try {
            httpUtil.sendPostRequest("https://consult.example/action/wall/post/edit", map);
        }
        catch (Exception e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.arg1 = 3;
            handler.sendMessage(msg);
            return;
        }

        // deletePhoto catches its own exceptions, so one failed delete does not stop the rest or
        // the uploads.
        for (PhotoInfo photoInfo : mShouldDeletePhotoInfoList) {
            deletePhoto(photoInfo.getGuid());
        }

        // The iterator starts past the last element and walks backwards. Example: new images [A,
        // B, C] are uploaded as C, B, A.
        ListIterator<PostImage> imageListIter = mPostImageList.listIterator(mPostImageList.size()) ;

        // The same map is reused, so each upload also carries the "post" and "guid" fields. The
        // album comes from mPhotosInfo, which getPostInfo loads; without it none is sent.
        if (mPhotosInfo != null) {
            map.put("album", mPhotosInfo.getPostInfo().getTitle());
        }

        while(imageListIter.hasPrevious()) {
            PostImage postImage = imageListIter.previous();
            Uri uri = postImage.getPhoto();
            try {
                // submit().get() blocks until Glide decodes the image at full size, which is why
                // this must stay off the main thread.
                Bitmap b = Glide.with(this).asBitmap().load(uri).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                // Each image is re-encoded to a JPEG file, and that path is sent as the
                // "ossnphoto" part with type image/jpeg.
                String convertedPicPath = HttpUtil.saveBitmapToJpeg(this, b);
                httpUtil.multipartRequest("https://consult.example/action/ossn/photos/add",
                        map, convertedPicPath, "ossnphoto", "image/jpeg");
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        Message msg;

        // Once the text edit went through, this message is sent even when a delete or upload above
        // failed, so the dialog closes and RESULT_OK is returned either way.
        msg = handler.obtainMessage();
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    /**
     * Sends one delete request for a photo guid and only logs a failure, so callers cannot tell
     * whether it worked.
     */
    protected void deletePhoto (String guid) {
        HttpUtil httpUtil = new HttpUtil(this);
        Map<String, String> map = new HashMap<>(10);

        map.put("id", guid);

        try {
            httpUtil.sendPostRequest("https://consult.example/action/photo/delete", map);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there.
     * That lets the worker thread's codes safely dismiss the dialog, show a toast or finish.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1: { // Post Info 받아오는 handler
                    mProgressBar.setVisibility(View.GONE);

                    mPostImageRecyclerViewAdapter.notifyDataSetChanged();
                    mContentEditText.setText(mPhotosInfo.getPostInfo().getContent());

                    break;
                }
                case 2: { // edit Post 완료 후 결과를 돌려주고 종료한다.
                    // Code 2 closes the screen with RESULT_OK so the caller can reload the post.
                    if (mProgressDialog != null) { mProgressDialog.dismiss(); }

                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                }
                // arg1 3 means the text edit failed. The screen stays open to try again.
                case 3: {
                    if (mProgressDialog != null) { mProgressDialog.dismiss(); }

                    Toast.makeText(PostEditActivity.this, "포스트를 수정하지 못했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    /**
     * The reply is parsed with Gson into PhotosInfo, and each photo has cancelDelete called before
     * it is appended to mPhotoInfoList. A parse failure is caught, so the progress bar still hides
     * and the grid refreshes, but mPhotosInfo can stay null and the text stays empty.
     */
    protected void getPostInfo() {
        PanUtil.getPostInfo(this, subject_guid, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
            @Override
            public void on_result(String result) {
                try {
                    Gson gson = new Gson();
                    mPhotosInfo = gson.fromJson(result, PhotosInfo.class);
                    if (mPhotosInfo != null) {
                        for (PhotoInfo photoInfo: mPhotosInfo.getPhotosInfo()) {
                            photoInfo.cancelDelete();
                            System.out.print(photoInfo.getCoverURL());
                            mPhotoInfoList.add(photoInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs whether parsing succeeded or not.
                mProgressBar.setVisibility(View.GONE);
                mPostImageRecyclerViewAdapter.notifyDataSetChanged();
                if (mPhotosInfo != null) {
                    mContentEditText.setText(mPhotosInfo.getPostInfo().getContent());
                }
            }

            @Override
            public void on_error(int error_code, String message) {
                // On error only the progress bar is hidden. The lists stay empty, and a later save
                // sends no "album" field because mPhotosInfo is still null.
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }
}
