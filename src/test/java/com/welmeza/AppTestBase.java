/*
 * Gives Robolectric tests a fresh app state and shared helpers. Before each test it closes and
 * nulls the app's singleton fields by reflection and resets static flags, because the JVM keeps
 * them from one test to the next. After each test it stops the local HTTP server if one was
 * started. Tests fill `served`, call serve to get a base address, and store rows with storeFeed
 * and storeItem. They then use waitFor to run the main looper while the app's background threads
 * work.
 */
package com.welmeza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welmeza.common.Feed;
import com.welmeza.common.Item;
import com.welmeza.common.Link;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh app state (the JVM keeps static fields between tests), data
 * stored through Feed and Item, files served on localhost, and waiting for the app's threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogsShadow.class)
public abstract class AppTestBase {

    /**
     * The Robolectric application, replaced before every test.
     */
    protected Context context;
    /** Files served on localhost by the test: path to body. */
    protected final Map<String, byte[]> served = new ConcurrentHashMap<String, byte[]>();
    /**
     * Null until serve runs, which stopServing checks before stopping it.
     */
    private HttpServer server;

    @Before
    public void freshApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each entry is a class name and a static field joined at the last dot. For example,
        // "com.welmeza.storages.Database.instance" splits into the class
        // com.welmeza.storages.Database and the field instance.
        for (String staticField : new String[] {"com.welmeza.storages.Database.instance",
                "com.welmeza.services.HttpService.instance", "com.welmeza.services.MediaService.instance"}) {
            int dot = staticField.lastIndexOf('.');
            Field field = Class.forName(staticField.substring(0, dot)).getDeclaredField(staticField.substring(dot + 1));
            field.setAccessible(true);
            // A value that is AutoCloseable, such as the SQLiteOpenHelper behind Database, is
            // closed first so its connection does not outlive the test. Nulling the field makes
            // the next getInstance build a new object bound to this test's context.
            if (field.get(null) instanceof AutoCloseable) {
                ((AutoCloseable) field.get(null)).close();
            }
            field.set(null, null);
        }
        Link.clearLinks();
        // Static flags of the feeds screen and HttpService go back to false, so one test's
        // foreground state does not carry into the next.
        com.welmeza.activities.FeedsListActivity.mustRecreate = false;
        com.welmeza.services.HttpService.hasActivityForegrounded = false;
    }

    @After
    public void stopServing() {
        if (server != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    /** Serves the files of `served` on a port of localhost and returns the base address. */
    protected String serve(int port) throws Exception {
        // Port 0 lets the system pick a free port. The returned address reads the real port back
        // from the bound socket.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // Bodies are looked up by path alone, so any query string is ignored. An unknown path
            // gets 404 with length -1, which means no body.
            byte[] body = served.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            // Closing the response stream completes the exchange, for a 404 as well.
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    /**
     * Builds an RSS 2.0 channel whose description is "About " plus the title, with one item per
     * name. For example, rss("News", "one") gives an item titled one, whose link ends in /one,
     * described as "Text of one", and carrying the same fixed pubDate as every other item.
     */
    protected static String rss(String title, String... items) {
        StringBuilder xml = new StringBuilder("<rss version=\"2.0\"><channel><title>" + title
                + "</title><description>About " + title + "</description>");
        for (String item : items) {
            xml.append("<item><title>").append(item).append("</title><link>http://example.org/")
                    .append(item).append("</link><description>Text of ").append(item)
                    .append("</description><pubDate>Wed, 15 Dec 2010 14:01:45 GMT</pubDate></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    /**
     * The id -1 leaves the choice of id to the database. The id that insert returns is narrowed to
     * int.
     */
    protected int storeFeed(String title, int position) {
        return (int) new Feed(-1, title, "http://example.org/" + title, "About " + title, position).insert(context);
    }

    protected int storeItem(int feed, String title, long date, int read, String image, int favourite) {
        return (int) new Item(-1, title, "http://example.org/" + title, "<p>Text of " + title + "</p>", date, feed,
                read, image, favourite).insert(context);
    }

    /** Runs the main looper until the condition holds (the app's threads run meanwhile). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Runs at most 400 rounds of 50 ms, about 20 seconds, before the test fails. Each round
        // first runs the main looper, so results that the app's threads posted to it are handled
        // before the condition is checked.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the stand-ins (stubs/) that Maven started are listening. */
    protected static void waitForStandIns() throws InterruptedException {
        waitFor("the stand-ins", () -> {
            // True only when both ports accept a connection. Try-with-resources closes the probe
            // sockets at once.
            try (Socket feeds = new Socket("127.0.0.1", 8080); Socket reader = new Socket("127.0.0.1", 443)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The texts of the list's rows, as laid out. */
    protected static String rows(ListView list, int... ids) {
        StringBuilder text = new StringBuilder();
        // getView gets no view to reuse, so each row is built fresh from the adapter. The values
        // of the given ids are joined by spaces and each row ends with a newline, so the ids
        // (feed_count, feed_title) give lines like "2 News".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : ids) {
                text.append(((TextView) row.findViewById(id)).getText()).append(id == ids[ids.length - 1] ? "\n" : " ");
            }
        }
        return text.toString();
    }

    /** Presses the dialog's OK button. */
    protected static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the click finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses a row of the list, then picks the context menu entry. */
    protected static void longPress(Activity activity, ListView list, int position, int menuId) {
        // The listener is called directly, with no row view. The menu entry is then handed to the
        // activity, which applies it to the long-pressed row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        activity.onContextItemSelected(new RoboMenuItem(menuId));
    }

    protected static String title(Activity activity) {
        return activity.getTitle().toString();
    }
}
