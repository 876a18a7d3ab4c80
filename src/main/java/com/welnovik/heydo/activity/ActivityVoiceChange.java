/*
 * Lets the user pick one of three voice modes for a connected device and shows which one is
 * active. On creation it highlights the mode saved under voice_mode and wires the three tiles.
 * When MainActivity reports a Bluetooth link, it also binds a BleConnector whose listener hands
 * back the BleHelper. A tap acts only once that helper is connected: it repaints the tiles, saves
 * the mode and sends it to the device. When the device's voice-mode reply reports success, a
 * dialog confirms it and a prompt chosen from the saved mode plays; confirming the dialog finishes
 * the screen.
 */
package com.welnovik.heydo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.view.ViewDialogRegister;

public class ActivityVoiceChange extends HdBaseTitleActivity{
	protected static final String TAG = "ActivityVoiceChange";
    @BindView(R.id.voice_boy)
    RelativeLayout voiceBoy;
    @BindView(R.id.voice_girl)
    RelativeLayout voiceGirl;
    @BindView(R.id.voice_easy)
    RelativeLayout voiceEasy;
    @BindView(R.id.voice_image_boy)
    ImageView voiceImageBoy;
    @BindView(R.id.voice_txt_boy)
    TextView voiceTxtBoy;
    @BindView(R.id.voice_image_girl)
    ImageView voiceImageGirl;
    @BindView(R.id.voice_txt_girl)
    TextView voiceTxtGirl;
    @BindView(R.id.voice_image_easy)
    ImageView voiceImageEasy;
    @BindView(R.id.voice_txt_easy)
    TextView voiceTxtEasy;
    private ViewDialogRegister dialog;
    /**
     * Null until the connector's onConnected callback supplies it, and cleared again in onDestroy;
     * every click handler checks it before use.
     */
    private BleHelper bleHelper;
    private BleConnector bleConnector;
    private CacheStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set, views are bound and title is assigned before super.onCreate, so all
        // three are in place while the base class runs its own creation step.
        setContentView(R.layout.activity_voice_change);
        ButterKnife.bind(this);
        title = getString(R.string.new_mine_voice);
        super.onCreate(savedInstanceState);

        prefs = CacheStore.getInstance(this);
        dialog = new ViewDialogRegister(this, R.style.MyDialog);

        // Runs before any listener is attached; it only marks the saved mode and leaves the other
        // tiles as the layout draws them.
        refreshVoiceSelection();
        setupClickListeners();
        // Only the boy and girl tiles get the press-alpha effect; the easy tile is wired for
        // clicks but not for this effect.
        setupRipples();

        // This makes sure a connector exists even when no Bluetooth link is reported, so onDestroy
        // can read its bound flag without a null check.
        if (bleConnector == null) {
            bleConnector = new BleConnector();
        }
        // With a live link, a fresh connector replaces the one above and is bound with
        // voiceCallback, so device replies reach this screen.
        if (MainActivity.blueConnected) {
            bleConnector = new BleConnector();
            bleConnector.connect(this, voiceCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    // Set asynchronously; until this runs, taps on the tiles are ignored.
                    ActivityVoiceChange.this.bleHelper = ActivityVoiceChange.this.bleConnector.getBleHelper();
                }
            });
        }
    }

    /**
     * Handles only the values 0, 1 and 3; any other stored value, such as 2, highlights no tile.
     */
    private void refreshVoiceSelection() {
        if (prefs.getInt("voice_mode") == 0) {
            voiceImageGirl.setImageResource(R.mipmap.girl_choose);
            voiceTxtGirl.setTextColor(getResources().getColor(R.color.black));
        } else if (prefs.getInt("voice_mode") == 1) {
            voiceImageBoy.setImageResource(R.mipmap.boy_choose);
            voiceTxtBoy.setTextColor(getResources().getColor(R.color.black));
        } else if (prefs.getInt("voice_mode") == 3) {
            voiceImageEasy.setImageResource(R.mipmap.class_choose);
            voiceTxtEasy.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void setupRipples() {
        CommonUtils.addPressAlphaEffect(voiceBoy);
        CommonUtils.addPressAlphaEffect(voiceGirl);
    }

    private void setupClickListeners() {
        voiceBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the helper is missing or disconnected, the tap does nothing: the tiles, the
                // saved mode and the device all stay as they were.
                if (bleHelper != null && bleHelper.isConnected()) {
                    // The mode is saved before it is sent, so the reply handler, which reads
                    // voice_mode back, picks the prompt for this choice.
                    selectVoice(1);
                    prefs.putInt("voice_mode", 1);
                    bleHelper.setVoiceMode(1);
                }
            }
        });

        voiceGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleHelper != null && bleHelper.isConnected()) {
                    selectVoice(0);
                    prefs.putInt("voice_mode", 0);
                    bleHelper.setVoiceMode(0);
                }
            }
        });

        voiceEasy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleHelper != null && bleHelper.isConnected()) {
                    selectVoice(3);
                    prefs.putInt("voice_mode", 3);
                    bleHelper.setVoiceMode(3);
                }
            }
        });
    }

    /**
     * Repaints all three tiles so exactly one shows its chosen image and black text while the
     * other two get their unchosen image and the second text colour. Mode 1 selects boy, 0 selects
     * girl and any other value falls to the easy tile, so selectVoice(3) takes the last branch.
     */
    private void selectVoice(int mode) {
        if (mode == 1) {
            voiceImageBoy.setImageResource(R.mipmap.boy_choose);
            voiceTxtBoy.setTextColor(getResources().getColor(R.color.black));
            voiceImageGirl.setImageResource(R.mipmap.girl_no_choose);
            voiceTxtGirl.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
            voiceImageEasy.setImageResource(R.mipmap.class_no_choose);
            voiceTxtEasy.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
        } else if (mode == 0) {
            voiceImageBoy.setImageResource(R.mipmap.boy_no_choose);
            voiceTxtBoy.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
            voiceImageGirl.setImageResource(R.mipmap.girl_choose);
            voiceTxtGirl.setTextColor(getResources().getColor(R.color.black));
            voiceImageEasy.setImageResource(R.mipmap.class_no_choose);
            voiceTxtEasy.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
        } else {
            voiceImageBoy.setImageResource(R.mipmap.boy_no_choose);
            voiceTxtBoy.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
            voiceImageGirl.setImageResource(R.mipmap.girl_no_choose);
            voiceTxtGirl.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
            voiceImageEasy.setImageResource(R.mipmap.class_choose);
            voiceTxtEasy.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Only answerVoiceMode is overridden. A first data byte of 0 counts as success; any other
     * value shows no dialog and plays nothing.
     */
    private BleCallback voiceCallback = new BleCallback() {
        @Override
        protected void answerVoiceMode(BleMessage bleMessage) {
            super.answerVoiceMode(bleMessage);
            if (bleMessage.data[0] == 0) {
                dialog.setDialogTitle(getString(R.string.setSuccess))
                        .setChooseVisible(true)
                        .setCertainListener(new ViewDialogRegister.ClickListener() {
                            @Override
                            public void onClick(ViewDialogRegister dialog) {
                                // Confirming the success dialog closes this screen.
                                finish();
                            }
                        }).show();
                // The prompt index follows the mode saved by the last tap: 0 plays 9, 1 plays 18
                // and 3 plays 10; any other stored value plays nothing.
                if (prefs.getInt("voice_mode") == 0) {
                    bleHelper.playVoice(9);
                } else if (prefs.getInt("voice_mode") == 1) {
                    bleHelper.playVoice(18);
                } else if (prefs.getInt("voice_mode") == 3) {
                    bleHelper.playVoice(10);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // super.onDestroy runs before the connector is unbound, and bleHelper is then nulled so
        // this activity keeps no reference to the old helper.
        super.onDestroy();
        // Disconnects only if a connection was started. When no connection was made, there is nothing
        // to release.
        if (bleConnector.bound) {
            bleConnector.unbind(this);
            bleHelper = null;
        }
    }
}
