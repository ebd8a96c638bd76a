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
		HttpService.sendStatusIntent(context,
				4, remoteService,
				4,
				parameters.get("feedTitle"));
		if (status == 0) {
			switch (remoteService) {
			case 1:
				HttpService.sendStatusIntent(context,
						5,
						remoteService, processGetRss(context, data, parameters),parameters.get("feedTitle"));
				break;
			case 2:
				HttpService.sendStatusIntent(context,
						5,
						remoteService, processGetLinks(context, data, parameters),parameters.get("feedTitle"));
				break;
			case 3:
				HttpService.sendStatusIntent(context,
						5,
						remoteService, processGetFromReader(context, data, parameters),parameters.get("feedTitle"));
				break;
			default:
				HttpService.sendStatusIntent(context,
						5,
						remoteService, 0,parameters.get("feedTitle"));
				break;
			}
		} else if (status == 1) { // malformed
									// url
			HttpService
					.sendStatusIntent(
							context,
							5,
							remoteService,
							1,parameters.get("feedTitle"));
		} else if (status == 2) {
			HttpService.sendStatusIntent(context,
					5, remoteService,
					2,parameters.get("feedTitle"));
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
		int status = 0;
		try {
			JSONArray array = new JSONArray(new String(data));
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.getJSONObject(i);
					Link link = new Link(object.optString("title", context
							.getResources().getString(
									R.string.feed_links_no_title)),
							object.optString("link"));
					Link.addLink(link);
				}
			} else {
				status = 3;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			status = 3;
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
		int status = 0;
		try {
			JSONArray array = new JSONArray(new String(data));
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.getJSONObject(i);
					Link link = new Link(object.optString("title", context
							.getResources().getString(
									R.string.feed_links_no_title)),
							object.optString("link"));
					Link.addLink(link);
				}
			} else {
				status = 3;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			status = 3;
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
		int status = 0;
		try {
			JSONObject object = new JSONObject(new String(data));
			if (object.has("items")) {
				String title = object.optString("title", context.getResources()
						.getString(R.string.feed_links_no_title));
				String link = parameters.get("url");
				String description = object.optString("description");
				int color = (int) Feed.getFeedsCount(context);

				// check if feed not exist
				Feed feed = Feed.getFeedByLink(context,link);
				if (feed == null){
					feed = new Feed(-1, title, link, description, color);
					long id = feed.insert(context);
					
					if (id > 0){
						feed.setId((int) id);
					}
				} 
				if (feed != null){
					// for delete removed items
					ArrayList<String> fingerPrints = new ArrayList<String>();
					JSONArray arrayItems = object.getJSONArray("items");
					boolean newItems = false;
					for (int i = 0; (i < arrayItems.length()) && i < Preference.getItemCount(context); i++) {
						JSONObject objectItem = (JSONObject) arrayItems.getJSONObject(i);
						String titleItem = objectItem.optString("title", context.getResources().getString(R.string.feed_links_no_title));
						String descriptionItem = objectItem.optString("content");
						long dateItem = objectItem.optLong("date");
						JSONArray imgsItem = objectItem.optJSONArray("medias");
						String imgItem = new String();
						for (int imgs = 0; imgsItem != null && imgs < imgsItem.length(); imgs++) {
							imgItem += imgsItem.getString(imgs) + "|";
						}
						String linkItem = objectItem.optString("link");
						// check if not exist yet
						if (!Item.exist(context, titleItem, linkItem, feed.getId())) {
							Item item = new Item(-1, titleItem, linkItem, descriptionItem, dateItem, feed.getId(), 0, imgItem, 0);
							item.insert(context);
							newItems = true;
						}						
						fingerPrints.add(titleItem+linkItem);
					}					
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
						if (canNotify && !HttpService.hasActivityForegrounded){
							sendNotification(context,feed);
						}
					}
				}else {
					status = 3;
				}
			} else {
				status = 3;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			status = 3;
		}
		return status;
	}

	private static void sendNotification(Context context, Feed feed){
        //NOTIFICATION
        if (Preference.getNotificationEnabled(context)){
            // we create the Notification Manager to display some text to the user
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Preference.getOneNotificationPerFeed(context)){
                // we create the Notification object
                final Notification notification = new Notification(R.drawable.icon, context.getResources().getString(R.string.feed_new_items_for) + " "+ feed.getTitle(), System.currentTimeMillis());
                Intent feedsListIntent = new Intent(context, FeedsListActivity.class);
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
