/*
 * Shows user avatars in ImageViews. It first looks in a shared BitmapLruCache keyed by user; if
 * that misses, an AsyncTask loads the user's vCard over the XMPP connection, decodes the avatar
 * and stores it back in the same cache. While the task runs, the view holds a placeholder
 * AsyncDrawable that weakly points at the task. checkImageTask and getAttachedImageView read that
 * pointer, so a view reused for another user cancels its old load and shows only the result of its
 * latest task. Static helpers also read, write and remove cache entries, including a thread-based
 * load that reports through a Handler.
 */
package com.welnovik.heydo.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.cache.BitmapLruCache;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.listener.HdImageLoaderListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HdBitmapLoader {
	private static HdBitmapLoader bitmapLoader;
	public static final String TAG = "HdBitmapLoader";

	private ExecutorService hdBitmapLoaderExecutor;

	private static BitmapLruCache mImageCache = new BitmapLruCache(16);

	/**
	 * Returns null when no file exists at the path BitmapLruCache.getFilePath derives from the
	 * key.
	 */
	public String getCacheImagePath(String filename) {
		File f = new File(BitmapLruCache.getFilePath(filename));
		if (!f.exists()) {
			return null;
		}
		return f.getAbsolutePath();
	}

	public HdBitmapLoader() {
		ThreadFactory tfactory = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				// Worker threads run one step below normal priority (5 - 1 = 4).
				t.setPriority(Thread.NORM_PRIORITY - 1);
				return t;
			}
		};

		// 核心线程1个，最大线程1个
		hdBitmapLoaderExecutor = Executors.newFixedThreadPool(1, tfactory);
	}

	/*
	 * 缓存相关接口
	 */
	public static void putBitmapToStoreSync(String key, Bitmap bm) {
		mImageCache.put(key, bm);
	}

	public static Bitmap loadBitmapFromeStoreSync(String key) {
		Bitmap bm = null;

		bm = mImageCache.getBitmap(key);

		return bm;
	}

	public static Bitmap loadBitmapFromeMemorySync(String key) {
		return mImageCache.getCached(key);
	}

	public static void removeMemoryCache(String key) {
		mImageCache.remove(key);
	}

	public static void loadBitmapFromStore(final String key, final HdImageLoaderListener listener) {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the UI thread; the listener then runs on that thread.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (listener != null) {
					listener.onImageLoaded(key, (Bitmap) msg.obj);
				}

			}

		};
		new Thread(new Runnable() {

			@Override
			public void run() {

				Bitmap b = mImageCache.getBitmap(key);
				// On a cache miss no message is sent, so the listener is never called.
				if (b != null) {
					Message m = handler.obtainMessage(0, b);
					m.sendToTarget();
				}

			}
		}).start();
	}

	public static HdBitmapLoader getInstance() {
		if (bitmapLoader == null) {
			bitmapLoader = new HdBitmapLoader();

		}
		return bitmapLoader;
	}

	public void doDisplayImage(String user, final ImageView parent) {

		// A cache hit is shown at once and no load task is started.
		Bitmap bitmapImg = HdBitmapLoader.loadBitmapFromeStoreSync(user);
		if (bitmapImg != null) {
			parent.setImageBitmap(bitmapImg);
			return;
		}
		// A false result means a task for this same user is already attached to the view, so
		// nothing more is done.
		if (checkImageTask(user, parent)) {
			Log.d(TAG, "doDisplayImage user=" + user);
			BaseAsyncLoader task = new BaseAsyncLoader(parent);
			Resources res = parent.getContext().getResources();
			Bitmap bitmap = BitmapFactory.decodeResource(res,
					R.drawable.icon);
			// The app icon is the placeholder bitmap, and it carries the task so later calls can
			// find it on the view.
			AsyncDrawable asyncDrawable = new AsyncDrawable(res, bitmap, task);

			if (parent instanceof ImageView) {
				parent.setImageDrawable(asyncDrawable);
			} else {
				parent.setBackgroundDrawable(asyncDrawable);
			}

			// The user string becomes params[0] in doInBackground.
			task.execute(user);
		}
	}

	/**
	 * 
	 * @param data
	 * @return false 如果同一个任务已经存在 , 取消之前的任务.. 返回true
	 */
	/*
	 * 取消正在执行的任务，如果有的话，判断条件：取消参数不同的任务或者相同的任务正在执行
	 */
	public static boolean checkImageTask(Object data, View parent) {

		// Example: the view's task holds "a". A request for "b" cancels that task and returns
		// true; a request for "a" returns false; a view with no task returns true. Until
		// doInBackground runs, a task's data is a fresh Object that equals nothing else, so a task
		// that has not started yet is always cancelled and replaced.
		boolean result = true;
		BaseAsyncLoader bitmapWorkerTask = getBitmapTaskFromImageView(parent);
		if (bitmapWorkerTask != null) {
			Object bData = bitmapWorkerTask.data;

			if (bData == null || !bData.equals(data)) {

				Logger.getInstance().info("checkImageTask--");
				bitmapWorkerTask.cancel(true);
			} else {

				// 当前已经存在这个任务
				result = false;
				Logger.getInstance().info("checkImageTask--同一个线程已经在执行");
			}
		}
		return result;
	}

	/*
	 * 判断当前视图是否已经存在异步加载的任务对象
	 */
	private static BaseAsyncLoader getBitmapTaskFromImageView(View parent) {
		if (parent != null) {
			Drawable drawable = null;
			if (parent instanceof ImageView) {
				drawable = ((ImageView) parent).getDrawable();
			} else {
				drawable = parent.getBackground();
			}
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				// The task is only weakly held, so if it has been collected this returns null and
				// the view counts as having no task.
				return asyncDrawable.getBitmapWorkerTask();
			}

		}
		return null;
	}

	/**
	 * A fake Drawable that will be attached to the imageView placehoder while
	 * the download is in progress.
	 * 
	 * <p>
	 * Contains a reference to the actual download task, so that a download task
	 * can be stopped if a new binding is required, and makes sure that only the
	 * last started download process can bind its result, independently of the
	 * download finish order.
	 * </p>
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BaseAsyncLoader> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BaseAsyncLoader bitmapWorkerTask) {
			super(res, bitmap);

			// A weak reference keeps the drawable from keeping a finished or cancelled task alive.
			bitmapWorkerTaskReference = new WeakReference<BaseAsyncLoader>(bitmapWorkerTask);
		}

		public BaseAsyncLoader getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/*
	 * 异步线程基类
	 */
	public class BaseAsyncLoader extends AsyncTask<Object, Void, HashMap<String, Object>> {
		protected final WeakReference<ImageView> imageViewReference;
		protected Object data;
		protected XmppVcard vcard;

		/**
		 * parent.getContext() is called here, so parent must not be null.
		 */
		public BaseAsyncLoader(ImageView parent) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(parent);
			// A placeholder value that equals only itself until doInBackground stores the real
			// user.
			this.data = new Object();
			this.vcard = new XmppVcard(parent.getContext().getApplicationContext());
		}

		// Decode image in background.
		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			this.data = params[0];

			String user = (String) this.data;

			Bitmap b = null;
			try {
				// Any exception while loading leaves b null; the map is still returned, with a
				// null "image" entry.
				vcard.loadByVcard(XmppManager.getInstance().getConnection(),
						user);
				byte[] avatar = vcard.getAvatar();

				// A null or empty avatar caches nothing and returns no bitmap.
				if (avatar != null && avatar.length > 0) {

					b = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
					putBitmapToStoreSync(user, b);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			HashMap<String, Object> returnMap = new HashMap<String, Object>();
			returnMap.put("image", b);
			return returnMap;
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(HashMap<String, Object> map) {

			// AsyncTask calls onPostExecute only for tasks that were not cancelled, and this check
			// also drops results from tasks that have since been replaced on the view.
			View v = getAttachedImageView();

			if (v != null && v instanceof ImageView) {

				// With no bitmap, the placeholder icon stays in place.
				if (map.get("image") != null)
					((ImageView) v).setImageBitmap((Bitmap) map.get("image"));
			}
			super.onPostExecute(map);
		}

		protected View getAttachedImageView() {
			View parent = imageViewReference.get();
			final BaseAsyncLoader bitmapWorkerTask = getBitmapTaskFromImageView(parent);

			// Reference identity: the view is returned only while its current drawable still
			// points at this very task.
			if (this == bitmapWorkerTask) {
				return parent;
			}

			return null;
		}

	}

}
