package com.welmeza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.welmeza.activities.ContentActivity;
import com.welmeza.activities.ItemsListActivity;
import com.welmeza.common.Item;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;

public class ItemsScreenTest extends AppTestBase {

    // the screen's menu ids
    private static final int MARK_AS_READ = 1, SHOW_READ_ALL = 2, MARK_READ_UNREAD = 3, ADD_FAVOURITE = 4,
            REMOVE_FAVOURITE = 5, EXPORT = 6;

    private ItemsListActivity activity;
    private ListView list;
    private int feed;

    private void open(int feedId) {
        activity = Robolectric.buildActivity(ItemsListActivity.class,
                new Intent(context, ItemsListActivity.class).putExtra("feedId", feedId)).setup().get();
        list = activity.findViewById(R.id.itemsList);
    }

    private String items() {
        return rows(list, R.id.item_title);
    }

    private void storeItems() {
        feed = storeFeed("News", 0);
        storeItem(feed, "one", 3000, 0, "", 0);
        storeItem(feed, "two", 2000, 1, "", 1);
        storeItem(feed, "three", 1000, 0, "", 0);
    }

    private int icon(int row, int id) {
        ImageView view = list.getAdapter().getView(row, null, list).findViewById(id);
        return view.getVisibility() != View.VISIBLE ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void togglesUnreadOnlyAndMarksAllRead() {
        storeItems();
        open(feed);
        assertEquals("News", title(activity));
        assertEquals("one\ntwo\nthree\n", items());
        shadowOf(activity).clickMenuItem(SHOW_READ_ALL);
        assertEquals("one\nthree\n", items());
        shadowOf(activity).clickMenuItem(MARK_AS_READ);
        assertEquals("", items());
        shadowOf(activity).clickMenuItem(SHOW_READ_ALL);
        assertEquals("one\ntwo\nthree\n", items());
    }

    @Test
    public void marksAnItemReadAndFavourite() {
        storeItems();
        open(feed);
        assertEquals(R.drawable.item_new, icon(0, R.id.item_status));
        assertEquals(0, icon(0, R.id.item_star));
        longPress(activity, list, 0, MARK_READ_UNREAD);
        longPress(activity, list, 0, ADD_FAVOURITE);
        assertEquals(R.drawable.item_read, icon(0, R.id.item_status));
        assertEquals(R.drawable.etoile_on, icon(0, R.id.item_star));
        longPress(activity, list, 0, MARK_READ_UNREAD);
        longPress(activity, list, 0, REMOVE_FAVOURITE);
        assertEquals(R.drawable.item_new, icon(0, R.id.item_status));
        assertEquals(0, icon(0, R.id.item_star));
        assertEquals(1, Item.getFavouritesItems(context).size());

        // a row that showed a dateless item, reused for a dated one, shows the date again
        storeItem(feed, "undated", 0, 0, "", 0);
        open(feed);
        View row = list.getAdapter().getView(3, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.item_date).getVisibility());
        row = list.getAdapter().getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_date).getVisibility());
    }

    @Test
    public void favouritesViewListsAndExportsTheFavourites() throws Exception {
        storeItems();
        storeItem(feed, "four", 500, 0, "", 1);
        open(-1);
        assertEquals("Favourites", title(activity));
        assertEquals("two\nfour\n", items());
        shadowOf(activity).clickMenuItem(EXPORT);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("two:http://example.org/two\nfour:http://example.org/four\n",
                new String(Files.readAllBytes(Paths.get(file.getPath())), "UTF-8"));
    }

    @Test
    public void anItemOpensTheContentScreen() {
        storeItems();
        open(feed);
        shadowOf(activity).clickMenuItem(SHOW_READ_ALL);
        list.performItemClick(null, 1, 0);
        Intent content = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), content.getComponent().getClassName());
        assertEquals(Item.getUnreadItemsFromFeed(context, feed).get(1).getId(), content.getIntExtra("itemId", 0));
        assertEquals(true, content.getBooleanExtra("displayAll", false));
        assertEquals(false, content.getBooleanExtra("displayFavourites", true));
    }
}
