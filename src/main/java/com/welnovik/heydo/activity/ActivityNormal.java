/*
 * Runs the general settings screen: two sound switches are each backed by their own CacheStore
 * boolean, and two buttons clear downloaded .bin files or chat history. Each switch click reads
 * the stored value, writes its opposite and swaps the switch image to match. Both clearing actions
 * are static, so another screen can run the same confirm-then-notify dialog flow with its own
 * ViewDialogRegister.
 */
package com.welnovik.heydo.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.AppStorage;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.ChatUtils;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.io.File;

public class ActivityNormal extends HdBaseTitleActivity {
    protected String tag = "ActivityNormal";
    private ViewDialogRegister dialog;
    private CacheStore preferences;
    @BindView(R.id.normal_img_msg)
    ImageView normalImgMsg;
    @BindView(R.id.normal_img_sound)
    ImageView normalImgSound;
    @BindView(R.id.normal_rl_clear_cache)
    Button normalRlClearCache;
    @BindView(R.id.normal_rl_clear_chat)
    Button normalRlClearChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_normal);
        ButterKnife.bind(this);
        title = getString(R.string.new_normal_title);
        super.onCreate(savedInstanceState);
        preferences = CacheStore.getInstance(this);
        // One dialog instance is shared by both clearing buttons; each flow replaces its title and
        // listeners before showing it.
        dialog = new ViewDialogRegister(this, R.style.MyDialog);
        updateSwitchImages();
        bindClickListeners();
    }

    private void updateSwitchImages() {
        // The two keys differ only in the case of the second "t" ("isTipSound" against
        // "istipSound"), so each switch has its own stored value, and both read as on until first
        // written.
        if (preferences.getBooleanOrDefault("isTipSound", true)) {
            normalImgMsg.setImageResource(R.drawable.dark_switch_on_3x);
        } else {
            normalImgMsg.setImageResource(R.drawable.dark_switch_off_3x);
        }
        if (preferences.getBooleanOrDefault("istipSound", true)) {
            normalImgSound.setImageResource(R.drawable.dark_switch_on_3x);
        } else {
            normalImgSound.setImageResource(R.drawable.dark_switch_off_3x);
        }
    }

    private void bindClickListeners() {
        normalImgMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle goes by the stored value, not the current image, so a stored false
                // flips to true and the "on" image.
                if (!preferences.getBooleanOrDefault("isTipSound", true)) {
                    preferences.putBoolean("isTipSound", true);
                    normalImgMsg.setImageResource(R.drawable.dark_switch_on_3x);
                } else {
                    preferences.putBoolean("isTipSound", false);
                    normalImgMsg.setImageResource(R.drawable.dark_switch_off_3x);
                }
            }
        });
        normalImgSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!preferences.getBooleanOrDefault("istipSound", true)) {
                    preferences.putBoolean("istipSound", true);
                    normalImgSound.setImageResource(R.drawable.dark_switch_on_3x);
                } else {
                    preferences.putBoolean("istipSound", false);
                    normalImgSound.setImageResource(R.drawable.dark_switch_off_3x);
                }
            }
        });
        normalRlClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearCash(ActivityNormal.this, dialog);
            }
        });
        normalRlClearChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearChat(ActivityNormal.this, dialog);
            }
        });
    }

    /**
     * One dialog instance serves both steps. On confirm it is rebuilt in place as the success
     * notice with Cancel hidden, so its listeners are replaced. ActivitySeting's rows call it too,
     * each with a dialog of its own: that screen's notices reuse its dialog with a new title only.
     */
    public static void onClearCash(final Context context, ViewDialogRegister dialog) {
        dialog.setDialogTitle(context.getString(R.string.new_normal_clear_cache_tip)).setChooseVisible(true).setCancelVisible(true).setCertainListener(new ViewDialogRegister.ClickListener() {
            @Override
            public void onClick(ViewDialogRegister dialog) {
                // Deletion runs only on confirm; Cancel just dismisses and nothing is removed.
                clearCache(CacheStore.getInstance(context));
                dialog.setDialogTitle(context.getString(R.string.str_clearcash_success)).setChooseVisible(true).setCancelVisible(false).setCertainListener(new ViewDialogRegister.ClickListener() {
                    @Override
                    public void onClick(ViewDialogRegister dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }).setCancelListener(new ViewDialogRegister.ClickListener() {
            @Override
            public void onClick(ViewDialogRegister dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Deletes only files directly in the app directory whose extension is "bin", with no recursion
     * into subfolders. It then writes false to the three download-finished flags.
     */
    private static void clearCache(CacheStore preferences) {
        String path = AppStorage.getAppDir();
        File file = new File(path);
        File[] array = file.listFiles();

        for (int i = 0; i < array.length; i++) {
            File f = array[i];
            if (isBinFile(f.getPath())) {
                Log.i("ActivityNormal", "getPath = " + f.getPath());
                f.delete();
            }
        }
        preferences.putBoolean("lastUpdateDownLoadFinC1", false);
        preferences.putBoolean("lastUpdateDownLoadFin", false);
        preferences.putBoolean("lastUpdateDownLoadFinS1S", false);
    }

    private static boolean isBinFile(String filePath) {
        // The extension is whatever follows the last dot, lower-cased: "fw.BIN" gives "bin" and
        // matches. For a path with no dot, lastIndexOf returns -1, so the whole path is compared
        // and "a/b" gives false.
        String extName = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
        return (extName.equals("bin"));
    }


    /**
     * Follows the same two-step dialog as onClearCash; on confirm it deletes the chat data kept
     * for the logged-in account's jid and then shows the success notice with Cancel hidden.
     */
    public static void onClearChat(final Context context, ViewDialogRegister dialog) {
        dialog.setDialogTitle(context.getString(R.string.new_normal_clear_chat_history)).setChooseVisible(true).setCancelVisible(true).setCertainListener(new ViewDialogRegister.ClickListener() {
            @Override
            public void onClick(ViewDialogRegister dialog) {
                ChatUtils.deleteContactData(context, AccountManager.getInstance(context).getJid());
                dialog.setDialogTitle(context.getString(R.string.str_clearchat_success)).setChooseVisible(true).setCancelVisible(false).setCertainListener(new ViewDialogRegister.ClickListener() {
                    @Override
                    public void onClick(ViewDialogRegister dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }).setCancelListener(new ViewDialogRegister.ClickListener() {
            @Override
            public void onClick(ViewDialogRegister dialog) {
                dialog.dismiss();
            }
        }).show();
    }
}
