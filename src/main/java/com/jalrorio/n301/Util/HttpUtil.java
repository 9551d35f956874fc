/*
 * Runs blocking HTTP requests. request encodes the fields, adds the stored cookie header, writes a
 * form or multipart body, and reads the answer as UTF-8. It throws HttpStatusException for any
 * status outside 2xx. The Set-Cookie headers of each response pass through keepCookies, which
 * merges them by name into the stored cookie string and copies them into the WebView's
 * CookieManager, so later requests and web pages share one session. sendPostRequest and
 * multipartRequest wrap request; the static helpers create JPEG files for camera capture and
 * uploads.
 */
package com.jalrorio.n301.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Blocking requests to the service's servers, for worker threads. The session cookie is kept
 * under "cookie" in SharedPreferenceUtil and handed to the WebView's CookieManager.
 */
public class HttpUtil {

    /**
     * A status other than 2xx: the status and the body the server sent.
     */
    public static class HttpStatusException extends IOException {
        /**
         * The HTTP status code; the server's body is carried as the exception message.
         */
        public final int status;

        public HttpStatusException(int status, String body) {
            super(body);
            this.status = status;
        }
    }

    private static final String WEB_URL = "https://service.example";

    private Context context;

    public HttpUtil(Context context) {
        // Keeps the application context, so the helper holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    public String sendPostRequest(String url, Map<String, String> data) throws IOException {
        return request(url, "POST", data, null, null, null, null);
    }

    /**
     * Sends the fields and the file at filePath under fileField. Returns the answer, or null when
     * the request failed.
     */
    public String multipartRequest(String url, Map<String, String> data, String filePath, String fileField, String mimeType) {
        // try-with-resources closes the file after the upload. A missing file or any request
        // error, HttpStatusException included, returns null.
        try (InputStream file = new FileInputStream(filePath)) {
            return request(url, "MULTIPART", data, file, new File(filePath).getName(), fileField, mimeType);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * method is GET, POST or MULTIPART; a MULTIPART request sends file under fileField.
     */
    public String request(String url, String method, Map<String, String> data, InputStream file,
                          String fileName, String fileField, String mimeType) throws IOException {
        // Encoded once up front: GET puts it in the URL and POST sends it as the body. MULTIPART
        // ignores it and writes data itself.
        String query = encode(data);
        if (method.equals("GET") && !query.isEmpty()) {
            // For example, "/a?x=1" with data {b=2} becomes "/a?x=1&b=2".
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 30 s to read; a timeout reaches the caller as an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        String cookie = SharedPreferenceUtil.getString(context, "cookie", "");
        // An empty string means no session yet, so no Cookie header is sent.
        if (!cookie.isEmpty()) {
            connection.setRequestProperty("Cookie", cookie);
        }
        try {
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes("UTF-8"));
                }
            } else if (method.equals("MULTIPART")) {
                // A random UUID boundary is unlikely to occur inside the field values or the file
                // bytes.
                String boundary = UUID.randomUUID().toString();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = connection.getOutputStream()) {
                    // data must not be null here, unlike GET and POST, where encode treats null as
                    // no fields.
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                    }
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                            + "\"; filename=\"" + fileName + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes("UTF-8"));
                    // Streams the file in 8 KB chunks; the stream belongs to the caller, who
                    // closes it.
                    copy(file, out);
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                }
            }
            // getResponseCode sends the request if it has not gone out yet; for GET, this is where
            // the connection is made.
            int status = connection.getResponseCode();
            // Header names are compared without regard to case. The status-line entry has a null
            // key, for which equalsIgnoreCase returns false.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    // Runs before the status check, so cookies from error responses are kept too.
                    keepCookies(url, header.getValue());
                }
            }
            // Statuses of 400 and up are read from the error stream. That stream may be null, and
            // then the body stays empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                copy(in, body);
                in.close();
            }
            // Any status outside 200 to 299 that reaches this point becomes an HttpStatusException
            // carrying the body.
            if (status / 100 != 2) {
                throw new HttpStatusException(status, body.toString("UTF-8"));
            }
            return body.toString("UTF-8");
        } finally {
            // Runs on both success and throw, so the connection is always released.
            connection.disconnect();
        }
    }

    /**
     * Merges by cookie name. A new value replaces an old one of the same name but keeps its place
     * in the LinkedHashMap, so stored "a=1; b=2" plus a Set-Cookie of "a=3; Path=/" becomes "a=3;
     * b=2".
     */
    private void keepCookies(String url, List<String> setCookies) {
        if (setCookies == null) {
            return;
        }
        Map<String, String> cookies = new LinkedHashMap<>();
        // An empty stored string splits into one empty piece, which has no = and is skipped.
        for (String pair : SharedPreferenceUtil.getString(context, "cookie", "").split("; ")) {
            if (pair.contains("=")) {
                cookies.put(pair.substring(0, pair.indexOf('=')), pair);
            }
        }
        CookieManager cookieManager = CookieManager.getInstance();
        for (String setCookie : setCookies) {
            // Only name=value is kept in the stored string, while CookieManager gets the full
            // header with its attributes.
            String pair = setCookie.split(";")[0].trim();
            if (pair.contains("=")) {
                cookies.put(pair.substring(0, pair.indexOf('=')), pair);
                cookieManager.setCookie(url, setCookie);
                // Also set for the web site's base URL, so pages loaded there send the same
                // session.
                cookieManager.setCookie(WEB_URL, setCookie);
            }
        }
        SharedPreferenceUtil.putString(context, "cookie", String.join("; ", cookies.values()));
    }

    private static String encode(Map<String, String> data) throws IOException {
        StringBuilder query = new StringBuilder();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (query.length() > 0) query.append('&');
                // Null values are sent as empty strings. For example, {q="a b", p=null} encodes to
                // "q=a+b&p=".
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return query.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * A new, empty JPEG file in the app's pictures folder for the camera to write.
     */
    public static File createImageFile(Context context) throws IOException {
        // createTempFile adds a unique part after the prefix, so two photos taken in the same
        // second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Null means external storage is unavailable. A missing folder is created, and failure to
        // create it throws IOException.
        if (storageDir == null || (!storageDir.exists() && !storageDir.mkdirs())) {
            throw new IOException("사진을 저장할 폴더를 만들 수 없습니다.");
        }
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * Writes the bitmap as a JPEG into the cache and returns its path, or null when it can't.
     */
    public static String saveBitmapToJpeg(Context context, Bitmap bitmap) {
        try {
            File file = File.createTempFile("upload_", ".jpg", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                // Written as JPEG at quality 90; the stream is closed before the path is returned.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
