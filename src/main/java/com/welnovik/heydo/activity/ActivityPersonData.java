/*
 * Collects sex, birth date, height, weight and lifestyle through pickers, writes each choice to
 * CacheStore at once, and derives a daily drink goal from them. When the extra "from" equals
 * "fragmentMine", the screen edits an existing goal. There the next button recalculates the goal
 * into the seek bar, and the save button posts it to the server and sends it to the cup over BLE.
 * The goal is stored only after the device reports success. Otherwise the screen is onboarding:
 * the sex goes to the XMPP vCard off the main thread, then the handler opens ActivityCupSetting.
 * drinkGoal is shared by all these paths.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.profile.DrinkGoalCalculator;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.tools.ApiRequests;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.view.NumberSeekBar;
import com.welnovik.heydo.view.PositionedDialog;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.welnovik.heydo.wheelSelector.DateUtil;
import com.welnovik.heydo.wheelSelector.DatePickerDialog;
import com.welnovik.heydo.wheelSelector.UnitSelectorDialog;

import java.util.Date;

/**
 * 填写新用户个人信息
 */
public class ActivityPersonData extends HdBaseTitleActivity {
    private static final String TAG = "ActivityPersonData";

    @BindView(R.id.person_data_rl_custom)
    RelativeLayout personDataRlCustom;
    @BindView(R.id.person_data_bar_custom)
    NumberSeekBar personDataBarCustom;
    @BindView(R.id.person_data_rl_sex)
    RelativeLayout personDataRlSex;
    @BindView(R.id.person_data_rl_birth)
    RelativeLayout personDataRlBirth;
    @BindView(R.id.person_data_rl_height)
    RelativeLayout personDataRlHeight;
    @BindView(R.id.person_data_rl_weight)
    RelativeLayout personDataRlWeight;
    @BindView(R.id.person_data_rl_life_style)
    RelativeLayout personDataRlLifeStyle;
    @BindView(R.id.person_data_tv_sex)
    TextView personDataTvSex;
    @BindView(R.id.person_data_tv_sex2)
    TextView personDataTvSex2;
    @BindView(R.id.person_data_tv_birth)
    TextView personDataTvBirth;
    @BindView(R.id.person_data_tv_birth2)
    TextView personDataTvBirth2;
    @BindView(R.id.person_data_tv_height)
    TextView personDataTvHeight;
    @BindView(R.id.person_data_tv_height2)
    TextView personDataTvHeight2;
    @BindView(R.id.person_data_tv_weight)
    TextView personDataTvWeight;
    @BindView(R.id.person_data_tv_weight2)
    TextView personDataTvWeight2;
    @BindView(R.id.person_data_tv_life_style)
    TextView personDataTvLifeStyle;
    @BindView(R.id.person_data_tv_lifestyle2)
    TextView personDataTvLifestyle2;
    @BindView(R.id.person_data_btn_next)
    Button personDataBtnNext;
    /**
     * Bottom sheet for choosing sex. It is created on first use and kept, so later calls only
     * refresh its content.
     */
    private PositionedDialog actionSheet;
    private DatePickerDialog datePicker;
    /**
     * One field serves the height, weight and lifestyle pickers, and each show replaces it with a
     * fresh instance.
     */
    private UnitSelectorDialog wheelPicker;
    /**
     * Inflated once and reused by every sex sheet; its click listeners are attached again each
     * time it is shown.
     */
    private View sheetView;
    /**
     * Persistent store for the keys "sex", "birth", "height", "weight", "lifestyle",
     * "actDrinkGoal", "device_type" and "unit_weight_choose". The pickers write here directly, and
     * computeDrinkGoal reads from here rather than from the text views.
     */
    private CacheStore settings;
    private DrinkGoalCalculator profile;
    private ViewDialogRegister dialog;
    /**
     * Goal being edited. It is set by computeDrinkGoal on the next button, by the seek bar when a
     * drag ends, and by onRightBtnClick from the stored goal while still 0. It is read when
     * sending to the device, when storing after success, and as the extra passed to
     * ActivityCupSetting.
     */
    private int drinkGoal;
    private String userId;
    XmppVcard uploader;
    /**
     * Overwritten in onCreate with the intent extra, which is null when the caller sends none.
     * Only the value "fragmentMine" changes behaviour.
     */
    private String source = TAG;
    /**
     * Stays null until the BLE connection reports onConnected, and is nulled again in onDestroy;
     * onRightBtnClick checks it before use.
     */
    private BleHelper bleHelper;
    private BleConnector serviceBinder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and bound before super.onCreate. rightButton and updateTitleView from
        // the base class are used only after super.onCreate has run.
        setContentView(R.layout.activity_person_data);
        ButterKnife.bind(this);
        title = getString(R.string.new_person_data_title);
        super.onCreate(savedInstanceState);
        setSwipeEnabled(true);
        settings = CacheStore.getInstance(this);
        dialog = new ViewDialogRegister(this, R.style.MyDialog);
        profile = new DrinkGoalCalculator();
        userId = AccountManager.getInstance(this).getJid();
        uploader = new XmppVcard(this);

        source = getIntent().getStringExtra("from");
        // Edit mode: the title bar's right button becomes a save action sized to its text, the
        // goal seek bar is shown, and the next button is relabelled.
        if("fragmentMine".equals(source)){
            rightButton.setText(R.string.save);
            updateTitleView(getString(R.string.new_drink_data_goal1));
            ViewGroup.LayoutParams layoutParams = rightButton.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            rightButton.setLayoutParams(layoutParams);
            personDataRlCustom.setVisibility(View.VISIBLE);
            personDataBtnNext.setText(getString(R.string.actDringkSetingCount));
        }
        personDataBarCustom.setTextSize(35);
        personDataBarCustom.setTextColor(Color.WHITE);
        // The seek bar's unit label follows the stored weight unit choice: 0 selects ml, and any
        // other value selects oz.
        if(settings.getInt("unit_weight_choose") == 0)
            personDataBarCustom.setAddWaterUnit("ml");
        else
            personDataBarCustom.setAddWaterUnit("oz");

        setClickListeners();
        applyViewStyles();
        loadProfile();
    }

    private void loadProfile() {
        // A stored "0" counts as not set. The text view then stays empty, and isFilled later
        // reports that field as missing.
        if(!"0".equals(settings.getString("sex"))){
            personDataTvSex.setText(settings.getString("sex"));
        }
        if(!"0".equals(settings.getString("birth"))){
            personDataTvBirth.setText(settings.getString("birth"));
        }
        if(!"0".equals(settings.getString("height"))){
            personDataTvHeight.setText(settings.getString("height"));
        }
        if(!"0".equals(settings.getString("weight"))){
            personDataTvWeight.setText(settings.getString("weight"));
        }
        if(!"0".equals(settings.getString("lifestyle"))){
            personDataTvLifeStyle.setText(settings.getString("lifestyle"));
        }
        // The seek bar starts at the stored goal, which is also the value onRightBtnClick compares
        // against to detect an unchanged goal.
        personDataBarCustom.setProgress(settings.getInt("actDrinkGoal"));

        if(serviceBinder==null){
            serviceBinder=new BleConnector();
        }
        Log.d(TAG,"onStart is called! bind:"+serviceBinder);
        // A BLE service connection is opened only when MainActivity reports the cup connected.
        // Otherwise bleHelper stays null, and saving in edit mode shows the not-connected dialog.
        if(MainActivity.blueConnected) {
            serviceBinder.connect(this, bleCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    // bleHelper becomes available only asynchronously, so a save tapped before
                    // this runs also takes the not-connected branch.
                    bleHelper = serviceBinder.getBleHelper();
                }
            });
        }
    }

    /**
     * 设置监听器
     */
    private void setClickListeners(){
        personDataRlSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexDialog();
            }
        });
        personDataRlBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthDialog();
            }
        });
        personDataRlHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeightDialog();
            }
        });
        personDataRlWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeightDialog();
            }
        });
        personDataRlLifeStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLifeStyleDialog();
            }
        });
        personDataBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any of the five fields is empty, each missing one gets its hint view shown
                // and nothing else happens. The pickers hide those hints again when a value is
                // chosen.
                if(!isFilled(personDataTvSex) || !isFilled(personDataTvBirth)
                        || !isFilled(personDataTvHeight) || !isFilled(personDataTvWeight)
                        || !isFilled(personDataTvLifeStyle)){
                    if(!isFilled(personDataTvSex))personDataTvSex2.setVisibility(View.VISIBLE);
                    if(!isFilled(personDataTvBirth))personDataTvBirth2.setVisibility(View.VISIBLE);
                    if(!isFilled(personDataTvHeight))personDataTvHeight2.setVisibility(View.VISIBLE);
                    if(!isFilled(personDataTvWeight))personDataTvWeight2.setVisibility(View.VISIBLE);
                    if(!isFilled(personDataTvLifeStyle))personDataTvLifestyle2.setVisibility(View.VISIBLE);
                }else{
                    drinkGoal = computeDrinkGoal();
                    // In edit mode the computed goal only moves the seek bar; nothing is saved
                    // until the right button is pressed.
                    if("fragmentMine".equals(source)){
                        personDataBarCustom.setProgress(drinkGoal);
                    }else {
                        showCancelableProgressDialog();
                        // A stored sex equal to the male string maps to "m". Any other value, the
                        // female string included, maps to "f".
                        if(getString(R.string.male).equals(settings.getString("sex"))){
                            uploadProfile("m");
                        }else{
                            uploadProfile("f");
                        }
                    }
                }
            }
        });
        personDataBarCustom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The goal is taken only when a drag ends, so intermediate positions never reach
                // drinkGoal.
                drinkGoal = seekBar.getProgress();
            }
        });
    }

    /**
     * 添加点击效果
     */
    private void applyViewStyles() {
        CommonUtils.addPressAlphaEffect(personDataRlSex);
        CommonUtils.addPressAlphaEffect(personDataRlBirth);
        CommonUtils.addPressAlphaEffect(personDataRlHeight);
        CommonUtils.addPressAlphaEffect(personDataRlWeight);
        CommonUtils.addPressAlphaEffect(personDataRlLifeStyle);
    }

    /**
     * 计算推荐量
     */
    private int computeDrinkGoal() {
        // Female gives gender 0 and any other value 1. Age is a difference of calendar years only:
        // it uses the text before the first "-" of both today's date and the stored birth string,
        // so month and day are ignored.
        if (getString(R.string.female).equals(settings.getString("sex"))) {
            profile.gender = 0;
        } else {
            profile.gender = 1;
        }
        int currentYear = Integer.parseInt(DateUtil.format(new Date(), "yyyy-MM-dd").split("-")[0]);
        int userBirthYear = Integer.parseInt(settings.getString("birth").split("-")[0]);
        profile.age = currentYear - userBirthYear;
        // Height and weight are stored with a two-letter unit suffix that is cut off before
        // parsing, e.g. "175cm" gives 175 and "060kg" gives 60. A stored value not in that form
        // throws NumberFormatException.
        profile.height = Integer.parseInt(settings.getString("height").substring(0, settings.getString("height").length() - 2));
        profile.weight = Integer.parseInt(settings.getString("weight").substring(0, settings.getString("weight").length() - 2));
        // The three named lifestyle strings map to levels 0, 1 and 2. Every other value, including
        // the normal lifestyle that the picker offers by default, gives 3.
        if (getString(R.string.new_person_data_moderately).equals(settings.getString("lifestyle"))) {
            profile.activityLevel = 0;
        } else if (getString(R.string.new_person_data_secondary).equals(settings.getString("lifestyle"))) {
            profile.activityLevel = 1;
        } else if (getString(R.string.new_person_data_severe).equals(settings.getString("lifestyle"))) {
            profile.activityLevel = 2;
        } else {
            profile.activityLevel = 3;
        }
        return profile.calculate();
    }


    private void showToast(final int drinkGoal){
        // Posts the goal to the server through ApiRequests. It is called only from
        // onRightBtnClick, just before the goal is sent to the device.
        ApiRequests.postWaterGoal(this, drinkGoal);
    }

    @Override
    protected void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        // A goal of 0 means neither the seek bar nor the next button has set one yet, so the
        // stored goal is used.
        if(drinkGoal == 0){
            drinkGoal = settings.getInt("actDrinkGoal");
        }
        // An unchanged goal shows a notice dialog and sends nothing.
        if(drinkGoal == settings.getInt("actDrinkGoal")){
            dialog.setDialogTitle(getString(R.string.new_person_data_set)).setChooseVisible(true).show();
        }else{
            showCancelableProgressDialog();
            if("fragmentMine".equals(source)){
                // Sending needs all three conditions: the app-wide connected flag, a helper from
                // onConnected, and the helper's own connected state. If any one fails, the
                // progress dialog closes and the not-connected message is shown.
                if(!MainActivity.blueConnected || bleHelper == null || !bleHelper.isConnected()){
                    dismissProgressDialog();
                    dialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect)).setChooseVisible(true).show();
                }else {
                    showToast(drinkGoal);
                    // The reply arrives in bleCallback.onDrinkGoalAnswer, which closes the
                    // progress dialog and stores the goal only on success.
                    bleHelper.setDrinkGoal(drinkGoal, settings.getInt("device_type"));
                }
            }else{
                // Outside edit mode the right button uploads the profile just as the next button
                // does, carrying whatever drinkGoal currently holds rather than a fresh
                // calculation.
                if(getString(R.string.male).equals(settings.getString("sex"))){
                    uploadProfile("m");
                }else{
                    uploadProfile("f");
                }
            }
        }
    }

    /**
     * 上传个人信息
     * @param sex m 男生 f 女生
     */
    private void uploadProfile(final String sex){
        Log.i(TAG, "setSex = " + sex);
        // The XMPP calls run on AsyncExecutor's thread. The result comes back through handler, so
        // the dialog and navigation work happens on the main thread.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Load, set and save run in this order on the same uploader, so the saved
                    // vCard is the loaded one with only the sex set here.
                    uploader.loadCurrentProfile(XmppManager.getInstance().getConnection());
                    uploader.setSex(sex);
                    uploader.saveVcard(XmppManager.getInstance().getConnection());
                    handler.obtainMessage(Const.MSG_UPDATE_INFO_FIN, uploader).sendToTarget();
                } catch (Exception e) {
                    handler.obtainMessage(Const.MSG_UPDATE_INFO_FIN).sendToTarget();
                }
            }
        });
    }

    /**
     * 性别
     */
    private void showSexDialog() {
        // Works as a toggle: a tap while the sheet is showing dismisses it instead of opening it
        // again.
        if (!isSexDialogShowing()) {
            if (sheetView == null) {
                sheetView = LayoutInflater.from(this).inflate(R.layout.avatar_choose_dialog, null);
            }
            // The shared sheet layout's photo and gallery buttons are relabelled as the female and
            // male choices.
            TextView femaleText = (TextView) sheetView.findViewById(R.id.btn_take_photo);
            femaleText.setText(R.string.female);
            femaleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A choice dismisses the sheet, shows the value, hides the missing hint and
                    // stores it at once, so the value survives leaving the screen.
                    actionSheet.dismiss();
                    personDataTvSex.setText(getString(R.string.female));
                    personDataTvSex2.setVisibility(View.GONE);
                    settings.putString("sex", getString(R.string.female));
                }
            });
            TextView maleText = (TextView) sheetView.findViewById(R.id.btn_gallery);
            maleText.setText(R.string.male);
            maleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionSheet.dismiss();
                    personDataTvSex.setText(getString(R.string.male));
                    personDataTvSex2.setVisibility(View.GONE);
                    settings.putString("sex", getString(R.string.male));
                }
            });
            TextView cancelText = (TextView) sheetView.findViewById(R.id.btn_cancel);
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionSheet.dismiss();
                }
            });
            // Window style, animation and cancel-on-outside-touch are set only when the dialog is
            // first created.
            if (actionSheet == null) {
                actionSheet = new PositionedDialog(this, R.style.ActionSheet);
                actionSheet.getWindow().setWindowAnimations(R.style.ActionSheetAnimation);
                actionSheet.setCanceledOnTouchOutside(true);
            }
            actionSheet.setAnimations(android.R.style.Animation_InputMethod);
            actionSheet.setContentView(sheetView);
            actionSheet.showAt(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            actionSheet.dismiss();
        }
    }
    /**
     * 生日
     */
    private void showBirthDialog(){
        // A new picker is built on every tap, and the chosen date string is written unchanged to
        // the text view and to "birth".
        datePicker = new DatePickerDialog(this, new DatePickerDialog.DateSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                personDataTvBirth.setText(date);
                personDataTvBirth2.setVisibility(View.GONE);
                settings.putString("birth", date);
            }
        }, "1940-01-01 00:00", "2040-12-31 00:00");
        datePicker.setDateType(DatePickerDialog.DateType.YMD);
        datePicker.setLoop(false);
        // Preselects today when no birth date has been chosen yet, otherwise the date already
        // shown.
        if("".equals(personDataTvBirth.getText().toString())){
            datePicker.setSelectedDate(DateUtil.format(new Date(), "yyyy-MM-dd"));
        }else{
            datePicker.setSelectedDate(personDataTvBirth.getText().toString());
        }
        datePicker.setTitle(getString(R.string.actPersonalBirth));
        datePicker.show();
    }
    /**
     * 身高
     */
    private void showHeightDialog(){
        String height;
        // The picker receives a five-character value. Empty becomes "000cm", and shorter text is
        // left-padded with one zero, e.g. "90cm" becomes "090cm".
        if("".equals(personDataTvHeight.getText().toString())){
            height = "000cm";
        }else if(personDataTvHeight.getText().toString().length() < 5){
            height = "0" + personDataTvHeight.getText().toString();
        }else {
            height = personDataTvHeight.getText().toString();
        }
        wheelPicker = new UnitSelectorDialog(this, height, new UnitSelectorDialog.OnUnitSelectListener() {
            @Override
            public void onSelect(String value) {
                personDataTvHeight.setText(value);
                personDataTvHeight2.setVisibility(View.GONE);
                settings.putString("height", value);
            }
        });
        wheelPicker.setLoop(false);
        wheelPicker.setTitle(getString(R.string.actDringkSetingHeight));
        wheelPicker.setMode(2);
        wheelPicker.setUnitSystem(1);
        wheelPicker.show();
    }

    /**
     * 体重
     */
    private void showWeightDialog(){
        String weight;
        // Same padding as for height, e.g. "60kg" becomes "060kg"; empty starts at "000kg".
        if("".equals(personDataTvWeight.getText().toString())){
            weight = "000kg";
        }else if(personDataTvWeight.getText().toString().length() < 5){
            weight = "0" + personDataTvWeight.getText().toString();
        }else {
            weight = personDataTvWeight.getText().toString();
        }
        wheelPicker = new UnitSelectorDialog(this, weight, new UnitSelectorDialog.OnUnitSelectListener() {
            @Override
            public void onSelect(String value) {
                personDataTvWeight.setText(value);
                personDataTvWeight2.setVisibility(View.GONE);
                settings.putString("weight", value);
            }
        });
        wheelPicker.setLoop(false);
        wheelPicker.setTitle(getString(R.string.actDringkSetingWeight));
        wheelPicker.setMode(2);
        wheelPicker.setUnitSystem(2);
        wheelPicker.show();
    }

    /**
     * 生活习惯
     */
    private void showLifeStyleDialog(){
        String lifestyle;
        // With nothing chosen yet, the picker opens on the normal lifestyle.
        if("".equals(personDataTvLifeStyle.getText().toString())){
            lifestyle = this.getString(R.string.new_person_data_normal);
        }else{
            lifestyle = personDataTvLifeStyle.getText().toString();
        }
        wheelPicker = new UnitSelectorDialog(this, lifestyle, new UnitSelectorDialog.OnUnitSelectListener() {
            @Override
            public void onSelect(String value) {
                personDataTvLifeStyle.setText(value);
                personDataTvLifestyle2.setVisibility(View.GONE);
                settings.putString("lifestyle", value);
            }
        });
        wheelPicker.setLoop(false);
        wheelPicker.setTitle(getString(R.string.new_person_data_life_style));
        wheelPicker.setMode(1);
        wheelPicker.setUnitSystem(2);
        wheelPicker.show();
    }

    private boolean isSexDialogShowing() {
        return actionSheet != null && actionSheet.isShowing();
    }
    private boolean isFilled(TextView textView){
        // Null or empty text counts as not filled; any other text, even whitespace, counts as
        // filled.
        return (textView.getText() != null && !"".equals(textView.getText().toString())) ? true : false;
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread's
     * looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // profile upload finished, continue to the cup settings
                case Const.MSG_UPDATE_INFO_FIN:
                    if (isProgressShowing()) {
                        dismissProgressDialog();
                    }
                    // drinkGoal travels as an extra, so it must be set before the upload starts.
                    Intent intent = new Intent(ActivityPersonData.this, ActivityCupSetting.class);
                    intent.putExtra("drinkGoal", drinkGoal);
                    startActivity(intent);
                    break;
                case Const.MSG_UPDATE_INFO_FAIL:
                    // Shows a retry prompt and leaves the screen open.
                    dialog.setDialogTitle(getString(R.string.new_person_data_retry))
                            .setChooseVisible(true).show();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding is tied to the connect call, whether or not onConnected has run.
        if(serviceBinder!=null && serviceBinder.bound){
            serviceBinder.unbind(this);
            bleHelper=null;
        }
    }

    /**
     * Receives the device's answer to the setDrinkGoal call made from onRightBtnClick.
     */
    private BleCallback bleCallback=new BleCallback() {
        @Override
        protected void onDrinkGoalAnswer(BleMessage message) {
            super.onDrinkGoalAnswer(message);
            Log.d(TAG,"message:"+message);
            if(isProgressShowing()) {
                dismissProgressDialog();
            }
            int result ;
            // The status byte's position depends on the device type: type 0 uses data[2], and
            // every other type uses data[0].
            if(settings.getInt("device_type") == 0){
                result = message.data[2];
            }else {
                result = message.data[0];
            }
            // Status 0 stores the new goal and shows a success dialog whose confirm button closes
            // the screen. Any other status shows a failure dialog and leaves the stored goal
            // unchanged.
            if (result== 0) {
                settings.putInt("actDrinkGoal", drinkGoal);
                dialog.setDialogTitle(getString(R.string.new_person_data_save_success))
                        .setChooseVisible(true).setCertainListener(new ViewDialogRegister.ClickListener() {
                    @Override
                    public void onClick(ViewDialogRegister registerDialog) {
                        registerDialog.dismiss();
                        finish();
                    }
                }).show();
            } else {
                dialog.setDialogTitle(getString(R.string.new_person_data_save_fail))
                        .setChooseVisible(true).show();
            }
        }
    };
}
