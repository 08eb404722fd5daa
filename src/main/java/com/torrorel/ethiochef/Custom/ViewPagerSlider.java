package com.torrorel.ethiochef.Custom;

import androidx.viewpager.widget.ViewPager;

/**
 * Advances a ViewPager every delayMillis milliseconds. It wraps from the last page back to the
 * first.
 */
public class ViewPagerSlider {
    ViewPager viewPager;
    int delayMillis;
    boolean slide = true;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (viewPager.getAdapter() == null) {
                return;
            }
            int nextItem = viewPager.getCurrentItem() + 1;
            if (nextItem == viewPager.getAdapter().getCount()) nextItem = 0;
            if (slide) {
                viewPager.setCurrentItem(nextItem, true);

            }
            // Reschedules itself on every tick, whether or not sliding is on, so the loop runs for
            // as long as the pager stays attached to its window.
            Slide();
        }
    };

    public ViewPagerSlider(ViewPager viewPager, int delayMillis) {
        this.viewPager = viewPager;
        this.delayMillis = delayMillis;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        Slide();

    }

    public void Slide() {

        // Posted through the pager: once it is detached, the tick waits in the pager's own queue,
        // which goes with the pager, instead of holding it from the looper forever.
        viewPager.postDelayed(runnable, delayMillis);
        // Because every tick calls Slide, setSlide(false) suppresses at most the next advance.
        this.slide = true;
    }

    public void setSlide(boolean slide) {
        this.slide = slide;
    }
}
