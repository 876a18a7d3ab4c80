// Stand-in for the zbar camera screen com.znq.zbarcode.CaptureActivity (native ZBar + camera), not
// the real library: instead of the camera it decodes a QR/bar code with zxing from the picture whose
// Uri or file path is the intent data, or else from files/qrcode.png; returns the text in the
// "extra_string" extra with RESULT_OK, or RESULT_CANCELED when nothing is decoded.
package com.znq.zbarcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";
    private static final String EXTRA_STRING = "extra_string";
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView status = new TextView(this);
        status.setText("Scanning…");
        setContentView(status);

        Uri source = getIntent().getData();
        if (source == null) {
            source = Uri.fromFile(new File(getFilesDir(), "qrcode.png"));
        }
        String text = decode(source);
        if (text != null) {
            status.setText(text);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_STRING, text));
        } else {
            setResult(RESULT_CANCELED);
        }
        // The activity finishes at once, found or not, whereas the camera screen stays open until
        // it reads a code.
        finish();
    }

    private InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        return getContentResolver().openInputStream(uri);
    }

    private Bitmap loadBitmap(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = open(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** The decoded text, or null. */
    private String decode(Uri uri) {
        Bitmap bitmap;
        try {
            bitmap = loadBitmap(uri);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot read " + uri + ": " + e);
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource luminance = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        BinaryBitmap[] candidates = {
                new BinaryBitmap(new HybridBinarizer(luminance)),
                new BinaryBitmap(new GlobalHistogramBinarizer(luminance))
        };
        for (BinaryBitmap candidate : candidates) {
            try {
                Result result = reader.decodeWithState(candidate);
                return result.getText();
            } catch (ReaderException e) {
                // try the next binarizer
            } finally {
                reader.reset();
            }
        }
        Log.i(TAG, "no code found in " + uri);
        return null;
    }
}
