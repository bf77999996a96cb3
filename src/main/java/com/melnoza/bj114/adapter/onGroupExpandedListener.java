package com.melnoza.bj114.adapter;

/**
 * A simple listener to monitor expanded GroupHolders.
 */
public interface onGroupExpandedListener {
    /**
     * Called with the position of an expanded group.
     */
    void onGroupExpanded(int position);
}
