package com.welmeza.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.welmeza.R;
import com.welmeza.common.Preference;
import com.welmeza.constants.IntentConstants;
import com.welmeza.constants.PreferenceConstants;
import com.welmeza.services.HttpService;

/**
 * SplashActivity is the first activity that is displayed on the application startup
 * It checks if service must be loaded (autostart on application update).
 *
 */
public class SplashActivity extends Activity implements IntentConstants,
	Animation.AnimationListener, DialogInterface.OnClickListener, PreferenceConstants
{
	/** dialog explaining the error on service loading */
    static private final int DIALOG_HTTP_SERVICE_LOADING_ERROR = 0;

	private RelativeLayout logo;

    protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

        // hide application title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // full screen or not
        if(Preference.getFullScreen(this))
        {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Title removal and full-screen flags are set before the content view, as the window
        // feature request requires.
        setContentView(R.layout.splash);

        // check if version code has changed
        try
        {
			// get new version code
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
			// get old version code
			int oldVersionCode = Preference.getVersionCode(this);
			// version code has changed
			if(versionCode != oldVersionCode)
			{
				// if auto refresh enabled, we load the service.
				if(Preference.getAutoRefreshEnabled(this))
				{
					// store new version code
					Preference.setVersionCode(this, versionCode);
					// load service
					HttpService.loadServiceLoop(this);
				}
			}
		}
        // if the package info can't be read, we load the service
        catch(PackageManager.NameNotFoundException e)
        {
			// Here the service is loaded whatever the auto refresh setting. Above, the new version
			// code is stored only when auto refresh is on, so with it off the comparison repeats
			// on every launch.
			HttpService.loadServiceLoop(this);
        }

        logo = (RelativeLayout) findViewById(R.id.logo);

        // define logo animation
        AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
        animation.setAnimationListener(this);
        // A one-second fade from half to full opacity; onAnimationEnd then decides the next
        // screen.
        animation.setDuration(1000);

        // start logo animation
        logo.startAnimation(animation);

        // remove notifications
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this application is showing.
        mNotificationManager.cancelAll();
	}

    /**
     * Creates the dialogs
     */
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        AlertDialog.Builder builder;

        switch (id)
        {
            case DIALOG_HTTP_SERVICE_LOADING_ERROR:
                builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.button_close, this);
                builder.setMessage(R.string.http_module_loading_error);
                // Not cancelable, so the close button, which finishes the activity, is the only
                // way out.
                builder.setCancelable(false);
                dialog = builder.create();
            break;

            default:
            	dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

	/**
	 * When the animation terminates, we check if the http service is loaded
	 * If it is, we display the feeds list, otherwise, we display an error.
	 */
	public void onAnimationEnd(Animation animation)
	{
        // A null instance means the service is unavailable. The splash is finished when the feeds
        // list opens, so back from the list leaves the application.
        if(HttpService.getInstance(this) != null)
        {
    		Intent startIntent = new Intent(this, FeedsListActivity.class);
            startActivity(startIntent);
            finish();
        }
        else
        {
            showDialog(DIALOG_HTTP_SERVICE_LOADING_ERROR);
        }
	}

	public void onAnimationRepeat(Animation animation)
	{
	    // we don't use this callback
	}

	public void onAnimationStart(Animation animation)
	{
	    // we don't use this callback
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// Here this listener serves only the error dialog's close button.
		finish();
	}
}
