/*
 * Starts the HttpService loop when the device finishes booting, but only if the auto-refresh
 * preference is enabled.
 */
package com.welmeza.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmeza.common.Preference;

public class TasksStarter extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean autoSyncEnable=Preference.getAutoRefreshEnabled(context);
		// Any other action is ignored.
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) && autoSyncEnable) {
			HttpService.loadServiceLoop(context);
		}
		
	}

}
