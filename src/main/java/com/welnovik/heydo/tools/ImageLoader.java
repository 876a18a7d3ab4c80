/*
 * Wraps a shared static bitmap cache with two asynchronous loaders. Each loader builds its Handler
 * with new Handler(), which binds to the calling thread's Looper, so the callback runs on that
 * thread. load only checks the cache and posts only on a hit. loadOrDownload falls back to
 * download on a miss, passes the bytes to the cache's putBytes, and always posts the result.
 * download routes the URL through ServerRouter. It buffers the whole body in memory and returns
 * null on a non-200 response or any exception.
 */
package com.welnovik.heydo.tools;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.welnovik.heydo.contact.BitmapCallback;
import com.welnovik.heydo.tools.cache.BitmapLruCache;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载
 * 
 */
public class ImageLoader {
	private static final int HTTP_OK = 200;
	private static final int CONNECT_TIMEOUT_MS = 30000;//30s
    private static final int BUFFER_SIZE = 4096;

	/**
	 * A single instance is shared by every static method and every thread that calls them.
	 */
	private static BitmapLruCache cache = new BitmapLruCache(16);

	private ImageLoader() {
	}

	public static void put(String key, Bitmap img) {
		cache.put(key, img);
	}

	public static Bitmap get(String key) {
		return cache.getCached(key);
	}

	public static Bitmap getCached(String key) {
		return cache.getBitmap(key);
	}

	public static void remove(String key) {
		cache.remove(key);
	}


	/**
	 * 从本地缓存中加载图片
	 */
	public static void load(final String url, final BitmapCallback callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (callback != null) {
					callback.onBitmapLoaded(url, (Bitmap) msg.obj);
				}
			}
		};

		AsyncExecutor.getInstance().execute(new Runnable() {
			public void run() {
				// On a cache miss nothing is posted, so the callback never fires.
				Bitmap avatar = cache.getBitmap(url);
				if (avatar != null)
					handler.obtainMessage(0, avatar).sendToTarget();
			}

		});
	}

	/**
	 * 从远程服务器下载图片
	 */
	public static void loadOrDownload(final String url,
			final BitmapCallback callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (callback != null) {
					callback.onBitmapLoaded(url, (Bitmap) msg.obj);
				}
			}
		};

		AsyncExecutor.getInstance().execute(new Runnable() {
			public void run() {

				Bitmap bitmap = cache.getBitmap(url);

				if (bitmap == null) {
					byte[] data = download(url, CONNECT_TIMEOUT_MS);
					bitmap = cache.putBytes(url, data);
				}

				// Sent even when bitmap is null, so callbacks must handle a null image.
				handler.obtainMessage(0, bitmap).sendToTarget();
			}
		});
	}

	@MethodMarker
	protected static byte[] download(final String url, final int timeout) {
		BufferedInputStream bis = null;
		ByteArrayOutputStream bos = null;
		HttpURLConnection urlConnection = null;
		InputStream in = null;

		try {
			bos = new ByteArrayOutputStream();
			// The URL is rewritten by ServerRouter.route before the connection is opened.
			urlConnection = (HttpURLConnection) new URL(ServerRouter.route(url)).openConnection();
			// apply timeout parameters
			if (timeout > 0) {
				urlConnection.setConnectTimeout(timeout);
				urlConnection.setReadTimeout(timeout);
			}
			// disable keep-alive
			urlConnection.setRequestProperty("Connection", "close");

			urlConnection.connect();

			in = urlConnection.getInputStream();
			// A non-200 status falls through to return null; an exception is logged and also ends
			// in null.
			if (urlConnection.getResponseCode() == HTTP_OK) {
				bis = new BufferedInputStream(in, BUFFER_SIZE);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count;
				while ((count = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, count);
				}
				return bos.toByteArray();
			}
		} catch (Exception ex) {
			Logger.getInstance().errorWithThrowable(ex,
					"load image from url failed");
		} finally {
			// Streams are closed and the connection disconnected whether the read succeeded or
			// not.
			try {
				if (in != null) {
					in.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

}
