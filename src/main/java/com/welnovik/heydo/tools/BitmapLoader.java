/*
 * Loads user avatars and profile details into views. Decoded avatars live in a static
 * BitmapLruCache keyed by user; on a miss, a BitmapLoadTask fetches the vCard avatar in the
 * background and caches it. Each task is bound to its view through a TaskHoldingDrawable set as
 * the view's placeholder. cancelPreviousTask reads that drawable to cancel a task for a different
 * user, and a finished task checks it before writing its result. UserInfoLoadTask reuses this
 * binding to fill name, signature and gender views.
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
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.contact.BitmapCallback;
import com.welnovik.heydo.profile.NearbyUser;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.tools.cache.BitmapLruCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapLoader {
	private static BitmapLruCache bitmapCache = new BitmapLruCache(16);
	public static final String TAG = "HdBitmapLoader";

	/**
	 * A single worker thread, one step below normal priority, so profile loads started by
	 * displayUserInfo run strictly one after another.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1, new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	});

	/**
	 * Only checks the file at the path BitmapLruCache derives for the key, without loading it;
	 * returns null when no such file exists.
	 */
	public String getCachedFilePath(String jidImage) {
		File imgFile = new  File(BitmapLruCache.getFilePath(jidImage));

		if(!imgFile.exists()) {
			return null;
		}

		return imgFile.getAbsolutePath();
	}

	public static void putBitmap(String key,Bitmap bitmap){
		bitmapCache.put(key,bitmap);
	}

	public static Bitmap getBitmap(String key){
		return bitmapCache.getBitmap(key);
	}

	public static Bitmap getCachedBitmap(String key) {
		return bitmapCache.getCached(key);
	}

	public static void removeBitmap(String key){
		bitmapCache.remove(key);
	}

	public static void loadBitmapAsync(final String url, final BitmapCallback callback) {

		// The no-argument Handler binds to the calling thread's Looper, so the caller's thread
		// must have one, and the callback runs on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (callback != null)  {
					callback.onBitmapLoaded(url, (Bitmap) msg.obj);
				}
			}
		};
		AsyncExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = bitmapCache.getBitmap(url);
				// The callback fires only on a cache hit; on a miss nothing is posted and the
				// callback is never called.
				if (bitmap != null) {
					handler.obtainMessage(0, bitmap).sendToTarget();
				}
			}
		});
	}

	private static BitmapLoader instance = null;
	/**
	 * Created lazily on the first call and shared afterwards.
	 */
	public static BitmapLoader getInstance(){
		if(instance==null){
			instance = new BitmapLoader();
		}
		return instance;
	}

	/**
	 * 显示头像
	 */
	public void displayImage(String user,ImageView imageView){
		Bitmap bitmap = getBitmap(user);
		if (bitmap != null){
			imageView.setImageBitmap(bitmap);//设置数据
		}else{
			// On a cache miss this only cancels a task bound to another user; unlike
			// displayImageWithTask, it starts no load.
			if(cancelPreviousTask(user, imageView)){
			}
		}
	}

	/**
	 * 显示头像
	 */
	public void displayImageWithTask(String user,ImageView imageView){
		Bitmap bitmap = getBitmap(user);
		if (bitmap != null){
			imageView.setImageBitmap(bitmap);//设置数据
		}else{
			// Starts a load only when no task for this same user is already bound to the view.
			if(cancelPreviousTask(user, imageView)){
				doDisplayImage(user,imageView);
			}
		}
	}

	/**
	 * 显示头像
	 */
	private void doDisplayImage(String user,ImageView imageView){
		Log.d(TAG, "doDisplayImage user="+user);
		
		BitmapLoadTask task = new BitmapLoadTask(imageView);
		// 先显示默认图标，并绑定当前任务
		Resources res = imageView.getContext().getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res,R.mipmap.icon_192);
		// The placeholder carries the task, which is what cancelPreviousTask and getAttachedView
		// later read back from the view.
		TaskHoldingDrawable drawable = new TaskHoldingDrawable(res, bmp, task);
		if (imageView instanceof ImageView) {
			imageView.setImageDrawable(drawable);
		} else {
			imageView.setBackgroundDrawable(drawable);
		}

		// Runs on AsyncTask's default executor, not on this class's single-thread executor.
		task.execute(user);
	}

	/**
	 * 显示用户信息
	 */
	public void displayUserInfo(String user,TextView userName,TextView userSignature, ImageView imageView, NearbyUser vcard){
		if(cancelPreviousTask(user, imageView)){
			UserInfoLoadTask task = new UserInfoLoadTask(imageView,userSignature,userName);
			imageView.setImageDrawable(new TaskHoldingDrawable(imageView.getContext().getResources(), null, task));
			// params[0] is the user key used by the cancel check; params[1] must be a NearbyUser,
			// which UserInfoLoadTask casts and updates in place.
			task.executeOnExecutor(executor, user, vcard);
		}
	}

	/**
	 * 检查加载任务
	 */
	public static boolean cancelPreviousTask(Object user, View imageView) {
		// Example: a view is bound to a task that already ran for "bob". A call with "alice" finds
		// different tags, so the old task is cancelled and true is returned. A call with "bob"
		// returns false and keeps the running task. A task not yet in loadImage still has its
		// placeholder Object tag, so it never matches and is cancelled.
		boolean isNeedLoad = true;
		BitmapLoadTask oldTask = getBitmapTask(imageView);
		if (oldTask != null) {
			Object oldUser = oldTask.tag;
			if ((oldUser == null) || (!oldUser.equals(user))) {
				Logger.getInstance().info("checkImageTask--");
				oldTask.cancel(true);
			} else {
				Logger.getInstance().info("checkImageTask--同一个线程已经在执行");
			    isNeedLoad = false;
			}
		}
		return isNeedLoad;
	}

	/**
	 * Returns null when the view is null, when it shows no TaskHoldingDrawable, or when the task
	 * has been garbage collected, since the drawable holds it only weakly.
	 */
	private static BitmapLoadTask getBitmapTask(View imageView) {
		if (imageView != null) {
			Drawable drawable;
			if (imageView instanceof ImageView) {
				drawable = ((ImageView) imageView).getDrawable();
			} else {
				drawable = imageView.getBackground();
			}
			if (drawable instanceof TaskHoldingDrawable) {
				TaskHoldingDrawable loadedDrawable = (TaskHoldingDrawable) drawable;
				return loadedDrawable.getTask();
			}
		}
		return null;
	}


	/**
	 * 头像加载任务线程
	 *
	 */
	public class BitmapLoadTask extends AsyncTask<Object, Void, Object> {
		/**
		 * Weak, so a pending task does not keep a detached view alive.
		 */
		protected final WeakReference<ImageView> imageRef;
		protected Object tag;
		protected XmppVcard dataFetcher;
		
		public BitmapLoadTask(ImageView imageView) {
			imageRef = new WeakReference<ImageView>(imageView);
			// A fresh Object equals nothing else, so until loadImage replaces it with the user
			// key, cancelPreviousTask never treats this task as a match.
			this.tag = new Object();
			this.dataFetcher =  new XmppVcard(imageView.getContext().getApplicationContext());
		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadImage(params);

		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((HashMap<String, Object>) result);
		}

		/**
		 * Runs on the worker thread. Any failure while fetching or decoding is printed and
		 * swallowed, which leaves "image" null in the result.
		 */
		protected HashMap<String, Object> loadImage(Object... params) {
			tag = params[0];
			String user = (String) tag;
			Bitmap bitmap = null;
	    	try {
				dataFetcher.loadByVcard(XmppManager.getInstance().getConnection(), user);
				byte[] data = dataFetcher.getAvatar();
				if (data != null && data.length > 0) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// The bitmap is cached even when the view has moved on, so the next display of
					// this user is a cache hit.
					BitmapLoader.putBitmap(user, bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", bitmap);
			return map;
		}

		protected void showResult(HashMap<String, Object> result){
			View view = getAttachedView();
			// Writes only if the view still holds this task's drawable and a bitmap came back;
			// otherwise the placeholder stays.
			if (view != null
					&& view instanceof ImageView
					&& result.get("image")!=null) {
				((ImageView)view).setImageBitmap((Bitmap)result.get("image"));
			}
			super.onPostExecute(result);
		}

		/**
		 * @return 仍绑定本任务的视图，否则为null
		 */
		protected View getAttachedView() {
			// Returns null if the view was collected or rebound to another task, so a late result
			// never overwrites a newer one.
			View view = imageRef.get();
			BitmapLoadTask tmpTask = getBitmapTask(view);
			if (this == tmpTask) {
				return view;
			}
			return null;
		}
	}

	/**
	 * 特定用来绑定，当前任务的
	 *
	 */
	private static class TaskHoldingDrawable extends BitmapDrawable {
		/**
		 * Weak, so the drawable does not keep the task reachable; once the task is collected, the
		 * view counts as unbound.
		 */
		private final WeakReference<BitmapLoadTask> taskRef;

		public TaskHoldingDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) {
			super(res, bitmap);
			taskRef = new WeakReference<BitmapLoadTask>(task);
		}

		public BitmapLoadTask getTask() {
			return taskRef.get();
		}
	}

	/**
	 * 用户信息加载线程
	 *
	 */
	class UserInfoLoadTask extends BitmapLoadTask{

		protected final WeakReference<TextView> signView;
		protected final WeakReference<TextView> nameView;
		public UserInfoLoadTask(ImageView imageView,TextView signView,TextView nameView){
			super(imageView);
			this.signView = new WeakReference<TextView>(signView);
			this.nameView = new WeakReference<TextView>(nameView);
			this.dataFetcher =  new XmppVcard(imageView.getContext().getApplicationContext());
		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadImage(params);
		}
		@Override
		protected HashMap<String, Object> loadImage(Object... params) {
			tag = params[0];
			NearbyUser user = (NearbyUser)params[1];
			// Builds the full JID from the bare username and the server name; for example, "amy"
			// on server "s" gives "amy@s".
			String userJid = user.getUsername() + "@" + XmppManager.getServerName();
			dataFetcher.loadProfile(XmppManager.getInstance().getConnection(), userJid);
			dataFetcher.refreshPresence();
			// Only non-null fetched fields overwrite the NearbyUser, so values it already had
			// survive a partial profile.
			if(dataFetcher.getNickname()!=null)
				user.setNickname(dataFetcher.getNickname());
			if(dataFetcher.getSignature()!=null)
				user.setSignature(dataFetcher.getSignature());
			if(dataFetcher.getSex()!=null){
				user.setSex(dataFetcher.getSex());
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", user.getUsername());
			map.put("nickName", user.getNickname());
			map.put("sign",user.getSignature());
			map.put("gender",user.getSex());
			return map;
		}
		@Override
		protected void showResult(HashMap<String, Object> result){
			// Unlike the parent's showResult, these writes do not check that the views are still
			// bound to this task.
			if((imageRef.get()!=null)){
				ImageView view = imageRef.get();
				String sex = (String)result.get("gender");
				// A null or empty gender hides the icon; "f" shows the female icon, and any other
				// value shows the male one.
				if(sex==null || sex.equals("")){
					view.setVisibility(View.GONE);
				}else{
					view.setVisibility(View.VISIBLE);
					if(sex.equals("f")){
						view.setImageResource(R.drawable.dark_female_3x);
					}else{
						view.setImageResource(R.drawable.dark_male_3x);
					}
				}
			}
			if((signView.get()!=null)){
				TextView view = signView.get();
				String se = (String)result.get("sign");
				if(se==null || se.equals("")){
					view.setText("");
				}else{
					view.setText(se);
				}
			}
			if((nameView.get()!=null)){
				TextView view = nameView.get();
				String user = (String)result.get("name");
				String nick = (String)result.get("nickName");
				// An empty nickname is still shown; the username is used only when the nickname is
				// null.
				if(nick!=null){
					view.setText(nick);
				}else{
					view.setText(user);
				}
			}
		}
	}
}
