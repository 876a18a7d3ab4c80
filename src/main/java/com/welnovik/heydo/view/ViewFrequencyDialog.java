/*
 * Dialog offering three repeat options, once, workday and everyday, each as a tappable row.
 * Callers configure it through chainable setters for the row texts, the visibility flag and one
 * OnFrequencySelectListener per row. Each setter stores its value and writes it into the views
 * only if they already exist. onCreate replays the stored values once ButterKnife has bound the
 * layout. A row tap goes through onClick to that row's listener, and a row with no listener just
 * dismisses the dialog.
 */
package com.welnovik.heydo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;

public class ViewFrequencyDialog extends Dialog implements View.OnClickListener {
    protected static final String TAG = "ViewFrequencyDialog";

    @BindView(R.id.frequency_once_rl)
    RelativeLayout frequencyOnceRl;
    @BindView(R.id.frequency_everyday_rl)
    RelativeLayout frequencyEverydayRl;
    @BindView(R.id.frequency_workday_rl)
    RelativeLayout frequencyWorkdayRl;
    @BindView(R.id.frequency_workday_view)
    View frequencyWorkdayView;

    @BindView(R.id.frequency_once_text)
    TextView frequencyOnceText;
    @BindView(R.id.frequency_workday_text)
    TextView frequencyWorkdayText;
    @BindView(R.id.frequency_everyday_text)
    TextView frequencyEverydayText;
    /**
     * This view is not bound by ButterKnife; onCreate looks it up in the hosting activity's
     * layout.
     */
    TextView frequencyTextView;

    private String onceText;
    private String workdayText;
    private String everydayText;
    private int frequency;

    private OnFrequencySelectListener onceListener;
    private OnFrequencySelectListener workdayListener;
    private OnFrequencySelectListener everydayListener;

    boolean onceSelected = false;
    boolean workdaySelected = false;
    boolean everydaySelected = false;
    boolean workdayVisible = false;

    Context context;
    CacheStore settings;

    public ViewFrequencyDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Besides applying the theme, this constructor fills settings from
     * CacheStore.getInstance(context).
     */
    public ViewFrequencyDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        settings = CacheStore.getInstance(context);
    }

    public ViewFrequencyDialog setOnceListener(OnFrequencySelectListener onceListener) {
        this.onceListener = onceListener;
        return this;
    }

    public ViewFrequencyDialog setWorkdayListener(OnFrequencySelectListener workdayListener) {
        this.workdayListener = workdayListener;
        return this;
    }

    public ViewFrequencyDialog setEverydayListener(OnFrequencySelectListener everydayListener) {
        this.everydayListener = everydayListener;
        return this;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "dialog onCreate!");
        setContentView(R.layout.dark_dialog_frequency);
        // Binding must come after setContentView, because ButterKnife looks the ids up in the
        // dialog's window content; before this line every bound field is null.
        ButterKnife.bind(this);


        // The cast needs the dialog to be built with an Activity context, or a ClassCastException
        // is thrown. findViewById returns null when the activity's layout has no frequencyTv.
        frequencyTextView = (TextView) ((Activity)context).findViewById(R.id.frequencyTv);

        frequencyOnceRl.setOnClickListener(this);
        frequencyWorkdayRl.setOnClickListener(this);
        frequencyEverydayRl.setOnClickListener(this);
        // Replaying the stored values covers setters called before show, when the guarded setters
        // could only record them.
        setWorkdayVisible(workdayVisible);
        setOnceText(onceText);
        setWorkdayText(workdayText);
        setEverydayText(everydayText);
        applyRipples();
    }

    public ViewFrequencyDialog setWorkdayVisible(boolean workdayVisible) {
        this.workdayVisible = workdayVisible;
        // Both views must exist before visibility is touched, so a call before onCreate only
        // records the flag. true shows the divider view and the everyday row, and false sets both
        // to GONE; the workday row itself stays visible either way.
        if (frequencyWorkdayView != null && frequencyEverydayRl != null) {
            frequencyWorkdayView.setVisibility(workdayVisible ? View.VISIBLE : View.GONE);
            frequencyEverydayRl.setVisibility(!workdayVisible ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public ViewFrequencyDialog setOnceText(String onceText) {
        this.onceText = onceText;
        // A null text is stored but leaves the layout's own text in place, and the other two text
        // setters work the same way.
        if (frequencyOnceText != null && onceText != null) {
            frequencyOnceText.setText(this.onceText);
        }
        return this;
    }

    public ViewFrequencyDialog setWorkdayText(String workdayText) {
        this.workdayText = workdayText;
        if (frequencyWorkdayText != null && workdayText != null) {
            frequencyWorkdayText.setText(this.workdayText);
        }
        return this;
    }

    public ViewFrequencyDialog setEverydayText(String everydayText) {
        this.everydayText = everydayText;
        if (frequencyEverydayText != null && everydayText != null) {
            frequencyEverydayText.setText(this.everydayText);
        }
        return this;
    }

    private void bindItemClicks(){
        // 单次

        frequencyOnceRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onceSelected = true;
                frequencyTextView.setText(R.string.diaFrequencyTime);
                dismiss();
            }
        });

        // 工作日
        frequencyWorkdayRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                workdaySelected = true;
                frequencyTextView.setText(R.string.diaFrequencyWork);
                dismiss();
            }
        });

        // 每天
        frequencyEverydayRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                everydaySelected = true;
                frequencyTextView.setText(R.string.diaFrequencyDay);
                dismiss();
            }
        });
    }

    private void applyRipples(){
        CommonUtils.addPressAlphaEffect(frequencyOnceRl);
        CommonUtils.addPressAlphaEffect(frequencyWorkdayRl);
        CommonUtils.addPressAlphaEffect(frequencyEverydayRl);
    }

    @Override
    public void onClick(View view) {
        // One listener serves all three rows, so rows are told apart by id. When a listener is
        // set, the dialog stays open unless that listener dismisses the dialog it receives.
        if(view.getId() == R.id.frequency_once_rl){
            if(onceListener != null){
                onceListener.onSelected(this);
            }else{
                dismiss();
            }
        }else if(view.getId() == R.id.frequency_workday_rl){
            if(workdayListener != null){
                workdayListener.onSelected(this);
            }else{
                dismiss();
            }
        }else if(view.getId() == R.id.frequency_everyday_rl){
            if(everydayListener != null){
                everydayListener.onSelected(this);
            }else{
                dismiss();
            }
        }
    }

    /**
     * Callback for a tapped row; receiving the dialog lets the handler read getFrequency or
     * dismiss it.
     */
    public interface OnFrequencySelectListener {
        void onSelected(ViewFrequencyDialog dialog);
    }
}
