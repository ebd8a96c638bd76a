/*
 * Shows the stored feeds in a list and handles everything the user can do with them: open a feed,
 * add one by address, search a site for feed links, import from a reader account, edit a feed's
 * title and position, delete, mark as read, refresh, and export as OPML. Requests go out through
 * the shared HttpService, and their results come back later through onReceiveBroadcast, which
 * updates the title bar, shows toasts, opens selection dialogs and reloads the list. Each dialog
 * is created once in onCreateDialog and kept in a field, so the shared onClick handlers can tell
 * which dialog fired by comparing it against those fields. The position saved on a long click is
 * the index that the context menu, the edit dialog and its OK handler all read. Link holds the
 * links that were found until the user picks from them or cancels, and is cleared after either.
 */
package com.welmeza.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welmeza.R;
import com.welmeza.common.Feed;
import com.welmeza.common.FeedsAdapter;
import com.welmeza.common.Item;
import com.welmeza.common.Link;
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
 * The activity is itself the listener for list clicks, dialog buttons, multi-choice ticks and
 * dialog cancels, so every handler first works out its source by comparing with the stored dialog
 * fields.
 */
public class FeedsListActivity extends BaseActivity implements MediasConstants, DialogInterface.OnClickListener, HttpConstants, IntentConstants, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DialogInterface.OnCancelListener, DialogInterface.OnMultiChoiceClickListener{

    /**
     * Stays null until the first updateList call builds it through loadList; after that only its
     * contents are replaced.
     */
    private FeedsAdapter adapter;
    private static final int DIALOG_ADD_FEED = 0;
    /**
     * Read and reset in onResume; while set, the next resume restarts the activity instead of
     * refreshing the list. Being static, it outlives any one instance.
     */
    public static boolean mustRecreate = false;
    /**
     * Each stored dialog is compared by identity in onClick and onCancel to route button presses,
     * so it must be the exact instance that onCreateDialog returned.
     */
    private Dialog addFeedDialog;
    private ListView feedsList;
    /**
     * The options menu and the context menu share these ids and both switch handlers, so every
     * value must be distinct across both menus.
     */
    private static final int OPTION_MENU_ADD_FEED = 0;
    private static final int OPTION_MENU_EDIT_PARAMETERS = 1;
    private static final int OPTION_MENU_DELETE_FEED = 2;
    private static final int OPTION_MENU_REFRESH_FEED = 3;
    private static final int OPTION_MENU_MARK_AS_READ = 4;
    private static final int OPTION_MENU_REFRESH_ALL_FEED = 5;
    private static final int OPTION_MENU_SEARCH_FEED = 6;
    private static final int OPTION_MENU_IMPORT_FEED = 7;
    private static final int OPTION_MENU_EDIT_FEED = 8;
    private static final int OPTION_MENU_FAVOURITES = 9;
    private static final int OPTION_MENU_EXPORT = 10;
    /**
     * Set on every long click before the context menu opens, and read by delete, refresh,
     * mark-as-read and edit. It is an index into the adapter's current contents, so it names
     * whichever feed sits at that row when it is read.
     */
    private static int longClickedItemPosition;
    private AlertDialog searchFeedDialog;
    private Dialog selectFeedDialog;
    private Dialog selectReaderFeedDialog;
    private LayoutInflater inflater;
    /**
     * These ids go to showDialog, dismissDialog and removeDialog and are switched on in
     * onCreateDialog and onPrepareDialog, so they must stay unique.
     */
    private static final int DIALOG_SEARCH_FEED = 3;
    private static final int DIALOG_SELECT_FEED = 1;
    private static final int DIALOG_WAIT_GET_LINKS = 2;
    private static final int DIALOG_SELECT_READER_FEED = 4;
    private static final int DIALOG_IMPORT_FEEDS = 5;
    private static final int DIALOG_EDIT_FEED = 6;
    private Dialog importFeedsDialog;
    private Dialog editFeedDialog;


    /**
     * Builds the list view with a background image anchored to the bottom-left corner. On a fresh
     * instance adapter is still null when it is attached here; loadList attaches the real adapter
     * on the first onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeds_list);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        Bitmap cornerImage = BitmapFactory.decodeResource(getResources(), R.drawable.background);
        BitmapDrawable bd = new BitmapDrawable(cornerImage);
        bd.setGravity(Gravity.BOTTOM | Gravity.LEFT );

        feedsList = (ListView) this.findViewById(R.id.feedsList);
        feedsList.setBackgroundDrawable(bd);
        feedsList.setOnItemClickListener(this);
        feedsList.setOnItemLongClickListener(this);
        feedsList.setAdapter(adapter);
        registerForContextMenu(feedsList);
    
        // Opening the list clears every notification this app has posted.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before restarting, so the new instance refreshes normally rather
        // than looping through restarts.
        if  (mustRecreate) {
            mustRecreate = false;
            // The restart starts a new instance and finishes this one, so the new instance runs
            // onCreate again and rebuilds every view and dialog.
            final Intent intent = new Intent(this, FeedsListActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            updateList();
        }
    }

    /**
     * Reads all feeds from storage on every call. The first call creates the adapter and later
     * calls only refill it, so list listeners and the adapter instance stay the same.
     */
    private void updateList() {

        final ArrayList<Feed> feeds = Feed.getFeeds(this);

        if (adapter != null) {
            adapter.updateList(feeds);
        }
        else {
            loadList(feeds);
        }
    }

    /**
     * Creates the adapter with the feeds and attaches it to the list; called only while adapter is
     * null.
     */
    private void loadList(ArrayList<Feed> feeds) {

        adapter = new FeedsAdapter(this, android.R.layout.simple_list_item_1);
        adapter.updateList(feeds);
        feedsList.setAdapter(adapter);
    }

    /**
     * Asks the service to find feed links on a site. The reply arrives as an
     * HTTP_SERVICE_GET_LINKS broadcast. If callService returns false, the only effect is a toast.
     */
    private void getLinks(String url) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(HTTP_SERVICE_GET_LINKS_PARAMETER_URL, url);

        if (!HttpService.getInstance(this).callService(HTTP_SERVICE_GET_LINKS, HTTP_SERVICE_GET_LINKS_URL, params, false)) {
            Toast.makeText(this, R.string.connection_exist_message, 10).show();
        }
    }

    /**
     * The credentials go to importFeeds with an empty parameter map; the reply arrives as an
     * HTTP_SERVICE_GET_FROM_READER broadcast.
     */
    private void getFromReader(String login, String password) {
        HashMap<String, String> params = new HashMap<String, String>();
        HttpService.getInstance(this).importFeeds(login, password, params);
    }
    
    /**
     * besureToDownload only decides whether a refused call gets a toast. Refresh-all and
     * multi-import pass false, so their loops stay silent. A non-null title is added to the
     * request parameters. When the call is accepted, the title bar shows the connecting message
     * until progress broadcasts replace it.
     */
    private void getFeed(String url, boolean besureToDownload, String feedTitle) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(HTTP_SERVICE_GET_RSS_PARAMETER_URL, url);
        if (feedTitle != null) {
            params.put(HTTP_SERVICE_GET_RSS_PARAMETER_FEED_TITLE, feedTitle);
        }
        if (!HttpService.getInstance(this).callService(HTTP_SERVICE_GET_RSS, HTTP_SERVICE_GET_RSS_URL, params, false)) {
            if (besureToDownload) {
                Toast.makeText(this, R.string.connection_exist_message, 10).show();
            }
        }
        else {
            setTitle(R.string.connection_connecting_message);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All items share group 0 and order 0, so they appear in the order they are added.
        MenuItem addMenu = menu.add(0, OPTION_MENU_ADD_FEED, 0, R.string.option_menu_add_feed);
        addMenu.setIcon(android.R.drawable.ic_menu_add);
        MenuItem searchMenu = menu.add(0, OPTION_MENU_SEARCH_FEED, 0, R.string.option_menu_search_feed);
        searchMenu.setIcon(android.R.drawable.ic_menu_search);
        MenuItem importMenu = menu.add(0, OPTION_MENU_IMPORT_FEED, 0, R.string.option_menu_import);
        importMenu.setIcon(android.R.drawable.ic_menu_upload);
        MenuItem favMenu = menu.add(0, OPTION_MENU_FAVOURITES, 0, R.string.option_menu_favourites);
        favMenu.setIcon(android.R.drawable.btn_star_big_off);
        MenuItem refreshAllMenu = menu.add(0, OPTION_MENU_REFRESH_ALL_FEED, 0, R.string.option_menu_refresh_all);
        refreshAllMenu.setIcon(android.R.drawable.ic_menu_rotate);
        MenuItem preferencesMenu = menu.add(0, OPTION_MENU_EDIT_PARAMETERS, 0, R.string.option_menu_preferences);
        preferencesMenu.setIcon(android.R.drawable.ic_menu_preferences);
        MenuItem exportMenu = menu.add(0, OPTION_MENU_EXPORT, 0, R.string.option_menu_export);
        exportMenu.setIcon(android.R.drawable.ic_menu_upload);

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, OPTION_MENU_DELETE_FEED, 0, R.string.option_menu_delete_feed);
        menu.add(0, OPTION_MENU_REFRESH_FEED, 0, R.string.option_menu_refresh_feed);
        menu.add(0, OPTION_MENU_MARK_AS_READ, 0, R.string.option_menu_mark_as_read);
        menu.add(0, OPTION_MENU_EDIT_FEED, 0, R.string.option_menu_edit_feed);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
        case OPTION_MENU_ADD_FEED:
            showDialog(DIALOG_ADD_FEED);
            break;
        case OPTION_MENU_REFRESH_ALL_FEED:
            // Reads the feeds fresh from storage and sends one RSS request per feed, each with its
            // title; refused calls are skipped without a message.
            ArrayList<Feed> feeds = Feed.getFeeds(this);
            for (int i = 0; i < feeds.size(); i++) {
                getFeed(feeds.get(i).getLink(), false, feeds.get(i).getTitle());
            }
            break;
        case OPTION_MENU_SEARCH_FEED:
            showDialog(DIALOG_SEARCH_FEED);
            break;
        case OPTION_MENU_IMPORT_FEED:
            showDialog(DIALOG_IMPORT_FEEDS);
            break;
        case OPTION_MENU_EDIT_PARAMETERS:
            intent = new Intent(this, PreferencesActivity.class);
            startActivity(intent);
            break;
        case OPTION_MENU_FAVOURITES:
            // A feed id of -1 shows the favourite items
            intent = new Intent(this, ItemsListActivity.class);
            intent.putExtra(INTENT_KEY_FEED_ID, -1);
            startActivity(intent);
            break;
        case OPTION_MENU_EXPORT:
            exportFeeds();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Feed feed;
        switch (item.getItemId()) {
        case OPTION_MENU_DELETE_FEED:
            feed = adapter.getItem(longClickedItemPosition);
            // Items are removed and the list reloaded only when the feed deletion reports at least
            // one row removed.
            if (feed.delete(this) > 0) {
                Item.deleteByFeed(this, feed.getId());
                updateList();
            }
            break;
        case OPTION_MENU_REFRESH_FEED:
            feed = adapter.getItem(longClickedItemPosition);
            getFeed(feed.getLink(), true, feed.getTitle());
            break;
        case OPTION_MENU_MARK_AS_READ:

            feed = adapter.getItem(longClickedItemPosition);
            // Marks every item of the feed as read, then reloads the list so the rows show the
            // change.
            Item.markAllAsRead(this, feed.getId());
            updateList();
            break;

       case OPTION_MENU_EDIT_FEED:
           // The dialog reads longClickedItemPosition when it is created or prepared, so no feed
           // needs to be passed here.
           showDialog(DIALOG_EDIT_FEED);
           break;

        default:
            break;
        }
        return true;
    }


    /**
     * Builds spinner labels numbered from 1 while the spinner index starts at 0. For example, 3
     * feeds give "1", "2", "3"; picking "2" selects index 1, and that index is what gets stored as
     * the position.
     */
    private ArrayAdapter<String> getPositionListAdapter () {
        String[] values = new String[adapter.getCount()];
        for (int j = 0; j < values.length; j++) {
            values[j] = String.valueOf(j + 1);
        }
        ArrayAdapter<String> positionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
        positionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return positionAdapter;
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DIALOG_EDIT_FEED:
            Feed feed = adapter.getItem(longClickedItemPosition);
            if (editFeedDialog != null) {
                TextView titleView = (TextView) editFeedDialog.findViewById(R.id.title);
                titleView.setText(feed.getTitle());
                
                Spinner spinner = (Spinner) editFeedDialog.findViewById(R.id.position);
                // A new position adapter is built each time so the choices follow the current feed
                // count.
                ArrayAdapter<String> positionAdapter = getPositionListAdapter();
                spinner.setAdapter(positionAdapter);
                // Keeps the stored position inside the spinner range and saves the corrected
                // value. For example, with 3 feeds and a stored position of 5, the count is 3, so
                // the position becomes 2, is written back, and "3" is selected.
                if (feed.getPosition() >= positionAdapter.getCount()) {
                    feed.setPosition(positionAdapter.getCount() - 1);
                    feed.update(this);
                    spinner.setSelection(positionAdapter.getCount() - 1);
                }
                else {
                    spinner.setSelection(feed.getPosition());
                }
            }
            break;
        }

    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        switch(id) {
        case DIALOG_ADD_FEED:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.feed_address_title);
            // The add dialog and the search dialog inflate the same layout; onClick reads the url
            // field back from whichever dialog fired.
            final View layout = inflater.inflate(R.layout.url_dialog, null);
            builder.setView(layout);
            builder.setPositiveButton(R.string.button_ok, this);
            TextView infoView = (TextView) layout.findViewById(R.id.info);
            infoView.setText(R.string.feed_address_info);
            this.addFeedDialog = builder.create();
            dialog = addFeedDialog;
            break;

        case DIALOG_WAIT_GET_LINKS:
            // One wait dialog serves both link search and reader import, and the finished
            // broadcast of either service dismisses it.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.feed_links_search_message));
            dialog = progressDialog;
            break;

        case DIALOG_SEARCH_FEED:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.feed_site_title);
            final View searchLayout = inflater.inflate(R.layout.url_dialog, null);
            builder.setView(searchLayout);
            builder.setPositiveButton(R.string.button_ok, this);
            TextView searchInfoView = (TextView) searchLayout.findViewById(R.id.info);
            searchInfoView.setText(R.string.feed_site_info);
            searchFeedDialog = builder.create();
            dialog = searchFeedDialog;
            break;

        case DIALOG_SELECT_FEED:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.feed_select_title);
            // The list is built from Link.getLinks() at creation time. Because the dialog is
            // removed rather than dismissed after a pick or a cancel, the next search builds it
            // again with the new links.
            builder.setAdapter(new ArrayAdapter<Link>(this, android.R.layout.select_dialog_item, Link.getLinks()), this);
            selectFeedDialog = builder.create();
            selectFeedDialog.setOnCancelListener(this);
            dialog = selectFeedDialog;
            break;

        case DIALOG_SELECT_READER_FEED:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.feed_select_title);
            // Starts with nothing ticked. Each tick goes to the three-argument onClick, which
            // records it on the matching Link; the OK button then fetches the ticked ones.
            builder.setMultiChoiceItems(Link.getLinksName(), null, this);
            builder.setPositiveButton(R.string.button_ok, this);
            selectReaderFeedDialog = builder.create();
            selectReaderFeedDialog.setOnCancelListener(this);
            dialog = selectReaderFeedDialog;
            break;

        case DIALOG_IMPORT_FEEDS:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.feed_import_title);
            final View importLayout = inflater.inflate(R.layout.import_dialog, null);
            builder.setView(importLayout);
            builder.setPositiveButton(R.string.button_ok, this);
            importFeedsDialog = builder.create();
            dialog = importFeedsDialog;
            break;

        case DIALOG_EDIT_FEED:
            // First-time setup of the edit dialog for the long-clicked feed; later showings are
            // refreshed in onPrepareDialog.
            Feed feed = adapter.getItem(longClickedItemPosition);
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.feed_edit_title);
            final View editLayout = inflater.inflate(R.layout.edit_dialog, null);
            builder.setView(editLayout);
            builder.setPositiveButton(R.string.button_ok, this);
            TextView titleView = (TextView) editLayout.findViewById(R.id.title);
            titleView.setText(feed.getTitle());

            Spinner spinner = (Spinner) editLayout.findViewById(R.id.position);
            spinner.setAdapter(getPositionListAdapter());
            spinner.setSelection(feed.getPosition());
            editFeedDialog = builder.create();
            dialog = editFeedDialog;
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }




    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        int httpService = intent.getExtras().getInt("http_service");
        if (HTTP_SERVICE_GET_RSS == httpService ) {
            switch (intent.getExtras().getInt(INTENT_KEY_NOTIFICATION_TYPE)) {
            case INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROGRESSION_CHANGED:
                // Progress sets the title to the percentage followed by the received text and, if
                // present, the feed title in brackets; for example 42, then the text, then "
                // [News]".
                int percent = intent.getExtras().getInt(INTENT_KEY_HTTP_PROGRESS_PERCENT);
                String feedTitle = intent.getExtras().getString(INTENT_KEY_HTTP_PROGRESS_FEED_TITLE);
                if (feedTitle != null) {
                    setTitle(percent + getResources().getString(R.string.connection_percent_received) + " [" + feedTitle + "]");
                }
                else {
                    setTitle(percent + getResources().getString(R.string.connection_percent_received));
                }
                break;
            case INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_STARTED:
                String processingTitle = intent.getExtras().getString(INTENT_KEY_HTTP_PROGRESS_FEED_TITLE);
                if (processingTitle != null) {
                    setTitle(getResources().getString(R.string.feed_processing_message) + " [" + processingTitle + "]");
                }
                else {
                    setTitle(getResources().getString(R.string.feed_processing_message));
                }
                
                break;
            case INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_FINISHED:
                // Whatever the status, the title goes back to the app name and the list reloads.
                // Only the three listed failure statuses also show a toast.
                int status = intent.getExtras().getInt(INTENT_KEY_HTTP_STATUS);
                setTitle(getResources().getString(R.string.app_name));
                switch (status) {
                case HTTP_STATUS_WRONG_URL:
                    Toast.makeText(this, getResources().getString(R.string.connection_wrongurl_message), 10).show();
                    break;
                case HTTP_STATUS_IO_ERROR:
                    Toast.makeText(this, getResources().getString(R.string.connection_error_message), 10).show();
                    break;
                case HTTP_STATUS_NO_DATA:
                    Toast.makeText(this, getResources().getString(R.string.connection_nodata_message), 10).show();
                    break;
                default:
                    break;
                }
                updateList();
                break;
            default:
                
            }
        }
        
        else if (HTTP_SERVICE_GET_LINKS == httpService ) {
            switch (intent.getExtras().getInt(INTENT_KEY_NOTIFICATION_TYPE)) {
            case INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_FINISHED:
                // The wait dialog is dismissed first. The selection dialog opens only when at
                // least one link was found, and a status toast can appear on top of it.
                dismissDialog(DIALOG_WAIT_GET_LINKS);
                int status = intent.getExtras().getInt(INTENT_KEY_HTTP_STATUS);
                if (Link.getLinks().size() > 0) {
                    showDialog(DIALOG_SELECT_FEED);
                }
                switch (status) {
                case HTTP_STATUS_WRONG_URL:
                    Toast.makeText(this, getResources().getString(R.string.connection_wrongurl_message), 10).show();
                    break;
                case HTTP_STATUS_IO_ERROR:
                    Toast.makeText(this, getResources().getString(R.string.connection_error_message), 10).show();
                    break;
                case HTTP_STATUS_NO_DATA:
                    Toast.makeText(this, getResources().getString(R.string.connection_nodata_message), 10).show();
                    break;
                default:
                    break;
                }
                break;
            default:
                
            }
        }
        else if (HTTP_SERVICE_GET_FROM_READER == httpService ) {
            switch (intent.getExtras().getInt(INTENT_KEY_NOTIFICATION_TYPE)) {
            // Same handling as link search, except that the links open in the multi-choice dialog
            // for import.
            case INTENT_NOTIFICATION_TYPE_HTTP_SERVICE_PROCESS_RESPONSE_FINISHED:
                dismissDialog(DIALOG_WAIT_GET_LINKS);
                int status = intent.getExtras().getInt(INTENT_KEY_HTTP_STATUS);
                if (Link.getLinks().size() > 0) {
                    showDialog(DIALOG_SELECT_READER_FEED);
                }
                switch (status) {
                case HTTP_STATUS_WRONG_URL:
                    Toast.makeText(this, getResources().getString(R.string.connection_wrongurl_message), 10).show();
                    break;
                case HTTP_STATUS_IO_ERROR:
                    Toast.makeText(this, getResources().getString(R.string.connection_error_message), 10).show();
                    break;
                case HTTP_STATUS_NO_DATA:
                    Toast.makeText(this, getResources().getString(R.string.connection_nodata_message), 10).show();
                    break;
                default:
                    break;
                }
                break;
            default:
                
            }
        }
        
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        final Feed feed = adapter.getItem(position);
        Intent intent = new Intent(this, ItemsListActivity.class);
        intent.putExtra(INTENT_KEY_FEED_ID, feed.getId());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only records the row; returning false lets the context menu open for it.
        longClickedItemPosition = position;
        return false;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (dialog.equals(selectFeedDialog)) {
            // The row index matches Link.getLinks() because the dialog's adapter was built from
            // that same list.
            Link link = Link.getLinks().get(which);
            getFeed(link.getLink(), true, null);
            // Clearing the links and removing the dialog ensures the next search starts with an
            // empty list and a newly built dialog.
            Link.clearLinks();
            removeDialog(DIALOG_SELECT_FEED);
        }
        else if ((dialog.equals(selectReaderFeedDialog))) {
            ArrayList<Link> links = Link.getLinks();
            for (int i = 0; i < links.size(); i++) {
                Link link = links.get(i);
                if (link.isSelected()) {
                    // Each ticked link is fetched with its title and without a toast on refusal.
                    getFeed(link.getLink(), false, link.getTitle().toString());
                }
            }
            Link.clearLinks();
            removeDialog(DIALOG_SELECT_READER_FEED);
        }

        else if ((dialog.equals(addFeedDialog))) {
            EditText urlView = (EditText) this.addFeedDialog.findViewById(R.id.url);
            String url = urlView.getText().toString();
            onFlurryEvent(EVENT_ADD, PARAMETER_URL, url);
            // An empty address sends nothing, but the dialog still closes. Dismissing keeps the
            // dialog instance, so its text is still there the next time it is shown.
            if (url.length() != 0) {
                getFeed(url, true, null);
            }
            this.dismissDialog(DIALOG_ADD_FEED);
        }
        else if ((dialog.equals(searchFeedDialog))) {
            EditText urlView = (EditText) this.searchFeedDialog.findViewById(R.id.url);
            String url = urlView.getText().toString();
            onFlurryEvent(EVENT_SEARCH, PARAMETER_URL, url);
            if (url.length() != 0) {
                // The wait dialog is shown after the request is sent and stays until the links
                // broadcast dismisses it.
                getLinks(url);
                showDialog(DIALOG_WAIT_GET_LINKS);
            }
            this.dismissDialog(DIALOG_SEARCH_FEED);
        }
        else if ((dialog.equals(importFeedsDialog))) {
            EditText loginView = (EditText) this.importFeedsDialog.findViewById(R.id.login);
            EditText passwordView = (EditText) this.importFeedsDialog.findViewById(R.id.password);
            String login = loginView.getText().toString();
            String password = passwordView.getText().toString();
            onFlurryEvent(EVENT_IMPORT);
            // Both login and password must be non-empty before the import request is sent.
            if (login.length() != 0 && password.length() != 0) {
                getFromReader(login, password);
                showDialog(DIALOG_WAIT_GET_LINKS);
            }
            this.dismissDialog(DIALOG_IMPORT_FEEDS);
        }
        else if ((dialog.equals(editFeedDialog))) {
            onFlurryEvent(EVENT_EDIT);
            EditText titleView = (EditText) this.editFeedDialog.findViewById(R.id.title);
            Spinner spinnerView = (Spinner) this.editFeedDialog.findViewById(R.id.position);
            Feed feed = adapter.getItem(longClickedItemPosition);
            // An empty title saves nothing, and the chosen position is discarded with it.
            // Otherwise the spinner index is stored as the position, the feed is saved and the
            // list reloads.
            if (titleView.length() != 0) {
                feed.setTitle(titleView.getText().toString());
                feed.setPosition(spinnerView.getSelectedItemPosition());
                feed.update(this);
                updateList();
            }
            this.dismissDialog(DIALOG_EDIT_FEED);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        if (dialog.equals(selectFeedDialog)) {
            Link.clearLinks();
            removeDialog(DIALOG_SELECT_FEED);
        }
        else if ((dialog.equals(selectReaderFeedDialog))) {
            Link.clearLinks();
            removeDialog(DIALOG_SELECT_READER_FEED);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if ((dialog.equals(selectReaderFeedDialog))) {
            Link link = Link.getLinks().get(which);
            link.setSelected(isChecked);
        }
    }


    /**
     * Builds an OPML document with one outline per stored feed, writes it to export.xml on
     * external storage, and offers it through a share chooser as a file stream. If any step fails,
     * the chooser gets the OPML as text instead.
     */
    private void exportFeeds() {
        final ArrayList<Feed> mFeedList = Feed.getFeeds(this);
        onFlurryEvent(EVENT_EXPORT_FEEDS, PARAMETER_FEEDS_COUNT, String.valueOf(mFeedList.size()));

        ListIterator<Feed> mListIterator = mFeedList.listIterator();
        StringBuffer opml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><opml version=\"2.0\">" + "<head><title>BlueRSS.opml</title></head>" + "<body>");
        final File exportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+MEDIAS_EXTERNAL_DIRECTORY);
        final File exportFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+MEDIAS_EXTERNAL_DIRECTORY+"/export.xml");
        while( mListIterator.hasNext() ) {
            Feed feed = mListIterator.next();
            // Title and link are HTML-encoded so quotes and ampersands cannot break the attribute;
            // String.valueOf turns a null into the text "null".
            opml.append("<outline text=\"" + TextUtils.htmlEncode(String.valueOf(feed.getTitle())) + "\" type=\"rss\" xmlUrl=\"" + TextUtils.htmlEncode(String.valueOf(feed.getLink())) + "\"/>");
        }
        opml.append("</body></opml>");

        Intent messageIntent = new Intent(android.content.Intent.ACTION_SEND);
        try {
            exportDir.mkdirs();
            // createNewFile does nothing if the file exists; opening the output stream then
            // truncates it, so each export replaces the last one.
            exportFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(exportFile);
            try {
                // getBytes uses the platform charset, which on Android is UTF-8, matching the
                // encoding declared in the header.
                fos.write(opml.toString().getBytes());
            } finally {
                // Closing in finally releases the file even when the write throws; the exception
                // still reaches the fallback below.
                fos.close();
            }
            messageIntent.setType("text/xml");
            messageIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getString(R.string.feed_export_subject));
            messageIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + exportFile.getAbsolutePath()));
            startActivity(Intent.createChooser(messageIntent, this.getString(R.string.feed_export_title)));
        } catch (Exception e) {
            // Falls back to sending the OPML as plain text
            e.printStackTrace();
            messageIntent.setType("text/xml");
            messageIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getString(R.string.feed_export_subject));
            messageIntent.putExtra(android.content.Intent.EXTRA_TEXT, opml.toString());
            startActivity(Intent.createChooser(messageIntent, this.getString(R.string.feed_export_title)));
        }
    }

}
