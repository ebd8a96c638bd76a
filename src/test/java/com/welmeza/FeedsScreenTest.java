/*
 * Drives the feeds list screen on rows stored through the base class. It covers unread counts,
 * sorting by title or position, hiding empty feeds, the long-press actions, OPML export through a
 * share chooser, and the screens it opens. open builds a fresh screen and points the activity and
 * list fields at it, so the row text that feeds reads always comes from the latest screen.
 */
package com.welmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.welmeza.activities.FeedsListActivity;
import com.welmeza.activities.ItemsListActivity;
import com.welmeza.activities.PreferencesActivity;
import com.welmeza.common.Feed;
import com.welmeza.common.Item;
import com.welmeza.common.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

public class FeedsScreenTest extends AppTestBase {

    // the screen's menu ids
    private static final int PREFERENCES = 1, DELETE = 2, MARK_AS_READ = 4, EDIT = 8, FAVOURITES = 9, EXPORT = 10;

    private FeedsListActivity activity;
    private ListView list;

    /**
     * Returns the controller so a test can drive the screen's lifecycle, for example recreate.
     */
    private ActivityController<FeedsListActivity> open() {
        ActivityController<FeedsListActivity> screen = Robolectric.buildActivity(FeedsListActivity.class).setup();
        activity = screen.get();
        list = activity.findViewById(R.id.feedsList);
        return screen;
    }

    private String feeds() {
        return rows(list, R.id.feed_count, R.id.feed_title);
    }

    @Test
    public void listsStoredFeedsWithTheirUnreadCounts() {
        int news = storeFeed("News", 0);
        storeItem(news, "one", 1, 0, "", 0);
        storeItem(news, "two", 2, 0, "", 0);
        storeItem(news, "three", 3, 1, "", 0);
        storeFeed("Blog", 1);
        ActivityController<FeedsListActivity> screen = open();
        // Only unread items count: News has two of its three unread, and Blog has none.
        assertEquals("0 Blog\n2 News\n", feeds());

        // recreated (a settings change), the screen's rows belong to the new screen
        activity = screen.recreate().get();
        list = activity.findViewById(R.id.feedsList);
        assertEquals("0 Blog\n2 News\n", feeds());
        assertSame(activity, ((ArrayAdapter<?>) list.getAdapter()).getContext());
    }

    @Test
    public void sortsByTitleOrPositionAndHidesEmptyFeeds() {
        storeFeed("beta", 0);
        int alpha = storeFeed("Alpha", 2);
        storeFeed("Gamma", 1);
        storeItem(alpha, "one", 1, 0, "", 0);
        open();
        // Title order ignores case, so beta comes between Alpha and Gamma, where a case-sensitive
        // order would put it last.
        assertEquals("1 Alpha\n0 beta\n0 Gamma\n", feeds());

        // Sorting 1 orders by position: beta 0, Gamma 1, Alpha 2.
        Preference.setFeedSorting(context, 1);
        open();
        assertEquals("0 beta\n0 Gamma\n1 Alpha\n", feeds());

        // Only Alpha has an item, so the other two rows are hidden.
        Preference.setHideEmptyFeeds(context, true);
        open();
        assertEquals("1 Alpha\n", feeds());
    }

    @Test
    public void longPressMarksAllReadEditsAndDeletes() {
        int news = storeFeed("News", 0);
        storeItem(news, "one", 1, 0, "", 0);
        storeItem(news, "two", 2, 0, "", 0);
        storeFeed("Other", 1);
        open();
        // Row 0 is News, and marking its items read drops its count to 0.
        longPress(activity, list, 0, MARK_AS_READ);
        assertEquals("0 News\n0 Other\n", feeds());

        longPress(activity, list, 0, EDIT);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText title = edit.findViewById(R.id.title);
        Spinner position = edit.findViewById(R.id.position);
        assertEquals("News", title.getText().toString());
        // The spinner offers one position per feed, labelled from 1, and stores the selected
        // index. For example, label "2" at index 1 saves position 1.
        assertEquals(2, position.getCount());
        assertEquals("2", position.getItemAtPosition(1));
        title.setText("World");
        position.setSelection(1);
        ok(edit);
        Feed edited = Feed.getFeedById(context, news);
        assertEquals("World", edited.getTitle());
        assertEquals(1, edited.getPosition());

        // In title order the rows are now Other and World, so row 1 is the renamed news feed.
        // Deleting it also removes its items.
        longPress(activity, list, 1, DELETE);
        assertEquals("0 Other\n", feeds());
        assertEquals(null, Feed.getFeedById(context, news));
        assertEquals(0, Item.getItemsFromFeed(context, news).size());
    }

    @Test
    public void exportsTheFeedsAsOpml() throws Exception {
        // The ampersand is escaped as &amp; in both the text and xmlUrl attributes. The outlines
        // follow title order, Blog first.
        storeFeed("News & views", 0);
        storeFeed("Blog", 1);
        open();
        shadowOf(activity).clickMenuItem(EXPORT);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String opml = new String(Files.readAllBytes(Paths.get(file.getPath())), "UTF-8");
        assertTrue(opml, opml.contains("<outline text=\"Blog\" type=\"rss\" xmlUrl=\"http://example.org/Blog\"/>"
                + "<outline text=\"News &amp; views\" type=\"rss\" xmlUrl=\"http://example.org/News &amp; views\"/>"));
    }

    @Test
    public void opensFavouritesPreferencesAndAFeedsItems() {
        int news = storeFeed("News", 0);
        open();
        shadowOf(activity).clickMenuItem(FAVOURITES);
        Intent favourites = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemsListActivity.class.getName(), favourites.getComponent().getClassName());
        // Favourites open the items screen with feedId -1 rather than a real feed id.
        assertEquals(-1, favourites.getIntExtra("feedId", 0));

        shadowOf(activity).clickMenuItem(PREFERENCES);
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A click on row 0 opens that feed's items, passing the feed's id.
        list.performItemClick(null, 0, 0);
        Intent items = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemsListActivity.class.getName(), items.getComponent().getClassName());
        assertEquals(news, items.getIntExtra("feedId", 0));
    }
}
