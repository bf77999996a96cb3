// Stand-in for RollViewPager: OnItemClickListener.
package com.jude.rollviewpager;

public interface OnItemClickListener {
    /** position is the index of the tapped page. */
    void onItemClick(int position);
}
