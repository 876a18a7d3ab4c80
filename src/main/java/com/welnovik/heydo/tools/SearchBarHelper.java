/*
 * Drives a two-state search bar inside a given root view. Tapping the collapsed view hides it and
 * shows a bar holding a text field, which then takes focus and brings up the soft keyboard. The
 * constructor stores the root and context and wires all listeners through setupViews. Pressing
 * Enter in the field reports its text through OnSearchListener.onSearch, and emptying it reports
 * onClear; losing focus hides the keyboard. Nothing here switches back to the collapsed view.
 */
package com.welnovik.heydo.tools;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnovik.heydo.R;

public class SearchBarHelper {
    protected static final String TAG = "ToolSerach";
    Context context;
    View rootView;
    OnSearchListener listener;
    LinearLayout searchView, noSearchView;
    EditText searchEdit;

    public void setListener(OnSearchListener listener) {
        this.listener = listener;
    }

    private void setupViews() {
        // All three ids must exist in the root layout; a missing one leaves its field null, and
        // the listener setup below throws NullPointerException.
        noSearchView = (LinearLayout) rootView.findViewById(R.id.chat_nosearch);
        searchView = (LinearLayout) rootView.findViewById(R.id.chat_search);
        searchEdit = (EditText) rootView.findViewById(R.id.chat_search_et);
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        noSearchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                noSearchView.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
               imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);

            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus == false) {


                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }

            }

        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                Log.d(TAG, "onTextChanged---start" + start + "  count=" + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                Log.d(TAG, "beforeTextChanged----start" + start + "  count="
                        + count + " after=" + after);
            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.d(TAG, "afterTextChanged----" + s.toString());

                // Fires each time the field becomes empty, whether by deleting or by setText(""),
                // so onClear can be called more than once.
                if (s.toString().equals("")) {
                    if (listener != null) {
                        listener.onClear();
                    }
                }
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                }
                // Only the ACTION_DOWN event counts, so one Enter press searches once. The
                // listener is read at event time, so setListener may be called after construction.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onSearch(searchEdit.getText().toString());
                    }
                }
                // Returning false leaves the key unconsumed, so the field still runs its own
                // handling of Enter and other keys.
                return false;
            }


        });

    }

    public interface OnSearchListener {


        public void onSearch(String keyword);

        public void onClear();
    }

    public SearchBarHelper(View root, Context context) {
        // Both fields must be set before setupViews, which reads them.
        this.rootView = root;
        this.context = context;
        setupViews();

    }
}
