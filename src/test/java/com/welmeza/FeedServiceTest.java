/*
 * Runs the feed jobs end to end. Each test waits for the local services on ports 8080 and 443, and
 * serves two RSS channels plus an HTML page that links to them. It then works through the feeds
 * and items screens, through AlarmManager and HttpDelayedTask, or through HttpHandler directly.
 * The jobs run on the app's threads, so each check is a waitFor on stored rows, list text,
 * dialogs, toasts or notifications. HttpService runs one connection at a time, so a test waits for
 * its connection count to return to zero before starting the next job.
 */
package com.welmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.welmeza.activities.FeedsListActivity;
import com.welmeza.activities.ItemsListActivity;
import com.welmeza.common.Feed;
import com.welmeza.common.Item;
import com.welmeza.common.Preference;
import com.welmeza.services.HttpDelayedTask;
import com.welmeza.services.HttpHandler;
import com.welmeza.services.HttpService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The feed jobs, through the app's screens, HttpService and the feed service stand-in. */
public class FeedServiceTest extends AppTestBase {

    // the feeds screen's menu ids
    private static final int ADD = 0, REFRESH = 3, REFRESH_ALL = 5, SEARCH = 6;

    /**
     * Base address of this test's local server, set in serveFeeds.
     */
    private String site;
    private FeedsListActivity activity;

    @Before
    public void serveFeeds() throws Exception {
        // Both local services must accept connections before any feed job starts.
        waitForStandIns();
        served.put("/news.xml", rss("News", "one", "two", "three").getBytes("UTF-8"));
        served.put("/blog.xml", rss("Blog", "post").getBytes("UTF-8"));
        // The page links an RSS feed with the relative href news.xml, a stylesheet, and an Atom
        // feed with the root-relative href /blog.xml. The search lists only the two alternate
        // links, in page order.
        served.put("/page.html", ("<html><head><link rel=\"alternate\" type=\"application/rss+xml\" title=\"News\""
                + " href=\"news.xml\"><link rel=\"stylesheet\" href=\"a.css\"><link rel=\"alternate\""
                + " type=\"application/atom+xml\" title=\"Blog\" href=\"/blog.xml\"></head></html>").getBytes("UTF-8"));
        site = serve(0);
    }

    private void openFeeds() {
        activity = Robolectric.buildActivity(FeedsListActivity.class).setup().get();
    }

    private String feeds() {
        return rows((ListView) activity.findViewById(R.id.feedsList), R.id.feed_count, R.id.feed_title);
    }

    /**
     * Opens the menu entry's dialog, types the address into its url field and presses OK.
     */
    private void askFor(int menuId, String address) {
        shadowOf(activity).clickMenuItem(menuId);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url)).setText(address);
        ok(dialog);
    }

    /**
     * Sorts the titles, so comparisons do not depend on the order the store returns items in.
     */
    private List<String> titles(int feed) {
        List<String> titles = new ArrayList<String>();
        for (Item item : Item.getItemsFromFeed(context, feed)) {
            titles.add(item.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    /** Waits until the connection slot is free again (HttpService runs one at a time). */
    private void connectionEnded() throws InterruptedException {
        waitFor("the connection to end", () -> HttpService.getInstance(context).getConnectionsCount() == 0);
    }

    @Test
    public void addsAFeedByItsAddress() throws Exception {
        openFeeds();
        // An empty address starts no connection, so the count stays at zero.
        askFor(ADD, "");
        assertEquals(0, HttpService.getInstance(context).getConnectionsCount());

        askFor(ADD, site + "/news.xml");
        // The three items of news.xml arrive unread, so the row reads "3 News"; the screen keeps
        // its own title.
        waitFor("the new feed", () -> feeds().equals("3 News\n"));
        assertEquals("Welmeza", title(activity));
        Feed feed = Feed.getFeedByLink(context, site + "/news.xml");
        assertEquals("About News", feed.getDescription());
        Item item = Item.getItemsFromFeed(context, feed.getId()).get(0);
        // This is the fixed pubDate that rss() writes, stored as milliseconds since the epoch.
        assertEquals(1292421705000L, item.getDate());
        assertTrue(item.getLink().startsWith("http://example.org/"));
    }

    @Test
    public void searchesASiteAndSubscribesToThePickedFeed() throws Exception {
        openFeeds();
        // The page yields two feeds, titled from their link tags. Picking the second subscribes to
        // the Atom feed, whose one item gives "1 Blog".
        askFor(SEARCH, site + "/page.html");
        waitFor("the site's feeds", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 2);
        AlertDialog select = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("News", select.getListView().getItemAtPosition(0).toString());
        assertEquals("Blog", select.getListView().getItemAtPosition(1).toString());
        shadowOf(select).clickOnItem(1);
        waitFor("the picked feed", () -> feeds().equals("1 Blog\n"));
        // The root-relative /blog.xml was resolved against the site's address.
        assertEquals(site + "/blog.xml", Feed.getFeeds(context).get(0).getLink());
    }

    @Test
    public void refreshStoresNewItemsAndDropsGoneOnesButFavourites() throws Exception {
        // The feed is inserted directly, and menu entry 0 of its items screen fetches it.
        int news = (int) new Feed(-1, "News", site + "/news.xml", "", 0).insert(context);
        ItemsListActivity items = Robolectric.buildActivity(ItemsListActivity.class,
                new Intent(context, ItemsListActivity.class).putExtra("feedId", news)).setup().get();
        shadowOf(items).clickMenuItem(0);
        waitFor("the feed's items", () -> titles(news).size() == 3);
        connectionEnded();
        // Item one is made a favourite before the next answer leaves it out.
        Item one = Item.getItemsFromFeed(context, news).stream().filter(i -> i.getTitle().equals("one")).findFirst().get();
        one.setFavorit(true);
        one.update(context);

        // The new answer has two and four. Three is gone and not a favourite, so it is dropped;
        // one is kept as a favourite; four is added. The result is four, one, two.
        served.put("/news.xml", rss("News", "two", "four").getBytes("UTF-8"));
        openFeeds();
        longPress(activity, activity.findViewById(R.id.feedsList), 0, REFRESH);
        waitFor("the changed feed", () -> titles(news).equals(List.of("four", "one", "two")));
        connectionEnded();

        // Only five remains, so two and four go while the favourite one stays. REFRESH_ALL also
        // fetches the newly inserted blog feed and stores post.
        served.put("/news.xml", rss("News", "five").getBytes("UTF-8"));
        int blog = (int) new Feed(-1, "Blog", site + "/blog.xml", "", 1).insert(context);
        shadowOf(activity).clickMenuItem(REFRESH_ALL);
        waitFor("both feeds", () -> titles(news).equals(List.of("five", "one")) && titles(blog).equals(List.of("post")));
    }

    @Test
    public void backgroundRefreshNotifiesNewItemsWhenNoScreenIsInFront() throws Exception {
        new Feed(-1, "News", site + "/news.xml", "", 0).insert(context);
        new Feed(-1, "Blog", site + "/blog.xml", "", 1).insert(context);
        // Auto refresh, notifications, one notification per feed and vibration are all turned on
        // before the loop is scheduled.
        Preference.setAutoRefreshEnabled(context, true);
        Preference.setNotificationEnabled(context, true);
        Preference.setOneNotificationPerFeed(context, true);
        Preference.setVibrateOnNotification(context, true);
        // loadServiceLoop schedules an alarm. Firing it starts HttpDelayedTask with the intent
        // captured here, which is reused later for a second run.
        HttpService.loadServiceLoop(context);
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(HttpDelayedTask.class.getName(), started.getComponent().getClassName());

        ServiceController<HttpDelayedTask> task = Robolectric.buildService(HttpDelayedTask.class, started).create().startCommand(0, 1);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // There is one notification per feed with new items. The News one counts its three unread
        // items and asks for vibration.
        waitFor("a notification per feed", () -> shadowOf(notifications).getAllNotifications().size() == 2);
        Notification news = shadowOf(notifications).getNotification(1);
        assertEquals("News", shadowOf(news).getContentTitle().toString());
        assertEquals("Unread items: 3", shadowOf(news).getContentText().toString());
        assertTrue((news.defaults & Notification.DEFAULT_VIBRATE) != 0);
        // The task stops itself once the refresh ends. Only then is it destroyed and the
        // connection slot checked.
        waitFor("the task to stop", () -> shadowOf(task.get()).isStoppedBySelf());
        task.destroy();
        connectionEnded();

        // one notification in all
        Preference.setOneNotificationPerFeed(context, false);
        notifications.cancelAll();
        // Each answer is replaced by a single new item, so the earlier items are dropped. The 3 +
        // 1 = 4 unread items become 1 + 1 = 2, summed in one notification.
        served.put("/news.xml", rss("News", "four").getBytes("UTF-8"));
        served.put("/blog.xml", rss("Blog", "other").getBytes("UTF-8"));
        Robolectric.buildService(HttpDelayedTask.class, started).create().startCommand(0, 2);
        waitFor("the new items", () -> Item.getUnreadItemsCount(context) == 2);
        waitFor("the notification", () -> shadowOf(notifications).getAllNotifications().size() == 1
                && "Unread items: 2".equals(shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString()));
    }

    @Test
    public void showsTheConnectionErrorAndTheNoDataMessage() throws Exception {
        // a screen paused and resumed (another screen in front, then back) shows each message once
        activity = Robolectric.buildActivity(FeedsListActivity.class).setup().pause().resume().get();
        // missing.xml is not served, so the server answers 404 and a single "Connection error"
        // toast appears.
        askFor(ADD, site + "/missing.xml");
        waitFor("the connection error", () -> "Connection error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShadowToast.shownToastCount());
        connectionEnded();
        // The HTML page is not a feed, so nothing is stored and "No data found" is shown.
        askFor(ADD, site + "/page.html");
        waitFor("the no-data message", () -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", feeds());

        // the feed service's answer: an item without date and medias is kept, a malformed answer is no data
        HashMap<String, String> feed = new HashMap<String, String>();
        // The map carries the feed's address under the key url. The JSON answer goes straight to
        // processResponse without any connection.
        feed.put("url", site + "/plain.xml");
        HttpHandler.processResponse(context, 0, 1, ("{\"title\":\"Plain\",\"items\":[{\"title\":\"undated\",\"link\":\"u\"},"
                + "{\"title\":\"dated\",\"link\":\"d\",\"date\":1000,\"medias\":[]}]}").getBytes("UTF-8"), feed);
        shadowOf(Looper.getMainLooper()).idle();
        // Both items are stored, the undated one included, so the row reads "2 Plain".
        assertEquals("2 Plain\n", feeds());
        assertEquals(List.of("dated", "undated"), titles(Feed.getFeedByLink(context, site + "/plain.xml").getId()));
        // Resetting the toasts makes the next check see only what the truncated answer causes.
        ShadowToast.reset();
        // The JSON stops after its first key, so it cannot be parsed and counts as no data.
        HttpHandler.processResponse(context, 0, 1, "{\"items\":".getBytes("UTF-8"), feed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());
    }
}
