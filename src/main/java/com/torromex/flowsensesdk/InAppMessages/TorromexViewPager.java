/*
 * This ViewPager, unless set to full screen, measures every page with unlimited height and fixes
 * its own height to the tallest page. setFullScreen switches between that and the normal measuring
 * and forces a new layout.
 */
package com.torromex.flowsensesdk.InAppMessages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The carousel of in-app messages. A ViewPager cannot wrap its content, so unless the message is
 * full screen it takes the height of its tallest slide.
 */
public class TorromexViewPager extends ViewPager {
    private boolean fullScreen = false;

    public TorromexViewPager(Context context) {
        super(context);
    }

    public TorromexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // Without this call, the new mode would wait for some unrelated layout pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!fullScreen) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // All children are measured, not only the visible page. UNSPECIFIED lets each
                // report its natural height: pages of 120 and 300 px make the pager 300 px tall.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // EXACTLY overrides the parent's height spec. With no children the height becomes 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
