/*
 * Builds an in-app message popup from JSON component data and decides when the host may display
 * it. setUpMessage stores the activity and inflates either a web page layout (html type) or a
 * layout filled with images, carousels, text, buttons, rating bars and spacers, then wraps it in a
 * PopupWindow and styles its background. Each image load raises pendingDownloads, and each
 * completion comes back through onTaskCompleted, which lowers the count and calls showIfReady.
 * showIfReady fires onShowMessage once there is no error, nothing is pending and the content is
 * ready; the host then calls showMessage to place the popup. Any invalid component sets hasError,
 * which blocks the message for good.
 */
package com.torromex.flowsensesdk.InAppMessages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.viewpager.widget.ViewPager;

import com.torromex.flowsensesdk.Helpers.StringUtils;
import com.torromex.flowsensesdk.Network.ImageDownloadTask;
import com.torromex.flowsensesdk.Network.SdkNetwork;
import com.torromex.flowsensesdk.R;
import com.torromex.flowsensesdk.SdkLogger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also serves as the completion listener for its own image loads, so every download or base64
 * decode reports back to onTaskCompleted on this instance.
 */
public class TorromexShowInApp extends TorromexModal implements OnTaskCompleted {
    private transient ProgressBar progressBar;
    private transient View content;
    private transient SliderAdapter adapter;
    private transient LinearLayout dotsContainer;
    /**
     * Last value the rating bar reported. It stays null until the user picks a rating, and it is
     * sent as the "rating" extra when a send_rating button is clicked.
     */
    private transient Float rating;
    /**
     * Entry of the rating component's "stars" array that matches the chosen star count; null until
     * a rating has been chosen and matched.
     */
    private transient JsonObject ratingAction;
    private transient PopupWindow popupWindow;
    private Activity activity;
    /**
     * gravity is assigned only for top and bottom banners, so other types pass 0 to
     * showAtLocation. sidePadding is 30dp in pixels, set in setUpMessage and used as the left and
     * right margins of text and buttons.
     */
    private int gravity, sidePadding;
    /**
     * Position given to the first dot refresh of a carousel; it is read and then incremented in
     * createCarousel.
     */
    private int carouselIndex = 0;


    /**
     * Indicates whether the current in-app message has a rating component
     */
    private boolean hasRating = false;


    /**
     * Indicates if a message is currently showing
     */
    private boolean showing = false;

    /**
     * Amount of images that are pending of downloading
     */
    private int pendingDownloads = 0;

    /**
     * Indicates whether a component failed to load or was invalid, which means the in-app won't be shown
     */
    private boolean hasError = false;

    /**
     * True when the content is ready to be shown
     */
    private boolean ready = false;

    /**
     * Bitmaps of carousel slide images, keyed by the exact source string (URL or base64 text) so
     * that createImageView can look them up by the same "url" value.
     */
    private HashMap<String, Bitmap> carouselImages = new HashMap<>();

    public HashMap<String, Bitmap> getCarouselImgs() { return this.carouselImages; }


    /**
     * Needs content to exist already, so it runs after applyContentView. Banners get the full
     * screen width with wrapped height, html gets the whole screen, "full" fills the screen and
     * other types are centered at 85% of the screen width.
     */
    private void createPopupWindow()
    {
        Point size = getScreenSize();
        RelativeLayout rootView = new RelativeLayout(activity.getApplicationContext());
        rootView.setClipChildren(false);
        rootView.setClipToPadding(false);

        if(getType().equals("top") || getType().equals("bottom"))
        {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            content.setLayoutParams(lp);
            // Only the top and bottom branch sets gravity; the centered and html windows are
            // positioned by their full-screen size.
            gravity = getType().equals("top") ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            popupWindow = new PopupWindow(rootView, size.x, ViewGroup.LayoutParams.WRAP_CONTENT);
            styleWindow(popupWindow, gravity);
        }
        else if(getType().equals("html"))
        {
            // The window covers the whole screen so the web page sizes itself; the transparent
            // root lets see-through parts of the page show the app behind.
            popupWindow = new PopupWindow(rootView, size.x, size.y);
            rootView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        else
        {
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if(getType().equals("full"))
            {
                width = size.x;
                height = size.y;

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                // In full mode the inner component column fills the content, so weighted children
                // can share all of its height.
                content.findViewById(R.id.fsInAppCenterContent).setLayoutParams(lp);
            }
            else
            {
                // Example: on a screen 1080 pixels wide, 1080 * 0.85 = 918.0, so the content is
                // 918 pixels wide.
                width = Double.valueOf(size.x * .85).intValue();
            }

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
            content.setLayoutParams(lp);

            // The window spans the whole activity and rootView centers the content inside it,
            // which leaves room for the background dimming added in showMessage.
            popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            rootView.setLayoutParams(new RelativeLayout.LayoutParams(size.x, size.y));
            rootView.setGravity(Gravity.CENTER);
            popupWindow.setOutsideTouchable(false);
        }

        popupWindow.setTouchable(true);
        // content is added only after its layout params are set for the chosen type.
        rootView.addView(content);
        PopupWindowCompat.setWindowLayoutType(popupWindow, 1003);

        // A missing button or a failing drawable only logs; the popup is still built without the
        // styled close button.
        try
        {
            Button closeBtn = content.findViewById(R.id.fsPopupCloseBtn);
            int closeColor = colorOrDefault("FF000000", Color.BLACK);
            closeBtn.setBackground(AppCompatResources.getDrawable(activity.getApplicationContext(), R.drawable.ic_fs_close));
            // The close icon is tinted with the theme color, and closeColor is passed as the
            // fallback color.
            DrawableCompat.setTint(closeBtn.getBackground(), colorOrDefault(getThemeColor(), closeColor));
            int btnSize = dpToPx(35, activity.getApplicationContext());
            FrameLayout.LayoutParams btnLp = new FrameLayout.LayoutParams(btnSize, btnSize);
            // Only the value "left" puts the button at the top start corner; any other value puts
            // it at the top end.
            btnLp.gravity = getCloseButtonPosition().equals("left") ? Gravity.TOP | Gravity.START : Gravity.TOP | Gravity.END;
            int margin = dpToPx(5, activity.getApplicationContext());
            btnLp.setMargins(margin, margin, margin, margin);
            closeBtn.setLayoutParams(btnLp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("TorromexSDK", "Could not change close button color");
        }

        // Html messages get no listener here; they close through the JavaScript bridge's
        // postMessage.
        if(!getType().equals("html")) {
            ((Button) content.findViewById(R.id.fsPopupCloseBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is dismissed before the host is told, so the callback runs with
                    // the popup already gone.
                    popupWindow.dismiss();

                    if (getMessageCallbacks() != null) {
                        getMessageCallbacks().onDismissMessage();
                    }
                }
            });
        }
    }

    /**
     * Gate called after setup, after each image completion and when a web page finishes. It
     * announces the message to the host but does not display it; showMessage does that. Because
     * showing is set on the first success, later calls only log. An error blocks the announcement
     * permanently, as nothing resets hasError.
     */
    private void showIfReady()
    {
        if(!hasError)
        {
            if(!showing)
            {
                if(pendingDownloads <= 0 && ready)
                {
                    // Set before the callback so that a re-entrant call made from onShowMessage
                    // cannot announce the message twice.
                    showing = true;

                    if (getMessageCallbacks() != null) {
                        getMessageCallbacks().onShowMessage(this);
                    }
                }
                else
                {
                    SdkLogger.log(1, "Has not finished downloading all resources");
                }
            }
            else
            {
                SdkLogger.log(1, "Is already showing message");
            }
        }
        else
        {
            SdkLogger.log(1, "There was a component error, in-app message will not be shown.");
        }
    }

    /**
     * Handles both network downloads and synchronous base64 decodes. An ImageView target gets the
     * bitmap directly, the content view gets it as a cropped, rounded background after layout, and
     * any other target with a source stores it in carouselImages. The counter is always
     * decremented and showIfReady always runs, so a failed image still settles the pending count
     * while marking an error.
     */
    @Override
    public void onTaskCompleted(View imageView, Bitmap response, String src)
    {
        // A null bitmap or an empty source marks an error, but the rest still runs so that
        // pendingDownloads stays balanced.
        if (response == null || !StringUtils.isNotEmpty(src))
        {
            hasError = true;
        }

        pendingDownloads--; // Decrement download


        try
        {
            // Hidden after every completion, even while other downloads are still pending.
            setProgressVisibility(View.INVISIBLE);

            if(imageView instanceof ImageView )
            {
                ((ImageView) imageView).setImageBitmap(response);
            }
            else if(imageView == content)
            {
                // The content's width and height are unknown until it is laid out, so scaling
                // waits for a global layout pass.
                final ViewTreeObserver observer = content.getViewTreeObserver();

                if (observer.isAlive())
                {
                    final Bitmap image = response;
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout()
                        {

                            // Scales the image to the content's width and, if that leaves it too
                            // short, scales it up to the content's height instead. Example: a
                            // 400x200 image in an 800x600 view gives height 800/400*200 = 400,
                            // which is below 600, so the width becomes 800*600/400 = 1200 and the
                            // height 600.
                            int raw_height = image.getHeight();
                            int raw_width = image.getWidth();
                            int view_height = (int) ((float)content.getWidth()/raw_width * raw_height);
                            int view_width = content.getWidth();

                            if (view_height < content.getHeight())
                            {
                                view_width = view_width * content.getHeight() / view_height;
                                view_height = content.getHeight();
                            }

                            // The scaled bitmap may be larger than the view; drawing it at 0,0 on
                            // a view-sized canvas crops the overflow on the right or bottom.
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(image, view_width, view_height, false);
                            Bitmap croppedBitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(croppedBitmap);
                            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setColor(0xff000000);

                            RectF rect = new RectF(0, 0, content.getWidth(), content.getHeight());
                            int cornerRadius = dpToPx(10, activity.getApplicationContext());
                            // An opaque rounded rectangle is painted first, and SRC_IN then keeps
                            // the image only where that shape was drawn, giving 10dp rounded
                            // corners.
                            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            canvas.drawBitmap(scaledBitmap, 0, 0, paint);
                            content.setBackground(new BitmapDrawable(activity.getApplicationContext().getResources(), croppedBitmap));
                            // Removed after the first run so that later layout passes do not redo
                            // the scaling and cropping.
                            content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            }
            else if(src != null)
            {
                carouselImages.put(src, response);
            }
        } catch (Exception ex) {
            Log.e("TorromexSDK", "Could not show message image");
            ex.printStackTrace();
        }

        showIfReady();
    }

    /**
     * Entry point for showing a message. The activity is stored first because every builder uses
     * it. The content is built before the popup that wraps it, and the background comes after
     * both. A background image load started by applyBackground also counts as a pending download.
     */
    public void setUpMessage(Activity activity)
    {
        this.activity = activity;
        sidePadding = dpToPx(30, activity.getApplicationContext());
        // A process-wide AppCompat switch that lets vector drawables be loaded from resources, set
        // before any drawable here is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Initialised before applyContentView, because building components can start image
        // downloads.
        SdkNetwork.init(activity.getApplicationContext());
        applyContentView();
        createPopupWindow();
        applyBackground();
        // ready is set last, so the message cannot be announced before the popup and background
        // have been built. An html message becomes ready only once its page has finished loading.
        ready = !getType().equals("html");
        showIfReady();
    }

    /**
     * Needs setUpMessage to have run, since it uses popupWindow, activity and gravity. The popup
     * is anchored to the decor view's root, and only non-banner types dim what is behind them.
     */
    public void showMessage()
    {
        popupWindow.showAtLocation(activity.getWindow().getDecorView().getRootView(), gravity, 0, 0);

        if(!getType().equals("top") && !getType().equals("bottom"))
        {
            dimPopupBackground(popupWindow);
        }
    }

    /**
     * Fixed vertical gap of the given size in dp, with zero width.
     */
    private Space createSpace(int size)
    {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dpToPx(size, activity.getApplicationContext()));
        Space spaceView = new Space(activity.getApplicationContext());
        spaceView.setLayoutParams(lp);

        return  spaceView;
    }

    /**
     * In full mode the bar gets height 0 and weight 1, so it shares the spare height. A missing or
     * non-integer numStars marks an error and returns an unconfigured bar. Each rating change
     * stores the value and picks the matching entry from the optional "stars" action array.
     */
    private RatingBar createRatingBar(JsonObject data)
    {
        int height = getType().equals("full") ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        applyLayoutWeight(lp);
        lp.gravity = Gravity.CENTER;
        RatingBar rb = new RatingBar(activity.getApplicationContext());

        JsonElement numStars = data.get("numStars");
        if(numStars == null)
        {
            hasError = true;
            return rb; // return rating bar with error
        }
        else
        {
            try
            {
                int stars = numStars.getAsInt();
                rb.setNumStars(stars);
                // Max equal to the star count and a step size of 1 below keep ratings to whole
                // stars.
                rb.setMax(stars);
            }
            catch (Exception e)
            {
                hasError = true;
                return rb; // return rating bar with error
            }
        }

        JsonArray ratingActions = new JsonArray();
        try
        {
            // A missing or unparsable "stars" value leaves no actions; ratings are still recorded
            // but select no action.
            ratingActions = new Gson().fromJson(data.get("stars"),  new TypeToken<JsonArray>(){}.getType());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        rb.setStepSize(1);
        JsonArray actions = ratingActions != null ? ratingActions : new JsonArray();
        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                TorromexShowInApp.this.rating = rating;

                if(actions.size() > 0) {
                    // Example: choosing 3 stars reads index 2, the third entry. A rating of 0
                    // gives index -1, which throws and is caught, so the previous ratingAction
                    // stays.
                    int currentRating = Float.valueOf(rating).intValue() - 1;

                    try {
                        ratingAction = actions.get(currentRating).getAsJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        try
        {
            // Without a "color" key the yellow default string is used, and colorOrDefault falls
            // back to Color.YELLOW.
            String ratingColor = data.has("color") ? data.get("color").getAsString() : "#FFDF00";
                           // Layers 1 and 2 of the progress drawable are tinted. If the drawable
                           // is not a LayerDrawable, the cast throws and the default star colors
                           // stay.
                           LayerDrawable stars = (LayerDrawable) rb.getProgressDrawable();
            stars.getDrawable(1).setColorFilter(colorOrDefault(ratingColor, Color.YELLOW), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(2).setColorFilter(colorOrDefault(ratingColor, Color.YELLOW), PorterDuff.Mode.SRC_ATOP);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        rb.setLayoutParams(lp);

        return  rb;
    }

    /**
     * Has zero size and gains height only through weight, so it stretches only in full mode and
     * takes no space in other types.
     */
    private Space createFlexSpace()
    {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        Space spaceView = new Space(activity.getApplicationContext());
        applyLayoutWeight(lp);
        spaceView.setLayoutParams(lp);
        return  spaceView;
    }

    /**
     * Tints the shared popup background shape with the message's background color, falling back to
     * a plain color if that drawable cannot be used as a GradientDrawable. A background URL is
     * loaded last, and when it completes onTaskCompleted replaces this background with the cropped
     * image.
     */
    private void applyBackground()
    {
        try
        {
            GradientDrawable background = (GradientDrawable) AppCompatResources.getDrawable(activity.getApplicationContext(), R.drawable.fs_popup_bg);
            ((GradientDrawable) background).setColor(colorOrDefault(getBackgroundColor(), Color.WHITE));
            content.setBackground(background);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            content.setBackgroundColor(colorOrDefault(getBackgroundColor(), Color.WHITE));
        }

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            // Clipping to the outline keeps child views inside the background's shape, such as its
            // rounded corners, on API 21 and above.
            content.setClipToOutline(true);
        }

        if(StringUtils.isNotEmpty(getBackgroundURL()))
        {
            loadImage(getBackgroundURL(), content);
        }
    }

    private void loadHtmlContent()
    {

        // Nothing is loaded without an html URL. For the html type the message is announced
        // through showIfReady only once onPageFinished has run.
        if (getType().equals("html") && StringUtils.isNotEmpty(getHtmlURL()))
        {
            WebView webView = content.findViewById(R.id.fsWebView);
            WebSettings webSettings = webView.getSettings();
            // JavaScript is on for the bridge, wide viewport and overview mode fit the page to the
            // view's width, and caching is off so each load fetches the page again.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setAppCacheEnabled(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // A hardware layer plus a transparent background let transparent areas of the page
            // show through the popup.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            webView.loadUrl(getHtmlURL());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // JavascriptInterface annotations are only honoured from API 17, so the bridge is
                // registered only on those versions. The page calls it through the name
                // "torromex".
                webView.addJavascriptInterface(new JsBridge(activity, null, webView), "torromex");
            }

            TorromexShowInApp self = this;
            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    SdkLogger.log(1, "Finished loading");
                    // onPageFinished can run more than once; after the first announcement
                    // showIfReady only logs, because showing is already true.
                    ready = true;
                    showIfReady();
                }
            });
        }
    }

    /**
     * Does nothing when no progress bar was found, which is the case for layouts without one.
     */
    void setProgressVisibility(int isVisible)
    {
        if (progressBar != null)
            progressBar.setVisibility(isVisible);
    }

    /**
     * Display.getSize returns the usable size in pixels, which sets the window and content
     * dimensions above.
     */
    private Point getScreenSize()
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;
    }

    /**
     * Rebuilds every dot on each page change, with one dot per carousel slide. Example: with 3
     * slides and position 1, the second dot gets the full theme color and the other two the
     * half-transparent version.
     */
    private void updateCarouselDots(int posiiton, Context context)
    {
        if(dotsContainer.getChildCount() > 0)
        {
            dotsContainer.removeAllViews();
        }
        ImageView [] dots = new ImageView[getCarouselSize()];

        for(int i = 0; i < getCarouselSize(); i++)
        {
            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(tintDot(ContextCompat.getDrawable(context,
                    R.drawable.fs_active_dot), i == posiiton));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            lp.setMargins(10, 0, 10, 0);

            dotsContainer.addView(dots[i], lp);
        }
    }

    /**
     * Missing keys fall back to 12sp, regular style, black and centered text; empty text marks an
     * error. Alignment is matched by substring, so a value containing "start" wins over one
     * containing "end".
     */
    private TextView createTextView(JsonObject viewData)
    {
        String text = JsonObjectHelper.getString(viewData,"text", "");
        String style = JsonObjectHelper.getString(viewData, "style", "regular");
        String font = JsonObjectHelper.getString(viewData, "font", null);
        int fontSize = JsonObjectHelper.getInt(viewData,"size", 12);
        // The mask drops the alpha of Color.BLACK and leaves 0, which "%06X" turns into "#000000".
        String color = JsonObjectHelper.getString(viewData, "color", "#" + String.format("%06X", (0xFFFFFF & Color.BLACK)));
        String horizontalAlignment = JsonObjectHelper.getString(viewData,"alignment", "center");

        int alignment;
        int gravity;
        if (horizontalAlignment.contains("start")) {
            alignment = View.TEXT_ALIGNMENT_TEXT_START;
            gravity = Gravity.START;
        } else if (horizontalAlignment.contains("end")) {
            alignment = View.TEXT_ALIGNMENT_TEXT_END;
            gravity = Gravity.END;
        } else {
            alignment = View.TEXT_ALIGNMENT_CENTER;
            gravity = Gravity.CENTER;
        }

        TextView textView = new TextView(activity.getApplicationContext());
        if(!StringUtils.isNotEmpty(text))
        {
            hasError = true;
            return textView;
        }
        textView.setGravity(gravity| Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        applyLayoutWeight(lp);
        lp.setMargins(sidePadding, 0, sidePadding, 0);
        textView.setLayoutParams(lp);
        textView.setText(text);
        // Color.parseColor needs a form such as #RRGGBB; the default above has that form.
        textView.setTextColor(Color.parseColor(color));
        applyFont(textView, font, style);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        textView.setTextAlignment(alignment);

        return  textView;
    }

    /**
     * Used only for top and bottom banners. It gives the window a white version of the shared
     * popup background and sets a lower elevation (6) for a top banner than for a bottom one (40)
     * on API 21 and above.
     */
    private void styleWindow(PopupWindow popupWindow, int gravity)
    {
        try
        {
            GradientDrawable background = (GradientDrawable) AppCompatResources.getDrawable(activity.getApplicationContext(), R.drawable.fs_popup_bg);
            ((GradientDrawable) background).setColor(Color.WHITE);
            popupWindow.setBackgroundDrawable(background);

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                if(gravity == (Gravity.TOP | Gravity.CENTER_HORIZONTAL))
                {
                    popupWindow.setElevation(6.0F);
                }
                else
                {
                    popupWindow.setElevation(40.0F);
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Used to insert in-app message component into content layout
     * @param contentView Layout inflated from template
     * @param components Components JSON Array
     */
    protected void populateContent(View contentView, JsonArray components)
    {
        // Used for the main layout, where images are loaded rather than read from the carousel
        // map.
        populateContentWithCache(contentView, components, false);
    }

    /**
     * Used to insert in-app message component into content layout
     * @param contentView Layout inflated from template
     * @param components Components JSON Array
     * @param usingCarousel Whether images are taken from the preloaded carousel images instead of being loaded
     */
    protected void populateContentWithCache(View contentView, JsonArray components, boolean usingCarousel)
    {
        // Done before the loop because image components call loadImage, which shows this progress
        // bar.
        setupProgressBar();

        LinearLayout contentLayout = contentView.findViewById(R.id.fsInAppCenterContent);
        // index is 1-based and decides spacing. Example: [text, button] gives 15dp, text, 10dp,
        // button, 15dp, while [image, text] gives image, 10dp, text, 15dp, so edge images and
        // carousels sit flush with the content edge.
        int index = 1;

        for (JsonElement element : components)
        {
            // Building stops at the first invalid component; the ones after it are never created.
            if(hasError)
            {
                break;
            }

            JsonObject currentComponent = JsonObjectHelper.toObject(element);
            String type = JsonObjectHelper.getString(currentComponent,"type", "");
            if(!StringUtils.isNotEmpty(type))
            {
                hasError = true;
                break;
            }

            if(type.equals("image"))
            {
                contentLayout.addView(createImageView(currentComponent, usingCarousel));
            }
            else if(type.equals("carousel"))
            {
                contentLayout.addView(createCarousel(currentComponent));
            }
            else
            {
                if(index == 1)
                {
                    contentLayout.addView(createSpace(15));
                }

                // An unrecognised type adds no view but still receives the spacing below.
                switch(type)
                {
                    case "space":
                        contentLayout.addView(createFlexSpace());
                        break;
                    case "text":
                        contentLayout.addView(createTextView(currentComponent));
                        break;
                    case "button":
                        contentLayout.addView(createButton(currentComponent));
                        break;
                    case "rating":
                        hasRating = true;
                        contentLayout.addView(createRatingBar(currentComponent));
                        break;
                }
            }

            if(index < components.size())
            {
                contentLayout.addView(createSpace(10));
            }
            else if (index == components.size())
            {
                if(!(type.equals("image") || type.equals("carousel")))
                {
                    contentLayout.addView(createSpace(15));
                }
            }
            index++;
        }
    }

    /**
     * Stores the slides and starts preloading their images before the adapter is created, so the
     * slide pages can use carouselImages. The dotsContainer field is replaced by each carousel, so
     * page changes update the dots of the last carousel built. The first carousel's dots start at
     * position 0.
     */
    private View createCarousel(JsonObject carouselComponent)
    {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        applyLayoutWeight(lp);
        View carouselContent = activity.getLayoutInflater().inflate(R.layout.fs_inapp_carousel, null);
        carouselContent.setLayoutParams(lp);

        JsonArray slides = JsonObjectHelper.getArray(carouselComponent,"slides");
        setCarouselSlides(slides);
        preloadImages(slides);

        TorromexViewPager viewPager = carouselContent.findViewById(R.id.fsCarouselViewPager);
        viewPager.setFullScreen(getType().equals("full"));
        dotsContainer = carouselContent.findViewById(R.id.fsDotsContainer);
        adapter = new SliderAdapter(activity, this);
        viewPager.setAdapter(adapter);
        updateCarouselDots(carouselIndex++, activity.getApplicationContext());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override public void onPageSelected(int position) {
                updateCarouselDots(position, activity.getApplicationContext());
            }

            @Override public void onPageScrollStateChanged(int state) { }

        });

        return carouselContent;
    }

    private void applyContentView()
    {
        // Only "html" gets the web layout; every other type uses the component layout filled from
        // getInAppContent.
        switch(getType())
        {
            case "html":
                content = activity.getLayoutInflater().inflate(R.layout.fs_web_view, null);
                loadHtmlContent();
                break;
            default:
                content = activity.getLayoutInflater().inflate(R.layout.fs_inapp_center, null);
                populateContent(content, getInAppContent());
                break;
        }
    }

    /**
     * Sets up progress bar
     */
    private void setupProgressBar()
    {
        try
        {
            // In a layout without this bar, findViewById gives null and the next line throws; the
            // catch only logs, and progressBar stays null so setProgressVisibility does nothing.
            progressBar = content.findViewById(R.id.fsCarouselProgressBar);
            // mutate() keeps the color filter from changing other progress bars that share this
            // drawable's state.
            Drawable progressDrawable = progressBar.getIndeterminateDrawable().mutate();
            progressDrawable.setColorFilter(Color.parseColor("#707070ff"), android.graphics.PorterDuff.Mode.SRC_IN);
            progressBar.setProgressDrawable(progressDrawable);
            setProgressVisibility(View.INVISIBLE);
        }
        catch(Exception ex)
        {
            SdkLogger.log(1, "This message has no progress bar");
        }
    }

    /**
     * A URL or base64 "url" is required, otherwise an error is marked. The "full" scale stretches
     * the image to the view, and any other value fits it while adjustViewBounds makes the height
     * follow the image's aspect. From the carousel map the bitmap is null when that source was not
     * stored.
     */
    private ImageView createImageView(JsonObject imageData, boolean usingCarousel)
    {
        String media = JsonObjectHelper.getString(imageData,"url", "");
        String scaleType = JsonObjectHelper.getString(imageData, "scale", "");
        boolean clickable = JsonObjectHelper.getBoolean(imageData,"clickable", false);

        ImageView imageView = new ImageView(activity.getApplicationContext());
        if(!StringUtils.isNotEmpty(media))
        {
            hasError = true;
            return imageView;
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(lp);

        if(scaleType.equals("full"))
        {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        else
        {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
        }

        if(usingCarousel)
        {
            imageView.setImageBitmap(carouselImages.get(media));
        }
        else
        {
            loadImage(media, imageView);
        }

        // The whole component JSON becomes the action data for a clickable image.
        HashMap<String, Object> data = new Gson().fromJson(imageData, new TypeToken<HashMap<String, Object>>(){}.getType());

        if(clickable)
        {
            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismissed before the action runs, just as the buttons do.
                    popupWindow.dismiss();
                    InAppMessageBase.takeActionForButton(activity, getId(), data);
                }
            });
        }

        return imageView;
    }

    /**
     * A valid URL is downloaded asynchronously, and the count is raised before the task starts so
     * showIfReady waits for it. Any other string is treated as base64 and decoded on the spot,
     * reporting through onTaskCompleted synchronously.
     */
    private void loadImage(String media, View view)
    {
        if(URLUtil.isValidUrl(media))
        {
            pendingDownloads++; // Increment download
            setProgressVisibility(View.VISIBLE);
            ImageDownloadTask imgTask = new ImageDownloadTask(this, view);
            imgTask.execute(media);
        }
        else // try to load as base64
        {
            try
            {
                // The original string is kept as the key so that the carousel lookup in
                // createImageView matches it exactly.
                String src = media;
                // removes base64 prefix from string if it is provided
                if(media != null && media.contains(","))
                {
                    media = media.substring(media.indexOf(","));
                }
                byte[] decodedString = Base64.decode(media, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                // A failed decode yields a null bitmap, and onTaskCompleted then sets hasError.
                // pendingDownloads is incremented here too, so the decrement there keeps it
                // balanced.
                pendingDownloads++;
                onTaskCompleted(view, bitmap, src);
            }
            catch(Exception ex)
            {
                Log.e("TorromexSDK", "Image is not Base64 encoded");
                ex.printStackTrace();
                // Reached only if decoding threw before the increment, so no decrement is owed
                // here.
                hasError = true;
            }
        }
    }

    /**
     * Reads the button's appearance and action fields; empty text marks an error. The click
     * handler dismisses the popup and sends the button's data, merged with the chosen rating
     * action when send_rating is set and the message has a rating.
     */
    private Button createButton(JsonObject buttonData)
    {
        final String id = JsonObjectHelper.getString(buttonData, "id", "");
        final String text = JsonObjectHelper.getString(buttonData, "text", "");
        String color = JsonObjectHelper.getString(buttonData, "color", "");
        String bgColor = JsonObjectHelper.getString(buttonData, "bgColor", "");
        String deeplink = JsonObjectHelper.getString(buttonData, "deeplink", "");
        // Without a "radius" key the corner radius defaults to 20.
        final float radius = JsonObjectHelper.getFloat(buttonData,"radius", 20);
        String style = JsonObjectHelper.getString(buttonData, "style", "regular");
        final String font = JsonObjectHelper.getString(buttonData, "font", null);
        final String partnerTag = JsonObjectHelper.getString(buttonData, "partnerTag", null);
        final boolean sendRating = JsonObjectHelper.getBoolean(buttonData, "send_rating", false);

        if(!StringUtils.isNotEmpty(text))
        {
            hasError = true;
            return new Button(activity.getApplicationContext()); // return error button
        }

        ArrayList<String> actions = new ArrayList<>();

        try
        {
            JsonElement actionElement = buttonData.get("actions");
            if(actionElement != null)
            {
                // A missing "actions" key leaves the empty list; a malformed one is logged and
                // also leaves it empty.
                actions = new Gson().fromJson(actionElement, new TypeToken<ArrayList<String>>(){}.getType());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(40, activity.getApplicationContext()));
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(40, activity.getApplicationContext()));

        applyLayoutWeight(lp);

        lp.setMargins(sidePadding, 0, sidePadding, 0);
        btnLp.setMargins(sidePadding, 0,sidePadding, 0);
        // Final copy so that the anonymous classes below can read the parsed list.
        final ArrayList<String> actionsCopy = actions;
        // Base action data. The click handler may overwrite deeplink, partnerTag and actions in
        // this same map.
        final HashMap<String, Object> map = new HashMap<String, Object>()
        {
            {
                put("id", id);
                put("text", text);
                put("deeplink", deeplink);
                put("partnerTag", partnerTag);
                put("actions", actionsCopy);
            }
        };

        Button button = buttonGenerator(activity, bgColor, text, color, radius);
        applyFont(button, font, style);
        button.setLayoutParams(btnLp);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Read on click so that the most recent rating choice is used.
                String ratingDeeplink = JsonObjectHelper.getString(ratingAction, "deeplink", null);


                String ratingPartner = JsonObjectHelper.getString(ratingAction, "partnerTag", null);

                ArrayList<String> ratingActionsCopy = new ArrayList<>();

                try
                {
                    // If no rating was matched, ratingAction is null, this call throws
                    // NullPointerException and the catch leaves the rating action list empty.
                    JsonElement actionElement = ratingAction.get("actions");
                    if(actionElement != null)
                    {
                        ratingActionsCopy = new Gson().fromJson(actionElement, new TypeToken<ArrayList<String>>(){}.getType());
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // The rating action's actions come first, followed by the button's own.
                ratingActionsCopy.addAll(actionsCopy);

                popupWindow.dismiss();
                // Inside this branch the rating action's deeplink and partnerTag replace the
                // button's when they are present, and the rating value is sent as an extra; it is
                // null if the user never rated.
                if(hasRating && sendRating)
                {
                    map.put("deeplink", !sendRating || ratingDeeplink == null ? deeplink : ratingDeeplink);
                    map.put("partnerTag", !sendRating || ratingPartner == null ? partnerTag : ratingPartner);
                    map.put("actions", ratingActionsCopy);

                    InAppMessageBase.takeActionForButton(activity, getId(), map, new HashMap<String, Object>()
                        {{
                            put("rating", rating);
                        }
                     }
                    );
                }
                else
                {
                    InAppMessageBase.takeActionForButton(activity, getId(), map);
                }
            }
        });

        return button;
    }

    /**
     * The style string is matched by substring, so "bold-italic" gives BOLD_ITALIC. A font name is
     * loaded from the app's assets with ".ttf" appended when absent (for example "Roboto" becomes
     * "Roboto.ttf"). If there is no font or it fails to load, only the style is applied to the
     * TextView's current typeface.
     */
    protected void applyFont(View viewToStyle, String font, String style)
    {
        int styleToSet = Typeface.NORMAL;
        if(style.contains("bold") && style.contains("italic"))
        {
            styleToSet = Typeface.BOLD_ITALIC;
        }
        else if(style.contains("bold"))
        {
            styleToSet = Typeface.BOLD;
        }
        else if(style.contains("italic"))
        {
            styleToSet = Typeface.ITALIC;
        }

        if(StringUtils.isNotEmpty(font))
        {
            try
            {
                String fontName = font;
                if(!fontName.contains(".ttf"))
                {
                    fontName = fontName + ".ttf";
                }

                Typeface tf = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), fontName);

                if(viewToStyle instanceof Button)
                    ((Button) viewToStyle).setTypeface(tf, styleToSet);

                else if(viewToStyle instanceof  TextView)
                    ((TextView) viewToStyle).setTypeface(tf, styleToSet);

                // Returns early so that the fallback below does not replace the loaded font.
                return;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                Log.e("TorromexSDK", "Could not set font");
            }
        }

        if(viewToStyle instanceof TextView)
            ((TextView)viewToStyle).setTypeface(((TextView)viewToStyle).getTypeface(), styleToSet);
    }

    /**
     * The selected dot uses the theme color. Unselected dots keep its RGB with alpha 0x7F;
     * example: 0xFF3366CC becomes 0x7F3366CC. Gradient dots that are not selected also get a 1px
     * stroke in the selected color. Drawable types other than these three are returned untouched.
     */
    private Drawable tintDot(Drawable dot, boolean isSelected)
    {
        int color = colorOrDefault("FF000000", Color.BLACK);
        int selectedColor = colorOrDefault(getThemeColor(), color);
        int unselectedColor = selectedColor & 0x00FFFFFF;
        unselectedColor = unselectedColor | 0x7F000000;

        try
        {
            if (dot instanceof ShapeDrawable)
            {
                ShapeDrawable slideDot =  (ShapeDrawable) dot;
                ((ShapeDrawable)slideDot).getPaint().setColor(isSelected ? selectedColor: unselectedColor);
                return slideDot;
            }
            else if (dot instanceof GradientDrawable)
            {
                GradientDrawable slideDot = (GradientDrawable) dot;
                slideDot.setColor(isSelected ? selectedColor: unselectedColor);
                if(!isSelected)
                {
                    slideDot.setStroke(1, selectedColor);
                }
                return slideDot;
            }
            else if (dot instanceof ColorDrawable)
            {
                ColorDrawable slideDot = (ColorDrawable) dot;
                slideDot.setColor(isSelected ? selectedColor: unselectedColor);
                return slideDot;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("TorromexSDK", "Could not change dots color");
        }

        return dot;
    }


    /**
     * Each slide is an array of components, and only image components are loaded. The null view
     * sends each result into carouselImages under its source, and every load counts as pending, so
     * the message waits for all of them.
     */
    private void preloadImages(JsonArray slides)
    {
        for (int slideNum = 0; slideNum < slides.size(); slideNum++)
        {
            for(final JsonElement element2 : JsonObjectHelper.getArray(slides.get(slideNum)))
            {
                JsonObject component = JsonObjectHelper.toObject(element2);
                String type = JsonObjectHelper.getString(component,"type", "");

                if(type.equals("image"))
                {
                    String media = JsonObjectHelper.getString(component, "url", "");
                    loadImage(media, null);
                }
            }
        }
    }

    /**
     * Weight applies only in full mode. Combined with the zero heights used there, it lets
     * components split the content's vertical space evenly.
     */
    private void applyLayoutWeight(LinearLayout.LayoutParams lp)
    {
        if(getType().equals("full"))
        {
            lp.weight = 1;
        }
    }


    @Override
    public void onDismiss() {

    }


    /**
     *  Used to connect Javascript to Native code inside Webview
     */
    class JsBridge
    {
        /**
         * Used to run UI work from JavaScript calls, which arrive off the UI thread.
         */
        private Activity activity;
        private FrameLayout container;

        public JsBridge(Activity activity, FrameLayout container, WebView webView)
        {
            this.activity = activity;
            this.container = container;
        }

        /**
         * Called from page JavaScript and moved to the UI thread. The message is matched by
         * substring, so one message containing both markers tells the host about the dismissal and
         * also closes the popup.
         */
        @JavascriptInterface
        public void postMessage(final String message)
        {
            SdkLogger.log(1, message);
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (message != null)
                    {
                        if (message.contains("fsDismiss") && getMessageCallbacks() != null) {
                            getMessageCallbacks().onDismissMessage();
                        }

                        if (message.contains("fsCloseMessage")) {
                            popupWindow.dismiss();
                        }
                    }
                }
            });
        }

        /**
         * The height is scaled by the display density. Example: 200 at density 2.0 gives a
         * container height of 400 pixels.
         */
        @JavascriptInterface
        public void resize(final float height)
        {
            if(!getType().equals("html"))
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * activity.getResources().getDisplayMetrics().density)));
                    }
                });
            }
        }
    }
}
