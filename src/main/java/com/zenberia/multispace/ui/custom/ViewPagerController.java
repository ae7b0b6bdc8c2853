package com.zenberia.multispace.ui.custom;

import androidx.viewpager.widget.ViewPager;

/**
 * Implementations bind to one ViewPager and keep their own state in step with its page index.
 */
public interface ViewPagerController extends ViewPager.OnPageChangeListener {
    /**
     * @param viewPager viewPager in activity or fragment container
     */
    void setViewPager(ViewPager viewPager);

    /**
     * handle pageChanged
     *
     * @param viewPager the view pager whose page changed
     * @param position  page index
     */
    void onPageChanged(ViewPager viewPager, int position);

    /**
     * @param position page index
     */
    void setCurrentItem(int position);
}
