package com.welmeza.constants;

/**
 * Database contants
 */
public interface DatabaseConstants {
    /**
     * The database version
     */
    int DATABASE_VERSION = 43;
    /**
     * The database name
     */
    String DATABASE_NAME = "bluerss";

    /**
     * The feed list table name
     */
    String DATABASE_FEED_TABLE = "rss";

    /**
     * The feed id column name
     */
    String DATABASE_FEED_COLUMN_ID = "id";

    /**
     * The feed description column name
     */
    String DATABASE_FEED_COLUMN_DESCRIPTION = "description";

    /**
     * The feed link column name
     */
    String DATABASE_FEED_COLUMN_LINK = "link";

    /**
     * The feed title column name
     */
    String DATABASE_FEED_COLUMN_TITLE = "title";

    /**
     * The feed position column name
     */
    String DATABASE_FEED_COLUMN_POSITION = "position";

    /**
     * The item table name
     */
    String DATABASE_ITEM_TABLE = "item";

    /**
     * The item id column name
     */
    String DATABASE_ITEM_COLUMN_ID = "id";

    /**
     * The item date column name
     */
    String DATABASE_ITEM_COLUMN_DATE = "date";

    /**
     * The item title column name
     */
    String DATABASE_ITEM_COLUMN_TITLE = "title";

    /**
     * The item link column name
     */
    String DATABASE_ITEM_COLUMN_LINK = "link";

    /**
     * The item description column name
     */
    String DATABASE_ITEM_COLUMN_DESCRIPTION = "description";

    /**
     * The item image column name
     */
    String DATABASE_ITEM_COLUMN_IMAGE = "image";

    /**
     * The item read column name
     */
    String DATABASE_ITEM_COLUMN_ISREAD = "isread";

    /**
     * The item favorit column name
     */
    String DATABASE_ITEM_COLUMN_ISFAVORIT = "isfavorit";

    /**
     * The item feed column name
     */
    String DATABASE_ITEM_COLUMN_FEED = "feed";
}
