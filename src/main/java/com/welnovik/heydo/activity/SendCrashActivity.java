/*
 * Asks the user, in a dialog that cannot be cancelled, whether to upload the crash file whose path
 * arrives in the crashFile intent extra. OK sends the file on a background thread as a multipart
 * post with an act parameter and closes the page; Cancel only closes it.
 */
package com.welnovik.heydo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class SendCrashActivity extends Activity {
    String tag = "SendCrashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String crashFile = getIntent().getStringExtra("crashFile");
        // With no path there is nothing to send, so the page closes without showing the dialog.
        if (crashFile == null)
            finish();
        else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.str_app_crash_title)
                    .setMessage(R.string.str_app_crash_msg)
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The upload runs on its own thread because Android does not allow
                            // network calls on the main thread.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    //提交崩溃日志到服务器
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("act", "error_log2");
                                    HashMap<String, File> files = new HashMap<>();
                                    // The file goes under the form field name file, next to the
                                    // act parameter.
                                    files.put("file", new File(crashFile));

                                    try {
                                        String response = NetworkUtils.postFiles("http://www.vendor.example/api2.php", params, files);
                                        // The server reply is only logged; an IOException is
                                        // printed and nothing else happens.
                                        Log.d(tag, "log2Network--结果" + response);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                            // The page finishes at once without waiting; the upload thread keeps
                            // running on its own.
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.str_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false).create().show();

        }
    }
}
