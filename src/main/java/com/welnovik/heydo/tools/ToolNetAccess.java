/*
 * Sends form-encoded POST requests to ServerRouter.route applied to ToolNetRes.url and reads the
 * replies. getParams turns a filled ApiParam array into the UTF-8 body. post returns the reply as
 * text, while access parses it as JSON into the shared ToolNetRes.result entries, so callers read
 * the outcome from that array after access returns. Each request blocks the calling thread until
 * the reply is read or an IOException ends it.
 */
package com.welnovik.heydo.tools;

import android.util.Log;

import com.welnovik.heydo.profile.ApiParam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolNetAccess {

  private static final String TAG = "ToolParam";
  private static int length = 0;
  private static int i = 0;
  private static byte[] data = null;
  private static ApiParam[] resultJs = null;
  private static StringBuilder builder = new StringBuilder();
  private static JSONObject json;
  private static HttpURLConnection conn;
  private static boolean flag = false;

  /**
   * Builds key=value pairs joined by &, with each value URL-encoded as UTF-8, so key k with value
   * a b&c gives k=a+b%26c. The trailing & is then dropped, so param needs at least one entry; with
   * none, deleteCharAt(-1) throws StringIndexOutOfBoundsException.
   */
  public static byte[] getParams(ApiParam[] param)
      throws UnsupportedEncodingException {
    int length = param.length;

    StringBuilder builder = new StringBuilder();

    for (int i = 0; i < length; i++) {
      builder.append(param[i].getKey());
      builder.append('=');
      builder.append(URLEncoder.encode(String.valueOf(param[i].getValue()), "utf-8"));
      builder.append('&');
    }
    builder.deleteCharAt(builder.length() - 1);

    // parameter values may hold passwords, so only the count is logged
    Log.d(TAG, "params count:" + length);
    return builder.toString().getBytes("utf-8");
  }

  /**
   * For each entry of ToolNetRes.result, copies the reply's string under that entry's key into its
   * value. A key that is absent from the reply is logged and keeps its earlier value. A body that
   * is not a JSON object clears every entry. The loop index and the array are the static fields
   * above, so every call shares them.
   */
  public static void getResult(InputStream inputStream) {
    try {
      resultJs = ToolNetRes.result;
      length = resultJs.length;

      json = new JSONObject(convertStreamToString(inputStream));

      Log.d(TAG, "getResult()");
      if (json != null) {
        for (i = 0; i < length; i++) {
          try {
            resultJs[i].setValue(json.getString(resultJs[i].getKey()));
            Log.d(TAG, resultJs[i].getKey() + ":" + resultJs[i].getValue());
          } catch (JSONException e) {
            Log.d(TAG, e.getLocalizedMessage());
            e.printStackTrace();
          }
        }
      } else {
        Log.d(TAG, "json is null");
      }
    } catch (JSONException e) {
      e.printStackTrace();
      clearResult();
    }
  }

  private static void clearResult() {
    ApiParam[] result = ToolNetRes.result;
    if (result == null) {
      return;
    }
    for (ApiParam p : result) {
      p.setValue("");
    }
  }

  /**
   * Reads UTF-8 lines, ends each with a newline, and closes the stream even after a read error, in
   * which case it returns the text read so far. A null stream yields a fixed message, which
   * getResult then fails to parse.
   */
  public static String convertStreamToString(InputStream is) {
    if (is == null) {
      return "inputStream is null";
    }
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
    } catch (UnsupportedEncodingException e1) {
      Log.d(TAG, "编码格式错误");
      e1.printStackTrace();
    }
    StringBuilder sb = new StringBuilder();
    String line = null;
    try {
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return sb.toString();
  }

  /**
   * Sends the same request as access but returns the raw reply text, or null after an IOException.
   */
  public static String post(byte[] data) {
    HttpURLConnection conn = null;
    try {
      URL url = new URL(ServerRouter.route(ToolNetRes.url));
      conn = (HttpURLConnection) url.openConnection();
      // A chunk length of 0 selects the default, so the body is streamed in chunks.
      conn.setChunkedStreamingMode(0);
      // Only connecting is limited, to 3 s; no read timeout is set.
      conn.setConnectTimeout(3 * 1000);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type",
          "application/x-www-form-urlencoded");
      conn.setRequestProperty("Content-Length", data.length + "");
      conn.setDoOutput(true);

      Log.d(TAG, "access is called!");

      conn.getOutputStream().write(data);
      Log.d(TAG, "request code:" + conn.getResponseCode());

      return ToolNetAccess.convertStreamToString(conn.getInputStream());

    } catch (ClientProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      conn.disconnect();
    }
    return null;
  }

  public static void access(byte[] data) {
    HttpURLConnection conn = null;
    try {
      URL url = new URL(ServerRouter.route(ToolNetRes.url));
      conn = (HttpURLConnection) url.openConnection();
      conn.setChunkedStreamingMode(0);
      conn.setConnectTimeout(3 * 1000);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type",
          "application/x-www-form-urlencoded");
      conn.setRequestProperty("Content-Length", data.length + "");
      conn.setDoOutput(true);

      Log.d(TAG, "access is called!");

      conn.getOutputStream().write(data);

      // getInputStream throws IOException for HTTP status 400 and above, which reaches the catch
      // below before the code is logged.
      ToolNetAccess.getResult(conn.getInputStream());

      Log.d(TAG, "request code:" + conn.getResponseCode());

    } catch (ClientProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      // no answer, or an error status: the results of an earlier request are cleared
      clearResult();
      e.printStackTrace();
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
