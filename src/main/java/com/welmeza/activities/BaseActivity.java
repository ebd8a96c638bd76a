package com.welmeza.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import com.welmeza.common.Preference;
import com.welmeza.constants.FlurryConstants;
import com.welmeza.constants.IntentConstants;
import com.welmeza.services.HttpService;
import com.flurry.android.FlurryAgent;

import java.util.Hashtable;

/**
 * Base for the app's screens: applies the full-screen preference, keeps an analytics session open
 * between onStart and onStop, and forwards "BlueRSS" broadcasts to onReceiveBroadcast.
 */
public abstract class BaseActivity extends Activity implements IntentConstants, FlurryConstants{

	protected BroadcastReceiver broadcastReceiver;
	private IntentFilter intentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//full screen if required
		if (Preference.getFullScreen(this)){
			// Window flags are set here in onCreate, before the screen is first drawn.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		//creates the intent filter and the broadcast receiver
		intentFilter = new IntentFilter(INTENT_ACTION);
		broadcastReceiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				onReceiveBroadcast(context, intent);
			}
		};
		
		//registers the activity to receive broadcasts until it is destroyed
		registerReceiver(broadcastReceiver, intentFilter);
	}
	
	protected void onFlurryEvent(String eventId){
		FlurryAgent.onEvent(eventId, null);
	}
	protected void onFlurryEvent(String eventId, String paramName, String paramValue){
		// Hashtable throws NullPointerException if paramName or paramValue is null.
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put(paramName, paramValue);
		FlurryAgent.onEvent(eventId, parameters);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		// The foreground flag is static and shared by every screen. When moving between screens,
		// one screen's onPause runs before the next one's onResume, so the flag ends up true.
		super.onResume();
		
		//mark the fact that the activity is in foreground
		HttpService.hasActivityForegrounded = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	
		//mark the fact that the activity is no longer in foreground
		HttpService.hasActivityForegrounded = false;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Method called when a broadcast message is received
	 * @param context
	 * @param intent
	 */
	public abstract void onReceiveBroadcast(Context context, Intent intent);
}
