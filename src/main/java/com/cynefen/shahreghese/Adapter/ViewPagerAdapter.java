/*
 * Supplies a ViewPager with one page per drawable in the list. instantiateItem builds a new
 * FIT_CENTER ImageView for the position, adds it to the container and returns that same view as
 * the page key. That is why isViewFromObject compares by identity and destroyItem casts the key
 * back to a View to remove it.
 */
package com.cynefen.shahreghese.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * One slide image a page.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Drawable> images;

    public ViewPagerAdapter(Context context, ArrayList<Drawable> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // An empty list gives a pager with no pages.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageDrawable(images.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
