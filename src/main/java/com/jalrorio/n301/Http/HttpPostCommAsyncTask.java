/*
 * Wraps one HttpUtil.request in an AsyncTask. doInBackground either returns the body or records an
 * error code and message in fields, and onPostExecute reads those fields on the main thread to
 * pick the listener call. errorCode starts at 0 and is changed only in the catch blocks, so 0
 * marks success. Without a listener set by the time the task finishes, the outcome is dropped.
 */
package com.jalrorio.n301.Http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.jalrorio.n301.Util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Sends one request on a worker thread and answers the listener on the main thread: on_result
 * with the body for a 2xx status, else on_error with the status, or ERROR_IO when the request
 * could not be made.
 */
public class HttpPostCommAsyncTask extends AsyncTask<Void, Void, String> {

    public enum RequestMethod {POST, GET, MULTIPART}

    public interface OnHttpPostCommAsyncTaskListener {
        void on_result(String data);

        void on_error(int error_code, String message);
    }

    public static final int ERROR_IO = -1;

    private Context context;
    private String url;
    private Map<String, String> data;
    private Uri file;
    private String fileField;
    private RequestMethod method;
    private OnHttpPostCommAsyncTaskListener listener;
    private int errorCode;
    private String errorMessage;

    public HttpPostCommAsyncTask(Context context, String url, Map<String, String> data, RequestMethod method) {
        // Text-only requests carry no file and no file field.
        this(context, url, data, null, null, method);
    }

    public HttpPostCommAsyncTask(Context context, String url, Map<String, String> data, Uri file, String fileField, RequestMethod method) {
        // Keeps the application context so the task holds no Activity.
        this.context = context.getApplicationContext();
        this.url = url;
        this.data = data;
        this.file = file;
        this.fileField = fileField;
        this.method = method;
    }

    public void setOnHttpPostCommAsyncTaskListener(OnHttpPostCommAsyncTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpUtil httpUtil = new HttpUtil(context);
        try {
            if (method == RequestMethod.MULTIPART) {
                try (InputStream in = context.getContentResolver().openInputStream(file)) {
                    // The enum's name, such as POST or MULTIPART, is passed as the method. The
                    // content is sent as image/jpeg under its last path segment, and the try
                    // closes the stream once the request returns.
                    return httpUtil.request(url, method.name(), data, in, file.getLastPathSegment(), fileField, "image/jpeg");
                }
            }
            return httpUtil.request(url, method.name(), data, null, null, null, null);
        } catch (HttpUtil.HttpStatusException e) {
            errorCode = e.status;
            errorMessage = e.getMessage();
        } catch (IOException | RuntimeException e) {
            errorCode = ERROR_IO;
            errorMessage = String.valueOf(e.getMessage());
        }
        // Returning null is fine here because onPostExecute decides by errorCode, not by the
        // result.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener == null) {
            return;
        }
        if (errorCode == 0) {
            listener.on_result(result);
        } else {
            listener.on_error(errorCode, errorMessage);
        }
    }
}
