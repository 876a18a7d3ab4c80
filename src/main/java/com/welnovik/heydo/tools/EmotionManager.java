/*
 * Builds and drives the emotion panel under the chat input. On the first show it creates GridView
 * pages for the small emoji, each with a delete key in its last cell, then pages for the big
 * emotions, and puts them all in a ViewPager with one toolbar tab per set. Taps are not handled
 * here; they are posted to the caller's Handler as message 5 or 4, carrying the tag or code.
 * updateIndicators keeps the dot row and the tab highlight in step with the current page, using
 * emojiPageCount as the boundary between the two sets.
 */
package com.welnovik.heydo.tools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnovik.heydo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板管理：聊天页底部的表情ViewPager。<br>
 * Two sets of pages: small emoji, whose tag (e.g. "[微笑]") is inserted into the text and drawn by
 * EmoticonAnimator (handler message 5, or "[DEL]" for the delete key), and big emotions, sent as a
 * message of their own (handler message 4 with the code, e.g. ":emo:40:"). The index row shows one
 * dot per page of the current set, the toolbar one tab per set.
 */
public class EmotionManager {

    /** 插入小表情（obj为标签或"[DEL]"） */
    public static final int MSG_INSERT_EMOJI = 5;
    /** 发送大表情（obj为表情编码） */
    public static final int MSG_SEND_EMOTION = 4;

    /**
     * Sent in place of a tag when the last cell of an emoji page is tapped.
     */
    public static final String DELETE_TAG = "[DEL]";

    /** 小表情标签，与EMOTION_KEYS一一对应；每个不超过7个字符 */
    private static final String[] EMOTION_VALUES = {"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]",
            "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]",
            "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]"};
    /** 小表情图片 */
    private static final int[] EMOTION_KEYS = {R.drawable.face_1, R.drawable.face_2,
            R.drawable.face_3, R.drawable.face_4, R.drawable.face_5, R.drawable.face_6,
            R.drawable.face_7, R.drawable.face_8, R.drawable.face_9, R.drawable.face_10,
            R.drawable.face_11, R.drawable.face_12, R.drawable.face_13, R.drawable.face_14,
            R.drawable.face_15, R.drawable.face_16, R.drawable.face_17, R.drawable.face_18,
            R.drawable.face_19, R.drawable.face_20};

    /**
     * 大表情编码，与BIG_EMOTION_RES_IDS一一对应. The same codes and images as the contact detail's
     * emoji grid; ":emo:21:" is the drink reminder, sent by its own button and not offered here.
     */
    private static final String[] BIG_EMOTION_CODES = {":emo:21:", ":emo:40:", ":emo:41:",
            ":emo:42:", ":emo:43:", ":emo:44:", ":emo:45:", ":emo:46:", ":emo:47:", ":emo:48:",
            ":emo:49:", ":emo:50:", ":emo:51:", ":emo:52:", ":emo:59@60:", ":emo:61@62:",
            ":emo:63@64:", ":emo:65@66:", ":emo:67@68:"};
    /**
     * Must keep the same length and order as BIG_EMOTION_CODES, because getEmotionResId and
     * createBigEmotionPage pair the two arrays by index.
     */
    private static final int[] BIG_EMOTION_RES_IDS = {R.drawable.dark_remind_icon_3x,
            R.drawable.emo_1, R.drawable.emo_2, R.drawable.emo_3, R.drawable.emo_4,
            R.drawable.emo_5, R.drawable.emo_6, R.drawable.emo_7, R.drawable.emo_8,
            R.drawable.emo_9, R.drawable.emo_10, R.drawable.emo_11, R.drawable.emo_12,
            R.drawable.emo_13, R.drawable.emo_59, R.drawable.emo_61, R.drawable.emo_63,
            R.drawable.emo_65, R.drawable.emo_67};
    /** 面板中第一个大表情（跳过喝水提醒） */
    private static final int FIRST_PANEL_BIG_EMOTION = 1;

    private static final int EMOJI_COLUMNS = 7;
    /**
     * Seven columns by three rows is 21 cells, with one kept for the delete key, so there are 20
     * emoji per page; the 20 entries of EMOTION_KEYS fill exactly one page.
     */
    private static final int EMOJI_PER_PAGE = EMOJI_COLUMNS * 3 - 1; // 最后一格是删除键
    private static final int BIG_COLUMNS = 4;
    /**
     * Four columns by two rows gives eight big emotions per page.
     */
    private static final int BIG_PER_PAGE = BIG_COLUMNS * 2;

    private Activity activity;
    private ViewPager pager;
    private LinearLayout pagerIndex;
    private LinearLayout toolbar;
    private Handler handler;

    /**
     * Holds all pages, emoji pages first; it stays empty until the first showPanel, which uses
     * that to decide whether to build them.
     */
    private List<View> pages = new ArrayList<View>();
    /**
     * Number of emoji pages, which is also the pager position of the first big emotion page.
     */
    private int emojiPageCount;
    private int bigPageCount;
    /**
     * Holds the toolbar tabs in set order: index 0 is the emoji tab and index 1 the big emotion
     * tab.
     */
    private List<View> tabs = new ArrayList<View>();

    /**
     * Only stores the views, and nothing is built until showPanel; pagerIndex and toolbar are cast
     * to LinearLayout, so other view types throw ClassCastException here.
     */
    public EmotionManager(Activity activity, ViewPager pager, View pagerIndex, View toolbar,
                          Handler handler) {
        this.activity = activity;
        this.pager = pager;
        this.pagerIndex = (LinearLayout) pagerIndex;
        this.toolbar = (LinearLayout) toolbar;
        this.handler = handler;
    }

    /**
     * 小表情图片id，与getEmotionValues()的标签一一对应
     */
    public static int[] getEmotionKeys() {
        return EMOTION_KEYS;
    }

    /**
     * 小表情标签
     */
    public static String[] getEmotionValues() {
        return EMOTION_VALUES;
    }

    /**
     * @return 大表情编码对应的图片id，未知编码（含null）返回-1
     */
    public static int getEmotionResId(String code) {
        // equals is called on the array element, so a null code matches nothing and the loop falls
        // through to -1. Index 0, the drink reminder, is still found even though the panel does
        // not offer it.
        for (int i = 0; i < BIG_EMOTION_CODES.length; i++) {
            if (BIG_EMOTION_CODES[i].equals(code)) {
                return BIG_EMOTION_RES_IDS[i];
            }
        }
        return -1;
    }

    /**
     * 显示表情面板，从小表情第一页开始。页面只在第一次显示时创建。
     */
    public void showPanel() {
        // The pager adapter, page listener and tabs are therefore set up only once.
        if (pages.isEmpty()) {
            buildPages();
        }
        pager.setVisibility(View.VISIBLE);
        pagerIndex.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        // updateIndicators is called directly so that the dots and tab are right even when the
        // pager already sits at page 0.
        pager.setCurrentItem(0, false);
        updateIndicators(0);
    }

    /**
     * Only hides the views; pages and adapter are kept for the next showPanel.
     */
    public void hidePanel() {
        pager.setVisibility(View.GONE);
        pagerIndex.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
    }

    private void buildPages() {
        // With 20 emoji and 20 per page, start takes only the value 0, so one emoji page is built.
        for (int start = 0; start < EMOTION_KEYS.length; start += EMOJI_PER_PAGE) {
            pages.add(createEmojiPage(start));
        }
        emojiPageCount = pages.size();
        // Starting at 1 skips the drink reminder; with 19 codes the starts are 1, 9 and 17, giving
        // pages of 8, 8 and 2 items.
        for (int start = FIRST_PANEL_BIG_EMOTION; start < BIG_EMOTION_CODES.length; start += BIG_PER_PAGE) {
            pages.add(createBigEmotionPage(start));
        }
        // Big pages are whatever was added after the emoji pages, 3 in the trace above.
        bigPageCount = pages.size() - emojiPageCount;

        // The adapter hands out prebuilt views. instantiateItem returns the same View it adds, so
        // isViewFromObject can compare by identity, and destroyItem only detaches a page so it can
        // be added again later.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Keeps the dots and tab highlight in step when the user swipes.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
            }
        });

        // Clearing first keeps tabs one-to-one with the toolbar's children; the emoji tab opens
        // page 0 and the big emotion tab opens the page at emojiPageCount.
        toolbar.removeAllViews();
        tabs.clear();
        addTab(R.drawable.face, 0);
        addTab(R.drawable.emo_1, emojiPageCount);
    }

    /**
     * Each tab is 72 by 36 dp with 6 dp padding; a click jumps to firstPage without animation and
     * redraws the indicators itself.
     */
    private void addTab(int iconResId, final int firstPage) {
        int size = DeviceUtils.dpToPx(activity, 36);
        ImageView tab = new ImageView(activity);
        tab.setLayoutParams(new LinearLayout.LayoutParams(size * 2, size));
        int padding = DeviceUtils.dpToPx(activity, 6);
        tab.setPadding(padding, padding, padding, padding);
        tab.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tab.setImageResource(iconResId);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(firstPage, false);
                updateIndicators(firstPage);
            }
        });
        toolbar.addView(tab);
        tabs.add(tab);
    }

    /**
     * 一个点代表当前表情组的一页，当前页高亮；工具栏中当前组的标签加底色。
     */
    private void updateIndicators(int position) {
        // Example with 1 emoji page and 3 big pages: position 2 is not below 1, so count is 3 and
        // current is 2 - 1 = 1, which darkens the second of three dots.
        boolean inEmoji = position < emojiPageCount;
        int count = inEmoji ? emojiPageCount : bigPageCount;
        int current = inEmoji ? position : position - emojiPageCount;

        // The dots are rebuilt on each call because their count changes when the set changes.
        pagerIndex.removeAllViews();
        int dot = DeviceUtils.dpToPx(activity, 6);
        int margin = DeviceUtils.dpToPx(activity, 3);
        for (int i = 0; i < count; i++) {
            View view = new View(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dot, dot);
            params.setMargins(margin, 0, margin, 0);
            view.setLayoutParams(params);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            view.setBackgroundDrawable(shape);
            pagerIndex.addView(view);
        }
        for (int i = 0; i < tabs.size(); i++) {
            // (i == 0) == inEmoji shades tab 0 while in the emoji set and tab 1 otherwise.
            tabs.get(i).setBackgroundColor((i == 0) == inEmoji ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }

    private View createEmojiPage(int start) {
        // Clamped so that a last page with fewer emoji does not read past the arrays.
        int end = Math.min(start + EMOJI_PER_PAGE, EMOTION_KEYS.length);
        final List<Integer> images = new ArrayList<Integer>();
        final List<String> tags = new ArrayList<String>();
        for (int i = start; i < end; i++) {
            images.add(EMOTION_KEYS[i]);
            tags.add(EMOTION_VALUES[i]);
        }
        // Appended after the clamped range, so the delete key is always the last cell, even on a
        // short page.
        images.add(android.R.drawable.ic_input_delete);
        tags.add(DELETE_TAG);
        return createGrid(EMOJI_COLUMNS, 32, images, tags, MSG_INSERT_EMOJI);
    }

    private View createBigEmotionPage(int start) {
        int end = Math.min(start + BIG_PER_PAGE, BIG_EMOTION_CODES.length);
        List<Integer> images = new ArrayList<Integer>();
        List<String> codes = new ArrayList<String>();
        for (int i = start; i < end; i++) {
            images.add(BIG_EMOTION_RES_IDS[i]);
            codes.add(BIG_EMOTION_CODES[i]);
        }
        // The codes become the grid values, so a tap sends the code itself.
        return createGrid(BIG_COLUMNS, 56, images, codes, MSG_SEND_EMOTION);
    }

    /**
     * 表情网格：点击一项时把它的标签或编码发给handler。
     */
    private GridView createGrid(int columns, int itemDp, final List<Integer> images,
                                final List<String> values, final int what) {
        // Converted once and shared by every cell of this grid.
        final int itemSize = DeviceUtils.dpToPx(activity, itemDp);
        GridView grid = new GridView(activity);
        grid.setNumColumns(columns);
        grid.setGravity(Gravity.CENTER);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setVerticalSpacing(DeviceUtils.dpToPx(activity, 8));
        grid.setSelector(android.R.color.transparent);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return values.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled ImageView from the grid is reused; only new views get the size and
                // scale type, and each call sets the image for its position.
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(activity);
                    image.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                image.setImageResource(images.get(position));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // values is read at the same position as images, so the message carries the tapped
                // cell's tag, DELETE_TAG or code, under the what chosen by the page builder.
                handler.obtainMessage(what, values.get(position)).sendToTarget();
            }
        });
        return grid;
    }
}
