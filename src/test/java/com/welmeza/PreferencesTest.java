package com.welmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.welmeza.activities.FeedsListActivity;
import com.welmeza.activities.PreferencesActivity;
import com.welmeza.common.Preference;
import com.welmeza.services.HttpDelayedTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class PreferencesTest extends AppTestBase {

    private ActivityController<PreferencesActivity> controller;

    private void open() {
        controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
    }

    private CheckBox box(int id) {
        return controller.get().findViewById(id);
    }

    private Spinner spinner(int id) {
        return controller.get().findViewById(id);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    @Test
    public void showsEverySettingAndSavesThemOnLeaving() {
        Preference.setItemCount(context, 30);
        Preference.setFeedSorting(context, 1);
        Preference.setHideReadItems(context, true);
        Preference.setVibrateOnNotification(context, true);
        open();
        assertEquals("30", spinner(R.id.itemCount).getSelectedItem());
        assertEquals("Position", spinner(R.id.feedSorting).getSelectedItem());
        assertEquals("15 minutes", spinner(R.id.autoRefreshPeriod).getSelectedItem());
        assertEquals(true, box(R.id.hideReadItems).isChecked());
        assertEquals(true, box(R.id.vibrateOnNotification).isChecked());
        assertEquals(false, box(R.id.fullScreen).isChecked());

        spinner(R.id.itemCount).setSelection(4);
        spinner(R.id.feedSorting).setSelection(0);
        spinner(R.id.autoRefreshPeriod).setSelection(3);
        box(R.id.hideReadItems).setChecked(false);
        for (int id : new int[] {R.id.notificationEnabled, R.id.oneNotificationPerFeed, R.id.fullScreen, R.id.hideEmptyFeeds}) {
            box(id).setChecked(true);
        }
        controller.pause();
        assertEquals(50, Preference.getItemCount(context));
        assertEquals(0, Preference.getFeedSorting(context));
        assertEquals(3600000, Preference.getAutoRefreshPeriod(context));
        assertEquals(false, Preference.getHideReadItems(context));
        assertTrue(Preference.getNotificationEnabled(context) && Preference.getOneNotificationPerFeed(context)
                && Preference.getFullScreen(context) && Preference.getHideEmptyFeeds(context)
                && Preference.getVibrateOnNotification(context));
        assertEquals(true, FeedsListActivity.mustRecreate);
    }

    @Test
    public void autoRefreshBoxAndPeriodScheduleOrCancelTheRefreshLoop() {
        open();
        box(R.id.autoRefreshEnabled).performClick();
        assertEquals(1, alarms().size());
        assertEquals(900000, alarms().get(0).getIntervalMs());
        assertEquals(HttpDelayedTask.class.getName(),
                shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());

        spinner(R.id.autoRefreshPeriod).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms().size());
        assertEquals(1800000, alarms().get(0).getIntervalMs());

        box(R.id.autoRefreshEnabled).performClick();
        assertEquals(0, alarms().size());
    }

    @Test
    public void bootSchedulesTheRefreshLoopOnlyWhenAutoRefreshIsOn() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        context.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms().size());
        Preference.setAutoRefreshEnabled(context, true);
        context.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms().size());
    }
}
