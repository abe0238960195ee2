/*
 * Gson fills this plain data holder from the server's message JSON. Fields with initialisers keep
 * them when a key is absent, because Gson leaves untouched the fields it does not find.
 */
package com.torromex.flowsensesdk.InAppMessages;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * One in-app message as the server sends it (read with Gson, field names as in the JSON). It is
 * shown on launch or when its trigger event is sent; a max count of -1 means no limit, and a count
 * type picks the counting window (see Storage.DBManager).
 */
public class TorromexInAppModel {
    public String messageId;
    public String messageType = "center";
    public int timeout;
    /**
     * Starts as an empty array, so code reading the content never gets null when the key is
     * missing.
     */
    public JsonArray inAppContent = new JsonArray();
    public String htmlUrl;
    public String backgroundColor;
    public String backgroundUrl;
    public String themeColor;
    public String closeButtonPosition = "right";
    /**
     * These three fields have no initialiser, so they stay null when the JSON omits them.
     */
    public JsonObject daysAndTimeRanges;
    public ArrayList<String> poiIds;
    public String category;
    /**
     * Each window limit pairs with the count type below it. The -1 default keeps a limit off when
     * the JSON leaves it out.
     */
    public int globalMaxCount = -1;
    public int globalCountType;
    public int categoryMaxCount = -1;
    public int categoryCountType;
    public int messageMaxCount = -1;
    public int messageCountType;
    /**
     * The session limits have no count type of their own and also default to -1 when absent.
     */
    public int sessionMaxCount = -1;
    public int sessionCategoryMaxCount = -1;
    public int sessionMessageMaxCount = -1;
    public boolean triggeredOnLaunch;
    public String triggerEvent;
    public boolean mustServerValidate;

    /**
     * Handed to TorromexInAppMessageCallbacks when a message shows or is dismissed.
     */
    public static class TorromexInAppMessage {
    }

    /**
     * Handed to TorromexInAppMessageCallbacks when a button of a message is pressed.
     */
    public static class TorromexInAppButton {
    }
}
