/*
 * Edits the user's signature text: the old value arrives as the "oldString" intent extra, and
 * saving calls updateInfoValue and then stores the text under "sign" in CacheStore. A save can
 * come from the keyboard's Done/Enter action or from the title bar's right button, and both refuse
 * text that is empty once spaces are removed. The right button is tinted white only while the
 * space-stripped text differs from the old value, and it saves only in that state; the keyboard
 * path saves without that check.
 */
package com.welnovik.heydo.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.view.ViewDialogRegister;

public class ActivitySummary extends HdBaseInfoUpdateActivity {

    protected static final String TAG = "ActivitySummary";
    int maxLength = 25;
    InputMethodManager inputMethodManager;
    EditText editText;

    CacheStore prefs;
    ViewDialogRegister dialog;

    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title and layout are set before super.onCreate, and rightButton is used only after
        // it.
        setTitleResource(R.string.actSign);
        setContentView(R.layout.dark_act_summarry);
        super.onCreate(savedInstanceState);
        final String oldString = getIntent().getStringExtra("oldString");
        prefs = CacheStore.getInstance(this);
        dialog = new ViewDialogRegister(this, R.style.MyDialog);
        rightButton.setText(R.string.actAssistsetTimeSave);
        // Shrinks the right button to wrap its save text; it starts in the unchanged tint.
        ViewGroup.LayoutParams params = rightButton.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightButton.setLayoutParams(params);
        rightButton.setTextColor(getResources().getColor(R.color.new_droplet_nail));

        ImageView imgDelete = (ImageView) findViewById(R.id.summary_img_delete);
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        editText = (EditText) findViewById(R.id.darkSummaryEt);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Returns true only for Done or Enter, so those are consumed and other actions fall
        // through to default handling. The event argument is null for plain IME actions, hence the
        // null check before reading its key code.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d(TAG, actionId + "," + event);
                boolean retVal = true;

                // Check if the user pressed the "Done" or Enter key
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Close the keyboard and save the text.
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    // Every space is removed for this test, so input such as "   " counts as empty
                    // and only shows the toast; non-empty input is saved with its spaces kept.
                    if ("".equals(editText.getText().toString().replaceAll(" ", ""))) {
                        Toast.makeText(ActivitySummary.this, getString(R.string.new_group_null), Toast.LENGTH_SHORT).show();
                    } else {
                        saveSign(editText.getText().toString());
                    }

                } else {
                    retVal = false;
                }
                return retVal;
            }
        });

        // The prefill happens before the TextWatcher below is attached, so it does not mark the
        // text as changed.
        if (oldString != null) {
            editText.setText(oldString);
            editText.requestFocus();
        }

        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged" + s);
                // The comparison ignores spaces: with oldString "hi", typing "h i" counts as
                // unchanged. A null oldString never matches, so any edit marks the text as
                // changed.
                if (!s.toString().replaceAll(" ", "").equals(oldString)) {
                    Log.d(TAG, "not equal----->");
                    rightButton.setTextColor(getResources().getColor(R.color.white));
                    changed = true;
                } else {
                    Log.d(TAG, "equal----->");
                    rightButton.setTextColor(getResources().getColor(R.color.new_droplet_nail));
                    changed = false;
                }
            }
        });
        setPressAlphaEffect(imgDelete);
    }

    /**
     * The "sign" preference is written after updateInfoValue and holds the text exactly as typed.
     */
    protected void saveSign(String value) {
        updateInfoValue(value);
        prefs.putString("sign", value);
    }

    @Override
    public void onRightBtnClick(View v) {
        // Does nothing until afterTextChanged has set changed; the double empty check rejects both
        // "" and all-space text.
        if (changed) {
            Log.i(TAG, "summary.getText().toString() = " + editText.getText().toString());
            if ("".equals(editText.getText().toString()) || "".equals(editText.getText().toString().replaceAll(" ", ""))) {
                Toast.makeText(ActivitySummary.this, getString(R.string.new_group_null), Toast.LENGTH_SHORT).show();
                return;
            } else {
                saveSign(editText.getText().toString());
            }
        }

    }
}
