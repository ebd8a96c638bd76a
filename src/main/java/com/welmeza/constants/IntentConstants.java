package com.welmeza.constants;

/**
 * HTTP and media notification types share one key and one value range: HTTP types are 2, 4 and 5,
 * and media types are 6 to 11, so the value alone tells which service sent it. Widget actions and
 * service types are separate ranges that reuse small numbers.
 */
public interface IntentConstants {

	/**
	 * The action to be teested in intent to perform an update correctly
	 */
	String INTENT_ACTION = "BlueRSS";

	/**
	 * Key for status of http connection
	 */
	String INTENT_KEY_HTTP_STATUS = "httpStatus";

	/**
	 * Key for progress calculation for downloads
	 */
	String INTENT_KEY_HTTP_PROGRESS_PERCENT = "httpProgressPercent";

	/**
	 * Key for the feed title of the download in progress
	 */
	String INTENT_KEY_HTTP_PROGRESS_FEED_TITLE = "httpProgessFeedTitle";

	/**
	 * Key for media file for notifications
	 */
	String INTENT_KEY_MEDIA_FILE = "mediaFile";

	/**
	 * Key for media url for notifications
	 */
	String INTENT_KEY_MEDIA_URL = "mediaUrl";

	/**
	 * Key for the media progress size
	 */
	String INTENT_KEY_MEDIA_PROGRESS_SIZE = "mediaProgressSize";

	/**
	 * Key for the media progress percent
	 */
	String INTENT_KEY_MEDIA_PROGRESS_PERCENT = "mediaProgressPercent";

	/**
	 * Key for service type
	 */
	String INTENT_KEY_SYSTEM_SERVICE = "system_service";

	/**
	 * Service Http
	 */
	int INTENT_SYSTEM_SERVICE_HTTP = 1;

	/**
	 * Service Medias Download
	 */
	int INTENT_SYSTEM_SERVICE_MEDIAS = 2;

	/**
	 * Notification action
	 */
	String INTENT_KEY_NOTIFICATION_TYPE = "notification_type";

	/**
	 * Values for result notifications
	 */

	/**
	 * Http service progression changed
	 */
	int INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROGRESSION_CHANGED = 2;

	/**
	 * Http service response processing started
	 */
	int INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_STARTED = 4;

	/**
	 * Http service response processing finished
	 */
	int INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_FINISHED = 5;
	
	/**
	 * Download Media Update
	 */
	int INTENT_NOTIFICATION_TYPE_MEDIAS_SERVICE_PROGRESSION_CHANGED = 6;
	/**
	 * Download Media External Storage unmounted
	 */
	int INTENT_NOTIFICATION_TYPE_MEDIAS_SERVICE_EXTERNAL_STORAGE_UNMOUNTED = 7;
	/**
	 * Download Media Finished (file and url)
	 */
	int INTENT_NOTIFICATION_TYPE_MEDIAS_SERVICE_DOWNLOAD_FINISHED = 8;
	/**
	 * Download Media Error (file and url)
	 */
	int INTENT_NOTIFICATION_TYPE_MEDIAS_SERVICE_DOWNLOAD_ERROR = 9;
	/**
	 * Download Media Stopped for the current file (file and url)
	 */
	int INTENT_NOTIFICATION_TYPE_MEDIAS_SERVICE_DOWNLOAD_STOPPED = 10;
	/**
	 * Download Media size exceeds limit (file and url)
	 */
	int INTENT_NOTIFICATION_TYPE_MEDIAS_SERVICE_DOWNLOAD_TOO_BIG = 11;

	/**
	 * Key to send widget info
	 */
	String INTENT_KEY_WIDGET_ID = "widgetId";

	/**
	 * Key to send widget action (key press for next or previous)
	 */
	String INTENT_KEY_WIDGET_ACTION = "widgetAction";

	/**
	 * These extra keys are matched by their strings, so changing a value breaks any sender or
	 * receiver still using the old one.
	 */
	String INTENT_KEY_FROM_WIDGET = "fromWidget";
	
	String INTENT_KEY_DISPLAY_FAVOURITES ="displayFavourites";
	
	String INTENT_KEY_FEED_ID ="feedId";
	
	String INTENT_KEY_ITEM_ID ="itemId";
	
	/**
	 * The string reads displayAll while the name says hide read items. Senders and receivers must
	 * use this constant, not the literal, and agree on which sense of the boolean they mean.
	 */
	String INTENT_KEY_HIDE_READ_ITEMS ="displayAll";
	/**
	 * No action for the widget execution
	 */
	int INTENT_WIDGET_ACTION_NONE = 0;

	/**
	 * Next item action for the widget execution
	 */
	int INTENT_WIDGET_ACTION_NEXT = 1;

	/**
	 * Previous item action for the widget execution
	 */
	int INTENT_WIDGET_ACTION_PREVIOUS = 2;

	/**
	 * Key for the image source
	 */
	String INTENT_KEY_IMAGE_SOURCE = "imageSource";

}
