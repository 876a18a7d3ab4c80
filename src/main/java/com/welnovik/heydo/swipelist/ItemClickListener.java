/*
 * Receives the adapter position of a tapped row.
 */
package com.welnovik.heydo.swipelist;

public interface ItemClickListener
{
    void onItemClick(int position);
}
