/*
 * A dialog with title, message, optional text input and confirm/cancel buttons, configured through
 * chained setters before or after it is shown. Each setter stores its value and updates a view
 * only if the ButterKnife-bound views exist. onCreate inflates the layout, binds the views and
 * replays every stored value, so settings made before show still take effect. onClick routes
 * button presses: cancel dismisses and then calls its listener. Confirm passes the typed text to
 * the input listener without dismissing if the edit row is visible; otherwise it dismisses and
 * calls the confirm listener.
 */
package com.welnovik.heydo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.CommonUtils;

public class ViewDialogRegister extends Dialog implements
        View.OnClickListener {
    protected static final String TAG = "MyDialog";

    /**
     * These bound views stay null until ButterKnife.bind runs in onCreate, which is why every
     * setter checks them for null.
     */
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.contentTv)
    TextView contentTv;
    @BindView(R.id.edit_ll)
    LinearLayout editLl;
    @BindView(R.id.contentEt)
    EditText contentEt;
    @BindView(R.id.temp_unit)
    TextView tempUnit;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.view)
    View view;
    @BindView(R.id.certain)
    TextView certain;
    @BindView(R.id.choose_ll)
    LinearLayout chooseLl;
    @BindView(R.id.choose_view)
    View chooseView;

    private ClickListener cancelListener;
    private ClickListener certainListener;
    private InputListener inputListener;
    private Context context;

    private CharSequence title;
    private CharSequence certainText;
    private CharSequence contentText;
    private CharSequence editContent;
    private CharSequence editUnit;
    private CharSequence cancelText;
    private int contentColor;
    private boolean cancelVisible;
    private boolean chooseVisible;
    private boolean editVisible;
    public boolean dismissable;


    public ViewDialogRegister(Context context) {
        super(context);
    }

    public ViewDialogRegister(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "dialog onCreate!");
        setContentView(R.layout.dark_dialog_register);
        // Binding must come before the setter replay below, or each setter would only store its
        // value and skip the views.
        ButterKnife.bind(this);
        certain.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Replays the values stored by setters called before the dialog was created.
        setDialogTitle(title);
        setCertainText(certainText);
        setContent(contentText);
        setCancelText(cancelText);
        setChooseVisible(chooseVisible);
        setCancelVisible(cancelVisible);
        // The edit row becomes visible only if edit content was set to a non-null value.
        setEditContent(editContent, editUnit);
        // A colour never set (0) keeps the layout's text colour instead of transparent text.
        if (contentColor != 0)
            setContentColor(contentColor);
        CommonUtils.addPressAlphaEffect(certain);
        CommonUtils.addPressAlphaEffect(cancel);
    }

    /**
     * The cancel button and the view bound as choose_view are shown or hidden together.
     */
    public ViewDialogRegister setCancelVisible(boolean cancelVisible) {
        this.cancelVisible = cancelVisible;
        if (cancel != null && chooseView != null) {
            cancel.setVisibility(this.cancelVisible ? View.VISIBLE : View.GONE);
            chooseView.setVisibility(this.cancelVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * The choose row and the view bound as view share one visibility flag.
     */
    public ViewDialogRegister setChooseVisible(boolean chooseVisible) {
        this.chooseVisible = chooseVisible;
        if (chooseLl != null && view != null) {
            chooseLl.setVisibility(this.chooseVisible ? View.VISIBLE : View.GONE);
            view.setVisibility(this.chooseVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public ViewDialogRegister setContentColor(int color) {
        this.contentColor = color;
        if (contentTv != null) {
            contentTv.setTextColor(color);
        }
        return this;
    }

    public ViewDialogRegister setContent(CharSequence message) {
        this.contentText = message;
        // A null message is stored but leaves the content view untouched; a non-null one also
        // makes the view visible.
        if (contentTv != null && contentText != null) {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(contentText);
        }
        return this;
    }

    public ViewDialogRegister setEditContent(CharSequence editChars, CharSequence units) {
        this.editContent = editChars;
        this.editUnit = units;
        // The edit row appears only for non-null text; the unit may be null. Focus moves to the
        // field so input can start at once.
        if (editLl != null && editChars != null) {
            editLl.setVisibility(View.VISIBLE);
            contentEt.setText(editContent);
            contentEt.requestFocus();
            tempUnit.setText(editUnit);
        }
        return this;
    }

    public ViewDialogRegister setDialogTitle(CharSequence title) {
        this.title = title;
        if (titleTv != null && title != null) {
            titleTv.setText(this.title);
        }
        return this;
    }

    public ViewDialogRegister setCertainText(CharSequence okText) {
        this.certainText = okText;
        if (certain != null && certainText != null) {
            certain.setText(this.certainText);
        }
        return this;
    }

    public ViewDialogRegister setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        if (cancel != null && this.cancelText != null) {
            cancel.setText(this.cancelText);
        }
        return this;
    }

    public ViewDialogRegister setCancelListener(ClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public ViewDialogRegister setCertainListener(ClickListener listener) {
        this.certainListener = listener;
        return this;
    }

    public ViewDialogRegister setInputListener(InputListener listener) {
        this.inputListener = listener;
        return this;
    }

    /**
     * Unlike setContent, nothing is stored, so a call made before onCreate has no effect.
     */
    public void setMessage(String msg) {
        if (contentTv != null)
            contentTv.setText(msg);
    }

    public void setContentTextColor(int color) {
        if (contentTv != null) {
            contentTv.setTextColor(color);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onclick------->");
        if (v.getId() == R.id.cancel) {
            // The dialog is dismissed before the cancel listener runs.
            dismiss();
            if (cancelListener != null)
                cancelListener.onClick(this);
        } else if (v.getId() == R.id.certain) {
            // In input mode the dialog stays open. The listener receives the dialog and the field
            // text and can dismiss it itself.
            if (editLl.getVisibility() == View.VISIBLE) {
                if (inputListener != null)
                    inputListener.onInput(this, contentEt.getText().toString());
            } else {
                // Without a visible edit row, confirm behaves like cancel: dismiss first, then
                // notify the listener.
                dismiss();
                if (certainListener != null)
                    certainListener.onClick(this);
            }

        }

    }

    /**
     * Receives the confirmed text; it is called only when the edit row is visible.
     */
    public interface InputListener {
        void onInput(ViewDialogRegister dialog, String text);
    }

    /**
     * Receives the dialog after it has been dismissed by a button press.
     */
    public interface ClickListener {
        void onClick(ViewDialogRegister dialog);
    }
}
