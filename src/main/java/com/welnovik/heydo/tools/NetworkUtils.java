package com.welnovik.heydo.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP helpers; call them off the main thread.
 */
public class NetworkUtils {
    private static final String TAG = "NetworkUtils";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 20000;
    private static final String BOUNDARY = "----HeydoFormBoundary7MA4YWxkTrZu0gW";

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Every request of the app's HTTP helpers is opened here.
     */
    static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerRouter.route(url)).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        return conn;
    }

    /**
     * Posts the pairs as an url-encoded form (UTF-8; a null value is sent empty) and returns the
     * reply body. A failed request returns "", which the callers' JSON parsing rejects like any
     * other bad reply.
     */
    public static String post(String url, List<? extends NameValuePair> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            return send(url, "application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "post " + url + " failed", e);
            return "";
        }
    }

    /**
     * GETs the url and returns the reply body, or "" when the request fails.
     */
    public static String httpGet(String url) {
        try {
            HttpURLConnection conn = openConnection(url);
            try {
                return readBody(conn);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            Log.e(TAG, "get " + url + " failed", e);
            return "";
        }
    }

    /**
     * Posts a multipart/form-data request with the text fields and the files (each part named by
     * its map key) and returns the reply body.
     */
    public static String postFiles(String url, Map<String, String> params, Map<String, File> files) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> field : params.entrySet()) {
            body.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                    + field.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            body.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                    + file.getValue().getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file.getValue());
            try {
                copy(in, body);
            } finally {
                in.close();
            }
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return send(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
    }

    private static String send(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = openConnection(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads the reply as UTF-8 text. A status of 400 or more throws an IOException.
     */
    private static String readBody(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            return body.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
