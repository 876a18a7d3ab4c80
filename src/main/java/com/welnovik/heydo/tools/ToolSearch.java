/*
 * Wires a collapsed search bar inside a given root view. Tapping the collapsed layout hides it,
 * shows the search layout, focuses the text field and opens the soft keyboard. Losing focus hides
 * the keyboard, and pressing Enter passes the field's text to the registered OnSearchListener. All
 * wiring happens once in the constructor, so root must already contain the views with ids
 * chat_nosearch, chat_search and chat_search_et.
 */
package com.welnovik.heydo.tools;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnovik.heydo.R;

public class ToolSearch {

  protected static final String TAG = "ToolSerach";
  Context mContext;
  LinearLayout noSearchlayout;
  LinearLayout searchLayout;
  EditText searchEt;
  View root;
  OnSearchListener onSearchListener;

  /**
   * Can be set or replaced at any time after construction, because the Enter handler reads the
   * listener on each press; while it is null, Enter gets only the field's default handling.
   */
  public void setOnSearchListener(OnSearchListener onSearchListener) {
    this.onSearchListener = onSearchListener;
  }

  /**
   * 搜索回调接口
   */
  public static interface OnSearchListener {
    void onSearch(String result);
  }

  private void init() {
    noSearchlayout = (LinearLayout) root.findViewById(R.id.chat_nosearch);
    searchLayout = (LinearLayout) root.findViewById(R.id.chat_search);
    searchEt = (EditText) root.findViewById(R.id.chat_search_et);
    final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    noSearchlayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        noSearchlayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        searchEt.requestFocus();
        imm.showSoftInput(searchEt, InputMethodManager.SHOW_IMPLICIT);
      }
    });
    searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
        }
      }
    });
    searchEt.setOnKeyListener(new View.OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the down event of Enter runs a search, so one press fires once; Back matches the
        // first branch and does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

        } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
          if (onSearchListener != null) {
            onSearchListener.onSearch(searchEt.getText().toString());
          }

        }
        // Returning false lets the field also apply its default handling to every key.
        return false;
      }
    });
  }

  public ToolSearch(View root, Context context) {
    this.root = root;
    this.mContext = context;
    init();
  }
}
