package com.welmeza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app as the Android host would (the README's start command): the launcher's activity,
 * its animation let to end, then the screen it opens, whose title and rows are printed. Feed
 * addresses given in -Dfeeds=a,b are first added through that screen's add dialog, as a user would.
 */
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ListView feeds = screen.findViewById(R.id.feedsList);
        for (String address : System.getProperty("feeds", "").split(",")) {
            if (!address.isBlank()) {
                shadowOf(screen).clickMenuItem(0);
                AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
                ((EditText) add.findViewById(R.id.url)).setText(address.trim());
                ok(add);
                waitFor(address, () -> title(screen).equals(screen.getString(R.string.app_name)));
            }
        }
        System.out.println("== " + title(screen) + " ==\n" + rows(feeds, R.id.feed_count, R.id.feed_title, R.id.feed_description));
    }
}
