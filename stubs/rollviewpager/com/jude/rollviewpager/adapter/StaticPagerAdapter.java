// Stand-in for RollViewPager: adapter.StaticPagerAdapter.
package com.jude.rollviewpager.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;

import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;

/** Pages come from getView; a tap on a page reports its position to the RollPagerView's listener. */
public abstract class StaticPagerAdapter extends PagerAdapter {

    public abstract View getView(ViewGroup container, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position);
        view.setOnClickListener(v -> {
            ViewParent parent = container.getParent();
            if (parent instanceof RollPagerView) {
                OnItemClickListener listener = ((RollPagerView) parent).getOnItemClickListener();
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
