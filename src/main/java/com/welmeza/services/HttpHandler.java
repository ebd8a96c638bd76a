/*
 * Turns the bytes returned by HttpThread or ImportThread into stored data and reports the outcome
 * as broadcasts. processResponse announces the start, sends a successful response to the parser
 * for the API that was called, and broadcasts the finished notice with the status that parser
 * returns. The RSS parser inserts the feed if its URL is new, adds unseen items, deletes vanished
 * non-favourite items and may post a status bar notification. The two link parsers pass each entry
 * to Link.addLink. The static canNotify flag is written by HttpThread before each request and read
 * here.
 */
package com.welmeza.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welmeza.R;
import com.welmeza.activities.FeedsListActivity;
import com.welmeza.common.Feed;
import com.welmeza.common.Item;
import com.welmeza.common.Link;
import com.welmeza.common.Preference;
import com.welmeza.constants.FeedConstants;
import com.welmeza.constants.HttpConstants;
import com.welmeza.constants.IntentConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpHandler implements HttpConstants,
		IntentConstants, FeedConstants {

	/**
	 * If true, show intent event on status bar after receive a new feed
	 */
	public static boolean canNotify = false;

	/**
	 * Process the data received from a Thread, according the API called.
	 *
	 * @param context
	 * @param status
	 *            Status code
	 * @param remoteService
	 *            API called
	 * @param data
	 *            Data to process
	 * @param parameters
	 *            Parameters send
	 */
	public static void processResponse(Context context, int status,
			int remoteService, byte[] data, HashMap<String, String> parameters) {
		// Every call broadcasts STARTED with HTTP_STATUS_NONE first. parameters must be non-null
		// because the feed title is read from it on every path; the title itself may be null for
		// requests made without one.
		HttpService.sendStatusIntent(context,
				INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_STARTED, remoteService,
				HTTP_STATUS_NONE,
				parameters.get(HTTP_SERVICE_GET_RSS_PARAMETER_FEED_TITLE));
		// Only OK, WRONG_URL and IO_ERROR produce a FINISHED broadcast; any other status leaves
		// listeners with just the STARTED notice. On OK the status sent is the parser's result, so
		// a well-formed but empty response still ends as NO_DATA.
		if (status == HTTP_STATUS_OK) {
			switch (remoteService) {
			case HTTP_SERVICE_GET_RSS:
				HttpService.sendStatusIntent(context,
						INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_FINISHED,
						remoteService, processGetRss(context, data, parameters),parameters.get(HTTP_SERVICE_GET_RSS_PARAMETER_FEED_TITLE));
				break;
			case HTTP_SERVICE_GET_LINKS:
				HttpService.sendStatusIntent(context,
						INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_FINISHED,
						remoteService, processGetLinks(context, data, parameters),parameters.get(HTTP_SERVICE_GET_RSS_PARAMETER_FEED_TITLE));
				break;
			case HTTP_SERVICE_GET_FROM_READER:
				HttpService.sendStatusIntent(context,
						INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_FINISHED,
						remoteService, processGetFromReader(context, data, parameters),parameters.get(HTTP_SERVICE_GET_RSS_PARAMETER_FEED_TITLE));
				break;
			// APIs without a parser here are reported as OK without looking at the data.
			default:
				HttpService.sendStatusIntent(context,
						INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_FINISHED,
						remoteService, HTTP_STATUS_OK,parameters.get(HTTP_SERVICE_GET_RSS_PARAMETER_FEED_TITLE));
				break;
			}
		} else if (status == HTTP_STATUS_WRONG_URL) { // malformed
									// url
			HttpService
					.sendStatusIntent(
							context,
							INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_FINISHED,
							remoteService,
							HTTP_STATUS_WRONG_URL,parameters.get(HTTP_SERVICE_GET_RSS_PARAMETER_FEED_TITLE));
		} else if (status == HTTP_STATUS_IO_ERROR) {
			HttpService.sendStatusIntent(context,
					INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_FINISHED, remoteService,
					HTTP_STATUS_IO_ERROR,parameters.get(HTTP_SERVICE_GET_RSS_PARAMETER_FEED_TITLE));
		}
	}

	/**
	 * Process respond for getFromReader feature
	 *
	 * @param context
	 * @param data
	 * @param parameters
	 * @return
	 */
	private static int processGetFromReader(Context context, byte[] data,
			HashMap<String, String> parameters) {
		int status = HTTP_STATUS_OK;
		try {
			// Expects a JSON array of objects. A missing title falls back to the no-title string
			// resource, and a missing link becomes an empty string through optString. An empty
			// array or any parse error yields NO_DATA, but links added before an error stay added.
			JSONArray array = new JSONArray(new String(data));
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Link link = new Link(object.optString(FEED_TITLE_TAG_NAME, context
							.getResources().getString(
									R.string.feed_links_no_title)),
							object.optString(FEED_LINK_TAG_NAME));
					Link.addLink(link);
				}
			} else {
				status = HTTP_STATUS_NO_DATA;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			status = HTTP_STATUS_NO_DATA;
		}
		return status;
	}

	/**
	 * Process respond for getLinks feature
	 *
	 * @param context
	 * @param data
	 * @param parameters
	 * @return
	 */
	private static int processGetLinks(Context context, byte[] data,
			HashMap<String, String> parameters) {
		int status = HTTP_STATUS_OK;
		try {
			// Same parsing as processGetFromReader: each array object becomes a Link, and an empty
			// array or any failure gives NO_DATA.
			JSONArray array = new JSONArray(new String(data));
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Link link = new Link(object.optString(FEED_TITLE_TAG_NAME, context
							.getResources().getString(
									R.string.feed_links_no_title)),
							object.optString(FEED_LINK_TAG_NAME));
					Link.addLink(link);
				}
			} else {
				status = HTTP_STATUS_NO_DATA;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			status = HTTP_STATUS_NO_DATA;
		}
		return status;
	}

	/**
	 * Process respond for getRss feature
	 *
	 * @param context
	 * @param data
	 * @param parameters
	 * @return
	 */
	private static int processGetRss(Context context, byte[] data, HashMap<String, String> parameters) {
		int status = HTTP_STATUS_OK;
		try {
			JSONObject object = new JSONObject(new String(data));
			// A response without the entries key is treated as no data, and nothing is stored.
			if (object.has(FEED_ENTRIES_TAG_NAME)) {
				String title = object.optString(FEED_TITLE_TAG_NAME, context.getResources()
						.getString(R.string.feed_links_no_title));
				// The feed is identified by the URL that was requested, not by anything in the
				// response, so both the lookup and the insert key on that URL.
				String link = parameters.get(HTTP_SERVICE_GET_RSS_PARAMETER_URL);
				String description = object.optString(FEED_DESCRIPTION_TAG_NAME);
				// A new feed takes the current feed count as its position, which places it after
				// the existing ones. For example, with 4 feeds stored it gets position 4.
				int position = (int) Feed.getFeedsCount(context);

				// check if feed not exist
				Feed feed = Feed.getFeedByLink(context,link);
				if (feed == null){
					feed = new Feed(-1, title, link, description, position);
					long id = feed.insert(context);
					
					// The id returned by insert is kept only when it is positive; otherwise the id
					// given to the constructor stays and the items are stored under it.
					if (id > 0){
						feed.setId((int) id);
					}
				} 
				if (feed != null){
					// for delete removed items
					ArrayList<String> fingerPrints = new ArrayList<String>();
					JSONArray arrayItems = object.getJSONArray(FEED_ENTRIES_TAG_NAME);
					boolean newItems = false;
					// Only the first getItemCount entries are read, and fingerprints are the title
					// and link concatenated. With a limit of 10 and 15 entries, entries 11 to 15
					// are not added, and stored copies of them are deleted below unless they are
					// favourites.
					for (int i = 0; (i < arrayItems.length()) && i < Preference.getItemCount(context); i++) {
						JSONObject objectItem = arrayItems.getJSONObject(i);
						String titleItem = objectItem.optString(FEED_TITLE_TAG_NAME, context.getResources().getString(R.string.feed_links_no_title));
						String descriptionItem = objectItem.optString(FEED_CONTENT_TAG_NAME);
						long dateItem = objectItem.optLong(FEED_DATE_TAG_NAME);
						JSONArray imgsItem = objectItem.optJSONArray(FEED_MEDIAS_TAG_NAME);
						String imgItem = new String();
						// Media URLs each get a trailing bar. Two media a and b give a|b| and no
						// media gives an empty string.
						for (int imgs = 0; imgsItem != null && imgs < imgsItem.length(); imgs++) {
							imgItem += imgsItem.getString(imgs) + "|";
						}
						String linkItem = objectItem.optString(FEED_LINK_TAG_NAME);
						// check if not exist yet
						if (!Item.exist(context, titleItem, linkItem, feed.getId())) {
							Item item = new Item(-1, titleItem, linkItem, descriptionItem, dateItem, feed.getId(), 0, imgItem, 0);
							item.insert(context);
							newItems = true;
						}						
						fingerPrints.add(titleItem+linkItem);
					}					
					// Every stored item of the feed whose title+link fingerprint is absent from
					// this response is deleted, except favourites.
					ArrayList<Item> items = Item.getItemsFromFeed(context, feed.getId());
					for (int i = 0; i < items.size(); i++) {
						Item item = items.get(i);
						String finger = item.getTitle()+item.getLink();
						if (!fingerPrints.contains(finger)){
							// delete the items deleted on server, no according favourite
							if (!items.get(i).isFavorit()){
								items.get(i).delete(context);
							}
						}
					}
					if (newItems) {
						// A notification needs new items, the notify flag of the most recently
						// started HttpThread, and no activity in the foreground.
						if (canNotify && !HttpService.hasActivityForegrounded){
							sendNotification(context,feed);
						}
					}
				}else {
					status = HTTP_STATUS_NO_DATA;
				}
			} else {
				status = HTTP_STATUS_NO_DATA;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			status = HTTP_STATUS_NO_DATA;
		}
		return status;
	}

	/**
	 * Posts nothing unless notifications are enabled in preferences. With one notification per
	 * feed, the feed id is the notification id, so each feed replaces its own notice and shows its
	 * own unread count. Otherwise id 0 holds a single notice with the unread count across all
	 * feeds. Both kinds open FeedsListActivity and are cancelled on tap.
	 */
	private static void sendNotification(Context context, Feed feed){
        //NOTIFICATION
        if (Preference.getNotificationEnabled(context)){
            // we create the Notification Manager to display some text to the user
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Preference.getOneNotificationPerFeed(context)){
                // we create the Notification object
                final Notification notification = new Notification(R.drawable.icon, context.getResources().getString(R.string.feed_new_items_for) + " "+ feed.getTitle(), System.currentTimeMillis());
                Intent feedsListIntent = new Intent(context, FeedsListActivity.class);
                // Request code 0 and flags 0 give the same PendingIntent in both branches, so an
                // existing matching one is reused.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, feedsListIntent, 0);
                notification.setLatestEventInfo(context.getApplicationContext(), feed.getTitle(), context.getResources().getString(R.string.feed_items_count_message) + " " + Item.getUnreadItemsCountFromFeed(context,feed.getId()),contentIntent);
                // We set the notification flag to Auto cancel to dismiss it once the user has selected it
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // VIBRATE
                if (Preference.getVibrateOnNotification(context)){
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                // we turn the led lights on
                notification.ledARGB = 0xffff00ff;
                // LED timing is 100 ms on and 100 ms off.
                notification.ledOnMS = 100;
                notification.ledOffMS = 100;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                // finally we send the notification to the system
                mNotificationManager.notify(feed.getId(), notification);
            }else {
                Notification notification = new Notification(R.drawable.icon, context.getResources().getString(R.string.feed_new_items), System.currentTimeMillis());
                Intent feedsListIntent = new Intent(context, FeedsListActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, feedsListIntent, 0);
                notification.setLatestEventInfo(context.getApplicationContext(), context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.feed_items_count_message) +" "+ Item.getUnreadItemsCount(context),contentIntent);
                // We set the notification flag to Auto cancel to dismiss it once the user has selected it
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // VIBRATE
                if (Preference.getVibrateOnNotification(context)){
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                // we turn the led lights on
                notification.ledARGB = 0xffff00ff;
                notification.ledOnMS = 100;
                notification.ledOffMS = 100;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                // finally we send the notification to the system
                mNotificationManager.notify(0, notification);
            }
        }
	}
}
