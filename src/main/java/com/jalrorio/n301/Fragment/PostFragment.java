/*
 * Collects text plus picked or captured photos and shows the photos in a three-column grid through
 * PostImageRecyclerViewAdapter in WRITE mode. It sends them when the write menu item is tapped.
 * mPostImageList is shared with the adapter, and every change here is followed by a notify call so
 * the grid stays in step. Sending copies the list, runs writePost on a new thread and returns to
 * the UI thread through onPosted. On success onPosted empties the form, refreshes any
 * MainPanFragment and turns the pager to its first page. Request codes 1001, 1010 and 1014 tie the
 * gallery, camera and camera-permission results back to the calls that started them.
 */
package com.jalrorio.n301.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.jalrorio.n301.Adapter.PostImageRecyclerViewAdapter;
import com.jalrorio.n301.Info.PostImage;
import com.jalrorio.n301.R;
import com.jalrorio.n301.Util.HttpUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The 글쓰기 tab: text and photos, posted on a worker thread like PostEditActivity.editPost.
 * Afterwards the form is empty and the home tab shows the new post.
 */
public class PostFragment extends Fragment {
    private EditText mContentEditText;
    private List<PostImage> mPostImageList = new ArrayList<>();
    private PostImageRecyclerViewAdapter mAdapter;
    /**
     * Set just before the camera starts and read when its result comes back, since the camera
     * writes to this file instead of returning the image.
     */
    private String mCurrentPhotoPath;
    /**
     * Kept so onPosted can dismiss it; it is null until the first post.
     */
    private ProgressDialog mProgressDialog;

    private PostImageRecyclerViewAdapter.OnItemClickListener mRecyclerViewListener = new PostImageRecyclerViewAdapter.OnItemClickListener() {
        @Override
        public void onDeleteButtonClick(int position) {
            // In WRITE mode photo cells come first, so the adapter position indexes mPostImageList
            // directly.
            mPostImageList.remove(position);
            mAdapter.notifyItemRemoved(position);
        }

        @Override
        public void onPhotoAddButtonClick() {
            pickPictures();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.post_form, container, false);
        mContentEditText = view.findViewById(R.id.content);

        RecyclerView recyclerView = view.findViewById(R.id.post_edit_newly_attach);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // WRITE mode has no existing photos, so null is passed for that list.
        mAdapter = new PostImageRecyclerViewAdapter(getContext(), mPostImageList, null,
                PostImageRecyclerViewAdapter.PostImageRecyclerViewAdapterType.WRITE, mRecyclerViewListener);
        recyclerView.setAdapter(mAdapter);

        view.findViewById(R.id.pictureTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPictures();
            }
        });
        view.findViewById(R.id.cameraTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        return view;
    }

    private void pickPictures() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // Allows several images in one pick; they come back as ClipData.
        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(photoPickerIntent, "사진 선택"), 1001);
    }

    private void takePicture() {
        // Without the camera permission, this asks for it and stops; onRequestPermissionsResult
        // calls this again once the permission is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1014);
            return;
        }
        try {
            File photoFile = HttpUtil.createImageFile(getContext());
            mCurrentPhotoPath = photoFile.getAbsolutePath();
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to this file through a FileProvider Uri. The
            // authority given is the package name, which must match the provider declared for it.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(getContext(), getContext().getPackageName(), photoFile));
            startActivityForResult(takePictureIntent, 1010);
        } catch (IOException e) {
            Toast.makeText(getContext(), "사진 파일을 만들 수 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a granted camera request retries; a denial does nothing.
        if (requestCode == 1014 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera leaves the list unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Remembers the old size so that only the appended rows are announced below.
        int previousItemCount = mPostImageList.size();
        if (requestCode == 1001) {
            ClipData clipData = data.getClipData();
            // A single pick returns its Uri in getData rather than in ClipData.
            if (clipData == null) {
                addImage(data.getData());
            } else {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    addImage(clipData.getItemAt(i).getUri());
                }
            }
        } else if (requestCode == 1010) {
            // Uses the path saved by takePicture and adds the photo by its file Uri.
            addImage(Uri.fromFile(new File(mCurrentPhotoPath)));
        }
        // New images are appended to mPostImageList, whose rows sit before the add cell. Example:
        // with 2 images, picking 3 inserts positions 2 to 4 and moves the add cell from 2 to 5.
        // Any other request code adds nothing and announces 0 rows.
        mAdapter.notifyItemRangeInserted(previousItemCount, mPostImageList.size() - previousItemCount);
    }

    private void addImage(Uri uri) {
        // The name is the last path segment of the Uri's text.
        mPostImageList.add(new PostImage(new File(uri.toString()).getName(), uri));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_post, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_write) {
            return super.onOptionsItemSelected(item);
        }
        final String content = mContentEditText.getText().toString();
        // A post needs text or at least one image; a tap with neither only shows a message.
        if (content.length() == 0 && mPostImageList.size() == 0) {
            Toast.makeText(getContext(), "포스트할 내용을 채워 주세요.", Toast.LENGTH_SHORT).show();
            return true;
        }
        mProgressDialog = ProgressDialog.show(getContext(), "", "포스트 중...", true);
        // Copied so that grid taps made while sending do not change the list the worker walks
        // through.
        final List<PostImage> images = new ArrayList<>(mPostImageList);
        new Thread(new Runnable() {
            public void run() {
                final boolean posted = writePost(content, images);
                // If the fragment was detached while posting, there is no activity to report to,
                // so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPosted(posted);
                    }
                });
            }
        }).start();
        return true;
    }

    /**
     * Sends the text to the new-post action, then each image to the post's album. Runs on a
     * worker thread.
     */
    private boolean writePost(String content, List<PostImage> images) {
        // One map carries the fields of both requests: the text first, then the new post's guid
        // and album title for each photo upload.
        HttpUtil httpUtil = new HttpUtil(getContext());
        Map<String, String> map = new HashMap<>(10);
        map.put("post", content);
        try {
            JSONObject result = new JSONObject(httpUtil.sendPostRequest("https://consult.example/action/wall/post/add", map));
            // The reply must carry guid and title. If either is missing, or the request fails, no
            // image is uploaded and the post counts as failed.
            map.put("guid", result.getString("guid"));
            map.put("album", result.getString("title"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        for (PostImage postImage : images) {
            try {
                // Blocks until Glide decodes the image at full size, which is why this must run
                // off the main thread. The bitmap is then saved as a JPEG and sent as the
                // ossnphoto field.
                Bitmap b = Glide.with(this).asBitmap().load(postImage.getPhoto()).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                httpUtil.multipartRequest("https://consult.example/action/ossn/photos/add",
                        map, HttpUtil.saveBitmapToJpeg(getContext(), b), "ossnphoto", "image/jpeg");
            } catch (Exception e) {
                // A failed image is logged and skipped; the others are still sent and the post
                // still counts as posted.
                e.printStackTrace();
            }
        }
        return true;
    }

    private void onPosted(boolean posted) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (!posted) {
            Toast.makeText(getContext(), "포스트하지 못했습니다. 잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Clears the shared list, so the redrawn grid holds only the add cell.
        mContentEditText.setText("");
        mPostImageList.clear();
        mAdapter.notifyDataSetChanged();
        // Refreshes the home tab so it shows the new post, then switches the pager to it.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof MainPanFragment) {
                ((MainPanFragment) fragment).refreshWebView();
            }
        }
        ((ViewPager) getActivity().findViewById(R.id.viewPager)).setCurrentItem(0);
    }

    public void showKeyBoard() {
        // Before onCreateView has run there is no field to focus, so this does nothing.
        if (mContentEditText == null) {
            return;
        }
        mContentEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.showSoftInput(mContentEditText, InputMethodManager.SHOW_IMPLICIT);
    }
}
