/*
 * Checks the server for firmware releases and downloads new images into the app directory on a
 * background thread. checkForUpdates posts act=app_start and passes entries 1 to 3 of the "info"
 * array to handleVersion. handleVersion picks one of three slots from the version text and calls
 * downloadFile inline when the URL is new or its last download did not finish. Each slot has its
 * own cache keys for version, URL, description and a finished flag. The flag is cleared before a
 * download and set only after the whole body was written. The handler gets message 0x9006 once all
 * three entries were handled.
 */
package com.welnovik.heydo.tools;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 固件升级管理类：读取服务器信息，下载对应版本固件
 * 
 */
public class FirmwareUpdater {
    private static final String TAG = "FirmwareUtils";


    /**
     * 获取最新信息  判断是否需要更新
     */
    public static void checkForUpdates(final Context mContext, final Handler handlerMessage) {


        // These URLs are read on the caller's thread and captured as finals. The worker therefore
        // compares against the values from before this run, even though handleVersion overwrites
        // the same keys.
        final CacheStore cacheStore = CacheStore.getInstance(mContext);

        String lastUpdateUrlPic = cacheStore.getString("lastPicUrl");
        final String lastUpdateUrl = cacheStore.getString("lastUpdateUrl");
        final String lastUpdateUrlC1 = cacheStore.getString("lastUpdateUrlC1");
        final String lastUpdateUrlS1S = cacheStore.getString("lastUpdateUrlS1S");
        final String storePath = AppStorage.getAppDir();


        // Without a network, no thread starts and the handler receives no message.
        if(NetworkUtils.isNetworkAvailable(mContext)){
            new Thread() {

                public void run() {

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("act", "app_start"));
                    // The blocking post runs on the new thread, so checkForUpdates returns at
                    // once.
                    String result = NetworkUtils.post(
                            "http://www.api-host.example/api2.php", params);
                    Log.d(TAG, "NetworkUtil.post--" + result);

                    try {
                        Log.i("test","HdStartActivity--->newVersion");
                        final JSONObject json = new JSONObject(result);

                        String string = json.getString("result");
                        // Any other result changes nothing and sends no message. A JSONException,
                        // for example when "info" has fewer than four entries, ends the run there:
                        // slots already handled keep their downloads and 0x9006 is not sent.
                        if (string.equals("success")) {
                            JSONArray jsonArray = json.getJSONArray("info");
                            // Index 0 is not read. Which slot each of entries 1 to 3 fills depends
                            // on its version string, not its position.
                            JSONObject jsonObjects = jsonArray.getJSONObject(1);
                            String newUpdateUrl = jsonObjects.getString("url");
                            String intr = jsonObjects.getString("intr");
                            String newVersion = jsonObjects.getString("version");
                            handleVersion(newVersion, newUpdateUrl, intr);

                            jsonObjects = jsonArray.getJSONObject(2);
                            String newUpdateUrlC1 = jsonObjects.getString("url");
                            String intrC1 = jsonObjects.getString("intr");
                            String newVersionC1 = jsonObjects.getString("version");
                            handleVersion(newVersionC1, newUpdateUrlC1, intrC1);

                            jsonObjects = jsonArray.getJSONObject(3);
                            String newUpdateUrlS1S = jsonObjects.getString("url");
                            String intrS1S = jsonObjects.getString("intr");
                            String newVersionS1S = jsonObjects.getString("version");
                            handleVersion(newVersionS1S, newUpdateUrlS1S, intrS1S);

                            // Downloads run inline, so this arrives only after every download has
                            // finished or failed.
                            handlerMessage.sendEmptyMessage(0x9006);
                        }

                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }

                // Text containing "HS1-TV" uses the unsuffixed keys and type 2, "HC1-V" uses the
                // C1 keys and type 3, and anything else uses the S1S keys and type 4. The version
                // is always stored. The download is skipped only when the URL equals the snapshot
                // and the slot's flag is true, so a repeated URL whose last download broke off is
                // fetched again.
                private void handleVersion(String newVersion, String newUpdateUrl, String intr) {
                    if (newVersion.contains("HS1-TV")) {
                        cacheStore.putString("newHeydoSoftVersion", newVersion);

                        boolean lastDownloadFinished = cacheStore.getBoolean("lastUpdateDownLoadFin");
                        if (newUpdateUrl != null && !(lastUpdateUrl != null && lastDownloadFinished && lastUpdateUrl.equals(newUpdateUrl))) {
                            String[] parts = newUpdateUrl.split("/");
                            if (parts != null) {
                                // The file name is the last path segment, e.g. ".../fw/a.bin"
                                // gives "a.bin". split drops trailing empty strings, so a URL
                                // ending in "/" yields the segment before it.
                                String fileName = parts[parts.length - 1];
                                // The flag is cleared and the URL stored before downloading, so a
                                // failed or interrupted download is retried on the next check.
                                cacheStore.putBoolean("lastUpdateDownLoadFin", false);
                                cacheStore.putString("lastUpdateUrl", newUpdateUrl);
                                cacheStore.putString("newUpdateIntr", intr);
                                downloadFile(newUpdateUrl, new File(storePath, fileName).getAbsolutePath(), 2);
                            }
                        }
                    } else if (newVersion.contains("HC1-V")) {
                        cacheStore.putString("newHeydoSoftVersionC1", newVersion);

                        boolean lastDownloadFinished = cacheStore.getBoolean("lastUpdateDownLoadFinC1");
                        if (newUpdateUrl != null && !(lastUpdateUrlC1 != null && lastDownloadFinished && lastUpdateUrlC1.equals(newUpdateUrl))) {
                            String[] parts = newUpdateUrl.split("/");
                            if (parts != null) {
                                String fileName = parts[parts.length - 1];
                                cacheStore.putBoolean("lastUpdateDownLoadFinC1", false);
                                cacheStore.putString("lastUpdateUrlC1", newUpdateUrl);
                                cacheStore.putString("newUpdateIntrC1", intr);
                                downloadFile(newUpdateUrl, new File(storePath, fileName).getAbsolutePath(), 3);
                            }
                        }
                    } else {
                        cacheStore.putString("newHeydoSoftVersionS1S", newVersion);

                        boolean lastDownloadFinished = cacheStore.getBoolean("lastUpdateDownLoadFinS1S");
                        if (newUpdateUrl != null && !(lastUpdateUrlS1S != null && lastDownloadFinished && lastUpdateUrlS1S.equals(newUpdateUrl))) {
                            String[] parts = newUpdateUrl.split("/");
                            if (parts != null) {
                                String fileName = parts[parts.length - 1];
                                cacheStore.putBoolean("lastUpdateDownLoadFinS1S", false);
                                cacheStore.putString("lastUpdateUrlS1S", newUpdateUrl);
                                cacheStore.putString("newUpdateIntrS1S", intr);
                                Log.i(TAG, "S1-S----->开始下载");
                                downloadFile(newUpdateUrl, new File(storePath, fileName).getAbsolutePath(), 4);
                            }
                        }
                    }
                }

                // Replaces the file at filePath with the response body, streaming it in 4 KB
                // chunks. The flag chosen by type is set only after end of stream is reached. Any
                // exception is logged and leaves the flag false, with the empty or partial file
                // left on disk.
                private void downloadFile(String url, String filePath,
                                          int type) {
                    Log.d(TAG, "downloadFile--" + url + "  filePath="
                            + filePath + " type=" + type);
                    InputStream inputStream = null;
                    FileOutputStream out = null;
                    HttpURLConnection in = null;
                    try {
                        File f = new File(filePath);

                        if (f.exists()) {
                            f.delete();
                        }
                        f.createNewFile();
                        in = (HttpURLConnection) new URL(ServerRouter.route(url)).openConnection();
                        // Both timeouts are 10 seconds; a stalled connect or read throws and lands
                        // in the catch below.
                        in.setConnectTimeout(10 * 1000);
                        in.setReadTimeout(10 * 1000);
                        in.setRequestProperty("Connection", "close");
                        in.connect();

                        inputStream = in.getInputStream();


                        // Only status 200 writes the body; any other code leaves the new file
                        // empty and the flag false.
                        if (in.getResponseCode() == 200) {
                            out = new FileOutputStream(filePath);
                            int bytesRead = 0;
                            byte[] buffer = new byte[1024 * 4];
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                out.write(buffer, 0, bytesRead);
                                out.flush();
                            }
                            if (type == 1) {
                                cacheStore.putBoolean("lastPicDownloadFin", true);

                                Log.i(TAG,"图片------->download success");
                            } else if (type == 2) {
                                cacheStore.putBoolean("lastUpdateDownLoadFin", true);

                                Log.i(TAG,"S1------->download success");
                            } else if (type == 3) {
                                cacheStore.putBoolean("lastUpdateDownLoadFinC1", true);

                                Log.i(TAG,"C1------->download success");
                            } else {
                                cacheStore.putBoolean("lastUpdateDownLoadFinS1S", true);

                                Log.i(TAG,"S1-S------->download success");
                            }
                            Log.i(TAG,"downLoadFile------->success");
                        } else {
                            out = null;
                        }
                    } catch (Exception e) {
                        Logger.getInstance().errorWithThrowable(e, "load image from url failed");
                    } finally {
                        // Streams and connection are released whether the download succeeded or
                        // not.
                        try {
                            if (out != null)
                                out.close();
                            if (inputStream != null)
                                inputStream.close();
                            if (in != null)
                                in.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

}
