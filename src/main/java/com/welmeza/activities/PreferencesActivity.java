package com.welmeza.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welmeza.R;
import com.welmeza.common.Preference;
import com.welmeza.constants.FlurryConstants;
import com.welmeza.constants.PreferenceConstants;
import com.welmeza.services.HttpService;
import com.flurry.android.FlurryAgent;

import java.util.Hashtable;

/**
 * PreferencesActivity is the activity which displays the preferences page.
 *
 */
public class PreferencesActivity extends Activity implements FlurryConstants,
	PreferenceConstants, View.OnClickListener, AdapterView.OnItemSelectedListener
{
	/** items count per feed */
	private int itemCount;

	/** auto refresh period in miliseconds */
	private long autoRefreshPeriod;

	/** auto refesh enabled */
	private  boolean autoRefreshEnabled;

	/** notification enabled */
	private  boolean notificationEnabled;

    /** one notification per feed enabled status */
    private boolean oneNotificationPerFeed;

    /** hideReadItems status */
    private boolean hideReadItems;

    /** set the activity in full screen */
    private boolean fullScreen;

    /** defines feed sorting mode (0 = date, 1 = alphabetic ) */
    private int feedSorting;

    /** defines if empty feeds must be hid or not. */
    private boolean hideEmptyFeeds;

    /** defines if the device must vibrate after receiving broadcasts or not */
    private boolean vibrateOnNotification;

	/** item count spinner */
	private Spinner itemCountSpinner;

	/** auto refresh period spinner */
	private Spinner autoRefreshPeriodSpinner;

	/** auto refresh enabled checkbox */
	private CheckBox autoRefreshEnabledCheckBox;

	/** notification enabled checkbox */
	private CheckBox notificationEnableCheckBox;

    /** one notification per feed checkbox */
    private CheckBox oneNotificationPerFeedCheckBox;

    /** hideReadItems checkbox */
    private CheckBox hideReadItemsCheckBox;

    /** fullScreen checkbox */
    private CheckBox fullScreenCheckBox;

    /** feed sorting spinner */
    private Spinner feedSortingSpinner;

    /** hide empty feeds checkbox */
    private CheckBox hideEmptyFeedsCheckBox;

    /** vibrate on notification checkbox */
    private CheckBox vibrateOnNotificationCheckBox;

    /** layout from XML */
    private LinearLayout preferencesLayout;

	/**
	 * Called when the activity is first created.
	 */
    protected void onCreate(Bundle icicle)
	{
		// Loads every stored preference into the widgets; nothing is saved until onPause, except
		// the refresh period.
		super.onCreate(icicle);

        // Must come before setContentView; a window feature cannot be requested once content is
        // set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // full screen or not
        if(Preference.getFullScreen(this))
        {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.preferences);

        // create background
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background);
        // Bottom-left gravity draws the bitmap at its own size in that corner instead of
        // stretching it over the layout.
        BitmapDrawable mBitmapDrawable = new BitmapDrawable(mBitmap);
		mBitmapDrawable.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		preferencesLayout = (LinearLayout) findViewById(R.id.preferencesLayout);
        preferencesLayout.setBackgroundDrawable(mBitmapDrawable);

        // get preferences
        itemCount = Preference.getItemCount(getApplicationContext());
        autoRefreshPeriod = Preference.getAutoRefreshPeriod(getApplicationContext());
        autoRefreshEnabled = Preference.getAutoRefreshEnabled(getApplicationContext());
        notificationEnabled = Preference.getNotificationEnabled(getApplicationContext());
        hideReadItems = Preference.getHideReadItems(getApplicationContext());
        oneNotificationPerFeed = Preference.getOneNotificationPerFeed(getApplicationContext());
        fullScreen = Preference.getFullScreen(getApplicationContext());
        feedSorting = Preference.getFeedSorting(getApplicationContext());
        hideEmptyFeeds = Preference.getHideEmptyFeeds(getApplicationContext());
        vibrateOnNotification = Preference.getVibrateOnNotification(getApplicationContext());

        // hide read items option
        hideReadItemsCheckBox = (CheckBox) findViewById(R.id.hideReadItems);
        hideReadItemsCheckBox.setChecked(hideReadItems);

        // item count spinner
        itemCountSpinner = (Spinner) findViewById(R.id.itemCount);
		// Positions are steps of 10 items: 10 maps to 0, 20 to 1. itemCount is expected to be a
		// positive multiple of 10, as onPause writes it.
		itemCountSpinner.setSelection(itemCount / 10 - 1);

        // auto refresh period list
        autoRefreshPeriodSpinner = (Spinner) findViewById(R.id.autoRefreshPeriod);
        // Positions are steps of 15 minutes, 900000 ms each: 1800000 ms maps to position 1. The
        // listener is attached only after this initial selection.
        autoRefreshPeriodSpinner.setSelection((int) (autoRefreshPeriod / (15 * 60 * 1000) - 1), false);
        autoRefreshPeriodSpinner.setOnItemSelectedListener(this);
        // notification enable option
        notificationEnableCheckBox = (CheckBox) findViewById(R.id.notificationEnabled);
        notificationEnableCheckBox.setChecked(notificationEnabled);

        // auto refresh enabled option
        autoRefreshEnabledCheckBox = (CheckBox) findViewById(R.id.autoRefreshEnabled);
        autoRefreshEnabledCheckBox.setChecked(autoRefreshEnabled);
        // This is the only view given this click listener, so onClick serves it alone.
        autoRefreshEnabledCheckBox.setOnClickListener(this);

        // one notification per feed
        oneNotificationPerFeedCheckBox = (CheckBox) findViewById(R.id.oneNotificationPerFeed);
        oneNotificationPerFeedCheckBox.setChecked(oneNotificationPerFeed);

        // fullscreen
        fullScreenCheckBox = (CheckBox) findViewById(R.id.fullScreen);
        fullScreenCheckBox.setChecked(fullScreen);

        // feed list sorting
        feedSortingSpinner = (Spinner) findViewById(R.id.feedSorting);
        feedSortingSpinner.setSelection(feedSorting);

        // hide empty feeds
        hideEmptyFeedsCheckBox = (CheckBox) findViewById(R.id.hideEmptyFeeds);
        hideEmptyFeedsCheckBox.setChecked(hideEmptyFeeds);

        // vibrate on notification
        vibrateOnNotificationCheckBox = (CheckBox) findViewById(R.id.vibrateOnNotification);
        vibrateOnNotificationCheckBox.setChecked(vibrateOnNotification);
	}

    /**
     * When the activity lose focus, preferences are stored.
     */
    @Override
    protected void onPause()
    {
    	// force refresh of feed and list activity list when returning to it
    	FeedsListActivity.mustRecreate = true;

    	// get preferences
        int itemCount =  (itemCountSpinner.getSelectedItemPosition() + 1) * 10;
        // Inverse of the mappings in onCreate. The 1000L makes the last product a long: position 3
        // gives 4 × 900000 = 3600000 ms. These locals shadow the fields, which still hold the
        // values read in onCreate.
        long autoRefreshPeriod = (autoRefreshPeriodSpinner.getSelectedItemPosition() + 1) * 15 * 60 * 1000L;
        boolean autoRefreshEnabled = autoRefreshEnabledCheckBox.isChecked();
        boolean notificationEnabled = notificationEnableCheckBox.isChecked();
        boolean oneNotificationPerFeed = oneNotificationPerFeedCheckBox.isChecked();
        boolean fullScreen = fullScreenCheckBox.isChecked();
        int feedSorting = feedSortingSpinner.getSelectedItemPosition();
        boolean hideEmptyFeeds = hideEmptyFeedsCheckBox.isChecked();
        boolean hideReadItems = hideReadItemsCheckBox.isChecked();
        boolean vibrateOnNotification = vibrateOnNotificationCheckBox.isChecked();

        // Every setting goes into the analytics event as text.
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put(PARAMETER_ITEM_COUNT, String.valueOf(itemCount));
        parameters.put(PARAMETER_AUTO_REFRESH_PERIOD, String.valueOf(autoRefreshPeriod));
        parameters.put(PARAMETER_AUTO_REFRESH_ENABLED, String.valueOf(autoRefreshEnabled));
        parameters.put(PARAMETER_NOTIFICATION_ENABLED, String.valueOf(notificationEnabled));
        parameters.put(PARAMETER_ONE_NOTIFICATION_PER_FEED, String.valueOf(oneNotificationPerFeed));
        parameters.put(PARAMETER_FULLSCREEN, String.valueOf(fullScreen));
        parameters.put(PARAMETER_FEED_SORTING, String.valueOf(feedSorting));
        parameters.put(PARAMETER_HIDE_EMPTY_FEEDS, String.valueOf(hideEmptyFeeds));
        parameters.put(PARAMETER_HIDE_READ_ITEMS, String.valueOf(hideReadItems));
        parameters.put(PARAMETER_VIBRATE_ON_NOTIFICATION, String.valueOf(vibrateOnNotification));
        FlurryAgent.onEvent(EVENT_PREFERENCES, parameters);

        // update preferences
        Preference.setItemCount(getApplicationContext(), itemCount);
        // Written on every pause, however the screen is left; the refresh period was already
        // stored by onItemSelected as well.
        Preference.setAutoRefreshPeriod(getApplicationContext(), autoRefreshPeriod);
        Preference.setAutoRefreshEnabled(getApplicationContext(), autoRefreshEnabled);
        Preference.setNotificationEnabled(getApplicationContext(), notificationEnabled);
        Preference.setOneNotificationPerFeed(getApplicationContext(), oneNotificationPerFeed);
        Preference.setFullScreen(getApplicationContext(), fullScreen);
        Preference.setFeedSorting(getApplicationContext(), feedSorting);
        Preference.setHideEmptyFeeds(getApplicationContext(), hideEmptyFeeds);
        Preference.setVibrateOnNotification(getApplicationContext(), vibrateOnNotification);
        Preference.setHideReadItems(getApplicationContext(), hideReadItems);

        // Settings are saved before handing on to the superclass.
        super.onPause();
    }

    /**
     * Called when the enabled auto refresh box is clicked
     */
    public void onClick(View v)
    {
    	// update service loop on auto refresh activation
        if(autoRefreshEnabledCheckBox.isChecked())
        	HttpService.loadServiceLoop(this);
        // or stop auto refresh service if it is running
        else
        	HttpService.stopServiceLoop(this);
    }

    /**
     * Called when a selection is made in the period spinner
     */
	public void onItemSelected(AdapterView<?> parent, View spinner, int position, long id)
    {
		// store selected period
        Preference.setAutoRefreshPeriod(getApplicationContext(), (autoRefreshPeriodSpinner.getSelectedItemPosition() + 1) * 15 * 60 * 1000L);
        // update service loop on period modification
        if(autoRefreshEnabledCheckBox.isChecked())
        	HttpService.loadServiceLoop(this);
        // or stop auto refresh service if it is running
        else
        	HttpService.stopServiceLoop(this);
    }

    /**
     * Required by the listener interface; nothing is stored when the selection is cleared.
     */
    public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
