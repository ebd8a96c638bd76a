package com.welmeza.constants;

/**
 * Key strings are what gets stored on the device. Changing one loses the values saved under the
 * old key, and reads then fall back to the default. Defaults are 20 items, an auto refresh period
 * of 900000, sorting 0, and false for every flag. Changing the stored type of an existing key, for
 * example from int to long, makes reads of old values throw ClassCastException.
 */
public interface PreferenceConstants {
    /**
     * The name of the version code
     */
    String VERSION_CODE_PROPERTY = "versionCode";
    /**
     * The default version code value when it does not exists in preference
     */
    int VERSION_CODE_DEFAULT = 0;
    /**
     * The name of the shared preference used for tab activity displayed
     */
    String PREFERENCE_CURRENT_ID = "currentId";
    /**
     * Default value for tab number preference
     */
    int PREFERENCE_CURRENT_ID_DEFAULT = 0;
    /**
     * The name of the general preferences file to retrieve them
     */
    String PREFERENCE_GENERAL = "general";
    /**
     * Preference name for for item count
     */
    String PREFERENCE_ITEM_COUNT = "itemCount";
    /**
     * Default value for item count preference
     */
    int PREFERENCE_ITEM_COUNT_DEFAULT = 20;
    /**
     * Preference name for auto refresh period
     */
    String PREFERENCE_AUTO_REFRESH_PERIOD = "autoRefreshPeriod";
    /**
     * Default value for the auto refresh period preference
     */
    long PREFERENCE_AUTO_REFRESH_PERIOD_DEFAULT = 900000L;
    /**
     * Preference name for auto refresh
     */
    String PREFERENCE_AUTO_REFRESH_ENABLED = "autoRefreshEnabled";
    /**
     * Default value for auto refresh enabled preference
     */
    boolean PREFERENCE_AUTO_REFRESH_ENABLED_DEFAULT = false;
    /**
     * Preference name for notification refresh
     */
    String PREFERENCE_NOTIFICATION_ENABLED = "notificationEnabled";
    /**
     * Default value for notification enabled preference
     */
    boolean PREFERENCE_NOTIFICATION_ENABLED_DEFAULT = false;
    /**
     * Preference name for hidding read items
     */
    String PREFERENCE_HIDE_READ_ITEMS = "hideReadItems";
    /**
     * Default value for hide read items preference
     */
    boolean PREFERENCE_HIDE_READ_ITEMS_DEFAULT = false;
    /**
     * Preference name for hiding empty feeds
     */
    String PREFERENCE_HIDE_EMPTY_FEEDS = "hideEmptyFeeds";
    /**
     * Default value for hide empty feeds preference
     */
    boolean PREFERENCE_HIDE_EMPTY_FEEDS_DEFAULT = false;
    /**
     * Preference name for one notification per field in the case of a refresh
     * feeds at the same time
     */
    String PREFERENCE_NOTIFICATION_PER_FEED = "notificationPerFeed";
    /**
     * Default value for one notification per field preference
     */
    boolean PREFERENCE_NOTIFICATION_PER_FEED_DEFAULT = false;
    /**
     * Preference name for fullscreen mode
     */
    String PREFERENCE_FULL_SCREEN = "fullScreen";
    /**
     * Default value for full screen preference
     */
    boolean PREFERENCE_FULL_SCREEN_DEFAULT = false;
    /**
     * Preference name for feed sorting mode
     */
    String PREFERENCE_FEED_SORTING = "sorting";
    /**
     * Default value for feed sorting preference
     */
    int PREFERENCE_FEED_SORTING_DEFAULT = 0;
    /**
     * Preference for vibrate on new item in case notification is activated
     */
    String PREFERENCE_VIBRATE_ON_NOTIFICATION = "vibrateOnNotification";
    /**
     * Default value for vibrate on new item preference
     */
    boolean PREFERENCE_VIBRATE_ON_NOTIFICATION_DEFAULT = false;

    /**
     * Widget preference
     */
    String PREFERENCE_WIDGET = "welmeza.widget";
}
