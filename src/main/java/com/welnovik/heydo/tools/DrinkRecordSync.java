/*
 * Moves drink records from the device protocol into local table "a10", and from there to a server.
 * saveRecordsToDb stores each accepted record for the current user with re_updated=0.
 * syncRecordsToServer reads that user's rows still at 0, posts them in batches of up to 50, and
 * forwards each server response to the caller's Handler. markRecordsUpdated sets re_updated=1 on a
 * range of ids, so those rows are no longer selected.
 */
package com.welnovik.heydo.tools;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.data2.DatabaseManager;
import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrinkRecordSync {
    protected static final String LOG_TAG = "DrinkRecordMain";
    static String DATA_LOG_TAG = "HdDrinkDataTools";

    public static void markRecordsUpdated(Context context, int startId, int count) {
        ContentValues values = new ContentValues();
        values.put("re_updated", Integer.valueOf(1));
        // Covers ids startId through startId+count inclusive: startId=10 and count=5 give _id>9
        // and _id<16, which is ids 10 to 15.
        DatabaseManager.getInstance(context).update("a10", values, "_id>" + (startId - 1) + " and " + "_id" + "<" + (startId + count + 1), null);
    }

    /**
     * Asynchronous, so it returns at once. A successful response goes to the handler as the
     * message object; on error the call is cancelled and the handler receives nothing.
     */
    private static void uploadRecords(String json, final Handler handler) {
        Log.i("DrinkRecordMain", "发送到服务器");
        String data = json;
        Log.i("DrinkRecordMain", "jsonString = " + json);
        OkHttpUtils.post().url("http://www.drinkserver.example/api2.php").addParams("act", "upinfo").addParams("data", data).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                call.cancel();
            }

            @Override
            public void onResponse(String response, int id) {
                handler.obtainMessage(32769, response).sendToTarget();
            }
        });
    }

    public static void syncRecordsToServer(Context context, Handler handler) {
        Log.i("DrinkRecordMain", "同步饮水记录到服务器");
        String userJid = AccountManager.getInstance(context).getJid();
        // Selects only the current user's rows, matched by the JID without its server part, that
        // are not yet marked as uploaded.
        List records = DatabaseManager.getInstance(context).query("a10", new String[]{"_id", "drink_ppm", "drink_temperature", "drink_time", "drink_water", "mac","ertong"},
                "(" + "record_user" + "=" + "'" + JidUtils.removeServerPart(userJid) + "'" + " and " + "re_updated" + "=0)", null, null);
        Log.i("DrinkRecordMain", "同步饮水记录到服务器 datas =" + records.toString());
        Log.i("DrinkRecordMain", "同步饮水记录到服务器 size =" + records.size());
        List batch = new ArrayList();
        if (records.size() > 0) {
            // 每次最多上传50条记录
            int cycleCount;
            // Ceiling division: 120 records give cycleCount 3 and remainder 20; 100 records give
            // cycleCount 2 and remainder 0.
            if (records.size() % 50 == 0) {
                cycleCount = records.size() / 50;
            } else {
                cycleCount = records.size() / 50 + 1;
            }
            int remainder = records.size() % 50;
            Log.i("DrinkRecordMain", "同步饮水记录到服务器 cycleCount =" + cycleCount);
            // Every batch except the last is a full batch of 50; the last is handled after the
            // loop because it may be shorter.
            for (int cycle = 0; cycle < cycleCount - 1; ++cycle) {
                batch.clear();
                for (int index = 0; index < 50; ++index) {
                    batch.add(records.get(cycle * 50 + index));
                }
                HashMap firstRecord = (HashMap) records.get(cycle * 50);
                JSONObject request = new JSONObject();
                try {
                    request.put("user", JidUtils.removeServerPart(userJid));
                    request.put("data", new JSONArray(batch));
                    // Tags the batch with the _id of its first row, the record at index cycle*50.
                    request.put("drink_local_start_db_id", firstRecord.get("_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each batch is posted without waiting for the previous one, so responses may
                // reach the handler in any order.
                uploadRecords(request.toString(), handler);
            }
            batch.clear();
            int lastCount;
            // A zero remainder means the last batch is full. 100 records leave 50 at indexes 50 to
            // 99; 120 records leave 20 at indexes 100 to 119.
            if (remainder == 0) {
                lastCount = 50;
            } else {
                lastCount = remainder;
            }
            for (int index = 0; index < lastCount; ++index) {
                batch.add(records.get((cycleCount - 1) * 50 + index));
            }
            HashMap firstRecord = (HashMap) records.get((cycleCount - 1) * 50);
            JSONObject request = new JSONObject();
            try {
                request.put("user", JidUtils.removeServerPart(userJid));
                request.put("data", new JSONArray(batch));
                request.put("drink_local_start_db_id", firstRecord.get("_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            uploadRecords(request.toString(), handler);
        }
    }

    public static void saveRecordsToDb(Context context, List<BleProtocol.DrinkRecord> records) {
        Log.i("DrinkRecordMain", "同步饮水记录到数据库");
        CacheStore cacheStore = CacheStore.getInstance(context);
        for(BleProtocol.DrinkRecord rec :records){
            // Records whose id, time, temperature or ppm hold any of these values are skipped and
            // never stored.
            if(rec.id == 0xFFFF||rec.id == 0xFFFFFFFF ||rec.time<0||rec.temperature==655||rec.ppm==65534){
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("drink_id",rec.id);
            values.put("drink_ppm",rec.ppm);
            values.put("drink_temperature",rec.temperature);
            values.put("drink_time",rec.time/1000);
            values.put("drink_water",rec.water);
            values.put("record_type",rec.recordType);
            values.put("record_user", JidUtils.removeServerPart(AccountManager.getInstance(context).getJid()));
            // 0 marks the row as not yet uploaded, which is exactly what syncRecordsToServer
            // selects.
            values.put("re_updated", Integer.valueOf(0));
            // Device type and MAC are read from the cache at save time, so every record in this
            // call takes the currently stored device's values.
            values.put("ertong",cacheStore.getInt("device_type"));
            values.put("mac",CommonUtils.removeColons(cacheStore.getString("BleMac")));
            DatabaseManager.getInstance(context).insert("a10", values);
        }
        Log.i("DrinkRecordMain", "同步饮水记录到数据库成功");
    }
}
