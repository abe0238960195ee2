// Stand-in for the EasyFlipView library (com.wajahatkarim3.easyflipview, not served here): a frame holding two
// sides, the first child shown at the start and the second hidden, that flipTheView turns over (the new side
// swings in about the vertical axis).
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {
    private static final long HALF_FLIP_MS = 200;

    public EasyFlipView(Context context) {
        super(context);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(i == 0 ? VISIBLE : GONE);
    }

    /** Shows the side that is hidden and hides the one that is shown. */
    public void flipTheView() {
        if (getChildCount() < 2) return;
        View shown = getChildAt(0).getVisibility() == VISIBLE ? getChildAt(0) : getChildAt(1);
        View hidden = shown == getChildAt(0) ? getChildAt(1) : getChildAt(0);
        shown.setVisibility(GONE);
        hidden.setVisibility(VISIBLE);
        setRotationY(-90f);
        animate().rotationY(0f).setDuration(HALF_FLIP_MS);
    }
}
