/*
 * PagerAdapter whose page count and contents come from the TorromexShowInApp it wraps. Each page
 * is built as a new vertical LinearLayout filled from that slide's component array, and removed
 * from the container when paged out.
 */
package com.torromex.flowsensesdk.InAppMessages;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.torromex.flowsensesdk.R;

/**
 * The slides of an in-app carousel; each slide's components are laid out like a message's, with
 * the images that the message preloaded.
 */
public class SliderAdapter extends PagerAdapter {
    private final Activity activity;
    private final TorromexShowInApp showInApp;

    public SliderAdapter(Activity activity, TorromexShowInApp showInApp) {
        this.activity = activity;
        this.showInApp = showInApp;
    }

    @Override
    public int getCount() {
        return showInApp.getCarouselSize();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, because instantiateItem returns the view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout slide = new LinearLayout(activity);
        slide.setOrientation(LinearLayout.VERTICAL);
        // Every slide carries the same fsInAppCenterContent id, so that id is not unique among the
        // pager's pages.
        slide.setId(R.id.fsInAppCenterContent);
        // A slide that is not a JSON array gives an empty component array and so an empty page.
        showInApp.populateContentWithCache(slide, JsonObjectHelper.getArray(showInApp.getCarouselSlides().get(position)), true);
        container.addView(slide);
        return slide;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
