/*
 * Stores and reads the app's general settings as static helpers over one SharedPreferences file
 * named by PREFERENCE_GENERAL, opened in private mode on each call. Every getter returns the
 * stored value, or the matching default from PreferenceConstants when the key was never written.
 * Every setter writes one key through an editor and commit(), so the value is on disk before the
 * method returns and a getter called right after sees it. No state is kept between calls beyond
 * the file itself.
 */
package com.welmeza.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmeza.constants.PreferenceConstants;

/**
 * Implements PreferenceConstants only so the key names and defaults can be used without qualifying
 * them; it has no instance state.
 */
public class Preference implements PreferenceConstants {

    /**
     * Returns the version code last saved by setVersionCode, or VERSION_CODE_DEFAULT (0) when
     * nothing was ever stored, so a caller comparing it with the running version can treat 0 as
     * never saved.
     */
    public static int getVersionCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        return preferences.getInt(VERSION_CODE_PROPERTY, VERSION_CODE_DEFAULT);
    }

    public static void setVersionCode(Context context, int versionCode) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(VERSION_CODE_PROPERTY, versionCode);
        // commit() writes synchronously and blocks the calling thread until the file is written.
        editor.commit();
    }

    /**
     * Falls back to 20 items when the key is absent.
     */
    public static int getItemCount(Context context) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        return generalPrefs.getInt(PREFERENCE_ITEM_COUNT, PREFERENCE_ITEM_COUNT_DEFAULT);
    }

    /**
     * Read with getLong because setAutoRefreshPeriod stores a long; SharedPreferences throws
     * ClassCastException when a key is read with a different type than it was written, so both
     * sides must keep the same type. Returns 900000 when unset.
     */
    public static long getAutoRefreshPeriod(Context context) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        return generalPrefs.getLong(PREFERENCE_AUTO_REFRESH_PERIOD, PREFERENCE_AUTO_REFRESH_PERIOD_DEFAULT);
    }

    /**
     * All boolean flags in this class default to false, so auto refresh, notifications, full
     * screen and the other switches stay off until the matching setter stores true.
     */
    public static boolean getAutoRefreshEnabled(Context context) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        return generalPrefs.getBoolean(PREFERENCE_AUTO_REFRESH_ENABLED, PREFERENCE_AUTO_REFRESH_ENABLED_DEFAULT);
    }

    public static boolean getNotificationEnabled(Context context) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        return generalPrefs.getBoolean(PREFERENCE_NOTIFICATION_ENABLED, PREFERENCE_NOTIFICATION_ENABLED_DEFAULT);
    }

    public static boolean getHideReadItems(Context context) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        return generalPrefs.getBoolean(PREFERENCE_HIDE_READ_ITEMS, PREFERENCE_HIDE_READ_ITEMS_DEFAULT);
    }

    /**
     * Read and written under the key "notificationPerFeed"; the getter and setter names differ
     * from the key, so search by the constant when renaming.
     */
    public static boolean getOneNotificationPerFeed(Context context) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        return generalPrefs.getBoolean(PREFERENCE_NOTIFICATION_PER_FEED, PREFERENCE_NOTIFICATION_PER_FEED_DEFAULT);
    }

    public static boolean getFullScreen(Context context) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        return generalPrefs.getBoolean(PREFERENCE_FULL_SCREEN, PREFERENCE_FULL_SCREEN_DEFAULT);
    }

    /**
     * The sorting mode is an int code, 0 when unset; what each code means is decided by the
     * callers.
     */
    public static int getFeedSorting(Context context) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        return generalPrefs.getInt(PREFERENCE_FEED_SORTING, PREFERENCE_FEED_SORTING_DEFAULT);
    }

    public static boolean getHideEmptyFeeds(Context context) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        return generalPrefs.getBoolean(PREFERENCE_HIDE_EMPTY_FEEDS, PREFERENCE_HIDE_EMPTY_FEEDS_DEFAULT);
    }

    public static boolean getVibrateOnNotification(Context context) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        return generalPrefs.getBoolean(PREFERENCE_VIBRATE_ON_NOTIFICATION, PREFERENCE_VIBRATE_ON_NOTIFICATION_DEFAULT);
    }

    /**
     * Each setter opens the file afresh, so it can be called from any Context of the app and still
     * write the same general file.
     */
    public static void setItemCount(Context context, int value) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = generalPrefs.edit();
        editor.putInt(PREFERENCE_ITEM_COUNT, value);
        editor.commit();
    }

    /**
     * Stores a long to match the getLong read in getAutoRefreshPeriod.
     */
    public static void setAutoRefreshPeriod(Context context, long value) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = generalPrefs.edit();
        editor.putLong(PREFERENCE_AUTO_REFRESH_PERIOD, value);
        editor.commit();
    }

    public static void setAutoRefreshEnabled(Context context, boolean value) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = generalPrefs.edit();
        editor.putBoolean(PREFERENCE_AUTO_REFRESH_ENABLED, value);
        editor.commit();
    }

    public static void setNotificationEnabled(Context context, boolean value) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = generalPrefs.edit();
        editor.putBoolean(PREFERENCE_NOTIFICATION_ENABLED, value);
        editor.commit();
    }

    public static void setHideReadItems(Context context, boolean value) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = generalPrefs.edit();
        editor.putBoolean(PREFERENCE_HIDE_READ_ITEMS, value);
        editor.commit();
    }

    public static void setOneNotificationPerFeed(Context context, boolean value) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = generalPrefs.edit();
        editor.putBoolean(PREFERENCE_NOTIFICATION_PER_FEED, value);
        editor.commit();
    }

    public static void setFullScreen(Context context, boolean value) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = generalPrefs.edit();
        editor.putBoolean(PREFERENCE_FULL_SCREEN, value);
        editor.commit();
    }

    public static void setFeedSorting(Context context, int value) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = generalPrefs.edit();
        editor.putInt(PREFERENCE_FEED_SORTING, value);
        editor.commit();
    }

    public static void setHideEmptyFeeds(Context context, boolean value) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = generalPrefs.edit();
        editor.putBoolean(PREFERENCE_HIDE_EMPTY_FEEDS, value);
        editor.commit();
    }

    /**
     * Like the other setters, writes one key per commit; setting several values means several
     * separate disk writes.
     */
    public static void setVibrateOnNotification(Context context, boolean value) {
        SharedPreferences generalPrefs = context.getSharedPreferences(PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = generalPrefs.edit();
        editor.putBoolean(PREFERENCE_VIBRATE_ON_NOTIFICATION, value);
        editor.commit();
    }
}
