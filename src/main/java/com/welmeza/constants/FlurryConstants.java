/*
 * Holds the fixed string names of usage events and of the parameters attached to them, shared as
 * interface constants.
 */
package com.welmeza.constants;

public interface FlurryConstants {

    /**
     * Event names; the string values, not the constant names, are what callers pass on, so editing
     * a value changes the event name.
     */
    String EVENT_ADD = "add_detected";
    String EVENT_IMPORT = "import_detected";
    String EVENT_SEARCH = "search_detected";
    String EVENT_PREFERENCES = "preferences_detected";
    String EVENT_EDIT = "edit_detected";
    String EVENT_AUDIO = "audio_detected";
    String EVENT_VIDEO = "video_detected";
    String EVENT_EXPORT_FAVORITS = "export_favorits_detected";
    String EVENT_EXPORT_FEEDS = "export_feeds_detected";
    

    /**
     * Parameter names, several mirroring settings read by Preference; values mix snake_case and
     * camelCase and must be kept exactly.
     */
    String PARAMETER_SOURCE = "media_source";
    String PARAMETER_URL = "feed_url";
    String PARAMETER_FEED_SORTING = "feed_sorting";
    String PARAMETER_AUTO_REFRESH_PERIOD = "auto_refresh_period";
    String PARAMETER_AUTO_REFRESH_ENABLED = "autoRefreshEnabled";
    String PARAMETER_HIDE_EMPTY_FEEDS = "hide_empty_feeds";
    String PARAMETER_NOTIFICATION_ENABLED = "notificationEnabled";
    String PARAMETER_ONE_NOTIFICATION_PER_FEED = "oneNotificationPerFeed";
    String PARAMETER_VIBRATE_ON_NOTIFICATION = "vibrate_on_notification";
    String PARAMETER_FULLSCREEN = "full_screen";
    String PARAMETER_HIDE_READ_ITEMS = "list_display_type";
    String PARAMETER_ITEM_COUNT = "item_count";
    String PARAMETER_FAVORITS_COUNT = "favorits_count";
    String PARAMETER_FEEDS_COUNT = "feeds_count";

}
