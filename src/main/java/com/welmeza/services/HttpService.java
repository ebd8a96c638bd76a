/*
 * Limits and queues the app's HTTP calls and broadcasts their progress and outcome. callService
 * starts an HttpThread when a slot is free and otherwise pushes it on a stack. Each finishing
 * thread calls threadConnectionFinished, which processes the response through HttpHandler and then
 * either starts the newest waiting thread or frees the slot. One shared instance holds this state,
 * and the static helpers schedule or cancel the alarm that starts HttpDelayedTask and build the
 * broadcasts that listeners read.
 */
package com.welmeza.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welmeza.common.Preference;
import com.welmeza.constants.FeedConstants;
import com.welmeza.constants.HttpConstants;
import com.welmeza.constants.IntentConstants;

import java.util.HashMap;
import java.util.Stack;

/**
 * HTTP service calling server API
 */
public class HttpService implements IntentConstants, HttpConstants,
		FeedConstants {
	// active threads count
	private int connectionsCount;
	// waiting threads
	private Stack<Thread> waitingThreads;
	/**
	 * The context passed when the instance was created. Later getInstance calls ignore their
	 * argument, and every HttpThread is given this context.
	 */
	private Context context;
	private static HttpService instance;

	/**
	 * Read by HttpHandler: while true, new items post no status bar notification.
	 */
	public static boolean hasActivityForegrounded = false;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public HttpService(Context context) {
		try {
			// The constructor replaces the shared instance, so calling it directly discards the
			// count and queue of the previous one.
			instance = this;
			this.context = context;
			connectionsCount = 0;
			waitingThreads = new Stack<Thread>();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static HttpService getInstance(Context context) {
		if (instance == null) {
			instance = new HttpService(context);
		}
		return instance;
	}

	/**
	 * Schedule the repeating refresh service
	 * 
	 * @param context
	 */
	public static void loadServiceLoop(Context context) {
		System.out.println("Autosync started");
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent mAlarmSender = PendingIntent.getService(context, 0,
				new Intent(context, HttpDelayedTask.class), 0);
		// The first refresh fires one period after scheduling and then every period, waking the
		// device. The period comes from preferences in milliseconds, as AlarmManager expects.
		am.setRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis()+Preference.getAutoRefreshPeriod(context)), Preference
				.getAutoRefreshPeriod(context), mAlarmSender);
	}

	/**
	 * Stop the service
	 * 
	 * @param context
	 */
	public static void stopServiceLoop(Context context) {
		System.out.println("Autosync stopped");
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Built with the same request code and target as in loadServiceLoop, so it matches the
		// scheduled PendingIntent and cancel removes that alarm.
		PendingIntent mAlarmSender = PendingIntent.getService(context, 0,
				new Intent(context, HttpDelayedTask.class), 0);
		am.cancel(mAlarmSender);
	}

	/**
	 * Getter.
	 * 
	 * @return
	 */
	public int getConnectionsCount() {
		return connectionsCount;
	}

	/**
	 * Call API to retrieve links from provider
	 * 
	 * @param login
	 *            Provider username
	 * @param password
	 *            Provider password
	 * @param parameters
	 *            Parameters send to the API
	 */
	public void importFeeds(String login, String password,
			HashMap<String, String> parameters) {
		// Imports run on their own thread outside the connection limit and never touch
		// connectionsCount.
		ImportThread thread = new ImportThread(login, password, context,
				parameters);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Call an API and store it in the waiting stack if no execution slot is
	 * available.
	 * 
	 * @param remoteService
	 *            API to call
	 * @param remoteServiceUrl
	 *            API URL
	 * @param parameters
	 *            Parameters to send to the API
	 * @param notify
	 *            true if a status bar notification may be shown
	 * @return
	 */
	public synchronized boolean callService(int remoteService,
			String remoteServiceUrl, HashMap<String, String> parameters,
			boolean notify) {
		HttpThread thread = new HttpThread(context, remoteService, remoteServiceUrl,
				parameters, notify);
		thread.setPriority(Thread.MIN_PRIORITY);
		boolean executed = false;
		// max 1 thread
		if (connectionsCount < HTTP_SERVICE_MAX_CONNECTION) {
			connectionsCount++;
			thread.start();
			executed = true;
		} else {
			waitingThreads.push(thread);
		}
		return executed;
	}

	/**
	 * Launch processing response 
	 * @param status
	 * @param remoteService
	 * @param data
	 * @param parameters
	 */
	public void threadConnectionFinished(int status, int remoteService, byte[] data,
			HashMap<String, String> parameters) {
		// process the response
		HttpHandler.processResponse(context, status, remoteService, data, parameters);
		// run the next thread, under callService's lock
		synchronized (this) {
			// The slot passes straight to the waiting thread, so the count drops only when the
			// stack is empty. Response processing above runs before this lock, on the finishing
			// thread, so parsing does not hold up callService.
			if (waitingThreads.empty()) {
				connectionsCount--;
			} else {
				waitingThreads.pop().start();
			}
		}
	}

	/**
	 * Send all intents to the application
	 * @param context
	 * @param notification
	 * @param service
	 * @param status
	 * @param feedTitle
	 */
	public static void sendStatusIntent(Context context, int notification,
			int service, int status, String feedTitle) {
		// The http_service extra is read under that literal key by HttpDelayedTask.
		Intent notificationIntent = new Intent(INTENT_ACTION);
		notificationIntent.putExtra(INTENT_KEY_SYSTEM_SERVICE, INTENT_SYSTEM_SERVICE_HTTP);
		notificationIntent.putExtra(INTENT_KEY_NOTIFICATION_TYPE, notification);
		notificationIntent.putExtra("http_service", service);
		notificationIntent.putExtra(INTENT_KEY_HTTP_STATUS, status);
		notificationIntent.putExtra(INTENT_KEY_HTTP_PROGRESS_FEED_TITLE, feedTitle);
		context.sendBroadcast(notificationIntent);
	}
	
	/**
	 * Send info for a progress bar
	 * @param context
	 * @param service
	 * @param percent
	 * @param feedTitle
	 */
	public static void sendProgressIntent(Context context,int service,int percent, String feedTitle) {

        // Uses the same action as the status broadcasts but with type PROGRESSION_CHANGED, so
        // listeners must check the type.
        Intent notificationIntent = new Intent(INTENT_ACTION);
        notificationIntent.putExtra(INTENT_KEY_SYSTEM_SERVICE, INTENT_SYSTEM_SERVICE_HTTP);
        notificationIntent.putExtra(INTENT_KEY_NOTIFICATION_TYPE, INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROGRESSION_CHANGED);
        notificationIntent.putExtra("http_service", service);
        notificationIntent.putExtra(INTENT_KEY_HTTP_PROGRESS_PERCENT, percent);
		notificationIntent.putExtra(INTENT_KEY_HTTP_PROGRESS_FEED_TITLE, feedTitle);
        context.sendBroadcast(notificationIntent);
	}
}
