/*
 * Runs one background refresh of every stored feed and stops itself once all replies are in.
 * onCreate queues a GET_RSS call per feed through HttpService and records how many were queued.
 * onStart registers a receiver for the broadcasts HttpService sends, and each GET_RSS finished
 * broadcast lowers that count until stopSelf runs at zero. onDestroy unregisters the receiver.
 * Nothing is queued when requests are already running or auto refresh is off.
 */
package com.welmeza.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.welmeza.common.Feed;
import com.welmeza.common.Preference;
import com.welmeza.constants.HttpConstants;
import com.welmeza.constants.IntentConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Android service object
 * 
 */
public class HttpDelayedTask extends Service implements HttpConstants,
		IntentConstants {

	/**
	 * Replies still awaited. It is set to the number of feeds requested and lowered by one per
	 * finished broadcast.
	 */
	private int feedCount = 0;
	protected BroadcastReceiver broadcastReceiver;
	private IntentFilter intentFilter;

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("HttpDelayedTask started");
		// Refresh is skipped while any HttpService connection is active, so a periodic start never
		// adds requests on top of a running download.
		if (HttpService.getInstance(this).getConnectionsCount() < 1
				&& Preference.getAutoRefreshEnabled(this)) {
			intentFilter = new IntentFilter(INTENT_ACTION);
			broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onReceiveBroadcast(context, intent);
				}
			};

			ArrayList<Feed> feeds = Feed.getFeeds(this);
			feedCount = feeds.size();
			for (int i = 0; i < feeds.size(); i++) {
				getFeed(feeds.get(i).getLink(),feeds.get(i).getTitle());
			}
			// no feed, so no answer will come to stop the task
			if (feedCount == 0) {
				this.stopSelf();
			}
		} else {
			this.stopSelf();
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		// the receiver is not created when the service stops itself in onCreate
		if (broadcastReceiver != null) {
			this.registerReceiver(broadcastReceiver, intentFilter);
		}
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onReceiveBroadcast(Context context, Intent intent) {
		// Progress broadcasts carry the PROGRESSION_CHANGED type and are ignored. Any GET_RSS
		// finished broadcast counts, whatever its status, so a failed feed still lets the task
		// stop. With 3 feeds, the third reply brings the count to 0.
		if (HTTP_SERVICE_GET_RSS == intent.getExtras().getInt("http_service")) {
			if (intent.getExtras().getInt(INTENT_KEY_NOTIFICATION_TYPE) == INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_FINISHED) {
				feedCount--;
				System.out.println("onReceiveBroadcast - " + feedCount);
				if (feedCount <= 0) {
					stopSelf();
				}
			}
		}
	}

	/**
	 * Call the API to retrieve the feed
	 * @param url
	 * @param feedTitle
	 */
	private void getFeed(String url,String feedTitle) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(HTTP_SERVICE_GET_RSS_PARAMETER_URL, url);
		if (feedTitle != null){
			parameters.put(HTTP_SERVICE_GET_RSS_PARAMETER_FEED_TITLE, feedTitle);
		}
	
		HttpService.getInstance(this).callService(HTTP_SERVICE_GET_RSS, HTTP_SERVICE_GET_RSS_URL, parameters, true);
	}
}
