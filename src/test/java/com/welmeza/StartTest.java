package com.welmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.welmeza.activities.FeedsListActivity;
import com.welmeza.activities.SplashActivity;
import com.welmeza.common.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTestBase {

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashClearsNotificationsAndOpensTheFeedsScreen() {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        notifications.notify(1, new Notification());
        assertEquals(FeedsListActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void newVersionSchedulesTheRefreshLoopOnlyWhenAutoRefreshIsOn() {
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        launch();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(0, Preference.getVersionCode(context));

        Preference.setAutoRefreshEnabled(context, true);
        launch();
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(1, Preference.getVersionCode(context));
    }
}
