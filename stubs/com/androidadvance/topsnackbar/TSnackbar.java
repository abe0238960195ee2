// Stand-in for the TopSnackbar library (com.androidadvance.topsnackbar, not served here): a bar with a text
// (id snackbar_text) and an optional left icon, shown at the top of the screen that holds the given view for a
// while, or until dismissed.
package com.androidadvance.topsnackbar;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ralvirix.voceqpad.com.br.ralvirix.R;

public final class TSnackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final TextView textView;
    private final int duration;
    private final Runnable dismissRunnable = this::dismiss;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new LinearLayout(parent.getContext());
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        textView = new TextView(parent.getContext());
        textView.setId(R.id.snackbar_text);
        textView.setText(text);
        view.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /** A bar for the screen that holds {@code view}; {@code duration} is LENGTH_* or milliseconds. */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(findParent(view), text, duration);
    }

    /** Puts the drawable at the text's left, {@code sizeDp} wide and high. */
    public TSnackbar setIconLeft(int drawableRes, float sizeDp) {
        Drawable icon = ContextCompat.getDrawable(view.getContext(), drawableRes);
        if (icon != null) {
            int size = Math.round(sizeDp * view.getResources().getDisplayMetrics().density);
            icon.setBounds(0, 0, size, size);
        }
        textView.setCompoundDrawables(icon, null, null, null);
        return this;
    }

    public View getView() {
        return view;
    }

    public boolean isShown() {
        return view.isShown();
    }

    /**
     * The bar is added and removed at once, without the slide animation that the TopSnackbar
     * library plays on show and dismiss.
     */
    public void show() {
        if (view.getParent() == null) parent.addView(view);
        view.removeCallbacks(dismissRunnable);
        if (duration != LENGTH_INDEFINITE) {
            view.postDelayed(dismissRunnable, duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration);
        }
    }

    public void dismiss() {
        view.removeCallbacks(dismissRunnable);
        if (view.getParent() != null) parent.removeView(view);
    }

    /** The activity's content frame above {@code view}, else the outermost frame, else its root. */
    private static ViewGroup findParent(View view) {
        ViewGroup frame = null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof FrameLayout) {
                frame = (FrameLayout) v;
                if (v.getId() == android.R.id.content) break;
            }
        }
        if (frame == null && view.getRootView() instanceof ViewGroup) frame = (ViewGroup) view.getRootView();
        if (frame == null) throw new IllegalArgumentException("No parent to show the bar in");
        return frame;
    }
}
