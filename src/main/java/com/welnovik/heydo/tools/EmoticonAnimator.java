/*
 * Replaces bracketed emoticon tags in a string with images inside a TextView. display first shows
 * a static placeholder span over each recognised tag. A worker thread then decodes each tag's raw
 * resource into TextAnimationDrawable frames and posts a second spannable through the caller's
 * Handler, which starts the animations. latestRequests holds a fresh token per view so that an
 * older load is dropped once a newer display call has been made for that view. pendingAnimations
 * keeps each view's running drawables so the next display or stopAll can stop them. Both maps are
 * guarded by locking pendingAnimations, and tags and resIds are parallel arrays: a tag matched at
 * index k loads resIds[k].
 */
package com.welnovik.heydo.tools;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 表情动画器。使字符串中的表情标签可以动画显示。<br>
 * 使用时只需初始化，并调用display方法即可。
 * 
 */
public class EmoticonAnimator {
	
	/** 表情文件id */
	private int[] resIds;
	
	/** 表情文件对应的标签 */
	private String[] tags;
	
	/**
	 * Called from the worker thread, and only for a load that is still the latest request for its
	 * view.
	 */
	private OnLoadedListener listener;
	public interface OnLoadedListener {
		public void onLoaded();
	}
	
	/**
	 * Holds strong references to its views, unlike the weak keys of latestRequests, until display
	 * replaces an entry or stopAll clears the map.
	 */
	private Map<TextView, List<TextAnimationDrawable>> pendingAnimations;
	
	/** 每个view最近一次display请求的标记 */
	private final Map<TextView, Object> latestRequests = new WeakHashMap<TextView, Object>();
	
	/**
	 * A single placeholder drawable is shared by every placeholder span.
	 */
	private BitmapDrawable placeholder;
	private Context context;
	
	/**
	 * Scanning window for a tag, brackets included: the ']' must lie within 6 characters after
	 * '[', so "[smile]" (7 chars) fits but an 8-character tag is never matched.
	 */
	private final int maxFrames = 7;	// 标签的最大长度

	/**
	 * 构造方法。
	 * 
	 * @param context
	 *            上下文
	 * @param resIds
	 *            表情文件id
	 * @param tags
	 *            表情文件对应的标签
	 * @param holderResId
	 *            占位图片id
	 */
	public EmoticonAnimator(Context context, int[] resIds, String[] tags, int holderResId) {
		this.context = context;
		this.resIds = resIds;
		this.tags = tags;
		listener = null;
		pendingAnimations = new HashMap<TextView, List<TextAnimationDrawable>>();
		
		// Closed in finally even if building the bitmap throws.
		InputStream holderStream = context.getResources().openRawResource(holderResId);
		try {
			placeholder = new BitmapDrawable(holderStream);
		} finally {
			closeQuietly(holderStream);
		}
		float dpHeight = placeholder.getIntrinsicHeight();
		float dpWidth = placeholder.getIntrinsicWidth();
		float height = DeviceUtils.dpToPx(context, dpHeight);
		placeholder.setBounds(0, 0, DeviceUtils.dpToPx(context, dpWidth), (int) height);

	}

	/**
	 * 显示。表情转化成图片显示，普通文本正常。动画效果由子线程加载。
	 * 
	 * @param view
	 *            底图view。应该为TextView或其继承类。
	 * @param text
	 *            带表情的字符串消息
	 * @param handler
	 *            用于更新界面的处理器
	 */
	public void display(final TextView view, final String text, final Handler handler) {
		// Compared by identity only; each call gets a new token.
		final Object request = new Object();
		// Animations from the previous call are stopped first, so their drawables stop reposting
		// themselves on this view.
		synchronized (pendingAnimations) {
			latestRequests.put(view, request);
			List<TextAnimationDrawable> drawables = pendingAnimations.get(view);
			if(drawables != null) {
				for (TextAnimationDrawable textAnimationDrawable : drawables) {
					textAnimationDrawable.stop();
				}
				pendingAnimations.remove(view);
			}
		}
		// 保存之前的光标位置
		final int selectionStart = view.getSelectionStart();
		
		view.setText("");

		// 不存在标签
		if(text.indexOf('[') <= -1 || text.indexOf(']') <= -1) {
			view.setText(text);
			return ;
		}

		// 搜寻所有用到的标签
		final List<EmoticonPosition> positions = new ArrayList<EmoticonPosition>();
		// For each '[', the first ']' inside the window ends the candidate, and the loop breaks
		// there. In "[a][ok]", i=0 tests "[a]" and i=3 tests "[ok]". In "[[ok]", i=0 tests "[[ok]"
		// and i=1 tests "[ok]". Equal entries in tags add one position each for the same range.
		for (int i = 0; i < text.length(); i++) {
			if(text.charAt(i) == '[') {	// 可能的标签开始
				for (int j = i; j < i+maxFrames && j < text.length(); j++) {
					if(text.charAt(j) == ']') {	// 符合条件的表情标签
						Logger.getInstance().infoFormat("aa %s", text.substring(i, j+1));
						for (int k = 0; k < tags.length; k++) {
							if(tags[k].equals(text.substring(i, j+1))){
								positions.add(new EmoticonPosition(i, j, k));
							}
						}
						break;
					}
				}
			}
		}

		// 判断是否存在标签
		if(positions.size() == 0) {
			// No tag matched, so the plain text is set in a Runnable posted to the view, and the
			// cursor is restored there.
			view.post(new Runnable() {

				public void run() {
					view.setText(text);
					// 还原光标位置
					if(view instanceof EditText) {
						((EditText)view).setSelection(selectionStart);
					}
				}});
			return ;
		}

		// 使用默认的占位图片
		final SpannableString ss = new SpannableString(text);
		for (int i = 0; i < positions.size(); i++) {
			ss.setSpan(new ImageSpan(placeholder, ImageSpan.ALIGN_BOTTOM),
					positions.get(i).start, positions.get(i).end + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(ss);
		// 还原光标位置
		if(view instanceof EditText) {
			((EditText)view).setSelection(selectionStart);
		}

		// 由子线程加载图片进行动画显示
		new Thread(new Runnable() {

			public void run() {
				// 生成将要加载的图片
				final SpannableString ss = new SpannableString(text);
				final List<TextAnimationDrawable> drawables = new ArrayList<TextAnimationDrawable>();

				for (int i = 0; i < positions.size(); i++) {
					TextAnimationDrawable aniDrawable = new TextAnimationDrawable(view);
					GifDecoder decoder = new GifDecoder();
					
					BitmapDrawable bmpDrawable = null;
					// 是否使用图像解码库
					InputStream gifStream = context.getResources().openRawResource(resIds[positions.get(i).index]);
					boolean useDecoder;
					try {
						// A status other than STATUS_OK selects the fallback: one static frame
						// shown for 1000 ms.
						useDecoder = decoder.read(gifStream) == GifDecoder.STATUS_OK;
					} finally {
						closeQuietly(gifStream);
					}
					
					if(useDecoder) {
						bmpDrawable = new BitmapDrawable(decoder.getFirstFrame());
						aniDrawable.addFrame(
								bmpDrawable,
								decoder.getDelay(0));
						// 迭代添加帧。
						for (int j = 1; j < decoder.getFrameCount(); j++) {
							aniDrawable.addFrame(
									new BitmapDrawable(decoder.nextFrame()),
									decoder.getDelay(j));
						}
					} else {
						// 错误异常的情况。使用固定等待时间的动画显示。
						try {
							InputStream rawStream = context.getResources().openRawResource(resIds[positions.get(i).index]);
							try {
								bmpDrawable = new BitmapDrawable(rawStream);
							} finally {
								closeQuietly(rawStream);
							}
							aniDrawable.addFrame(
									bmpDrawable,
									1000);
						} catch (Exception e) {
						}
					}
					
					// Bounds are scaled with the same dpToPx conversion as the placeholder.
					float dpHeight = bmpDrawable.getIntrinsicHeight();
					float dpWidth = bmpDrawable.getIntrinsicWidth();
					float height = DeviceUtils.dpToPx(context, dpHeight);
					aniDrawable.setBounds(0, 0, DeviceUtils.dpToPx(context, dpWidth), (int) height);
					aniDrawable.setOneShot(false);

					ss.setSpan(new ImageSpan(aniDrawable,
							ImageSpan.ALIGN_BOTTOM),
							positions.get(i).start, positions.get(i).end + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					drawables.add(aniDrawable);
				}
				// 记录所依赖的view和动画drawable
				synchronized (pendingAnimations) {
					// A newer display call on this view has replaced the token, so these drawables
					// are discarded: nothing is recorded or posted, and the listener is not
					// called.
					if (latestRequests.get(view) != request) {
						return;
					}
					pendingAnimations.put(view, drawables);
				}
				// 使用handler设置spannable和开始动画
				handler.post(new Runnable() {

					public void run() {
						synchronized (pendingAnimations) {
							// Checked again on the handler's thread, because a newer display call
							// may arrive between posting and running.
							if (latestRequests.get(view) != request) {
								return;
							}
						}
						view.setText(ss);
						// 还原光标位置
						if(view instanceof EditText) {
							((EditText)view).setSelection(selectionStart);
						}
						// 显示动画
						for (int i = 0; i < drawables.size(); i++) {
							drawables.get(i).start();
						}
					}

				});

				// May run before the posted Runnable has set the text.
				if (EmoticonAnimator.this.listener != null) {
					EmoticonAnimator.this.listener.onLoaded();
				}

			}

		}).start();
		
	}
	
	/**
	 * 停止所有动画
	 */
	public void stopAll() {
		// latestRequests is left untouched, so a load still in flight can register its drawables
		// after this call.
		synchronized (pendingAnimations) {
			for (TextView view : pendingAnimations.keySet()) {
				List<TextAnimationDrawable> drawables = pendingAnimations.get(view);
				if(drawables != null) {
					for (TextAnimationDrawable textAnimationDrawable : drawables) {
						textAnimationDrawable.stop();
					}
				}
			}
			pendingAnimations.clear();
		}
	}

	/**
	 * 设置载入成功监听器
	 */
	public void setListener(OnLoadedListener p_listener) {
		listener = p_listener;
	}

	private static void closeQuietly(InputStream stream) {
		try {
			stream.close();
		} catch (IOException e) {
		}
	}

	/**
	 * 表情位置。
	 * 
	 */
	class EmoticonPosition {
		
		int start;
		int end;
		int index;

		public EmoticonPosition(int start, int end, int index) {
			this.start = start;
			this.end = end;
			this.index = index;
		}
	}
}
