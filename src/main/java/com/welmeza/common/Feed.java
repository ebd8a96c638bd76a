package com.welmeza.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.welmeza.constants.DatabaseConstants;
import com.welmeza.storages.Database;

import java.util.ArrayList;

/**
 * Class to handle a feed
 */
public class Feed implements DatabaseConstants {
    /**
     * Fields mirror the columns of the "rss" table; id is the row key used in every where clause
     * below.
     */
    private String  title,
                    link,
                    description;
    
    private int     id,
                    position;
    
    /**
     * Constructor
     * @param id        the feed id
     * @param title       the feed title
     * @param link        the feed link
     * @param description the feed description
     * @param position    the feed position (used for sorting)
     */
    public Feed(int id, String title, String link, String description, int position) {
        super();
        this.id           = id;
        this.title        = title;
        this.link         = link;
        this.description  = description;
        this.position     = position;
    }
    
    /**
     * Get the feed id
     * @return the feed id
     */
    public int getId() {
        return id;
    }

    /**
     * Get the feed title
     * @return the feed title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the feed link
     * @return the feed link
     */
    public String getLink() {
        return link;
    }

    /**
     * Get the feed desription
     * @return the feed description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the feed position
     * @return the feed position
     */
    public int getPosition() {
        return position;
    }
    
    /**
     * Set the feed id
     * @param id  the feed id
     */
    public void setId(int id) {
        this.id = id;
    }
    
    /**
     * set the title of the current feed.
     * @param title the new feed title
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * Set the new feed position
     * @param position the new feed position
     */
    public void setPosition(int position) {
        this.position = position;
    }
    
    /**
     * Insert the feed in the database
     * @param context the android context
     * @return return the feed id
     */
    public long insert(Context context) {
        // Stays -1 when Database.getInstance gives null, so -1 then means nothing was written. The
        // id field is not put in the values, so the stored row's id comes from the database and
        // this object's id is left unchanged.
        long rowId = -1;
        Database db = Database.getInstance(context);
        ContentValues cv;
        if (db != null) {
            cv = new ContentValues();
            cv.put("title", this.title);
            cv.put("link", this.link);
            cv.put("description", this.description);
            cv.put("position", this.position);
            rowId = db.insert("rss", null, cv);
        }
        return rowId;
    }
    
    /**
     * Update the feed in the database
     * @param context   the android context
     * @return the number of updated rows
     */
    public int update(Context context) {
        // -1 means no database; otherwise this is the count of rows whose id equals this.id, so 0
        // means no such feed is stored.
        int rows = -1;
        Database db = Database.getInstance(context);
        ContentValues cv;
        if (db != null) {
            cv = new ContentValues();
            cv.put("title", this.title);
            cv.put("link", this.link);
            cv.put("description", this.description);
            cv.put("position", this.position);
            // id is an int, so it goes straight into the where clause without quoting.
            rows = db.update("rss", cv, "`id`=" + this.id, null);
        }
        return rows;
    }
    
    /**
     * Delete the current feed from the database
     * @param context the android context
     * @return the number of deleted rows
     */
    public int delete(Context context) {
        int rows = -1;
        Database db = Database.getInstance(context);
        if (db != null) {
            // Only the feed row is removed; its items stay in the "item" table until
            // Item.deleteByFeed is called with the same id.
            rows = db.delete("rss", "`id`=" + this.id, null);
        }
        return rows;
    }
    
    /**
     * Print the feed informations
     * @return the feed informations
     */
    public String toString() {
        // One line per field: id, title, link and description, each ending in a newline. Position
        // is left out, and a null field appears as the text "null".
        StringBuffer str = new StringBuffer();
        str.append(this.id);
        str.append("\n");
        str.append(this.title);
        str.append("\n");
        str.append(this.link);
        str.append("\n");
        str.append(this.description);
        str.append("\n");
        return str.toString();
    }
    
    /**
     * Returns the feed which has the given id
     * @param context   the android context
     * @param id        the id of the feed to retrieve
     * @return the feed retrieved
     */
    public static Feed getFeedById(Context context, int id) {
        // Returns null when there is no database or no row with this id.
        Database db = Database.getInstance(context);
        Feed feed = null;
        String  title,
                link,
                description;
        int     position;
        if(db != null) {
            Cursor feedCursor = db.query("rss", null, "`id`=" + id, null, null, null, null, null);

            if (feedCursor.getCount() > 0) {
                // Moves from before the first row onto it; only that first row is read.
                feedCursor.moveToNext();
                title       = feedCursor.getString(feedCursor.getColumnIndex("title"));
                link        = feedCursor.getString(feedCursor.getColumnIndex("link"));
                description = feedCursor.getString(feedCursor.getColumnIndex("description"));
                position    = feedCursor.getInt(feedCursor.getColumnIndex("position"));
                
                feed = new Feed(id, title, link, description, position);
            }
            feedCursor.close();
        }
        return feed;
    }
    
    /**
     * Returns the feed which has the given link
     * @param context   the android context
     * @param link      the link of the feed to retrieve
     * @return the feed retrieved
     */
    public static Feed getFeedByLink(Context context, String link) {
        Database db = Database.getInstance(context);
        Feed feed = null;
        int     id,
                position;
        String  title,
                description;
        if(db != null) {
            // The link is a string, so sqlEscapeString quotes it before it enters the where
            // clause.
            Cursor feedCursor = db.query("rss", null, "`link`=" + DatabaseUtils.sqlEscapeString(link), null, null, null, null, null);

            if (feedCursor.getCount() > 0) {
                feedCursor.moveToNext();
                id          = feedCursor.getInt(feedCursor.getColumnIndex("id"));
                title       = feedCursor.getString(feedCursor.getColumnIndex("title"));
                description = feedCursor.getString(feedCursor.getColumnIndex("description"));
                position    = feedCursor.getInt(feedCursor.getColumnIndex("position"));
                
                // Keeps the link passed in rather than reading the stored one; the where clause
                // requires them to be equal.
                feed = new Feed(id, title, link, description, position);
            }
            feedCursor.close();
        }
        return feed;
    }
    
    /**
     * Returns the list of the feeds in database
     * @param context   the android context
     * @return the feed list
     */
    public static ArrayList<Feed> getFeeds(Context context) {
        // Returns an empty list, never null, when there is no database or when the sorting
        // preference is neither 0 nor 1, since the cursor then stays null.
        Database db = Database.getInstance(context);
        ArrayList<Feed> feeds = new ArrayList<Feed>();
        int id,
            position;
        String  title,
                link,
                description;
        if(db != null) {
            Cursor feedCursor = null;
            // 0: alphabetical sorting, 1: sorting by position
            if (Preference.getFeedSorting(context) == 0) {
                // lower() makes the order ignore case, so "apple" sorts before "Banana".
                feedCursor = db.query("rss", null, null, null, null, null, "lower(`title`)", null);
            }
            else if (Preference.getFeedSorting(context) == 1) {
                feedCursor = db.query("rss", null, null, null, null, null, "`position`", null);
            }
            
            if (feedCursor != null && feedCursor.getCount() > 0) {
                // The cursor starts before the first row and isLast is tested before each move, so
                // every row is read once. The count check above is needed: an empty cursor is
                // never on its last row, and the loop would read past it.
                while(!feedCursor.isLast()) {
                    feedCursor.moveToNext();
                    id          = feedCursor.getInt(feedCursor.getColumnIndex("id"));
                    title       = feedCursor.getString(feedCursor.getColumnIndex("title"));
                    link        = feedCursor.getString(feedCursor.getColumnIndex("link"));
                    description = feedCursor.getString(feedCursor.getColumnIndex("description"));
                    position    = feedCursor.getInt(feedCursor.getColumnIndex("position"));
                    
                    feeds.add(new Feed(id, title, link, description, position));
                }
            }
            if (feedCursor != null) {
                feedCursor.close();
            }
        }
        return feeds;
    }
    
    /**
     * Returns the number of feeds in database
     * @param context   the android context
     * @return the number of feeds
     */
    public static long getFeedsCount(Context context) {
        Database db = Database.getInstance(context);
        long count = 0;
        if(db != null) {
            // count(*) always yields exactly one row, whose single column is read with getLong(0).
            Cursor countCursor = db.query("rss", new String[] { "count(*)" }, null, null, null, null, null, null);

            if (countCursor.getCount() > 0) {
                countCursor.moveToNext();
                count = countCursor.getLong(0);
            }
            countCursor.close();
        }
        return count;
    }
}
