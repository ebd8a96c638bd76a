package com.welmeza.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.welmeza.constants.DatabaseConstants;
import com.welmeza.constants.FeedConstants;
import com.welmeza.storages.Database;

import java.util.ArrayList;

/**
 * Class to handle a rss item
 */
public class Item implements FeedConstants, DatabaseConstants {
    /**
     * Fields mirror the columns of the "item" table. feed holds the id of the owning row in "rss";
     * date is in milliseconds, as ItemsAdapter formats it.
     */
    private String  title,
                    link,
                    description,
                    image;
    
    private int     id,
                    feed;
    
    private long    date;
    
    /**
     * Flags are stored as ints to match the database: 0 is false and any other value is true in
     * isRead() and isFavorit(). The boolean setters store only 0 or 1.
     */
    private int     isRead,
                    isFavorit;
    
    /**
     * Constructor
     * @param id        the item id
     * @param title     the item title
     * @param link      the item link
     * @param description   the item description
     * @param date      the item date (timestamp)
     * @param feed      the item feed id
     * @param isRead    0 if the item is not read, 1 if has be read
     * @param image     the image path
     * @param isFavorit 0 if the item isn't favorite, 1 if has be set as favorite
     */
    public Item(int id, String title, String link, String description, long date, int feed, int isRead, String image, int isFavorit) {
        super();
        this.id           = id;
        this.title        = title;
        this.link         = link;
        this.description  = description;
        this.date         = date;
        this.feed         = feed;
        this.isRead       = isRead;
        this.image        = image;
        this.isFavorit    = isFavorit;
    }
    
    /**
     * Set the id to the item
     * @param id the new id
     */
    public void setId(int id) {
        this.id = id;
    }
    
    /**
     * set the title to the item
     * @param title the new title
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * set the link to the item
     * @param link the new link
     */
    public void setLink(String link) {
        this.link = link;
    }
    
    /**
     * set the description to the item
     * @param description the new description
     */
    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * set the date to the item
     * @param date the new date
     */
    public void setDate(long date) {
        this.date = date;
    }
    
    /**
     * set the feed id to the item
     * @param feed the new feed id
     */
    public void setFeed(int feed) {
        this.feed = feed;
    }
    
    /**
     * set the read value to the item
     * @param read the new read value
     */
    public void setRead(int read) {
        // Stores the value as given; any nonzero value counts as read.
        this.isRead = read;
    }
    
    /**
     * set the read value to the item
     * @param read the new read value
     */
    public void setRead(boolean read) {
        if (read == true) {
            this.isRead = 1;
        }
        else {
            this.isRead = 0;
        }
    }
    
    /**
     * set the image filepath to the item
     * @param image the new image filepath
     */
    public void setImage(String image) {
        this.image = image;
    }
    
    /**
     * set the favorite value to the item
     * @param favorit the new favorite value
     */
    public void setFavorit(int favorit) {
        // Stores the value as given; getFavouritesItems only finds rows where it is exactly 1.
        this.isFavorit = favorit;
    }
    
    /**
     * Set the favorite value to the item
     * @param favorit the new favorite value
     */
    public void setFavorit(boolean favorit) {
        if (favorit == true) {
            this.isFavorit = 1;
        }
        else {
            this.isFavorit = 0;
        }
    }
    
    /**
     * Get the id of the item
     * @return the item id
     */
    public int getId() {
        return this.id;
    }
    
    /**
     * Get the title of the item
     * @return the item title
     */
    public String getTitle() {
        return this.title;
    }
    
    /**
     * Get the link of the item
     * @return the item link
     */
    public String getLink() {
        return this.link;
    }
    
    /**
     * Get the description of the item
     * @return the item description
     */
    public String getDescription() {
        return this.description;
    }
    
    /**
     * Get the date of the item
     * @return the item date
     */
    public long getDate() {
        return this.date;
    }
    
    /**
     * Get the feed of the item
     * @return the feed id of the item
     */
    public int getFeed() {
        return this.feed;
    }
    
    /**
     * Check if the item is already read
     * @return true if the item is already read, false otherwise
     */
    public boolean isRead() {
        if (this.isRead != 0)   return true;
        else                    return false;
    }
    
    /**
     * Get the image filepath of the item
     * @return the image filepath of the item
     */
    public String getImage() {
        return this.image;
    }
    
    /**
     * Check if the item is a favorite
     * @return true if the item is a favorite, false otherwise
     */
    public boolean isFavorit() {
        if (this.isFavorit != 0)    return true;
        else                        return false;
    }
    
    /**
     * Update the current item in database
     * @param context the android context
     * @return the number of updated rows
     */
    public int update(Context context) {
        // Every column is written, so any field not loaded from the database overwrites the stored
        // value. Returns -1 without a database, otherwise the count of rows with this id.
        int rows = -1;
        Database db = Database.getInstance(context);
        ContentValues itemCv;
        if (db != null) {
            itemCv = new ContentValues();
            itemCv.put("title", this.title);
            itemCv.put("link", this.link);
            itemCv.put("description", this.description);
            itemCv.put("date", this.date);
            itemCv.put("feed", this.feed);
            itemCv.put("isread", this.isRead);
            itemCv.put("image", this.image);
            itemCv.put("isfavorit", this.isFavorit);
            
            rows = db.update("item", itemCv, "`id`=" + this.id, null);
        }
        return rows;
    }
    
    /**
     * Insert the current item in database
     * @param context the android context
     * @return the item id
     */
    public long insert(Context context) {
        // The id is not put, so the row's id comes from the database and this object keeps its old
        // id. Returns -1 without a database.
        long rowId = -1;
        Database db = Database.getInstance(context);
        ContentValues itemCv;
        if (db != null) {
            itemCv = new ContentValues();
            itemCv.put("title", this.title);
            itemCv.put("link", this.link);
            itemCv.put("description", this.description);
            itemCv.put("date", this.date);
            itemCv.put("feed", this.feed);
            itemCv.put("isread", this.isRead);
            itemCv.put("image", this.image);
            itemCv.put("isfavorit", this.isFavorit);
            
            rowId = db.insert("item", null, itemCv);
        }
        return rowId;
    }
    
    /**
     * Delete the current item in database
     * @param context the android context
     * @return the number of deleted rows
     */
    public int delete(Context context) {
        int rows = -1;
        Database db = Database.getInstance(context);
        if (db != null) {
            rows = db.delete("item", "`id`=" + this.id, null);
        }
        return rows;
    }
    
    /**
     * Get the information text of the current item
     * @return the information text
     */
    public String toString() {
        // The title must not be null, or this throws.
        return this.title.toString();
    }
    
    /**
     * Delete the items of a specific feed
     * @param context   the android context
     * @param feed      the feed id to delete from the items
     * @return the number of deleted items
     */
    public static int deleteByFeed(Context context, int feed) {
        // Unlike delete(), this returns 0, not -1, when there is no database.
        int rows = 0;
        Database db = Database.getInstance(context);
        if (db != null) {
            rows = db.delete("item", "`feed`=" + feed, null);
        }
        return rows;
    }
    
    /**
     * Check if the given item exist (same title, same feed, same link)
     * @param context   the android context
     * @param title     the item title
     * @param link      the item link
     * @param feedId    the item feed id
     * @return true if the item exist, false otherwise
     */
    public static boolean exist(Context context, String title, String link, int feedId) {
        // An item matches only if title, feed and link are all equal; title and link are quoted
        // with sqlEscapeString. Returns false when there is no database.
        Database db = Database.getInstance(context);
        boolean exist = false;
        if (db != null) {
            Cursor itemCursor = db.query("item", null,
                                                    "`title`=" + DatabaseUtils.sqlEscapeString(title) + 
                                                    " and `feed`=" + feedId + 
                                                    " and `link`=" + DatabaseUtils.sqlEscapeString(link), null, null, null, null, null);
            if (itemCursor.getCount() > 0) {
                exist = true;
            }
            else {
                exist = false;
            }
            itemCursor.close();
        }
        return exist;
    }
    
    /**
     * Set as read all the items of a specific feed
     * @param context   the android context
     * @param feed      the feed id
     * @return the number of updated items, -1 without database
     */
    public static int markAllAsRead(Context context, int feed) {
        // Every item of the feed is written, already read or not, so the count covers all of that
        // feed's items.
        Database db = Database.getInstance(context);
        ContentValues cv;
        int rows = -1;
        if (db != null) {
            cv = new ContentValues();
            cv.put("isread", 1);
            rows = db.update("item", cv, "`feed`=" + feed, null);
        }
        return rows;
    }
    
    /**
     * Returns the requested item
     * @param context   the android context
     * @param id        the item id
     * @return the item requested, null otherwise (error or none item)
     */
    public static Item getItemById(Context context, int id) {
        Database db = Database.getInstance(context);
        Item item = null;
        int isRead,
            feed,
            isFavorit;
        String  title,
                link,
                description,
                image;
        long date;
        if(db != null) {
            // Returns null when there is no database or no row with this id; only the first row is
            // read.
            Cursor itemCursor = db.query("item", null, "`id`=" + id, null, null, null, null, null);

            if (itemCursor.getCount() > 0) {
                itemCursor.moveToNext();
                title       = itemCursor.getString(itemCursor.getColumnIndex("title"));
                link        = itemCursor.getString(itemCursor.getColumnIndex("link"));
                description = itemCursor.getString(itemCursor.getColumnIndex("description"));
                date        = itemCursor.getLong(itemCursor.getColumnIndex("date"));
                feed        = itemCursor.getInt(itemCursor.getColumnIndex("feed"));
                isRead      = itemCursor.getInt(itemCursor.getColumnIndex("isread"));
                image       = itemCursor.getString(itemCursor.getColumnIndex("image"));
                isFavorit   = itemCursor.getInt(itemCursor.getColumnIndex("isfavorit"));
                
                item = new Item(id, title, link, description, date, feed, isRead, image, isFavorit);
            }
            itemCursor.close();
        }
        return item;
    }
    
    /**
     * Returns a list of the favorite items
     * @param context   the android context
     * @return the list of the favorite items
     */
    public static ArrayList<Item> getFavouritesItems(Context context) {
        Database db = Database.getInstance(context);
        ArrayList<Item> items = new ArrayList<Item>();
        int id,
            indexId,
            feed,
            indexFeed,
            isRead,
            indexIsRead,
            isFavorit,
            indexIsFavorit,
            indexTitle,
            indexLink,
            indexDescription,
            indexImage,
            indexDate;
        String  title,
                link,
                description,
                image;
        long    date;
        if(db != null) {
            // Only rows with isfavorit exactly 1 are listed, newest first. A row holding another
            // nonzero value counts as favorite in isFavorit() but is not found here.
            Cursor itemsCursor = db.query("item", null, "`isfavorit`=1", null, null, null, "`date` desc", null);
            

            if (itemsCursor.getCount() > 0) {
                // Column indexes are looked up once, before the loop, rather than for every row.
                indexId             = itemsCursor.getColumnIndex("id");
                indexTitle          = itemsCursor.getColumnIndex("title");
                indexLink           = itemsCursor.getColumnIndex("link");
                indexDescription    = itemsCursor.getColumnIndex("description");
                indexDate           = itemsCursor.getColumnIndex("date");
                indexFeed           = itemsCursor.getColumnIndex("feed");
                indexIsRead         = itemsCursor.getColumnIndex("isread");
                indexImage          = itemsCursor.getColumnIndex("image");
                indexIsFavorit      = itemsCursor.getColumnIndex("isfavorit");
                // Starts before the first row and tests isLast before each move, so each row is
                // read once. The count check is needed because an empty cursor is never on its
                // last row.
                while (!itemsCursor.isLast()) {
                    itemsCursor.moveToNext();
                    id          = itemsCursor.getInt(indexId);
                    title       = itemsCursor.getString(indexTitle);
                    link        = itemsCursor.getString(indexLink);
                    description = itemsCursor.getString(indexDescription);
                    date        = itemsCursor.getLong(indexDate);
                    feed        = itemsCursor.getInt(indexFeed);
                    isRead      = itemsCursor.getInt(indexIsRead);
                    image       = itemsCursor.getString(indexImage);
                    isFavorit   = itemsCursor.getInt(indexIsFavorit);
                    
                    items.add(new Item(id, title, link, description, date, feed, isRead, image, isFavorit));
                }
            }
            itemsCursor.close();
        }
        return items;
    }
    
    /**
     * Returns a list of the items for a specific feed
     * @param context   the android context
     * @param current   the feed id
     * @return the list of the items
     */
    public static ArrayList<Item> getItemsFromFeed(Context context, int current) {
        // Returns all items of one feed, newest first; an empty list, never null, when there is no
        // database.
        Database db = Database.getInstance(context);
        ArrayList<Item> items = new ArrayList<Item>();
        int id,
            indexId,
            feed,
            indexFeed,
            isRead,
            indexIsRead,
            isFavorit,
            indexIsFavorit,
            indexTitle,
            indexLink,
            indexDescription,
            indexImage,
            indexDate;
        String  title,
                link,
                description,
                image;
        long    date;
        
        if(db != null) {
            Cursor itemsCursor = db.query("item", null, "`feed`='" + current + "'", null, null, null, "`date` desc", null);
            

            if (itemsCursor.getCount() > 0) {
                indexId             = itemsCursor.getColumnIndex("id");
                indexTitle          = itemsCursor.getColumnIndex("title");
                indexLink           = itemsCursor.getColumnIndex("link");
                indexDescription    = itemsCursor.getColumnIndex("description");
                indexDate           = itemsCursor.getColumnIndex("date");
                indexFeed           = itemsCursor.getColumnIndex("feed");
                indexIsRead         = itemsCursor.getColumnIndex("isread");
                indexImage          = itemsCursor.getColumnIndex("image");
                indexIsFavorit      = itemsCursor.getColumnIndex("isfavorit");
                // Same loop as in getFavouritesItems; the count check above guards the empty case.
                while (!itemsCursor.isLast()) {
                    itemsCursor.moveToNext();
                    id          = itemsCursor.getInt(indexId);
                    title       = itemsCursor.getString(indexTitle);
                    link        = itemsCursor.getString(indexLink);
                    description = itemsCursor.getString(indexDescription);
                    date        = itemsCursor.getLong(indexDate);
                    feed        = itemsCursor.getInt(indexFeed);
                    isRead      = itemsCursor.getInt(indexIsRead);
                    image       = itemsCursor.getString(indexImage);
                    isFavorit   = itemsCursor.getInt(indexIsFavorit);
                    
                    items.add(new Item(id, title, link, description, date, feed, isRead, image, isFavorit));
                }
            }
            itemsCursor.close();
        }
        return items;
    }
    
    /**
     * Returns a list of the unread items in database
     * @param context   the android context
     * @return the list of the unread items
     */
    public static ArrayList<Item> getUnreadItems(Context context) {
        // Unread means isread is exactly 0, matching isRead(), which is false only for 0. Newest
        // first; an empty list without a database.
        Database db = Database.getInstance(context);
        ArrayList<Item> items = new ArrayList<Item>();
        int id,
            indexId,
            feed,
            indexFeed,
            isRead,
            indexIsRead,
            isFavorit,
            indexIsFavorit,
            indexTitle,
            indexLink,
            indexDescription,
            indexImage,
            indexDate;
        String  title,
                link,
                description,
                image;
        long    date;
        
        if(db != null) {
            Cursor itemsCursor = db.query("item", null, "`isread`=0", null, null, null, "`date` desc", null);
            

            if (itemsCursor.getCount() > 0) {
                indexId             = itemsCursor.getColumnIndex("id");
                indexTitle          = itemsCursor.getColumnIndex("title");
                indexLink           = itemsCursor.getColumnIndex("link");
                indexDescription    = itemsCursor.getColumnIndex("description");
                indexDate           = itemsCursor.getColumnIndex("date");
                indexFeed           = itemsCursor.getColumnIndex("feed");
                indexIsRead         = itemsCursor.getColumnIndex("isread");
                indexImage          = itemsCursor.getColumnIndex("image");
                indexIsFavorit      = itemsCursor.getColumnIndex("isfavorit");
                // Same loop as in getFavouritesItems; the count check above guards the empty case.
                while (!itemsCursor.isLast()) {
                    itemsCursor.moveToNext();
                    id          = itemsCursor.getInt(indexId);
                    title       = itemsCursor.getString(indexTitle);
                    link        = itemsCursor.getString(indexLink);
                    description = itemsCursor.getString(indexDescription);
                    date        = itemsCursor.getLong(indexDate);
                    feed        = itemsCursor.getInt(indexFeed);
                    isRead      = itemsCursor.getInt(indexIsRead);
                    image       = itemsCursor.getString(indexImage);
                    isFavorit   = itemsCursor.getInt(indexIsFavorit);
                    
                    items.add(new Item(id, title, link, description, date, feed, isRead, image, isFavorit));
                }
            }
            itemsCursor.close();
        }
        return items;
    }
    
    /**
     * returns the number of unread items
     * @param context   the android context
     * @return the number of unread items
     */
    public static long getUnreadItemsCount(Context context) {
        // count(*) always yields one row, so getLong(0) is the number of rows with isread 0.
        // Returns 0 without a database.
        Database db = Database.getInstance(context);
        long count = 0;
        if(db != null) {
            Cursor countCursor = db.query("item", new String[] { "count(*)" },
                                                                "`isread`=0", null, null, null, null, null);

            if (countCursor.getCount() > 0) {
                countCursor.moveToNext();
                count = countCursor.getLong(0);
            }

            countCursor.close();
        }
        return count;
    }
    
    /**
     * Returns the list of unread items from a specific feed
     * @param context   the android context
     * @param current   the feed id
     * @return the list of the unread items
     */
    public static ArrayList<Item> getUnreadItemsFromFeed(Context context, int current) {
        // Combines the filters of getItemsFromFeed and getUnreadItems; newest first.
        Database db = Database.getInstance(context);
        ArrayList<Item> items = new ArrayList<Item>();
        int id,
            indexId,
            feed,
            indexFeed,
            isRead,
            indexIsRead,
            isFavorit,
            indexIsFavorit,
            indexTitle,
            indexLink,
            indexDescription,
            indexImage,
            indexDate;
        String  title,
                link,
                description,
                image;
        long    date;
        
        if(db != null) {
            Cursor itemsCursor = db.query("item", null, "`feed`=" + current + " and `isread`=0", null, null, null, "`date` desc", null);
            

            if (itemsCursor.getCount() > 0) {
                indexId             = itemsCursor.getColumnIndex("id");
                indexTitle          = itemsCursor.getColumnIndex("title");
                indexLink           = itemsCursor.getColumnIndex("link");
                indexDescription    = itemsCursor.getColumnIndex("description");
                indexDate           = itemsCursor.getColumnIndex("date");
                indexFeed           = itemsCursor.getColumnIndex("feed");
                indexIsRead         = itemsCursor.getColumnIndex("isread");
                indexImage          = itemsCursor.getColumnIndex("image");
                indexIsFavorit      = itemsCursor.getColumnIndex("isfavorit");
                // Same loop as in getFavouritesItems; the count check above guards the empty case.
                while (!itemsCursor.isLast()) {
                    itemsCursor.moveToNext();
                    id          = itemsCursor.getInt(indexId);
                    title       = itemsCursor.getString(indexTitle);
                    link        = itemsCursor.getString(indexLink);
                    description = itemsCursor.getString(indexDescription);
                    date        = itemsCursor.getLong(indexDate);
                    feed        = itemsCursor.getInt(indexFeed);
                    isRead      = itemsCursor.getInt(indexIsRead);
                    image       = itemsCursor.getString(indexImage);
                    isFavorit   = itemsCursor.getInt(indexIsFavorit);
                    
                    items.add(new Item(id, title, link, description, date, feed, isRead, image, isFavorit));
                }
            }
            itemsCursor.close();
        }
        return items;
    }
    
    /**
     * Returns the number of unread items from a specific feed
     * @param context   the android context
     * @param current   the feed id
     * @return the number of the unread items
     */
    public static long getUnreadItemsCountFromFeed(Context context, int current) {
        // FeedsAdapter calls this once per feed in updateList and again for each bound row.
        // Returns 0 without a database.
        Database db = Database.getInstance(context);
        long count = 0;
        if(db != null) {
            Cursor countCursor = db.query("item", new String[] { "count(*)" },
                                                                "`feed`='" + current + "' and `isread`=0", null, null, null, null, null);

            if (countCursor.getCount() > 0) {
                countCursor.moveToNext();
                count = countCursor.getLong(0);
            }

            countCursor.close();
        }
        return count;
    }
}
