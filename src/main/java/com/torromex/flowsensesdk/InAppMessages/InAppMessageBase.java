/*
 * Decides whether stored in-app messages may appear right now and puts them on screen. The two
 * verify entry points load candidate messages from DBManager and, after an optional server segment
 * check, run each one through screen-state checks and then per-message rules: schedule, geofence
 * and several show-count limits. A message that passes is handed to TorromexShowInApp with
 * callbacks that lock the screen orientation, record the show and later restore state on dismiss.
 * The static showingMessage flag is shared by the display callbacks and the static button handler,
 * so only one message is up at a time. lastTriggerTime links each trigger call to the timeout
 * check made when the message finally displays.
 */
package com.torromex.flowsensesdk.InAppMessages;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.torromex.flowsensesdk.AppUsage.AppUsage;
import com.torromex.flowsensesdk.AppUsage.MonitorAppUsage;
import com.torromex.flowsensesdk.DBHelper.DBHelper_Geofence;
import com.torromex.flowsensesdk.DBHelper.DBManager_Geofence;
import com.torromex.flowsensesdk.TorromexSDK;
import com.torromex.flowsensesdk.Helpers.LocationUtils;
import com.torromex.flowsensesdk.Helpers.ParamEncoder;
import com.torromex.flowsensesdk.Helpers.StringUtils;
import com.torromex.flowsensesdk.InAppEvent.InAppEvent;
import com.torromex.flowsensesdk.InAppMessages.Storage.DBManager;
import com.torromex.flowsensesdk.InAppMessages.Storage.DBManagerProvider;
import com.torromex.flowsensesdk.KeyValues.KeyValuesManager;
import com.torromex.flowsensesdk.Model.EventModel;
import com.torromex.flowsensesdk.SdkLogger;
import com.torromex.flowsensesdk.errors.ErrorReporter;
import com.torromex.flowsensesdk.storage.SharedPrefs;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Lazily created singleton that holds the Application. Its static helpers handle button taps,
 * location permission and app review, and need no instance.
 */
public class InAppMessageBase {

    /**
     * Created by the first getInstance call; later calls return it and ignore their Application
     * argument.
     */
    private static InAppMessageBase instance;
    /**
     * Static so the static takeActionForButton can clear it. It is true from the moment a message
     * is really displayed until dismiss, a button tap or a failed display, and while true no other
     * message is shown.
     */
    private static boolean showingMessage = false;
    private Application application;
    /**
     * Epoch milliseconds of the latest verifyTriggeredInAppsAndShow call, measured against the
     * timeout of non-launch messages. It stays 0 before the first trigger, so now minus 0 exceeds
     * any realistic window and such a message times out.
     */
    private long lastTriggerTime;

    private InAppMessageBase(Application application) {
        this.application = application;
    }

    /**
     * Play in-app review runs in two asynchronous steps: requestReviewFlow fetches a ReviewInfo,
     * and only if that succeeds is launchReviewFlow started on the given activity. The final
     * listener logs on completion whatever the outcome.
     */
    public static void askForAppReview(final Activity act) {

        final ReviewManager reviewManager = ReviewManagerFactory.create(act.getApplicationContext());
        Task<ReviewInfo> task = reviewManager.requestReviewFlow();
        task.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task1) {
                if (task1.isSuccessful()) {
                    ReviewInfo reviewInfo = task1.getResult();

                    Task<Void> flow = reviewManager.launchReviewFlow(act, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Log.i("TorromexSDK", "Successfully asked for app review");
                        }
                    });
                } else {
                    // There was some problem, log the error.
                    Log.e("TorromexSDK", "Could not ask for app review");
                }
            }
        });


    }

    /**
     * Background is inferred only from MonitorAppUsage reporting no top activity.
     */
    private boolean isAppInBackground() {
        boolean isInBackground = getCurrentActivity() == null;

        return isInBackground;
    }

    /**
     * Per-message cap: the stored show count for this message id, grouped by the message's count
     * type, must stay below messageMaxCount, and -1 means unlimited. Example: with max 3, two
     * recorded shows pass and three fail.
     */
    private boolean isWithinMessageLimit(final TorromexInAppModel in) {


        final String messageId = in.messageId;
        final int countType = in.messageCountType;
        final int maxCount = in.messageMaxCount;

        // The DB returns a long, which is narrowed to int for the comparison; the same pattern
        // repeats in every count check.
        final int count = (int) DBManager.getInstance(DBManagerProvider.getInstance(application.getApplicationContext()))
                .getMessageShowCount(messageId, countType);

        SdkLogger.log(1, "Count: " + count + "; max count: " + maxCount);
        return count < maxCount || maxCount == -1;
    }

    /**
     * Screen-state gate that does not depend on the message. The checks run in order and the first
     * failure logs its reason; any exception also yields false and is sent to ErrorReporter.
     */
    private boolean canShowAnyMessage() {
        try {

            if (isShowingAnotherMessage()) {
                SdkLogger.log(1, "Can't show inapp messages: is showing another message");
                return false;
            }
            if (!isPortrait()) {
                SdkLogger.log(1, "Can't show inapp messages: not in the correct orientation");
                return false;
            }
            if (isAppInBackground()) {
                SdkLogger.log(1, "Can't show inapp messages: app in the background");
                return false;
            }
            if (isKeyboardVisible()) {
                SdkLogger.log(1, "Can't show inapp messages: keyboard is visible");
                return false;
            }


            return true;
        } catch (Exception e) {

            e.printStackTrace();
            logError(application.getApplicationContext(), e);
            return false;
        }
    }

    /**
     * Configures a TorromexShowInApp and passes it the activity. Nothing appears yet: display
     * happens when the view calls onShowMessage with an object whose public no-argument
     * showMessage method is invoked by reflection.
     */
    private void showMessage(final TorromexInAppModel in) {


        try {

            final Context context = application.getApplicationContext();

            final Activity activity = getCurrentActivity();
            // Captured before the orientation lock so that both the failure path and
            // onDismissMessage can put it back.
            final int currentOrientation = activity.getRequestedOrientation();
            if (activity != null) {

                OnShowInAppMessage onShowInAppMessage = new OnShowInAppMessage() {
                    @Override
                    public void onShowMessage(Object object) {

                        try {
                            // The timeout and the flag are checked again at display time, because
                            // setup can take a while and another message may have started in the
                            // meantime.
                            if (isWithinDisplayTimeout(in)) {
                                if (!isShowingAnotherMessage()) {
                                    showingMessage = true;
                                    SdkLogger.log(1, "Show message!");
                                    // Orientation is locked with SCREEN_ORIENTATION_NOSENSOR while
                                    // the message is visible.
                                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                                    java.lang.reflect.Method method = object.getClass().getMethod("showMessage");
                                    method.invoke(object);
                                    // Runs only after the reflective call succeeded, so the show
                                    // event and the saved show count cover only messages that
                                    // really displayed.
                                    onMessageShown(in, context);
                                }
                            }
                        } catch (Exception e) {

                            // On failure, orientation and flag are rolled back so that later
                            // messages are not blocked.
                            activity.setRequestedOrientation(currentOrientation);
                            showingMessage = false;
                            e.printStackTrace();
                            Log.e("TorromexSDK", "Trying to show message: " + e.toString());
                        }
                    }

                    @Override
                    public void onDismissMessage() {
                        // The dismiss event is sent first. The app callback then receives a
                        // freshly created TorromexInAppMessage that is not filled from the model.
                        sendDismissEventForMessage(context, in);
                        if (TorromexSDK.getCallbacks() != null) {
                            TorromexInAppModel.TorromexInAppMessage message = new TorromexInAppModel.TorromexInAppMessage();
                            TorromexSDK.getCallbacks().onDismissMessage(message);
                        }
                        activity.setRequestedOrientation(currentOrientation);
                        showingMessage = false;
                    }
                };

                TorromexShowInApp showInApp = new TorromexShowInApp();
                showInApp.setId(in.messageId);
                showInApp.setType(in.messageType);
                showInApp.setTimeout(in.timeout);
                showInApp.setInAppContent(in.inAppContent);
                showInApp.setMessageCallbacks(onShowInAppMessage);
                showInApp.setHtmlURL(in.htmlUrl);
                showInApp.setBackgroundColor(in.backgroundColor);
                showInApp.setBackgroundURL(in.backgroundUrl);
                showInApp.setThemeColor(in.themeColor);
                showInApp.setCloseButtonPosition(in.closeButtonPosition);
                // Hands control to the view; everything after this point happens through the
                // callbacks above.
                showInApp.setUpMessage(activity);

            }
        } catch (Exception e) {
            e.printStackTrace();
            logError(application.getApplicationContext(), e);
        }
    }

    /**
     * Message-specific rules, in order: a session must exist, then the day/time schedule, then the
     * geofence, then six count limits running from global, category and message across all time to
     * session, session category and session message. The first failure logs and returns false, and
     * exceptions are reported and return false.
     */
    private boolean passesDisplayRules(final TorromexInAppModel in) {
        try {

            // A null default here means no session has been stored; without one the session
            // counters below cannot be checked.
            final String sessionId = SharedPrefs.getString("fsSessionId", (String) null,
                    application.getApplicationContext());
            if (sessionId == null) {
                Log.e("TorromexSDK", "Could not determine session id");
                return false;
            }

            if (!isInsideDaysOfWeekAndTimeRanges(in.daysAndTimeRanges)) {
                SdkLogger.log(1, "Can't show inapp messages: day and time ranges");
                return false;
            }
            if (!isInsidePOIIDs(in.poiIds)) {
                SdkLogger.log(1, "Can't show inapp messages: POI");
                return false;
            }
            if (!isWithinGlobalCount(in)) {
                SdkLogger.log(1, "Can't show inapp messages: global count");
                return false;
            }
            if (!isWithinCategoryCount(in)) {
                SdkLogger.log(1, "Can't show inapp messages: category count");
                return false;
            }
            if (!isWithinMessageLimit(in)) {
                SdkLogger.log(1, "Can't show inapp messages: message id count");
                return false;
            }
            if (!isWithinSessionCount(in, sessionId)) {
                SdkLogger.log(1, "Can't show inapp messages: session count");
                return false;
            }
            if (!isWithinSessionCategoryCount(in, sessionId)) {
                SdkLogger.log(1, "Can't show inapp messages: session category count");
                return false;
            }
            if (!isWithinSessionMessageCount(in, sessionId)) {
                SdkLogger.log(1, "Can't show inapp messages: session message id count");
                return false;
            }


            return true;
        } catch (Exception e) {

            e.printStackTrace();
            logError(application.getApplicationContext(), e);
            return false;
        }
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized InAppMessageBase getInstance(Application application) {
        if (instance == null) {
            instance = new InAppMessageBase(application);
        }
        return instance;
    }

    /**
     * When mustServerValidate is set, ServerSideValidation is asked with the encoded message_id
     * whether the user is in the segment, and the flow continues in its callback. A failure or a
     * false answer skips the message. Otherwise the message goes straight to tryShowMessage.
     */
    private void validateSegmentAndShow(final TorromexInAppModel in) {
        SdkLogger.log(1, "Must Server-validate: " + in.mustServerValidate);
        if (in.mustServerValidate) {

            new ServerSideValidation(application.getApplicationContext(), new OnServerValidation() {
                @Override
                public void onFailure() {
                    SdkLogger.log(1, "Failed to check user inside segmentation");
                    recordSkip(in, "error when checking segmentation");
                }

                @Override
                public void onSuccess(boolean status) {
                    SdkLogger.log(1, "User inside segmentation: " + status);
                    if (status) {
                        tryShowMessage(in);
                    } else {
                        recordSkip(in, "not in segmentation");
                    }
                }
            }).execute(ParamEncoder.encode("message_id", in.messageId));


        } else {
            tryShowMessage(in);
        }
    }

    /**
     * A null or empty list allows every day. Entries are compared with Calendar.DAY_OF_WEEK, where
     * Sunday is 1 and Saturday is 7, so [2,3] matches only Monday and Tuesday.
     */
    public static boolean isInsideDaysOfWeek(ArrayList<Integer> daysOfWeek) {
        Calendar localCalendar = Calendar.getInstance();
        int currentDay = localCalendar.get(Calendar.DAY_OF_WEEK);
        if (daysOfWeek != null && daysOfWeek.size() > 0) {
            for (Integer day : daysOfWeek) {
                if (day == currentDay) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }

    }

    /**
     * Expects an object keyed by the day number as a string, each value an array of [start, end]
     * pairs. A null or empty object allows any time, but a non-empty object without today's key
     * blocks. Example: {"2":[["09:00","17:00"]]} checks the hours on Monday and returns false on
     * every other day.
     */
    public static boolean isInsideDaysOfWeekAndTimeRanges(JsonObject jsonObject) {

        Calendar localCalendar = Calendar.getInstance();
        int currentDay = localCalendar.get(Calendar.DAY_OF_WEEK);
        if (jsonObject != null && jsonObject.size() > 0) {

            JsonElement jsonArrayCurrentDay = jsonObject.get(String.valueOf(currentDay));

            if (jsonArrayCurrentDay != null) {
                Gson gson = new Gson();

                // Gson turns today's JSON array into a list of string pairs for
                // isInsideTimeRanges.
                ArrayList<ArrayList<String>> rawTimeRanges = gson.fromJson(jsonArrayCurrentDay,
                        new TypeToken<ArrayList<ArrayList<String>>>() {
                        }.getType());


                return isInsideTimeRanges(rawTimeRanges);
            }
            return false;


        } else {
            return true;
        }

    }


    /**
     * Each range is a [start, end] pair in "HH:mm", and the first matching range returns true. A
     * null or empty list allows any time, and a malformed time surfaces as an unchecked
     * ParseException.
     */
    public static boolean isInsideTimeRanges(ArrayList<ArrayList<String>> rawTimeRanges) {
        try {

            Calendar now = Calendar.getInstance();
            int currentHour = now.get(Calendar.HOUR_OF_DAY);

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            if (rawTimeRanges != null && rawTimeRanges.size() > 0) {
                for (ArrayList<String> timeRange : rawTimeRanges) {

                    Calendar calendar = Calendar.getInstance();
                    Date start = formatter.parse(timeRange.get(0));
                    calendar.setTime(start);
                    int startHour = calendar.get(Calendar.HOUR_OF_DAY);
                    // end time 00:00 => 23:59:59
                    Date end = null;
                    calendar = Calendar.getInstance();
                    // "00:00" as the end means the end of the day. It is also accepted in the
                    // condition below, because endHour 23 with an exclusive comparison would
                    // otherwise exclude hour 23. Example: "22:00" to "00:00" matches during hours
                    // 22 and 23.
                    if (timeRange.get(1).equals("00:00")) {
                        end = new SimpleDateFormat("HH:mm:ss").parse("23:59:59");
                        calendar.setTime(end);
                    } else {
                        end = formatter.parse(timeRange.get(1));
                        calendar.setTime(end);
                    }
                    int endHour = calendar.get(Calendar.HOUR_OF_DAY);

                    // Only the hour is compared, start inclusive and end exclusive, so a range of
                    // "09:30" to "12:00" matches while the current hour is 9, 10 or 11. Minutes are
                    // parsed but never take part in the comparison.
                    if (currentHour >= startHour
                            && (currentHour < endHour || timeRange.get(1).equals("00:00"))) {
                        return true;
                    }
                }
                // None of the ranges contains the current hour.
                return false;
            } else {
                return true;
            }
        } catch (ParseException e) {
            // Propagated unchecked, the signature declares no exceptions
            throw sneakyThrow(e);
        }

    }


    /**
     * Overload with no extra event parameters.
     */
    public static void takeActionForButton(Activity act, String messageId, HashMap<String, Object> button) {
        takeActionForButton(act, messageId, button, null);
    }

    /**
     * Chooses by API level. Below M there is no runtime permission request, so monitoring starts
     * if LocationUtils allows it. From M to P only fine location is needed. From Q on, background
     * location is also required and is requested together with fine location. After a request,
     * monitoring is not started here; the result goes to the activity under request code 122.
     */
    public static void requestLocationPermission(final Activity activity) {
        boolean hasFineLocation = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasFineLocation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    boolean hasBackgroundLocation = ActivityCompat.checkSelfPermission(activity,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (hasBackgroundLocation) {
                        if (LocationUtils.canMonitorLocation(activity.getApplicationContext())) {
                            TorromexSDK.startMonitoringLocation(activity.getApplicationContext());
                        }
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_BACKGROUND_LOCATION,},
                                122);
                    }
                } else {
                    if (LocationUtils.canMonitorLocation(activity.getApplicationContext())) {
                        TorromexSDK.startMonitoringLocation(activity.getApplicationContext());
                    }
                }
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(activity, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,},
                            122);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,},
                            122);
                }
            }
        } else {
            if (LocationUtils.canMonitorLocation(activity.getApplicationContext())) {
                TorromexSDK.startMonitoringLocation(activity.getApplicationContext());
            }
        }
    }

    /**
     * Handles a button tap. It stores the partner tag as a true key-value, sends an
     * inAppMessageAction event, then either opens the deeplink or runs the listed actions. Finally
     * it notifies the app callback and clears the showing flag.
     */
    public static void takeActionForButton(Activity act, final String messageId, HashMap<String, Object> button,
                                           HashMap<String, Object> additionalParams) {

        final String buttonId = (String) button.get("id");
        final String buttonName = (String) button.get("text");

        final String tag = (String) button.get("partnerTag");
        // A missing or empty tag is skipped; commitChanges persists the key-value.
        if (tag != null && !tag.equals("")) {
            KeyValuesManager kv = new KeyValuesManager(act.getApplicationContext());
            kv.setKeyValues(tag, true);
            kv.commitChanges();
        }


        String deeplinkUrl = (String) button.get("deeplink");

        ArrayList<String> actions = new ArrayList<String>();
        // If the value is not an ArrayList the cast throws, the error is logged, and actions keeps
        // the empty list. A missing key yields null, which the check further down handles.
        try {
            actions = (ArrayList<String>) button.get("actions");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TorromexSDK", "Take action for button: " + e.toString());
        }


        // Anonymous HashMap subclass pre-filled with the three button fields.
        HashMap<String, Object> actionParameters = new HashMap<String, Object>() {{
            put("message_id", messageId);
            put("button_id", buttonId);
            put("button_name", buttonName);
        }};

        if (additionalParams != null) {
            // Applied after the defaults, so extra parameters with the same key names replace
            // message_id, button_id or button_name.
            actionParameters.putAll(additionalParams);
        }
        sendActionEvent(actionParameters, act.getApplicationContext());

        // DEEPLINK is first priority
        if (StringUtils.isNotEmpty(deeplinkUrl)) {
            // Opens the deeplink with ACTION_VIEW; when a deeplink is present the actions list is
            // ignored entirely.
            act.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(deeplinkUrl)));
        } else if (actions != null && actions.size() > 0) {
            // The actions are independent and can combine: ["dismiss","store_rating"] sends a
            // dismiss event and also starts the review flow.
            if (actions.contains("request_location")) {
                requestLocationPermission(act);
            }
            if (actions.contains("dismiss")) {
                sendDismissEvent(act.getApplicationContext(), messageId);
            }
            if (actions.contains("store_rating")) {
                askForAppReview(act);
            }
        }


        if (TorromexSDK.getCallbacks() != null) {
            // The callback receives a new empty button object, not the tapped button's data.
            TorromexInAppModel.TorromexInAppButton buttonFs = new TorromexInAppModel.TorromexInAppButton();

            TorromexSDK.getCallbacks().onButtonClick(buttonFs);
        }

        // Cleared on every tap, even when no action dismisses the view.
        showingMessage = false;

    }

    public Application getApplication() {
        return this.application;
    }

    /**
     * Half-open window in epoch milliseconds: with start 1000 and end 2000, 1000 is inside and
     * 2000 is outside.
     */
    public boolean isInsideCampaignDates(long start, long end) {

        Calendar now = Calendar.getInstance();

        long nowTimestamp = now.getTime().getTime();
        boolean isInside = start <= nowTimestamp && nowTimestamp < end;


        return isInside;
    }

    /**
     * A null or empty required list allows any location. Otherwise the message passes only if at
     * least one geofence the device is currently inside, as reported by DBManager_Geofence for
     * EventModel, appears in poiIds. The geofence query runs even when the list is empty.
     */
    public boolean isInsidePOIIDs(ArrayList<String> poiIds) {
        DBManager_Geofence manager_geofence = DBManager_Geofence
                .getInstance(DBHelper_Geofence.getInstance(application.getApplicationContext()));
        ArrayList<String> insideIds = manager_geofence.insidePOIIDs(EventModel.getInstance(application.getApplicationContext()));
        if (poiIds != null && poiIds.size() > 0) {
            for (String id : insideIds) {
                if (poiIds.contains(id)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }

    }

    public boolean isShowingAnotherMessage() {

        return showingMessage;
    }

    /**
     * Each stored launch message is validated separately. Since showingMessage is set only at
     * display, several messages may pass every check in one loop and be set up. The re-check
     * inside onShowMessage lets only the first one to display appear. An exception stops the loop
     * for the remaining messages.
     */
    public void verifyLaunchInAppsAndShow() {
        SdkLogger.log(1, "verifyLaunchInAppsAndShow");

        try {
            ArrayList<TorromexInAppModel> messages = DBManager.getInstance(DBManagerProvider.getInstance(application.getApplicationContext()))
                    .getLaunchMessages();

            for (TorromexInAppModel in : messages) {
                SdkLogger.log(1, "Verify if should show message: " + in.messageId);

                validateSegmentAndShow(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logError(application.getApplicationContext(), e);
        }
    }

    public void verifyTriggeredInAppsAndShow(final String eventName) {

        // Set before any message is examined, so the timeouts of this batch are measured from this
        // call.
        lastTriggerTime = Calendar.getInstance().getTime().getTime();

        SdkLogger.log(1, "verifyTriggeredInAppsAndShow");
        try {
            ArrayList<TorromexInAppModel> messages = DBManager.getInstance(DBManagerProvider.getInstance(application.getApplicationContext()))
                    .getTriggeredMessages(eventName);

            for (TorromexInAppModel in : messages) {
                SdkLogger.log(1, "Verify if should show message: " + in.messageId);
                validateSegmentAndShow(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logError(application.getApplicationContext(), e);
        }

    }

    private boolean isKeyboardVisible() {
        return false;
    }

    /**
     * The show event is sent outside the try, so it goes out even if the callback or the save
     * fails. Without a session id the show is logged as an error and not saved.
     */
    private static void onMessageShown(TorromexInAppModel in, Context context) {
        sendShowEvent(context, in);

        try {
            if (TorromexSDK.getCallbacks() != null) {
                TorromexInAppModel.TorromexInAppMessage message = new TorromexInAppModel.TorromexInAppMessage();
                TorromexSDK.getCallbacks().onShowMessage(message);
            }

            final String sessionId = SharedPrefs.getString("fsSessionId",
                    "", context);
            if (sessionId != null && !sessionId.equals("")) {
                DBManager.getInstance(DBManagerProvider.getInstance(context)).saveMessageShown(in, sessionId);
            } else {
                Log.e("TorromexSDK", "Could not determine session id");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores and sends the action event through InAppEvent with the caller's parameter map.
     */
    private static void sendActionEvent(final HashMap<String, Object> data, Context context) {
        new InAppEvent().saveAndSendInAppMessageEvent(context, "inAppMessageAction", data);
    }

    /**
     * Show event carrying only message_id.
     */
    private static void sendShowEvent(Context context, final TorromexInAppModel in) {
        new InAppEvent().saveAndSendInAppMessageEvent(context, "inAppMessageShow", new HashMap<String, String>() {{
            put("message_id", in.messageId);
        }});
    }

    private static void logError(Context context, Exception e) {
        ErrorReporter.report(context, e);
    }

    /**
     * Reads the orientation of the current configuration from the top activity.
     */
    private boolean isPortrait() {
        return getCurrentActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Counts shows of all messages, grouped by globalCountType, against globalMaxCount; -1 means
     * unlimited.
     */
    private boolean isWithinGlobalCount(TorromexInAppModel in) {
        final int maxCount = in.globalMaxCount;
        final int countType = in.globalCountType;
        final int count = (int) DBManager.getInstance(DBManagerProvider.getInstance(application.getApplicationContext()))
                .getShowCount(countType);

        SdkLogger.log(1, "Count: " + count + "; max count: " + maxCount);
        return count < maxCount || maxCount == -1;
    }

    /**
     * A null or empty category skips the category limit.
     */
    private boolean isWithinCategoryCount(TorromexInAppModel in) {
        final String category = in.category;
        if (category == null || category.equals("")) {
            return true;
        }
        final int maxCount = in.categoryMaxCount;
        final int categoryCount = in.categoryCountType;

        final int count = (int) DBManager.getInstance(DBManagerProvider.getInstance(application.getApplicationContext()))
                .getCategoryShowCount(category, categoryCount);
        SdkLogger.log(1, "Count: " + count + "; max count: " + maxCount);
        return count < maxCount || maxCount == -1;
    }

    /**
     * Counts every message shown in this session against sessionMaxCount; -1 means unlimited.
     */
    private boolean isWithinSessionCount(TorromexInAppModel in, String sessionId) {

        Context context = application.getApplicationContext();
        final int maxCount = in.sessionMaxCount;

        final int count = (int) DBManager.getInstance(DBManagerProvider.getInstance(context)).getSessionShowCount(sessionId);

        SdkLogger.log(1, "Count: " + count + "; max count: " + maxCount);
        return count < maxCount || maxCount == -1;
    }


    /**
     * Counts this category's shows within the session; a blank category skips the check.
     */
    private boolean isWithinSessionCategoryCount(TorromexInAppModel in, String sessionId) {
        final String category = in.category;
        if (category == null || category.equals("")) {
            return true;
        }
        final int maxCount = in.sessionCategoryMaxCount;

        final int count = (int) DBManager.getInstance(DBManagerProvider.getInstance(application.getApplicationContext()))
                .getCategorySessionShowCount(category, sessionId);
        SdkLogger.log(1, "Count: " + count + "; max count: " + maxCount);
        return count < maxCount || maxCount == -1;
    }

    /**
     * Counts this message id's shows within the session against sessionMessageMaxCount.
     */
    private boolean isWithinSessionMessageCount(TorromexInAppModel in, String sessionId) {


        final String messageId = in.messageId;
        final int maxCount = in.sessionMessageMaxCount;

        final int count = (int) DBManager.getInstance(DBManagerProvider.getInstance(application.getApplicationContext()))
                .getMessageSessionShowCount(messageId, sessionId);

        SdkLogger.log(1, "Count: " + count + "; max count: " + maxCount);
        return count < maxCount || maxCount == -1;
    }

    /**
     * Dismiss event keyed by a bare message id, used by the dismiss button action.
     */
    private static void sendDismissEvent(Context context, final String messageId) {


        new InAppEvent().saveAndSendInAppMessageEvent(context, "inAppMessageDismiss", new HashMap<String, String>() {{
            put("message_id", messageId);
        }});
    }

    /**
     * Dismiss event built from the model, used when the view reports a dismissal.
     */
    private static void sendDismissEventForMessage(Context context, final TorromexInAppModel in) {
        new InAppEvent().saveAndSendInAppMessageEvent(context, "inAppMessageDismiss", new HashMap<String, String>() {{
            put("message_id", in.messageId);
        }});
    }

    /**
     * The timeout is in seconds. Launch messages measure from the AppUsage session start, and a
     * null start counts as timed out. Triggered messages measure from lastTriggerTime. Example:
     * with timeout 5, display at 4000 ms after the trigger passes and at 6000 ms it is skipped.
     */
    private boolean isWithinDisplayTimeout(TorromexInAppModel in) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTime().getTime();
        if (in.triggeredOnLaunch) {

            Long sessionStart = AppUsage.getInstance(application.getApplicationContext()).getSessionStartTime();
            if (sessionStart != null && now - sessionStart <= in.timeout * 1000) {
                return true;
            }

            recordSkip(in, "timeout");
            SdkLogger.log(1, "Message timed-out");
            return false;

        } else {

            if (now - lastTriggerTime <= in.timeout * 1000) {
                return true;
            }

            recordSkip(in, "timeout");
            SdkLogger.log(1, "Message timed-out");
            return false;
        }


    }

    /**
     * Short-circuits, so the rule checks and their DB queries run only when the screen state
     * allows a message.
     */
    private void tryShowMessage(final TorromexInAppModel in) {
        if (canShowAnyMessage() && passesDisplayRules(in)) {
            showMessage(in);
        } else {
            SdkLogger.log(1, "Can't show message :(");
        }
    }

    private void recordSkip(TorromexInAppModel in, String reason) {

    }

    /**
     * Returns the top activity tracked by MonitorAppUsage, or null when none is tracked.
     */
    private Activity getCurrentActivity() {
        MonitorAppUsage monitorAppUsage = MonitorAppUsage.getInstance();
        return monitorAppUsage.getTopActivity();
    }

    /**
     * Because the generic cast is erased, any Throwable is rethrown without being declared. The
     * RuntimeException return type lets callers write "throw sneakyThrow(e)" so the statement
     * type-checks.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
