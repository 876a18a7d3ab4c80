/*
 * Callback reporting a selected index as an int through onIndexSelected.
 */
package com.welnovik.heydo.contact;

public interface IndexCallback {
    void onIndexSelected(int index);
}
