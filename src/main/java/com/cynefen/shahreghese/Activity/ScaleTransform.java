/*
 * Scales a ViewPager page's height to 80% when its position is in [-1, 0) or beyond 1, and to full
 * size within [0, 1]. Pages further left keep their last scale.
 */
package com.cynefen.shahreghese.Activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

class ScaleTransform implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) { // [-Infinity,-1)
            // left off screen
        } else if (position < 0) { // [-1,0)
            // set vertical size to 80% scale
            page.setScaleY(0.8f);
        } else if (position <= 1) { // [0,1]
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position > 1) {
            // right off screen
            page.setScaleY(0.8f);
        }
    }
}
