/*
 * Shows one page of the web service in a WebView and connects that page to native screens,
 * downloads, uploads and sharing. onCreateView reads TYPE and its arguments from the fragment
 * bundle, configures the WebView and loads the URL built by StaticValue.TYPE_TO_URL. It installs
 * three helpers: PanWebViewClient turns in-site links into new PanActivity screens,
 * PanChromeClient handles progress, JS dialogs, file upload and full-screen video, and
 * PanJavascriptInterface is exposed to page scripts as "myandroid". Downloads can be gated behind
 * a rewarded video ad whose listener is the fragment itself; the pending album id or
 * DownloadManager.Request waits in static fields until the ad closes with a reward. Screens opened
 * for a result report back through onActivityResult by request code, which restarts the host
 * activity, reloads the page or completes a pending file chooser.
 */
package com.jalrorio.n301.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.kakao.sdk.link.LinkClient;
import com.kakao.sdk.link.model.LinkResult;
import com.kakao.sdk.template.model.Button;
import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.FeedTemplate;
import com.kakao.sdk.template.model.Link;
import com.jalrorio.n301.AppVersionActivity;
import com.jalrorio.n301.Http.DownloadFilesAsyncTask;
import com.jalrorio.n301.Http.HttpPostCommAsyncTask;
import com.jalrorio.n301.Http.HttpPostCommLoginAsyncTask;
import com.jalrorio.n301.ImageViewActivity;
import com.jalrorio.n301.Info.UserInfo;
import com.jalrorio.n301.LoginActivity;
import com.jalrorio.n301.LogoutActivity;
import com.jalrorio.n301.PanActivity;
import com.jalrorio.n301.PointChargeActivity;
import com.jalrorio.n301.PostEditActivity;
import com.jalrorio.n301.ProfileEditActivity;
import com.jalrorio.n301.PushActivity;
import com.jalrorio.n301.R;
import com.jalrorio.n301.SendMessageActivity;
import com.jalrorio.n301.Static.StaticValue;
import com.jalrorio.n301.Util.HttpUtil;
import com.jalrorio.n301.Util.PanUtil;
import com.jalrorio.n301.Util.RealPathUtil;
import com.jalrorio.n301.WithdrawalActivity;
import com.tnkfactory.ad.TnkSession;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class PanFragment extends Fragment implements RewardedVideoAdListener {


    /**
     * TYPE selects which page TYPE_TO_URL builds, and shouldOverrideUrlLoading compares it so that
     * a link to the kind of page already shown loads in place instead of opening another screen.
     * All five values come from the bundle in onCreateView; missing strings are null and a missing
     * TYPE reads as 0.
     */
    protected int TYPE;
    protected String ARGUMENT;
    protected String ARGUMENT_SUB;
    protected String REF;
    protected String QUERY;
    protected WebView wv = null;
    protected WebSettings ws = null;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Kept so that onRequestPermissionsResult can call imageChooser again once the camera
     * permission (request code 1016's neighbour, code 1014) has been granted.
     */
    private PanChromeClient panChromeClient;
    private ProgressBar progressBar;
    private UserInfo messageUser;
    /**
     * Pending upload callbacks from the WebView: the array form comes from onShowFileChooser and
     * the single-URI form from the older openFileChooser overloads. onActivityResult hands each
     * one either a picked URI or null and then clears it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Static, so it is shared by every PanFragment instance. downloadCheckPhotos sets it,
     * downloadPhotos clears it after starting the task, and onRewardedVideoAdClosed uses a
     * non-null value to choose the album download over the DownloadManager request.
     */
    private static String album_id;
    


    /**
     * Created in onStart and released in onStop; a soundId of 0 means no click sound is loaded.
     */
    SoundPool soundPool;
    int soundId;


    /**
     * Read once in onCreate from PanUtil; when true, WebView downloads try to show the rewarded ad
     * before they are enqueued.
     */
    private static Boolean attachDownloadAds;
    /**
     * The last download built by onDownloadStart. It is enqueued immediately, or later by
     * downLoadAfterAds after a rewarded ad, or by the permission result for code 110.
     */
    private static DownloadManager.Request request;


    private static final String TYPE_IMAGE = "image/*";
    private static final int INPUT_FILE_REQUEST_CODE = 1;


    /**
     * The camera output file as a "file:" URI string, set by imageChooser and read by getResultUri
     * when the chooser result carries no data.
     */
    private String mCameraPhotoPath;
    String mCurrentPhotoPath;


    /**
     * Obtained in onCreate; static, so the latest fragment's onCreate replaces the instance and
     * listener for all instances. isRewarded is set by onRewarded and read and reset in
     * onRewardedVideoAdClosed.
     */
    private static RewardedVideoAd mRewardedVideoAd;
    private static boolean isRewarded;

    // Call in JS
    public void downloadCheckPhotos(String album_id) {
        // Assigns the static field through the instance. Both storage permissions must be granted;
        // if either is missing, both are requested with code 1016, and onRequestPermissionsResult
        // continues into downloadPhotosBeforeAds only when none was denied.
        this.album_id = album_id;
        System.out.println("download: " + album_id);
        System.out.println("download hello: " + PanFragment.this.album_id);
        boolean hasPermission = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1016);
        } else {
            downloadPhotosBeforeAds();
        }
    }

    /**
     * Reached from the JS bridge, which runs off the main thread, so the ad work is posted to the
     * UI thread. A loaded ad is shown and the download waits for onRewardedVideoAdClosed; with no
     * ad ready, a new one starts loading for next time and the album downloads at once.
     */
    public void downloadPhotosBeforeAds() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    loadRewardedVideoAd();
                    downloadPhotos();
                }
            }
        });

        Log.d("attachads", "attachads true");
    }

    public void downloadPhotos() {
        // Does nothing when no album is pending. Clearing album_id after starting the task
        // matters: a later ad close then sees null and takes the DownloadManager branch instead of
        // repeating this album. For example, album "a1" starts one DownloadFilesAsyncTask and
        // leaves album_id null.
        if (album_id != null) {
            Toast.makeText(getContext(), "파일 다운로드를 시작합니다.", Toast.LENGTH_LONG).show();
            new DownloadFilesAsyncTask(getContext()).execute(album_id);
            album_id = null;
        }
    }

    /**
     * Returns true when the WebView consumed the back press by stepping back in its history; false
     * leaves the caller to handle it, for example by closing the screen.
     */
    public boolean onBack() {
        if (wv.canGoBack()) {
            wv.goBack();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the progress bar so a load that is cut short by pausing does not leave it showing.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (wv != null) {
            wv.onPause();
        }
        // CookieSyncManager syncing is only used before Lollipop; onResume restarts it under the
        // same check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
        // Pauses the rewarded ad along with the fragment.
        mRewardedVideoAd.pause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (wv != null) {
            wv.onResume();
            // A TYPE 3 page is reloaded every time the fragment comes back to the foreground.
            if (this.TYPE == 3) {
                refreshWebView();
            }
            // shouldOverrideUrlLoading stores a post guid with PanUtil.setGuid when it opens a
            // post view. When a TYPE 0 page resumes, that guid is cleared first so it is used
            // once, then handed to the page's getHTMLByGuid function.
            String guid = PanUtil.getGuid(getContext());
            if (this.TYPE == 0 && (!TextUtils.isEmpty(guid) || !guid.equals(""))) {
                PanUtil.setGuid(getContext(), "");
                // JSONObject.quote turns the guid into a quoted, escaped JavaScript string
                // literal; guid abc becomes javascript:getHTMLByGuid("abc").
                wv.loadUrl("javascript:getHTMLByGuid(" + JSONObject.quote(guid) + ")");
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
        /* admob */
        mRewardedVideoAd.resume(getContext());
    }

    /**
     * Turning the spinner on first makes onPageFinished stop it and play the click sound once the
     * reload ends.
     */
    public void refreshWebView() {
        if (wv != null) {
            refreshLayout.setRefreshing(true);
            wv.reload();
        }
    }

    /**
     * pageUp(true) jumps straight to the top of the page. Only when the page is already at the top
     * does the same call reload it, with the refresh spinner shown.
     */
    public void scrollUp() {
        if (wv != null) {
            if (wv.getScrollY() != 0) {
                wv.pageUp(true);
            } else {
                refreshLayout.setRefreshing(true);
                wv.reload();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        System.out.println("debug");
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
            startActivity(getActivity().getIntent());
        }
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
            startActivity(getActivity().getIntent());
        }
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
            startActivity(getActivity().getIntent());
        }
        if (requestCode == 1007) {
            getActivity().finish();
            startActivity(getActivity().getIntent());
        }
        if ((requestCode == 1018 && resultCode == 1001) || (requestCode == 1019 && resultCode == Activity.RESULT_OK)) {
            refreshWebView();
        }
        // A file-chooser result is resolved on a worker thread because getResultUri blocks on
        // Glide's get(), which Glide does not allow on the main thread.
        if (requestCode == INPUT_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mFilePathCallback == null) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                new Thread(new Runnable() {
                    public void run() {

                        // A one-element array; if getResultUri returns null, the array holds a
                        // single null entry.
                        Uri[] results = {getResultUri(data)};
                        mFilePathCallback.onReceiveValue(results);
                        mFilePathCallback = null;
                    }
                }).start();

            } else {
                if (mUploadMessage == null) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                new Thread(new Runnable() {
                    public void run() {
                        Uri results = getResultUri(data);
                        Log.d(getClass().getName(), "파일 선택 : " + results);
                        mUploadMessage.onReceiveValue(results);
                        mUploadMessage = null;
                    }
                }).start();

            }
        } else {
            // Every other request code, and a cancelled chooser, land here. A pending upload
            // callback gets null so the WebView can open a chooser again; both fields are cleared
            // even when no callback was pending.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mFilePathCallback = null;
            mUploadMessage = null;

            super.onActivityResult(requestCode, resultCode, data);

        }

    }

    /**
     * With no data string the result is taken to be a camera photo written to mCameraPhotoPath;
     * otherwise the picked URI is used as is on Lollipop and later, or turned into a file path by
     * RealPathUtil on older versions. Either way Glide decodes the image at original size
     * (Integer.MIN_VALUE) and HttpUtil.saveBitmapToJpeg writes a JPEG copy whose path becomes a
     * "file:" URI. If decoding is interrupted or fails, the unconverted URI is returned. If there
     * is no data and no camera path, the result is null.
     */
    private Uri getResultUri(Intent data) {
        Uri result = null;

        if (data == null || TextUtils.isEmpty(data.getDataString())) {
            // If there is not data, then we may have taken a photo
            if (mCameraPhotoPath != null) {
                result = Uri.parse(mCameraPhotoPath);
                try {
                    Bitmap bitmap = Glide.with(this)
                            .asBitmap()
                            .load(result)
                            .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();

                    result = Uri.parse("file:" + HttpUtil.saveBitmapToJpeg(getContext(), bitmap));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String realPath = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                realPath = data.getDataString();
            } else {
                realPath = "file:" + RealPathUtil.getRealPath(getActivity(), data.getData());
            }
            result = Uri.parse(realPath);

            try {
                Bitmap bitmap = Glide.with(this)
                        .asBitmap()
                        .load(result)
                        .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();

                result = Uri.parse("file:" + HttpUtil.saveBitmapToJpeg(getContext(), bitmap));
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        return result;

    }


    /**
     * Starts LoginActivity without a request code, so unlike the bridge's login() no result
     * returns to onActivityResult and the screen is not restarted afterwards.
     */
    public void loginAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("로그인")
                .setMessage("로그인이 필요합니다. 로그인 하시겠습니까?")
                .setCancelable(true)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed and the WebView's child views are removed before the WebView itself
        // is destroyed and the fragment finishes tearing down.
        mRewardedVideoAd.destroy(getContext());
        if (wv != null) {
            wv.removeAllViews();
            wv.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
        // The fragment is the ad listener, so every callback below runs here.
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        mRewardedVideoAd.setRewardedVideoAdListener(this);

        // Read once per fragment creation; later changes in PanUtil are not seen until the next
        // onCreate.
        attachDownloadAds = PanUtil.getAttachDownloadAds(getActivity());
        // Loading begins early so an ad may already be ready when the first download arrives;
        // loading is asynchronous and only logged by the listener.
        loadRewardedVideoAd();
    }


    /* Admob Listener */
    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("Admob", " onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d("Admob", "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("Admob", "onRewardedVideoStarted");
    }

    /**
     * Enqueues the static request saved by onDownloadStart. If building the service call or
     * enqueueing throws and write permission is missing, permission is requested with code 110,
     * and that result enqueues the same request again.
     */
    public void downLoadAfterAds() {
        try {
            DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            Toast.makeText(getActivity().getApplicationContext(), "파일 다운로드를 시작합니다.", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            boolean writePermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!writePermissionCheck) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
                }
            }
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Only an ad that fired onRewarded during this showing leads to a download. A pending
        // album_id means the ad was shown for an album; otherwise it was shown for the WebView
        // download held in request. isRewarded is reset so the next ad needs its own reward.
        // Without a reward nothing is downloaded, and album_id and request stay set.
        if (isRewarded) {
            if (album_id != null) {
                downloadPhotos();
            } else {
                downLoadAfterAds();
            }
            isRewarded = false;
        } else {
            Toast.makeText(getContext(), "이미지를 다운받으려면 광고를 끝까지 열람해 주세요.", Toast.LENGTH_LONG).show();
            Log.d("Admob", "rewarded nope");
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.d("Admob", "rewarded");
        // Only sets the flag; the download itself starts when the ad is closed.
        isRewarded = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d("Admob", "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.d("Admob", "onRewardedVideoAdFailedToLoad");

    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    private void loadRewardedVideoAd() {
        // The ad unit id comes from string resources; the load finishes asynchronously and its
        // outcome is only logged by the listener callbacks.
        mRewardedVideoAd.loadAd(getString(R.string.admob_reward_ad_unit_id),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty grantResults array, as for an interrupted request, does nothing in any branch.
        switch (requestCode) {
            // Code 1014 comes from imageChooser. When it is granted, the chooser is reopened;
            // otherwise a dialog tells the user to allow the camera in settings.
            case 1014:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (panChromeClient != null) {
                        panChromeClient.imageChooser();
                    }

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("카메라 권한 안내")
                            .setMessage("카메라 권한이 거부되어 있습니다. 설정 창에서 " + getString(R.string.app_name) + "의 카메라 권한을 허용해 주세요.")
                            .setCancelable(true)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();

                    alert.show();
                }

                return;
            // Code 110 comes from the download paths and covers write permission only. When
            // granted, the static request is enqueued here with its own failure toast.
            case 110:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                        manager.enqueue(request);
                        Toast.makeText(getActivity().getApplicationContext(), "파일 다운로드를 시작합니다.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(getActivity().getApplicationContext(), "파일을 다운로드하지 못했습니다.", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                // a denial falls through to the alert of 1016

            case 1016:
                // Code 1016 covers both storage permissions for album downloads. The first denied
                // entry shows a non-cancelable dialog with a shortcut to this app's settings page
                // and ends handling; only when every entry is granted does the ad-gated album
                // download run.
                if (grantResults.length > 0) {
                    for (int index = 0; index < grantResults.length; index++) {
                        if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle("알림")
                                    .setMessage("권한을 허용해주셔야 파일을 다운로드 받을 수 있습니다.")
                                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setNegativeButton("권한 설정하기",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // Opens the system settings page for this package so
                                                    // the user can grant the permission there.
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                                            .setData(Uri.parse("package:" + getActivity().getApplicationContext().getPackageName()));
                                                    getActivity().getApplicationContext().startActivity(intent);
                                                }
                                            })
                                    .setCancelable(false)
                                    .show();
                            return;
                        }
                    }
                    downloadPhotosBeforeAds();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onCreateView does more than inflate: it configures the WebView, reads the bundle,
        // optionally refreshes login, installs the clients, bridge and download listener, wires
        // pull-to-refresh and makes the first load.
        View view = inflater.inflate(R.layout.fragment_pan, container,
                false);
        wv = view.findViewById(R.id.webView);
        // createInstance must run before the getInstance calls in onPause, onResume and
        // onPageFinished; onCreateView runs before those in the fragment lifecycle.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().startSync();
        progressBar = view.findViewById(R.id.marker_progress);
        progressBar.setMax(100);

        // The suffix is appended to the WebView's default user agent, so every request from this
        // WebView carries it.
        wv.getSettings().setUserAgentString(wv.getSettings().getUserAgentString()
                + " " + StaticValue.USER_AGENT_SUFFINX);

        ws = wv.getSettings();

        ws.setSaveFormData(true);
        ws.setSavePassword(false);
        ws.setJavaScriptEnabled(true);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setScrollbarFadingEnabled(false);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setLoadWithOverviewMode(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setDomStorageEnabled(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Hardware layers from KitKat on, software rendering on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        ws.setPluginState(WebSettings.PluginState.ON);

        // Page scripts may call window.open without a user gesture, while support for multiple
        // windows is switched off.
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setSupportMultipleWindows(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // getArguments must not be null here; the fragment has to be created with a bundle.
        Bundle bundle = getArguments();
        this.ARGUMENT = bundle.getString("ARGUMENT");
        this.ARGUMENT_SUB = bundle.getString("ARGUMENT_SUB");
        this.REF = bundle.getString("REF");
        this.QUERY = bundle.getString("QUERY");
        this.TYPE = bundle.getInt("TYPE");

        boolean isLoginRequired = bundle.getBoolean("CHECK_LOGIN");
        // With CHECK_LOGIN set, a login task runs in the background and, on success, reloads the
        // page so it renders with the new session; failures and a missing sign-up are only logged.
        if (isLoginRequired) {

            new HttpPostCommLoginAsyncTask(getActivity(), 5, new HttpPostCommLoginAsyncTask.OnHttpPostCommLoginAsyncTaskListener() {
                @Override
                public void notSignedUp() {
                    Log.d("login log", "not Signed Up");
                }

                @Override
                public void onFailure(String message) {
                    Log.d("login log", message);
                }

                @Override
                public void onSuccess() {
                    Log.d("login log", "Success!!");
                    if (wv != null) {
                        wv.reload();
                    }
                }
            }).execute();

        }

        wv.requestFocus(View.FOCUS_DOWN);
        // Every touch down or up gives focus back to the WebView; returning false still lets the
        // WebView handle the touch itself.
        wv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        // Focus is requested and the view is made focusable, including in touch mode, so page
        // inputs can receive keyboard input.
        wv.requestFocus();
        wv.setFocusable(true);
        wv.setFocusableInTouchMode(true);

        panChromeClient = new PanChromeClient(getActivity());

        wv.setWebViewClient(new PanWebViewClient(getActivity()));
        wv.setWebChromeClient(panChromeClient);

        // Page scripts reach the methods of PanJavascriptInterface under the name "myandroid", for
        // example myandroid.share(url).
        wv.addJavascriptInterface(new PanJavascriptInterface(getActivity()), "myandroid");


        wv.setDownloadListener(new DownloadListener() {

            // The request carries the WebView's cookies for the URL and the page's user agent, so
            // downloads that depend on the current session can succeed. The file name is guessed
            // from the URL, Content-Disposition and MIME type, and the file goes to the public
            // Downloads folder with a notification when it is done. The request is kept in the
            // static field because an ad close or a permission result may enqueue it later.
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                try {
                    request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimetype);
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("파일을 다운로드합니다...");
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));

                    // With ads attached and one loaded, the ad is shown and the enqueue waits for
                    // onRewardedVideoAdClosed. With no ad ready, a new load starts and the
                    // download is not held back.
                    if (attachDownloadAds) {
                        Log.d("attachads", "attachads true");
                        if (mRewardedVideoAd.isLoaded()) {
                            mRewardedVideoAd.show();
                        } else {
                            loadRewardedVideoAd();
                            DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                            dm.enqueue(request);
                            Toast.makeText(getActivity().getApplicationContext(), "파일 다운로드를 시작합니다.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Log.d("attachads", "attachads false");
                        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                        dm.enqueue(request);
                        Toast.makeText(getActivity().getApplicationContext(), "파일 다운로드를 시작합니다.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    // Any exception while building or enqueueing the request ends here; when write
                    // permission is missing, it is requested with code 110, whose result enqueues
                    // the saved request.
                    boolean writePermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    if (!writePermissionCheck) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);

                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
                        }
                    }


                }


            }
        });


        refreshLayout = view.findViewById(R.id.contentSwipeLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh loads the base URL built from TYPE and both arguments, without
                // the QUERY and REF that the first load adds.
                wv.loadUrl(StaticValue.TYPE_TO_URL(TYPE, ARGUMENT, ARGUMENT_SUB));
            }
        });

        refreshLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is enabled only while the WebView is scrolled to the very top,
                // so pulling down inside a scrolled page scrolls it instead of refreshing.
                if (wv.getScrollY() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary),
                ContextCompat.getColor(getContext(), R.color.colorPrimaryTint),
                ContextCompat.getColor(getContext(), R.color.colorPrimary));

        // REF is added as the URL fragment; with a built URL U and REF "c12" the WebView loads
        // U#c12.
        if (this.REF != null) {
            wv.loadUrl(StaticValue.TYPE_TO_URL(TYPE, ARGUMENT, ARGUMENT_SUB, QUERY) + "#" + this.REF);
        } else {
            wv.loadUrl(StaticValue.TYPE_TO_URL(TYPE, ARGUMENT, ARGUMENT_SUB, QUERY));
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // One stream is enough for a single click sound. Lollipop and later use the builder with
        // notification attributes; older versions use the constructor with the notification
        // stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(1)
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        }
        // load is asynchronous; the returned id is what playClickSound later plays.
        soundId = soundPool.load(getContext(), R.raw.click, 1);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing and nulling the pool makes playClickSound a no-op while the fragment is
        // stopped; onStart creates a fresh pool.
        soundId = 0;
        soundPool.release();
        soundPool = null;
    }

    /**
     * Called from onPageFinished after a refresh. With no loaded sound (id 0) it loads one instead
     * of playing, so that call is silent and a later call plays it.
     */
    public void playClickSound() {
        if (soundPool != null) {
            if (soundId == 0) {
                soundId = soundPool.load(getContext(), R.raw.click, 1);
            } else {
                soundPool.play(
                        soundId,    //재생할 사운드 ID
                        1,          //왼쪽 볼륨 0.0 ~ 1.0
                        1,          //오른쪽 볼륨 0.0 ~ 1.0
                        0,          //우선순위
                        0,          //반복 0 = 반복없음  -1 = 무한반복
                        1            //재생비율 0.5 = 1/2배속  2.0 = 2배속
                );
            }
        }
    }

    public class PanChromeClient extends WebChromeClient {

        private View mCustomView;
        private FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private CustomViewCallback mCustomViewCallback;
        /**
         * The host activity; the full-screen methods cast it to Activity to reach the window and
         * its orientation.
         */
        Context context;

        private final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        public PanChromeClient(Context context) {
            this.context = context;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100, matching the maximum set in onCreateView.
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // A window.close() from the page finishes the host activity.
            getActivity().finish();
        }

        // create new window

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Configures the requesting WebView much like the main one, but with zoom off,
            // cache-first loading and file and content access allowed. It then places that same
            // view in the WebViewTransport and sends the message back to the WebView.
            WebSettings setting = view.getSettings();

            setting.setSaveFormData(true);
            setting.setSavePassword(false);
            setting.setJavaScriptEnabled(true);
            setting.setLoadWithOverviewMode(true);
            setting.setUseWideViewPort(true);
            view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            view.setScrollbarFadingEnabled(false);
            setting.setSupportZoom(false);
            setting.setBuiltInZoomControls(false);

            setting.setLoadWithOverviewMode(true);
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // 내부 스토리지 사용 여부를 설정합니다.
            setting.setDomStorageEnabled(true);
            setting.setRenderPriority(WebSettings.RenderPriority.HIGH);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // 플러그인을 사용할 수 있도록합니다.
            setting.setPluginState(WebSettings.PluginState.ON);

            // javascript실행시 새창 띄우기
            setting.setJavaScriptCanOpenWindowsAutomatically(true);

            setting.setSupportMultipleWindows(false);

            setting.setAllowFileAccess(true);
            setting.setAllowContentAccess(true);

            view.setWebChromeClient(this);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(view);
            resultMsg.sendToTarget();
            return false;
        }

        // 업로드 구현
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Older WebView versions call these openFileChooser overloads. The one-argument form
            // opens a plain image picker with no camera option; its result arrives under
            // INPUT_FILE_REQUEST_CODE.
            mUploadMessage = uploadMsg;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(TYPE_IMAGE);

            startActivityForResult(intent, INPUT_FILE_REQUEST_CODE);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

            openFileChooser(uploadMsg, acceptType, "");

        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d(getClass().getName(), "openFileChooser : " + acceptType + "/" + capture);
            // The three-argument form stores the callback and goes through imageChooser, which
            // offers the camera too; acceptType and capture are only logged.
            mUploadMessage = uploadMsg;
            imageChooser();

        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // The WebView waits for one answer per callback, so a still-pending one is answered
            // with null before being replaced. Returning true tells the WebView that the result
            // will be delivered later from onActivityResult.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            imageChooser();
            return true;

        }

        public void imageChooser() {
            // Without camera permission, it only requests CAMERA with code 1014;
            // onRequestPermissionsResult calls this method again once it is granted.
            boolean cameraPermissionCheck = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

            if (!cameraPermissionCheck) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1014);
            } else {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        // HttpUtil.createImageFile supplies the file the camera app writes into;
                        // its "file:" path is saved in mCameraPhotoPath so getResultUri can find
                        // the photo when the result has no data.
                        photoFile = HttpUtil.createImageFile(getActivity());
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e(getClass().getName(), "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        // If the file could not be created, the camera option is dropped and only
                        // the gallery picker is offered.
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType(TYPE_IMAGE);

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // The chooser shows the gallery GET_CONTENT picker, with the camera intent, when
                // present, as an extra initial choice; its title means "select photo".
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "사진 선택");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            // Shows the page's alert() as a native dialog. Returning true tells the WebView the
            // app is handling it, and the JsResult must be confirmed or cancelled or the page
            // script stays blocked; OK confirms, while back or tapping outside cancels.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.app_name);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage(message);
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();

                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            builder.create();
            builder.show();

            return true;

        }

        // WebView extension
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // A second custom view while one is already showing is refused at once by reporting it
            // hidden. Otherwise the current orientation is saved, the view is placed in a black
            // FullscreenHolder laid over the whole decor view, and the window goes full screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                mOriginalOrientation = ((Activity) context).getRequestedOrientation();
                FrameLayout decor = (FrameLayout) ((Activity) context).getWindow().getDecorView();
                mFullscreenContainer = new FullscreenHolder(context);
                mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
                decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
                mCustomView = view;
                setFullscreen(true);
                mCustomViewCallback = callback;
            }
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is not used; this overload only delegates to the
            // two-argument form.
            onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // Undoes onShowCustomView in reverse order and does nothing when no custom view is
            // shown. setFullscreen runs before mCustomView is cleared so it can still reset that
            // view's system UI flags.
            if (mCustomView == null) {
                return;
            } else {
                setFullscreen(false);
                FrameLayout decor = (FrameLayout) ((Activity) context).getWindow().getDecorView();
                decor.removeView(mFullscreenContainer);
                mFullscreenContainer = null;
                mCustomView = null;
                mCustomViewCallback.onCustomViewHidden();
                ((Activity) context).setRequestedOrientation(mOriginalOrientation);
            }
        }

        /**
         * Only the FLAG_FULLSCREEN bit changes: |= sets it and &= ~ clears it, leaving every other
         * window flag as it was.
         */
        private void setFullscreen(boolean enabled) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            if (enabled) {
                winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            } else {
                winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                if (mCustomView != null) {
                    mCustomView.setSystemUiVisibility(0);
                }
            }
            window.setAttributes(winParams);
        }

        /**
         * A black backdrop for full-screen video; onTouchEvent returns true so touches the video
         * view does not take are kept from the views underneath.
         */
        private class FullscreenHolder extends FrameLayout {

            public FullscreenHolder(Context ctx) {
                super(ctx);
                setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
            }

            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                return true;
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            // Maps the page's confirm() onto a native dialog: OK confirms, so confirm() returns
            // true, while Cancel, back or tapping outside cancel it, so it returns false.
            // Returning true marks the dialog as handled by the app.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.app_name);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage(message);
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();

                }
            });
            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();

                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            builder.create();
            builder.show();

            return true;
        }
    }

    public class PanWebViewClient extends WebViewClient {

        Context context = null;

        /**
         * Dismissed and cleared in onPageFinished whenever it has been set.
         */
        private Dialog m_dlgTrans = null;

        public PanWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {

            // The dialog says the site's security certificate cannot be trusted. Both buttons and
            // cancelling call handler.cancel(), so a page with a certificate error never loads;
            // the handler is always answered in one of those three ways.
            AlertDialog.Builder builder = new AlertDialog.Builder(PanFragment.this.getContext());

            builder.setMessage("이 사이트의 보안 인증서는 신뢰할 수 없습니다.");

            builder.setPositiveButton("확인",

                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,

                                            int which) {

                            handler.cancel();

                        }

                    });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handler.cancel();
                }
            });

            builder.setNegativeButton("cancel",

                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,

                                            int which) {

                            handler.cancel();

                        }

                    });

            final AlertDialog dialog = builder.create();

            dialog.show();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links to other hosts open in an external app and return true. For the site's own
            // host, the first path segments pick a native screen, and each rule checks TYPE so a
            // link to the kind of page already shown is loaded in place. Any URL that matches no
            // rule is loaded in this WebView.
            try {
                URL urlObj = new URL(url);

                // getAuthority includes any port, so the same host with an explicit port counts as
                // another host here.
                if (!urlObj.getAuthority().equals("service.example")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    PanFragment.this.startActivity(intent);
                    return true;
                } else {
                    // split keeps an empty first element for the leading slash;
                    // "/photos/user/7/abc" gives ["", "photos", "user", "7", "abc"], length 5, so
                    // pathSegments[1] is the first path part and pathSegments[4] is "abc".
                    String[] pathSegments = urlObj.getPath().split("/");
                    if (pathSegments.length >= 2 && PanFragment.this.TYPE != 4 && pathSegments[1].equals("besthome")) {
                        Intent intent = new Intent(PanFragment.this.getActivity(), PanActivity.class);
                        intent.putExtra("TYPE", 4);
                        intent.putExtra("REF", urlObj.getRef());
                        intent.putExtra("QUERY", urlObj.getQuery());
                        PanFragment.this.startActivity(intent);
                        return true;
                    }
                    // /u/{id} opens a TYPE 7 screen for that id. On a TYPE 7 page it opens a new
                    // screen only when the id differs from this page's ARGUMENT, so a link to the
                    // same profile loads in place.
                    if (pathSegments.length >= 3 && pathSegments[1].equals("u")) {
                        if (PanFragment.this.TYPE != 7) {
                            Intent intent = new Intent(PanFragment.this.getActivity(), PanActivity.class);
                            intent.putExtra("ARGUMENT", pathSegments[2]);
                            intent.putExtra("TYPE", 7);
                            intent.putExtra("REF", urlObj.getRef());
                            intent.putExtra("QUERY", urlObj.getQuery());
                            PanFragment.this.startActivity(intent);
                            return true;
                        } else if (!PanFragment.this.ARGUMENT.equals(pathSegments[2])) {
                            Intent intent = new Intent(PanFragment.this.getActivity(), PanActivity.class);
                            intent.putExtra("ARGUMENT", pathSegments[2]);
                            intent.putExtra("TYPE", 7);
                            intent.putExtra("REF", urlObj.getRef());
                            intent.putExtra("QUERY", urlObj.getQuery());
                            PanFragment.this.startActivity(intent);
                            return true;
                        }
                    }
                    // Four or more segments cover /messages/{x}/{id}, /photos/view/{id},
                    // /photos/photo_view/{id}, /comment/photo_view/{id},
                    // /recomment/photo_view/{id}, /post/edit/{id} and /post/view/{id}, each taking
                    // its argument from the third path part.
                    if (pathSegments.length >= 4) {
                        if (pathSegments[1].equals("messages")) {
                            if (PanFragment.this.TYPE != 12) {
                                Intent intent = new Intent(PanFragment.this.getActivity(), SendMessageActivity.class);
                                intent.putExtra("ARGUMENT", pathSegments[3]);
                                intent.putExtra("TYPE", 12);
                                intent.putExtra("REF", urlObj.getRef());
                                intent.putExtra("QUERY", urlObj.getQuery());
                                // Started from the activity with code 1017, so the result goes to
                                // the activity, not to this fragment.
                                PanFragment.this.getActivity().startActivityForResult(intent, 1017);
                                return true;
                            }
                        } else if (pathSegments[1].equals("photos")) {
                            if (pathSegments[2].equals("view") && PanFragment.this.TYPE != 9) {
                                Intent intent = new Intent(PanFragment.this.getActivity(), PanActivity.class);
                                intent.putExtra("ARGUMENT", pathSegments[3]);
                                intent.putExtra("TYPE", 9);
                                intent.putExtra("REF", urlObj.getRef());
                                intent.putExtra("QUERY", urlObj.getQuery());
                                PanFragment.this.startActivity(intent);
                                return true;
                            } else if (pathSegments[2].equals("photo_view") && PanFragment.this.TYPE != 16) {
                                Intent intent = new Intent(PanFragment.this.getActivity(), PanActivity.class);
                                intent.putExtra("ARGUMENT", pathSegments[3]);
                                intent.putExtra("TYPE", 16);
                                intent.putExtra("REF", urlObj.getRef());
                                intent.putExtra("QUERY", urlObj.getQuery());
                                PanFragment.this.startActivity(intent);
                                return true;
                            }
                        } else if (pathSegments[1].equals("comment")) {
                            if (pathSegments[2].equals("photo_view") && PanFragment.this.TYPE != 17) {
                                Intent intent = new Intent(PanFragment.this.getActivity(), PanActivity.class);
                                intent.putExtra("ARGUMENT", pathSegments[3]);
                                intent.putExtra("TYPE", 17);
                                intent.putExtra("REF", urlObj.getRef());
                                intent.putExtra("QUERY", urlObj.getQuery());
                                PanFragment.this.startActivity(intent);
                                return true;
                            }
                        } else if (pathSegments[1].equals("recomment")) {
                            if (pathSegments[2].equals("photo_view") && PanFragment.this.TYPE != 18) {
                                Intent intent = new Intent(PanFragment.this.getActivity(), PanActivity.class);
                                intent.putExtra("ARGUMENT", pathSegments[3]);
                                intent.putExtra("TYPE", 18);
                                intent.putExtra("REF", urlObj.getRef());
                                intent.putExtra("QUERY", urlObj.getQuery());
                                PanFragment.this.startActivity(intent);
                                return true;
                            }
                        } else if (pathSegments[1].equals("post") && pathSegments[2].equals("edit")) {
                            Intent intent = new Intent(PanFragment.this.getActivity(), PostEditActivity.class);
                            intent.putExtra("subject_guid", pathSegments[3]);
                            // Started from the fragment with code 1005; a RESULT_OK restarts the
                            // host activity in onActivityResult.
                            startActivityForResult(intent, 1005);
                            return true;
                        }
                        if (PanFragment.this.TYPE != 8 && pathSegments[1].equals("post") && pathSegments[2].equals("view")) {
                            Intent intent = new Intent(PanFragment.this.getActivity(), PanActivity.class);
                            intent.putExtra("ARGUMENT", pathSegments[3]);
                            // Storing the guid lets a TYPE 0 fragment, on its next onResume, pass
                            // it to the page's getHTMLByGuid.
                            PanUtil.setGuid(PanFragment.this.getContext(), pathSegments[3]);
                            intent.putExtra("TYPE", 8);
                            intent.putExtra("REF", urlObj.getRef());
                            intent.putExtra("QUERY", urlObj.getQuery());
                            PanFragment.this.startActivity(intent);
                            return true;
                        }
                    }
                    // Five or more segments cover /photos/user/{x}/{id} and
                    // /photos/cover/{x}/{id}, which take their argument from the fourth path part.
                    if (pathSegments.length >= 5 && pathSegments[1].equals("photos")) {
                        if (pathSegments[2].equals("user")) {
                            if (PanFragment.this.TYPE != 10) {
                                Intent intent = new Intent(PanFragment.this.getActivity(), PanActivity.class);
                                intent.putExtra("ARGUMENT", pathSegments[4]);
                                intent.putExtra("TYPE", 10);
                                intent.putExtra("REF", urlObj.getRef());
                                intent.putExtra("QUERY", urlObj.getQuery());
                                PanFragment.this.startActivity(intent);
                                return true;
                            }
                        } else if (pathSegments[2].equals("cover") && PanFragment.this.TYPE != 11) {
                            Intent intent = new Intent(PanFragment.this.getActivity(), PanActivity.class);
                            intent.putExtra("ARGUMENT", pathSegments[4]);
                            intent.putExtra("TYPE", 11);
                            intent.putExtra("REF", urlObj.getRef());
                            intent.putExtra("QUERY", urlObj.getQuery());
                            PanFragment.this.startActivity(intent);
                            return true;
                        }
                    }
                }
            } catch (MalformedURLException e) {
                // java.net.URL rejects schemes it does not know, such as tel:, so those URLs are
                // offered to an external app instead. If no app can handle them, the error is
                // printed, and true is still returned, so the WebView never tries to load them.
                e.printStackTrace();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    PanFragment.this.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                return true;
            }
            // Loading the URL here and returning true keeps every unmatched in-site link inside
            // this WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The spinner is only on after a pull-to-refresh, refreshWebView or scrollUp, so the
            // click sound plays only when one of those reloads finishes.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                playClickSound();
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            if (m_dlgTrans != null) {
                m_dlgTrans.dismiss();
                m_dlgTrans = null;
            }

            // Before Lollipop, cookies are written to storage after every finished page so the
            // session is kept.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();

            }
        }
    }

    /* javascript interface */
    public class PanJavascriptInterface {
        /**
         * The host activity. Bridge methods run on a WebView background thread, not the main
         * thread. Methods that call startActivityForResult on the cast Activity deliver results to
         * the activity; profileimage, coverimage and chargePoint use the fragment's own method, so
         * their codes 1018 and 1019 reach this fragment's onActivityResult.
         */
        Context context;

        public PanJavascriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void close() {
            getActivity().finish();
        }

        @JavascriptInterface
        public void closeWithAuth(boolean redirectTo) {
            // The auth flag is stored through PanUtil before finishing, so whoever reads it after
            // this screen closes sees the new value.
            PanUtil.setIsAuth(context, redirectTo);
            getActivity().finish();
        }

        @JavascriptInterface
        public void directAuth() {
            Intent intent = new Intent(context, PanActivity.class);
            // Opens the TYPE 28 page in a new PanActivity.
            intent.putExtra("TYPE", 28);
            PanFragment.this.startActivity(intent);
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void share(final String url) {
            // Indexes 0 to 2 map to Facebook, KakaoTalk and clipboard sharing; index 3 ("cancel")
            // matches no case and only dismisses the dialog.
            String items[] = {"페이스북으로 공유하기", "카카오톡으로 공유하기", "URL 복사하기", "취소"};

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // 제목셋팅

            builder.setTitle("공유하기");

            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    switch (whichButton) {
                        case 0:
                            shareFacebook(url);
                            break;
                        case 1:
                            shareKakao(url);
                            break;
                        case 2:
                            shareURL(url);
                            break;
                    }
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }

        @JavascriptInterface
        public void login() {
            // Asks first and then starts LoginActivity with code 1000; a RESULT_OK is handled by
            // restarting the screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("로그인")
                    .setMessage("로그인이 필요합니다. 로그인 하시겠습니까?")
                    .setCancelable(true)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            ((Activity) context).startActivityForResult(intent, 1000);
                        }
                    })
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }

        @JavascriptInterface
        public void directLogin() {
            // Skips the confirmation dialog and opens login directly with the same code 1000.
            Intent intent = new Intent(context, LoginActivity.class);
            ((Activity) context).startActivityForResult(intent, 1000);

        }

        @JavascriptInterface
        public void showKeyboard() {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard rather than only showing it, so a call while it is already
            // open may hide it.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }

        @JavascriptInterface
        public void downloadphotos(final String album_id) {
            // Goes through the permission check and the ad gate before the album download starts.
            downloadCheckPhotos(album_id);
        }

        @JavascriptInterface
        public void logout() {
            // Code 1006; a RESULT_OK is handled by restarting the screen.
            Intent intent = new Intent(context, LogoutActivity.class);
            ((Activity) context).startActivityForResult(intent, 1006);

        }

        @JavascriptInterface
        public void message(String user_guid) {

            // Opens the message screen for the given user with TYPE 12 and code 1017.
            Intent intent = new Intent(context, SendMessageActivity.class);
            intent.putExtra("ARGUMENT", user_guid);
            intent.putExtra("TYPE", 12);
            ((Activity) context).startActivityForResult(intent, 1017);

        }

        @JavascriptInterface
        public void notice() {
            Intent intent = new Intent(context, PanActivity.class);
            // TYPE 19 in a new PanActivity; no result is expected.
            intent.putExtra("TYPE", 19);
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void appvr() {
            Intent intent = new Intent(context, AppVersionActivity.class);
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void profile() {
            // Code 1007 restarts the screen on any result, including a cancelled edit.
            Intent intent = new Intent(context, ProfileEditActivity.class);
            ((Activity) context).startActivityForResult(intent, 1007);
        }

        @JavascriptInterface
        public void profileimage(String photo_url, boolean isPublic) {
            // Opens the image viewer in profile mode; IS_UPLOADABLE passes the page's isPublic
            // flag. A result of 1001 under code 1018 reloads the page.
            Intent intent = new Intent(context, ImageViewActivity.class);
            intent.putExtra("PHOTO_URL", photo_url);
            intent.putExtra("IS_UPLOADABLE", isPublic);
            intent.putExtra("IS_PROFILE", true);
            startActivityForResult(intent, 1018);
        }

        @JavascriptInterface
        public void coverimage(String photo_url, boolean isPublic) {
            // The same viewer and code as profileimage, but with IS_COVER set instead of
            // IS_PROFILE.
            Intent intent = new Intent(context, ImageViewActivity.class);
            intent.putExtra("PHOTO_URL", photo_url);
            intent.putExtra("IS_UPLOADABLE", isPublic);
            intent.putExtra("IS_COVER", true);
            startActivityForResult(intent, 1018);
        }


        @JavascriptInterface
        public void push() {
            Intent intent = new Intent(context, PushActivity.class);
            ((Activity) context).startActivityForResult(intent, 1013);
        }

        @JavascriptInterface
        public void inquery() {
            Intent intent = new Intent(context, PanActivity.class);
            intent.putExtra("TYPE", 13);
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void privacy() {
            // privacy, term, recommend and sponsor each open a fixed web page in an external app
            // through ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.service-info.example/privacy.html"));
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void term() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.service-info.example/policy.html"));
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void recommend() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.service-info.example/recommend.html"));
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void invite(String user_guid) {

            String invite_text = "";

            invite_text = context.getString(R.string.app_invite);

            // A non-empty inviter guid adds one more line to the invite text; null or an empty
            // string leaves the text from resources unchanged.
            if (user_guid != null && !user_guid.equals(""))
                invite_text += "\n초대자 : " + user_guid;

            Map<String, String> serverCallbackArgs = new HashMap<String, String>();
            serverCallbackArgs.put("key1", "value1");
            serverCallbackArgs.put("key2", "value2");



/*
            param String url: 사용자가 클릭한 콘텐츠 노출 후 랜딩할 Web페이지의 URL. ANDROID: app 실행 또는 market을 실행하지 못할 경우 market fallback URL IOS : Safari fallback URL
            param String execParams: AppLink 방식으로 전달하고자 하는 문자열
             */
            Link link = new Link("https://service.example/", "https://service.example/");
            // The second button's link carries the fixed parameter map as execution parameters,
            // while the first link carries none.
            Link link_for_next = new Link("https://service.example/", "https://service.example/", serverCallbackArgs, serverCallbackArgs);

            Content content = new Content(invite_text, StaticValue.HTTP_URL.INVITE_THUMB, link);

            List<Button> arr = new ArrayList<Button>();
            arr.add(new Button("웹으로 보기", link));
            arr.add(new Button("앱으로 보기", link_for_next));

            // feedTemplate 생성
            FeedTemplate feedTemplate = new FeedTemplate(content, null, arr);


            // On success the intent returned by the Kakao link client is started and its warning
            // and argument messages are logged; on failure only the error is logged. It returns
            // null where Kotlin's Unit is expected.
            Function2<LinkResult, Throwable, Unit> function = new Function2<LinkResult, Throwable, Unit>() {
                @Override
                public Unit invoke(LinkResult linkResult, Throwable throwable) {
                    if (throwable != null) {
                        Log.d("######", "링크 실패", throwable);
                    } else if (linkResult != null) {
                        startActivity(linkResult.getIntent());

                        Log.w("######", "Warning Msg: " + linkResult.getWarningMsg());
                        Log.w("######", "Argument Msg: " + linkResult.getArgumentMsg());
                    }
                    return null;
                }
            };

            // Builds a feed message from the invite text, the thumbnail and two buttons, and hands
            // it to the link client, which reports back through the callback above.
            LinkClient.getInstance().defaultTemplate(context, feedTemplate, function);

        }

        @JavascriptInterface
        public void sponsor() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/sponsor"));
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void withdrawal() {
            Intent intent = new Intent(context, WithdrawalActivity.class);
            context.startActivity(intent);

        }

        @JavascriptInterface
        public void like(String articleGuid, String commentGuid) {
            Intent intent = new Intent(context, PanActivity.class);
            // Passes both the article and comment guids to a TYPE 14 page.
            intent.putExtra("ARGUMENT", articleGuid);
            intent.putExtra("ARGUMENT_SUB", commentGuid);
            intent.putExtra("TYPE", 14);
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void report(String articleGuid) {
            Intent intent = new Intent(context, PanActivity.class);
            // Opens a TYPE 15 page for the article.
            intent.putExtra("ARGUMENT", articleGuid);
            intent.putExtra("TYPE", 15);
            context.startActivity(intent);
        }

        /**
         * 페이스북 SDK로 공유
         *
         * @param url
         */
        private void shareFacebook(final String url) {
            // 페이스북 링크
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();


            // ShareDialog needs an Activity, so the context is cast; the dialog shares only the
            // link URL.
            ShareDialog shareDialog = new ShareDialog((Activity) context);
            shareDialog.show(content);
        }

        /**
         * 카카오톡 SDK로 공유
         *
         * @param url
         */
        // 카카오 링크
        private void shareKakao(final String url) {
            /**
             * 앱으로 보내기용 모델
             */

            Map<String, String> serverCallbackArgs = new HashMap<String, String>();
            // The shared URL serves as both the web and mobile link of each button, and it is also
            // passed as the "url" execution parameter on the "open app" button.
            serverCallbackArgs.put("url", url);
            /*
            param String url: 사용자가 클릭한 콘텐츠 노출 후 랜딩할 Web페이지의 URL. ANDROID: app 실행 또는 market을 실행하지 못할 경우 market fallback URL IOS : Safari fallback URL
            param String execParams: AppLink 방식으로 전달하고자 하는 문자열
             */
            Link link = new Link(url, url);
            Link link_for_next = new Link(url, url, serverCallbackArgs, serverCallbackArgs);

            // The message title is the app name, and the thumbnail is the same one invite uses.
            Content content = new Content(context.getString(R.string.app_name), StaticValue.HTTP_URL.INVITE_THUMB, link);

            List<Button> arr = new ArrayList<Button>();
            arr.add(new Button("공유한 포스트 보기", link));
            arr.add(new Button("앱 실행하기", link_for_next));

            // feedTemplate 생성
            FeedTemplate feedTemplate = new FeedTemplate(content, null, arr);


            // 보내기 구현

            Function2<LinkResult, Throwable, Unit> function = new Function2<LinkResult, Throwable, Unit>() {
                @Override
                public Unit invoke(LinkResult linkResult, Throwable throwable) {
                    if (throwable != null) {
                        Log.d("######", "링크 실패", throwable);
                    } else if (linkResult != null) {
                        startActivity(linkResult.getIntent());

                        Log.w("######", "Warning Msg: " + linkResult.getWarningMsg());
                        Log.w("######", "Argument Msg: " + linkResult.getArgumentMsg());
                    }
                    return null;
                }
            };

            LinkClient.getInstance().defaultTemplate(context, feedTemplate, function);

        }

        /**
         * 클립보드에 URL저장
         *
         * @param url
         */
        private void shareURL(String url) {
            // Puts the URL on the clipboard as a URI clip labelled "URI", then confirms with a
            // toast.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            Uri uri = Uri.parse(url);

            ClipData clip = ClipData.newUri(context.getContentResolver(), "URI", uri);

            clipboard.setPrimaryClip(clip);

            Toast.makeText(context, "URL이 복사되었습니다.", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void gradeHelp() {
            Intent intent = new Intent(context, PanActivity.class);
            // Opens the TYPE 25 page in a new PanActivity.
            intent.putExtra("TYPE", 25);
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void chargePoint() {
            Intent intent = new Intent(context, PointChargeActivity.class);
            // Started from the fragment with code 1019, so a RESULT_OK reloads the current page.
            startActivityForResult(intent, 1019);
        }

        @JavascriptInterface
        public void givePoint(String user_guid) {
            Intent intent = new Intent(context, PanActivity.class);
            // The recipient is passed as QUERY; guid abc becomes "user_guid=abc" for a TYPE 24
            // page.
            intent.putExtra("QUERY", "user_guid=" + user_guid);
            intent.putExtra("TYPE", 24);
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void givePointDone() {
            // WebView calls must run on the main thread, so the reload and the finish are posted
            // there; the page is reloaded and then the host activity is closed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshWebView();
                    getActivity().finish();
                }
            });
        }

        @JavascriptInterface
        public void chargePointTnk() {
            // Fetches the profile, parses it with Gson into UserInfo, registers its guid as the
            // Tnk user name, and opens the Tnk offer list. Parse errors are printed, and on_error
            // does nothing, so a failed fetch shows nothing to the user.
            PanUtil.getProfileInfo(context, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
                @Override
                public void on_result(String str) {
                    try {
                        UserInfo userInfo = new Gson().fromJson(str, UserInfo.class);
                        if (userInfo != null) {
                            TnkSession.setUserName(PanJavascriptInterface.this.context, userInfo.getGuid());
                            TnkSession.showAdList((Activity) PanJavascriptInterface.this.context);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void on_error(int error_code, String error_msg) {

                }
            });
        }

    }

}
