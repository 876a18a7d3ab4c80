/*
 * Holds a TextView and a row position in two public fields and has no behavior.
 */
package com.welnovik.heydo.vo;

import android.widget.TextView;

public class VoViewTag {
    public TextView tv;  //用于提示状态
    public int position; //用于标识代表哪一行
}
