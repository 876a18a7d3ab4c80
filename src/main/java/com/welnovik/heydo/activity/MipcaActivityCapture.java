/*
 * Launches the barcode scanner as soon as the activity is created, turns the returned text into a
 * colon-separated Bluetooth address, and stores it as the bound cup. onActivityResult passes any
 * returned string to handleScanResult. That method trims 14-character codes to 12, inserts colons
 * into 12-character ones and validates the result with BluetoothAdapter. Result code 1 means a
 * first or identical cup; 2 means a different cup replaced the stored one. Every path ends by
 * finishing the activity.
 */
package com.welnovik.heydo.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.znq.zbarcode.CaptureActivity;

public class MipcaActivityCapture extends AppCompatActivity {

    @BindView(R.id.base_title_tv)
    TextView baseTitleTv;

    ViewDialogRegister registerDialog;

    private static final String TAG = "MipcaActivityCapture";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dark_act_scan);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        baseTitleTv.setText(R.string.actSetingScan2);
        registerDialog = new ViewDialogRegister(this, R.style.MyDialog);
        // Uses request code 0; onActivityResult checks neither the request code nor the result
        // code.
        startActivityForResult(new Intent(this, CaptureActivity.class), 0);
    }

    /**
     * The scanner hands the code back in "extra_string"; without one there is nothing to keep.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getStringExtra("extra_string") != null) {
            handleScanResult(data.getStringExtra("extra_string"));
        } else {
            finish();
        }
    }

    public void handleScanResult(String rawResult) {
        // Uppercased because BluetoothAdapter.checkBluetoothAddress accepts only uppercase hex
        // digits.
        String cupMac = rawResult.toUpperCase();

        // 14位时只取前12位
        if (cupMac.length() == 14) {
            cupMac = cupMac.substring(0, 12);
        }
        // 12 characters is the bare address and 17 the colon-separated form; any other length gets
        // the fail toast.
        if (cupMac != null && (cupMac.length() == 12 || cupMac.length() == 17)) {
            if (cupMac.length() == 12) {
                // 不带冒号的12位地址，补上冒号
                StringBuilder stringBuilder = new StringBuilder(cupMac);
                // Each insert shifts later characters by one, hence positions 2, 5, 8, 11 and 14.
                // For example, "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6".
                stringBuilder.insert(2, ":");
                stringBuilder.insert(5, ":");
                stringBuilder.insert(8, ":");
                stringBuilder.insert(11, ":");
                stringBuilder.insert(14, ":");
                cupMac = stringBuilder.toString();
            }

            Log.i("MipcaActivityCapture", "扫描出来的二维码" + cupMac);
            // An address that fails the format check finishes the activity without setting a
            // result or changing the stored cup.
            if (!BluetoothAdapter.checkBluetoothAddress(cupMac)) {
                Toast.makeText(this, getString(R.string.scanFail), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            Toast.makeText(this, getString(R.string.scanSuccess), Toast.LENGTH_SHORT).show();

            CacheStore store = CacheStore.getInstance(this);
            String old_mac = store.getString("BleMac");
            // A stored "BleMac" of "0" marks that no cup has been bound yet.
            if (old_mac.equals("0")) {
                // 第一次绑定水杯
                Log.i("ActivityRegister", "第一次绑定水杯");
                setResult(1);
                store.putString("BleMac", cupMac);
            } else if (!cupMac.equals(old_mac)) {
                // 换绑新水杯：重置饮水记录索引
                setResult(2);
                // Binding a different cup resets "drinkRecords_index" to 0 before the new address
                // is stored.
                store.putInt("drinkRecords_index", 0);
                store.putString("BleMac", cupMac);
            } else {
                // 重复扫码同一个杯子
                setResult(1);
                store.putString("BleMac", cupMac);
            }
        } else {
            Log.i("MipcaActivityCapture", "else---->里面");
            Toast.makeText(this, getString(R.string.scanFail), Toast.LENGTH_SHORT).show();
        }
        // For rejected lengths, this logs the uppercased raw text, since no colons were added.
        Log.d("MipcaActivityCapture", cupMac);
        finish();
    }


}
