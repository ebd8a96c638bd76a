package com.welmeza.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welmeza.R;
import com.welmeza.common.Feed;
import com.welmeza.common.Item;
import com.welmeza.common.ItemsAdapter;
import com.welmeza.common.Preference;
import com.welmeza.constants.HttpConstants;
import com.welmeza.constants.IntentConstants;
import com.welmeza.constants.MediasConstants;
import com.welmeza.services.HttpService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * ItemsListActivity is the activity which displays the items page.
 *
 */
public class ItemsListActivity extends BaseActivity implements IntentConstants,
	HttpConstants, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MediasConstants
{
	/**
	 * option menu id: refresh current Feed.
	 */
    private static final int OPTION_MENU_REFRESH_ID = Menu.NONE;

    /**
     * option menu id: mark feed as read.
     */
    private static final int OPTION_MENU_MARK_AS_READ = Menu.FIRST;

    /**
     * option menu id: show all items.
     */
    private static final int OPTION_MENU_SHOW_READALL = Menu.FIRST + 1;

    /**
     * context menu id: mark item as read/unread.
     */
    private static final int OPTION_MENU_MARK_READUNREAD = Menu.FIRST + 2;

    /**
     * context menu id: add item to favourites.
     */
    private static final int OPTION_MENU_ADD_TO_FAVORIT = Menu.FIRST + 3;

    /**
     * context menu id: remove item from favourites.
     */
    private static final int OPTION_MENU_REMOVE_FROM_FAVORIT = Menu.FIRST + 4;

    /**
     * option menu id: export favourites.
     */
    private static final int OPTION_MENU_EXPORT_FAVORITS = Menu.FIRST + 5;

    /** the listView */
	private ListView itemsList;

	/** the ItemsAdapter */
	private ItemsAdapter adapter;

    /** current displayed feed, null if displayed feed is a virtual feed. */
    private Feed currentFeed;

    /** filters read items if true */
    private boolean hideReadItems;

    /** feed id */
    private int feedId;

    /** position of the last clicked item, used to perform a context menu action */
    private int longClickedItemPosition;

	/**
	 * Opens either one stored feed or, when the feed id extra is -1, the favourites virtual feed;
	 * in that case currentFeed stays null and the list comes from the favourites query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setContentView(R.layout.items_list);

		itemsList = (ListView) findViewById(R.id.itemsList);
		itemsList.setOnItemClickListener(this);
		itemsList.setOnItemLongClickListener(this);
        registerForContextMenu(itemsList);

        // The extras bundle must be present; a missing feed id key reads as 0 and is handled as a
        // classic feed.
        feedId = getIntent().getExtras().getInt(INTENT_KEY_FEED_ID);
        hideReadItems = Preference.getHideReadItems(this);

        // if displayed feed is a classic feed, get it.
        if(feedId != -1)
        {
            // May return null; the title then keeps its default and updateList finds no list to
            // show.
            currentFeed = Feed.getFeedById(this, feedId);
            if(currentFeed != null)
            {
                setTitle(currentFeed.getTitle());
            }
        }
        // if displayed feed is a virtual feed, rename the title.
        else if(feedId == -1)
        {
            setTitle(R.string.option_menu_favourites);
        }
	}

	@Override
	protected void onResume()
	{
        super.onResume();
		// The list is rebuilt on every return to this screen, not only at creation, so read and
		// favourite changes made elsewhere appear.
		updateList();
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs each time the menu is shown, whereas onCreateOptionsMenu runs once; this keeps the
        // show-all label in step with hideReadItems after a toggle. findItem gives null in the
        // favourites view, where that entry is never added.
        MenuItem menuShowReadAll = menu.findItem(OPTION_MENU_SHOW_READALL);
        // modify 'hide read items' item description
        if(menuShowReadAll != null)
        {
            if(hideReadItems)
            {
                menuShowReadAll.setTitle(R.string.option_menu_show_all);
                menuShowReadAll.setIcon(android.R.drawable.ic_menu_view);
            }
            else
            {
                menuShowReadAll.setTitle(R.string.option_menu_show_unreads);
                menuShowReadAll.setIcon(android.R.drawable.ic_menu_view);
            }
        }
        return true;
    }

    /**
     * Creates option menu
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Classic feeds get filter, mark-all-read and refresh entries; the favourites view gets
        // only export.
        MenuItem menuItem;

        // classic feed functionality
        if(feedId != -1)
        {
            // offer to show all items
            if(hideReadItems)
            {
                menuItem = menu.add(Menu.NONE, OPTION_MENU_SHOW_READALL,
                        Menu.NONE, R.string.option_menu_show_all);
                menuItem.setIcon(android.R.drawable.ic_menu_view);
            }
            // offer to show only unread items
            else
            {
                menuItem = menu.add(Menu.NONE, OPTION_MENU_SHOW_READALL,
                        Menu.NONE, R.string.option_menu_show_unreads);
                menuItem.setIcon(android.R.drawable.ic_menu_view);
            }

            menuItem = menu.add(Menu.NONE, OPTION_MENU_MARK_AS_READ,
                Menu.NONE, R.string.option_menu_mark_as_read);
            menuItem.setIcon(android.R.drawable.checkbox_on_background);

            menuItem = menu.add(Menu.NONE, OPTION_MENU_REFRESH_ID,
                Menu.NONE, R.string.option_menu_refresh_feed);
            menuItem.setIcon(android.R.drawable.ic_menu_rotate);
        }
        // favourites feed functionality
        else
        {
            menuItem = menu.add(Menu.NONE, OPTION_MENU_EXPORT_FAVORITS,
                    Menu.NONE, R.string.option_menu_export);
            menuItem.setIcon(android.R.drawable.ic_menu_upload);
        }

        return true;
    }

    /**
     * Creates context menu
     */
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // longClickedItemPosition was set by onItemLongClick just before this menu opens.
        Item item = adapter.getItem(longClickedItemPosition);

        // mark item as unread
        if(item.isRead())
        {
            // Read and unread share one id; onContextItemSelected flips whichever state the item
            // has when chosen.
            menu.add(Menu.NONE, OPTION_MENU_MARK_READUNREAD, Menu.NONE, R.string.option_menu_mark_unread);
        }
        // mark item as read
        else
        {
            menu.add(Menu.NONE, OPTION_MENU_MARK_READUNREAD, Menu.NONE, R.string.option_menu_mark_read);
        }

        // remove item from favourites
        if(item.isFavorit())
        {
            menu.add(Menu.NONE, OPTION_MENU_REMOVE_FROM_FAVORIT, Menu.NONE, R.string.option_menu_remove_from_favourites);
        }
        // mark item to favourites
        else
        {
            menu.add(Menu.NONE, OPTION_MENU_ADD_TO_FAVORIT, Menu.NONE, R.string.option_menu_add_to_favourites);
        }
    }

    /**
     * If the user select an option, the associated task is performed.
     * Returns true if an item has been selected.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case OPTION_MENU_REFRESH_ID:
                // The feed is read again from the database so the current link and title are sent;
                // this entry is only offered for classic feeds.
                Feed feed= Feed.getFeedById(this, feedId);
                getFeed(feed.getLink(), feed.getTitle());
            break;

            case OPTION_MENU_MARK_AS_READ:
                Item.markAllAsRead(this, feedId);
                updateList();
            break;

            case OPTION_MENU_SHOW_READALL:
                // show all items
                if(hideReadItems)
                {
                    hideReadItems = false;
                }
                // hide read items
                else
                {
                    hideReadItems = true;
                }
                // The flag lives only in this activity and is not written back to preferences, so
                // the next onCreate restores the stored value.
                updateList();
            break;

            case OPTION_MENU_EXPORT_FAVORITS:

                exportFavorits();
             break;

            default:
            break;
        }

        // Returns true for every id, unknown ones included.
        return true;
    }

    /**
     * If the user select an option, the associated task is performed.
     * Returns true if an item has been selected.
     */
    public boolean onContextItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // mark item as read/unread
            case OPTION_MENU_MARK_READUNREAD:
                // Each change is written with update before updateList, because updateList
                // rebuilds from the database and would otherwise drop the change.
                Item selectedItem = adapter.getItem(longClickedItemPosition);
                if(selectedItem.isRead())
                {
                    selectedItem.setRead(false);
                }
                else
                {
                    selectedItem.setRead(true);
                }
                // update db
                selectedItem.update(this);
                updateList();
            break;
            // mark item as favourite
            case OPTION_MENU_ADD_TO_FAVORIT:
                Item addedItem = adapter.getItem(longClickedItemPosition);
                addedItem.setFavorit(true);
                // update db
                addedItem.update(this);
                updateList();
             break;
            // remove item from favourite
            case OPTION_MENU_REMOVE_FROM_FAVORIT:
                // In the favourites view the item leaves the list after this refresh.
                Item removedItem = adapter.getItem(longClickedItemPosition);
                removedItem.setFavorit(false);
                // update db
                removedItem.update(this);
                updateList();
             break;
        }

        // item has been selected
        return true;
    }

    /**
     * Displays selected item
     */
	public void onItemClick(AdapterView<?> v, View sender, int position, long id)
	{
		Item item = adapter.getItem(position);
    	Intent startIntent = new Intent(this, ContentActivity.class);
    	startIntent.putExtra(INTENT_KEY_ITEM_ID, item.getId());
    	startIntent.putExtra(INTENT_KEY_HIDE_READ_ITEMS, hideReadItems);
    	// current displayed feed is the favourites virtual feed
    	if(feedId == -1)
    	{
        	startIntent.putExtra(INTENT_KEY_DISPLAY_FAVOURITES, true);
    	}
    	else
    	{
       		startIntent.putExtra(INTENT_KEY_DISPLAY_FAVOURITES, false);
    	}

        startActivity(startIntent);
	}

    /**
     * Starts the update of the given feed.
     *
     * @param url The feed url.
     * @param feedTitle The feed title, may be null.
     */
	private void getFeed(String url, String feedTitle)
	{
        // A null title is left out of the parameters rather than sent. HTTP_SERVICE_GET_RSS is the
        // same id onReceiveBroadcast filters on.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(HTTP_SERVICE_GET_RSS_PARAMETER_URL, url);
        if(feedTitle != null)
        {
            parameters.put(HTTP_SERVICE_GET_RSS_PARAMETER_FEED_TITLE, feedTitle);
        }
        // start connection, fails if one is already running.
        if (!HttpService.getInstance(this).callService(HTTP_SERVICE_GET_RSS, HTTP_SERVICE_GET_RSS_URL, parameters, false))
		{
            // display connection exists message
			Toast.makeText(this, R.string.connection_exist_message, 10).show();
		}
        else
        {
			// This title stays until a final-status broadcast puts back the feed title.
			setTitle(R.string.connection_connecting_message);
        }
	}

    /**
     * Updates all items
     */
	private void updateList()
	{
        // Stays null when neither case applies, such as a classic feed that was not found, and the
        // screen is then left unchanged.
        ArrayList<Item> list = null;

        // case of a classic feed
        if(currentFeed != null)
        {
            // only displays unread items
            if(hideReadItems)
            {
                list = Item.getUnreadItemsFromFeed(this, feedId);
            }
            // displays all items
            else
            {
                list = Item.getItemsFromFeed(this, feedId);
            }
        }
        // case of the favourites virtual feed
        else if(feedId == -1)
        {
        	list = Item.getFavouritesItems(this);
		}

        if(list != null)
        {
            // adapter already exists
            if(adapter != null)
            {
                // After the first load the existing adapter receives the new list instead of being
                // replaced.
                adapter.updateList(list);
            }
            // first loading of items list
            else
            {
                loadList(list);
            }
        }
	}

    /**
     * Creates the list adapter
     */
	private void loadList(ArrayList<Item> list)
	{
		// Called once, from updateList, when no adapter exists yet.
		adapter = new ItemsAdapter(this, android.R.layout.simple_list_item_1, list);
		itemsList.setAdapter(adapter);
	}

	/**
	 * This method is called by the base class
     * when a broadcast is received from the HttpService.
     * The HttpService send broadcasts to display the get feed notifications.
	 */
	@Override
	public void onReceiveBroadcast(Context context, Intent intent)
	{
        // Only broadcasts tagged with HTTP_SERVICE_GET_RSS, the id getFeed uses, are handled, and only
        // while a classic feed is shown. The extras bundle must exist.
        if(intent.getExtras().getInt("http_service")
            == HTTP_SERVICE_GET_RSS)
		{
            // if it is the notification of the current feed get action
            if(currentFeed != null)
            {
                // The notification type must be present as an Integer, since the cast and
                // unboxing need it.
                switch((Integer)intent.getExtras().get(INTENT_KEY_NOTIFICATION_TYPE))
                {
                    // notification of the http transaction current progression
                    case INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROGRESSION_CHANGED:
                        int percent = intent.getExtras().getInt(INTENT_KEY_HTTP_PROGRESS_PERCENT);
                        String feedTitle = intent.getExtras().getString(INTENT_KEY_HTTP_PROGRESS_FEED_TITLE);

                        // display evolution
                        if(feedTitle != null)
                        {
                            // Example: percent 40 and title "News" give "40", the received text,
                            // then " [News]".
                            setTitle(percent + getResources().getString(R.string.connection_percent_received) +  " [" + feedTitle + "]");
                        }
                        else
                        {
                    		setTitle(percent + getResources().getString(R.string.connection_percent_received));
                        }
                    break;

                    // notification of the feed processing
                    case INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_STARTED:
                        String processingTitle = intent.getExtras().getString(INTENT_KEY_HTTP_PROGRESS_FEED_TITLE);

                        // display evolution
                        if(processingTitle != null)
                        {
                            setTitle(getResources().getString(R.string.feed_processing_message) + " [" + processingTitle + "]");
                        }
                        else
                        {
                            setTitle(getResources().getString(R.string.feed_processing_message));
                        }
                    break;

                    // notification of the http transaction final status
                    case INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_FINISHED:
                	{
                		// The title is restored before any toast, whatever the status; unknown
                		// codes show nothing, and the list is refreshed after every final status,
                		// errors included.
                		int httpStatus = intent.getExtras().getInt(INTENT_KEY_HTTP_STATUS);

                        // change the page title
                        setTitle(currentFeed.getTitle());

                    	switch(httpStatus)
                    	{
                        	// if the feed URL is wrong
                        	case HTTP_STATUS_WRONG_URL:
                        		Toast.makeText(this, getResources().getString(R.string.connection_wrongurl_message), 10).show();
                        	break;

                        	// if there was an error during the connection
                        	case HTTP_STATUS_IO_ERROR:
                        		Toast.makeText(this, getResources().getString(R.string.connection_error_message), 10).show();
                        	break;

                        	// if there was an error when reading data
                        	case HTTP_STATUS_NO_DATA:
                        		Toast.makeText(this, getResources().getString(R.string.connection_nodata_message), 10).show();
                        	break;

                        	// no error
                        	default:
                        	break;
                    	}
                    	// update the item list (normally an item has been added)
                    	updateList();
                	}
                    break;
                }
            }
		}
	}

    /**
     * This method exports all favorits
     */
    private void exportFavorits()
    {
        // An empty favourites list still writes an empty file and opens the chooser.
        ArrayList<Item> favorits = Item.getFavouritesItems(this);

        // add flurry event
        onFlurryEvent(EVENT_EXPORT_FEEDS, PARAMETER_FAVORITS_COUNT, String.valueOf(favorits.size()));

        // pointer on favorits
        ListIterator<Item> mListIterator = favorits.listIterator();
        // data to store
        StringBuffer data = new StringBuffer();
        // Both paths sit under the app's folder at the root of external storage.
        File exportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MEDIAS_EXTERNAL_DIRECTORY);
        File exportFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MEDIAS_EXTERNAL_DIRECTORY + "/favorits.txt");
        Item item;
        // construct data
        while(mListIterator.hasNext())
        {
            item = mListIterator.next();
            // Each favourite becomes one line: title "A" and link "b" give "A:b\n".
            data.append(item.getTitle() + ":" + item.getLink() + "\n");
        }

        // The same intent is reused by the catch block, which puts the text in EXTRA_TEXT instead
        // of attaching the file.
        Intent messageIntent = new Intent(Intent.ACTION_SEND);
        // try to generate a file
        try
        {
            // create a dir
            exportDir.mkdirs();
            // create a file
            exportFile.createNewFile();
            // open stream
            FileOutputStream fos = new FileOutputStream(exportFile);
            try
            {
                // write to file
                fos.write(data.toString().getBytes());
            }
            finally
            {
                // close stream
                fos.close();
            }
            // intent to send file
            messageIntent.setType("text/plain");
            messageIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.favorits_export_subject));
            messageIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("file://" + exportFile.getAbsolutePath()));
            startActivity(Intent.createChooser(messageIntent,
                    getString(R.string.favorits_export_title)));
        }
        // can not create a file
        catch(Exception e)
        {
            // Any failure while writing falls back to sending the list as plain text in the
            // message body.
            e.printStackTrace();
            // intent to send by mail
            messageIntent.setType("text/plain");
            messageIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.favorits_export_subject));
            messageIntent.putExtra(Intent.EXTRA_TEXT,
                    data.toString());
            startActivity(Intent.createChooser(messageIntent,
                    getString(R.string.favorits_export_title)));
        }
    }

    /**
    * we store the longClicked item position to perform a context menu action.
    */
    public boolean onItemLongClick(AdapterView<?> adapterView, View view,
        int position, long id)
    {
        // Returning false leaves the long click unconsumed, so the ListView goes on to open the
        // context menu, which reads this position.
        longClickedItemPosition = position;
        return false;
    }
}
