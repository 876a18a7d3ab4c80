/*
 * Drives the app's HTTP code against the local ApiServer that TestAccounts starts for each test
 * and stops in tearDown: ApiRequest with its shared ApiParams arrays, FirmwareUpdater, OkHttpUtils
 * and the image loader. Requests that the code addresses to its own host names are expected to
 * arrive at that server, as the OkHttp test checks. Tests that wait on background work poll the
 * main looper in 50 ms steps, so handler callbacks run on this thread.
 */
package com.welnovik.heydo.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welnovik.heydo.profile.ApiParam;
import com.welnovik.heydo.task.TestAccounts;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import okhttp3.Call;

/**
 * The app's HTTP code against the stand-in server, reached through the heydo.server setting
 * while the code keeps its own host names.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
    /**
     * The first test registers this number. The OkHttp test runs against a new server, so there it
     * is an unregistered number.
     */
    private static final String PHONE = "13800138000";

    private TestAccounts phone;
    private ApiServer server;
    /**
     * Root URL of this test's server. It builds the firmware URLs the updater is expected to
     * store, and the URLs used to fetch the bytes the server sent.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        server = phone.api;
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Puts the phone into slot 1 of the shared IS_REGISTERED_PARAMS array, which keeps that value
     * afterwards, and sends it. The reply is read from the static RESULT_PARAMS: slot 0 holds the
     * result word, and slot 1 holds JSON text whose is_reg is returned.
     */
    private static String isReg(String phone) throws Exception {
        ApiParam[] params = ApiParams.IS_REGISTERED_PARAMS;
        params[1].setValue(phone);
        ApiRequest.sendRequest(ApiRequest.encodeParams(params));
        assertEquals("success", ApiParams.RESULT_PARAMS[0].getValue());
        return new JSONObject(ApiParams.RESULT_PARAMS[1].getValue()).getString("is_reg");
    }

    @Test
    public void apiRequestTellsRegisteredFromUnregisteredPhones() throws Exception {
        // The SMS request comes first so that lastSmsCode has a code to pass to act_register1.
        TestAccounts.post("act", "act_sendmsg", "mobile", PHONE);
        String reply = TestAccounts.post("act", "act_register1", "username", "u" + PHONE,
                "password", "secret", "mobile_phone", PHONE, "code", server.lastSmsCode(PHONE));
        assertEquals("success", new JSONObject(reply).getString("result"));

        // Only the number just registered answers 1.
        assertEquals("1", isReg(PHONE));
        assertEquals("0", isReg("13900139000"));
    }

    @Test
    public void apiRequestHandsBackNullWhenTheServerDoesNotAnswer() throws Exception {
        // Points the app at port 1 of the local host, where the test expects nothing to answer;
        // tearDown clears the setting.
        System.setProperty("heydo.server", "127.0.0.1:1");
        assertNull(ApiRequest.postRequest(ApiRequest.encodeParams(ApiParams.IS_REGISTERED_PARAMS)));
    }

    @Test
    public void firmwareUpdaterDownloadsTheListedFirmwareAndSkipsItNextTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The updater's downloads are expected as files in the app directory, named as in the
        // files array.
        File dir = new File(AppStorage.getAppDir());

        assertEquals(0x9006, checkForUpdates(app));
        CacheStore prefs = CacheStore.getInstance(app);
        assertEquals("HS1-TV00042", prefs.getString("newHeydoSoftVersion"));
        assertEquals("HC1-V00042", prefs.getString("newHeydoSoftVersionC1"));
        assertEquals("HS1S-V00042", prefs.getString("newHeydoSoftVersionS1S"));
        // The three arrays line up by index: entry i gives the preference holding the URL, the
        // preference marking the download finished, and the file name for one firmware kind.
        String[] urlKeys = {"lastUpdateUrl", "lastUpdateUrlC1", "lastUpdateUrlS1S"};
        String[] finKeys = {"lastUpdateDownLoadFin", "lastUpdateDownLoadFinC1", "lastUpdateDownLoadFinS1S"};
        String[] files = {"fw_s1.bin", "fw_c1.bin", "fw_s1s.bin"};
        for (int i = 0; i < files.length; i++) {
            assertEquals(base + "/files/" + files[i], prefs.getString(urlKeys[i]));
            assertTrue(prefs.getBoolean(finKeys[i]));
            byte[] served;
            // The bytes are fetched again from the server and must match the saved file exactly.
            try (InputStream in = new URL(base + "/files/" + files[i]).openStream()) {
                served = in.readAllBytes();
            }
            assertArrayEquals(served, Files.readAllBytes(new File(dir, files[i]).toPath()));
        }

        // A finished download of the same URL is not fetched again.
        new File(dir, "fw_s1.bin").delete();
        // If the updater had fetched fw_s1.bin again, the file deleted above would exist again.
        assertEquals(0x9006, checkForUpdates(app));
        assertFalse(new File(dir, "fw_s1.bin").exists());
    }

    /** Runs the check and waits for the message it posts to the main-thread handler. */
    private static int checkForUpdates(Application app) throws InterruptedException {
        final List<Integer> got = new ArrayList<Integer>();
        FirmwareUpdater.checkForUpdates(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        });
        // Waits up to 200 rounds of 50 ms, ten seconds in all, idling the main looper each round
        // so the handler gets the posted message; exactly one message must arrive.
        for (int i = 0; i < 200 && got.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void okHttpAndImageLoaderRequestsReachTheStandIn() throws Exception {
        final List<String> got = new ArrayList<String>();
        // Addressed to a vendor host name yet answered by this test's server. On failure the
        // callback records an error text, which then fails the JSON parse below.
        OkHttpUtils.post().url("https://api.vendor.example/api2.php").addParams("act", "act_isreg")
                .addParams("mobile", PHONE).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        got.add("error " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        got.add(response);
                    }
                });
        for (int i = 0; i < 200 && got.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0", new JSONObject(got.get(0)).getJSONObject("msg").getString("is_reg"));

        // Loaded synchronously, the banner must decode to a bitmap 640 pixels wide.
        Bitmap banner = com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .loadImageSync("http://www.vendor.example/files/banner1.png");
        assertNotNull(banner);
        assertEquals(640, banner.getWidth());
    }
}
