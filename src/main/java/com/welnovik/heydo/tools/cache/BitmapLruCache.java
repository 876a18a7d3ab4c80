package com.welnovik.heydo.tools.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welnovik.heydo.tools.AppStorage;
import com.welnovik.heydo.tools.LruMap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Two-level bitmap cache: a per-instance memory LRU of the given capacity over image files in the
 * app directory. The files are shared by every instance, which is how the static
 * {@link #put(String, byte[])} reaches {@link #getBitmap(String)}.
 */
public class BitmapLruCache {
    private static final String TAG = "BitmapLruCache";

    private final LruMap<String, Bitmap> memory;

    public BitmapLruCache(int capacity) {
        memory = new LruMap<String, Bitmap>(capacity);
    }

    /**
     * The file for a key, whether or not it exists; characters unsafe in a file name become '_'.
     */
    public static String getFilePath(String key) {
        return AppStorage.getAppDir() + key.replaceAll("[^\\w.@-]", "_");
    }

    /**
     * Stores encoded image data (e.g. a vCard avatar) as the key's file.
     */
    public static void put(String key, byte[] data) {
        try {
            OutputStream out = new FileOutputStream(getFilePath(key));
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "write " + key + " failed", e);
        }
    }

    /**
     * Stores downloaded image data as the key's file and returns it decoded; null without data.
     */
    public Bitmap putBytes(String key, byte[] data) {
        if (data == null) {
            return null;
        }
        put(key, data);
        remove(key);
        return getBitmap(key);
    }

    /**
     * Keeps the bitmap in memory and writes it to the key's file as PNG.
     */
    public void put(String key, Bitmap bitmap) {
        synchronized (memory) {
            memory.put(key, bitmap);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        put(key, png.toByteArray());
    }

    /**
     * From memory, else decoded from the key's file and then kept in memory; null when neither
     * has it.
     */
    public Bitmap getBitmap(String key) {
        Bitmap bitmap = getCached(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(getFilePath(key));
            if (bitmap != null) {
                synchronized (memory) {
                    memory.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * From memory only.
     */
    public Bitmap getCached(String key) {
        synchronized (memory) {
            return memory.get(key);
        }
    }

    /**
     * Drops the key from memory only; its file stays.
     */
    public void remove(String key) {
        synchronized (memory) {
            memory.remove(key);
        }
    }
}
