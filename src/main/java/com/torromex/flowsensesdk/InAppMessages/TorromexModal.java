/*
 * Holds one in-app message's settings, such as id, type, timeout, colors, URLs, close button
 * position, content and carousel arrays and display callbacks, together with helpers for building
 * its views. Colors are kept as hex strings and resolved only while views are built, where an
 * empty or unparsable value falls back to a default. The remaining helpers create rounded buttons,
 * convert dp to pixels, and dim the screen behind a PopupWindow.
 */
package com.torromex.flowsensesdk.InAppMessages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.torromex.flowsensesdk.Helpers.StringUtils;
import com.google.gson.JsonArray;

public class TorromexModal {
    private String messageId;
    private String type;
    private int timeout;
    private String backgroundColor;
    private String themeColor;
    private String backgroundURL;
    private String htmlURL;
    private String closeButtonPosition;
    private JsonArray inAppContent;
    private JsonArray carouselSlides;
    private OnShowInAppMessage messageCallbacks;

    /**
     * Color.parseColor accepts forms like "#RRGGBB" and "#AARRGGBB" and throws on anything else,
     * so "#zz" is logged and defaultColor is returned; null or empty strings skip parsing.
     */
    protected int colorOrDefault(String hexString, int defaultColor) {
        if (StringUtils.isNotEmpty(hexString)) {
            try {
                return Color.parseColor(hexString);
            } catch (Exception e) {
                Log.e("TorromexSDK", "Get color: " + e.toString());
            }
        }
        return defaultColor;
    }

    /**
     * Fill defaults to gray #5A5B5B and text to white, and radius is passed straight to
     * GradientDrawable in pixels. The button is created from the application context, not the
     * activity itself.
     */
    public Button buttonGenerator(Activity activity, String fillColor, String text, String textColor, float radius) {
        Button btn = new Button(activity.getApplicationContext());
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        int fillColorInt = this.colorOrDefault(fillColor, Color.parseColor("#5A5B5B"));
        // A fully transparent fill gets zero elevation on API 21 and up, so no shadow outlines an
        // invisible button.
        if (fillColorInt == Color.TRANSPARENT && Build.VERSION.SDK_INT >= 21) {
            btn.setElevation(0);
        }
        gd.setColor(fillColorInt);
        gd.setCornerRadius(radius);
        btn.setText(text);
        btn.setTextColor(this.colorOrDefault(textColor, Color.WHITE));
        btn.setAllCaps(false);
        btn.setBackground(gd);
        return btn;
    }

    public String getId() {
        return messageId;
    }

    public void setId(String id) {
        this.messageId = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getBackgroundURL() {
        return backgroundURL;
    }

    public void setBackgroundURL(String backgroundURL) {
        this.backgroundURL = backgroundURL;
    }

    public String getHtmlURL() {
        return htmlURL;
    }

    public void setHtmlURL(String htmlURL) {
        this.htmlURL = htmlURL;
    }

    /**
     * setCarouselSlides must be called first; with no slides set, the null array throws here.
     */
    public int getCarouselSize() {
        return carouselSlides.size();
    }

    public String getCloseButtonPosition() {
        return closeButtonPosition;
    }

    public void setCloseButtonPosition(String closeButtonType) {
        this.closeButtonPosition = closeButtonType;
    }

    public JsonArray getInAppContent() {
        return inAppContent;
    }

    public void setInAppContent(JsonArray inAppContent) {
        this.inAppContent = inAppContent;
    }

    public JsonArray getCarouselSlides() {
        return carouselSlides;
    }

    public void setCarouselSlides(JsonArray carouselSlides) {
        this.carouselSlides = carouselSlides;
    }

    public OnShowInAppMessage getMessageCallbacks() {
        return messageCallbacks;
    }

    public void setMessageCallbacks(OnShowInAppMessage messageCallbacks) {
        this.messageCallbacks = messageCallbacks;
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 11 dp at density 1.5 gives 16.5 +
     * 0.5 = 17.0, so 17 px.
     */
    protected int dpToPx(int dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    /**
     * Walks up from the content view to the window's root, whose depth depends on whether the
     * popup has a background and on API level 23. That root must already be attached, since its
     * params are cast to WindowManager.LayoutParams and passed to updateViewLayout.
     */
    protected void dimPopupBackground(PopupWindow popupWindow) {
        View container = null;
        View popupContentView = popupWindow.getContentView();
        if (popupWindow.getBackground() == null) {
            if (Build.VERSION.SDK_INT >= 23) {
                container = (View) popupContentView.getParent();
            } else {
                container = popupContentView;
            }
        } else {
        if (Build.VERSION.SDK_INT >= 23) {
            container = (View) popupContentView.getParent().getParent();
        } else {
            container = (View) popupContentView.getParent();
        }
    }

    WindowManager windowManager = (WindowManager)popupContentView.getContext().getSystemService(Context.WINDOW_SERVICE);
    WindowManager.LayoutParams p = (WindowManager.LayoutParams)container.getLayoutParams();
    // Assignment replaces every existing flag on the popup window with FLAG_DIM_BEHIND alone, and
    // 0.5 dims the content behind it by half.
    p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    p.dimAmount = 0.5f;
    if (windowManager != null) {
        try {
            windowManager.updateViewLayout(container, p);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
}
