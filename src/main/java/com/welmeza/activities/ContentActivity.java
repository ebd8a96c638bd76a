package com.welmeza.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmeza.R;
import com.welmeza.common.Feed;
import com.welmeza.common.ImageAdapter;
import com.welmeza.common.Item;
import com.welmeza.common.MediaPlayerListener;
import com.welmeza.common.PlayerProgressBar;
import com.welmeza.constants.IntentConstants;
import com.welmeza.constants.MediasConstants;
import com.welmeza.services.MediaService;

import java.util.ArrayList;

/**
 * This activity displays the item content.
 * 
 */
public class ContentActivity extends BaseActivity implements MediasConstants, IntentConstants, Html.ImageGetter, View.OnClickListener, MediaPlayerListener
{
    private static final int MENU_MORE = 0;

    private static final int MENU_MARK_READUNREAD = 4;

    private static final int MENU_ADD_TO_FAVOURITES = 5;

    private static final int MENU_REMOVE_FROM_FAVOURITES = 6;

    /** Item to display. */
    private Item item;

    /** Media service. */
    private MediaService mediaService;

    /** Position of the item in the items list. */
    private int position;

    /** Current feed. */
    private Feed feed;

    /** Content title. */
    private TextView title;

    /** Content description. */
    private TextView description;

    /** Content image. */
    private ImageView contentImage;

    /** Button to display previous item. */
    private Button contentPrevious;

    /** Button to display next item. */
    private Button contentNext;

    /** Button to display content page in the browser. */
    private Button contentWeb;

    /** Play/Pause button. */
    private Button buttonPlayPause;

    /** Close button. */
    private Button buttonClose;

    /** Navigation bar. */
    private LinearLayout navigationBar;

    /** Button to launch the audio/video player. */
    private Button buttonMedia;

    /** Audio player layout. */
    private LinearLayout audioPlayer;

    /** Progress bar for the player. */
    private PlayerProgressBar playerProgressBar;

    /** Video source detected in the content. */
    private String mediaSource;

    /** Gallery. */
    private Gallery gallery;

    /** Images adapter. */
    private ImageAdapter imageAdapter;

    /** Images to display. */
    private ArrayList<String> images;

    /** Items to display. */
    private ArrayList<Item> items;

    /** Flag indicating if read items should be hidden or not. */
    private boolean hideReadItems;

    /** Flag indicating if favourites items should be displayed or not. */
    private boolean displayFavourites;

    /** Flag indicating if the media should be stopped when the activity is destroyed. */
    private boolean destroyMedia = true;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);

        mediaService = MediaService.getInstance(this);

        navigationBar = (LinearLayout) findViewById(R.id.navigation_bar);

        audioPlayer = (LinearLayout) findViewById(R.id.player);

        contentImage = (ImageView) findViewById(R.id.contentImage);

        playerProgressBar = (PlayerProgressBar) findViewById(R.id.player_progressbar);
        playerProgressBar.setMediaPlayerListener(this);

        title = (TextView) findViewById(R.id.title);

        description = (TextView) findViewById(R.id.description);

        gallery = (Gallery) findViewById(R.id.image);
        gallery.setSpacing(5);

        buttonClose = (Button) findViewById(R.id.player_close_button);
        buttonClose.setOnClickListener(this);

        buttonPlayPause = (Button) findViewById(R.id.player_play_pause_button);
        buttonPlayPause.setOnClickListener(this);
        // Play/pause stays disabled until prepared() reports that the audio is ready.
        buttonPlayPause.setEnabled(false);
        buttonPlayPause.setBackgroundResource(R.drawable.bt_download_off);

        buttonMedia = (Button) findViewById(R.id.contentMedia);
        buttonMedia.setOnClickListener(this);

        contentPrevious = (Button) findViewById(R.id.contentPrevious);
        contentPrevious.setOnClickListener(this);

        contentNext = (Button) findViewById(R.id.contentNext);
        contentNext.setOnClickListener(this);

        contentWeb = (Button) findViewById(R.id.contentWeb);
        contentWeb.setOnClickListener(this);

        // The item content to display is retrieved.
        int itemId = getIntent().getExtras().getInt(INTENT_KEY_ITEM_ID);
        // When the hide-read extra is true, only unread items are listed. The same value is passed
        // back under the same key when moving to a neighbouring item.
        hideReadItems = getIntent().getExtras().getBoolean(INTENT_KEY_HIDE_READ_ITEMS);
        displayFavourites = getIntent().getExtras().getBoolean(INTENT_KEY_DISPLAY_FAVOURITES);

        item = Item.getItemById(this, itemId);

        if (item != null)
        {
            // If item doesn't have a link, the button to open the browser is
            // hidden.
            if (item.getLink() == null || item.getLink().equals(""))
            {
                // INVISIBLE keeps the button's space in the layout. getDrawable collapses it to
                // GONE when media is found.
                contentWeb.setVisibility(View.INVISIBLE);
            }

            // If we don't dispay favourites items..
            if (!displayFavourites)
            {
                // All the items of the feed are retrieved.
                if (!hideReadItems)
                {
                    items = Item.getItemsFromFeed(this, item.getFeed());
                }

                // If flag to hide read items, only unread items are retrieved.
                // In this case, it's possible that nor next/previous item
                // exists
                // so the buttons are hidden if we are on the first/last item.
                else
                {
                    // The list is fetched before this item is marked read below. That keeps the
                    // current item among the unread items, so getPosition can locate it.
                    items = Item.getUnreadItemsFromFeed(this, item.getFeed());
                }
            }

            // If we display favourites items, we retrieve only favourites items
            else
            {
                items = Item.getFavouritesItems(this);
            }

            // Position is retrieved
            position = getPosition(items);

            // This test is false only when position is both 0 and the last index, which means the
            // list holds just this item, so both buttons are hidden. If the item is not in the
            // list, position is -1 and both buttons stay visible. In that case onClick does not
            // navigate and only finishes.
            if (position != 0 || position != (items.size() - 1))
            {
                if (position == 0)
                {
                    contentPrevious.setVisibility(View.INVISIBLE);
                }

                if (position == (items.size() - 1))
                {
                    contentNext.setVisibility(View.INVISIBLE);
                }
            }

            else
            {
                contentPrevious.setVisibility(View.INVISIBLE);
                contentNext.setVisibility(View.INVISIBLE);
            }

            feed = Feed.getFeedById(this, item.getFeed());

            // Position is shown 1-based. For example, position 0 in a list of 12 gives "(1/12) "
            // followed by the feed title.
            setTitle("(" + (position + 1) + "/" + items.size() + ") " + feed.getTitle());

            // Item is marked as read.
            item.setRead(true);
            item.update(this);

            // Image list is prepared.
            images = new ArrayList<String>();
            // The images list must exist before the split loop and Html.fromHtml run. Both go
            // through getDrawable, which appends image sources to this list. displayImages runs
            // last, so images found in img tags are shown too.
            imageAdapter = new ImageAdapter(this);
            gallery.setAdapter(imageAdapter);

            // If content includes images links, they are added to the images
            // list.
            String[] images = item.getImage().split("\\|");
            // The local array hides the images field. Each piece of the pipe-separated value is
            // only classified here. Image pieces reach the field through getDrawable, and the
            // returned drawable is dropped.
            for (int i = 0; i < images.length; i++)
            {
                getDrawable(images[i]);
            }

            // Item content is displayed.
            title.setText(Html.fromHtml(item.getTitle(), this, null), TextView.BufferType.SPANNABLE);
            description.setText(Html.fromHtml(item.getDescription(), this, null), TextView.BufferType.SPANNABLE);
            description.setMovementMethod(LinkMovementMethod.getInstance());

            // Images are displayed.
            displayImages();
        }

        else
        {
            // Without an item there is nothing to show, so the screen closes.
            finish();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy()
    {
        // This is false once the user moved to another item, since media was stopped before
        // leaving.
        if (destroyMedia)
        {
            mediaService.stopMedia();
        }
        super.onDestroy();
    }

    /**
     * Retrieves the position of the current item in the items array.
     * @param items Array where the item should be located.
     * @return index of the current item in the array, -1 if item not found.
     */
    private int getPosition(ArrayList<Item> items)
    {
        // The result stays -1 if the current item is absent from the list.
        int pos = -1;
        int itemId = item.getId();

        for (int i = 0; i < items.size(); i++)
        {
            Item it = items.get(i);
            if (it.getId() == itemId)
            {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is rebuilt on every display, so the read and favourite entries match the item's
        // current state. The old entries are removed first so they are not added twice.
        menu.removeItem(MENU_MARK_READUNREAD);
        menu.removeItem(MENU_REMOVE_FROM_FAVOURITES);
        menu.removeItem(MENU_ADD_TO_FAVOURITES);

        // Marks an item as read/unread
        if (item.isRead())
        {
            menu.add(0, MENU_MARK_READUNREAD, 0, R.string.option_menu_mark_unread).setIcon(android.R.drawable.checkbox_off_background);
        }

        else
        {
            menu.add(0, MENU_MARK_READUNREAD, 0, R.string.option_menu_mark_read).setIcon(android.R.drawable.checkbox_on_background);
        }

        // Add/remove item from favourites
        if (item.isFavorit())
        {
            MenuItem itemMenu = menu.add(0, MENU_REMOVE_FROM_FAVOURITES, 0, R.string.option_menu_remove);
            itemMenu.setIcon(android.R.drawable.btn_star_big_off);
        }

        else
        {
            MenuItem itemMenu = menu.add(0, MENU_ADD_TO_FAVOURITES, 0, R.string.option_menu_add);
            itemMenu.setIcon(android.R.drawable.btn_star_big_off);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Display the item page in the browser
        if (item.getLink() != null && !item.getLink().equals(""))
        {
            // This runs once per menu creation. The browser entry exists only when the item has a
            // non-empty link.
            menu.add(0, MENU_MORE, 0, R.string.option_menu_more).setIcon(android.R.drawable.ic_menu_view);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case MENU_MORE:
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(this.item.getLink()));
                // The item's link is not checked again here. This entry is only added when the
                // link is non-empty.
                startActivity(browser);
                break;

            case MENU_MARK_READUNREAD:
                if (this.item.isRead())
                {
                    this.item.setRead(false);
                    this.item.update(this);
                }

                else
                {
                    this.item.setRead(true);
                    this.item.update(this);
                }
                break;

            case MENU_ADD_TO_FAVOURITES:
                this.item.setFavorit(true);
                this.item.update(this);
                break;

            case MENU_REMOVE_FROM_FAVOURITES:
                this.item.setFavorit(false);
                this.item.update(this);
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Drawable getDrawable(String source)
    {
        if (source != null && !source.equals(""))
        {
            // The type of the current media is retrieved.
            int type = mediaService.getType(source);

            switch (type)
            {
                case MEDIA_TYPE_VIDEO:

                    onFlurryEvent(EVENT_VIDEO, PARAMETER_SOURCE, source);

                    // Only a web button already hidden for a missing link is collapsed, which
                    // frees its slot for the media button. A visible web button stays.
                    if (contentWeb.getVisibility() == View.INVISIBLE)
                    {
                        contentWeb.setVisibility(View.GONE);
                    }

                    buttonMedia.setBackgroundResource(R.drawable.nav_video);
                    buttonMedia.setVisibility(View.VISIBLE);
                    // Only video sets mediaSource. The media button opens the video when it is
                    // non-null and shows the audio player otherwise, so video wins if both kinds
                    // are found.
                    mediaSource = source;

                    break;

                case MEDIA_TYPE_AUDIO:

                    onFlurryEvent(EVENT_AUDIO, PARAMETER_SOURCE, source);

                    if (contentWeb.getVisibility() == View.INVISIBLE)
                    {
                        contentWeb.setVisibility(View.GONE);
                    }

                    buttonMedia.setBackgroundResource(R.drawable.nav_audio);
                    buttonMedia.setVisibility(View.VISIBLE);
                    // Audio playback stays disabled until the prepared() callback enables the
                    // play/pause button.
                    mediaService.prepareAudio(this, source);
                    contentImage.setVisibility(View.VISIBLE);

                    break;

                case MEDIA_TYPE_IMAGE:

                    // Up to 10 images are added to the image list.
                    if (images.size() < 10)
                    {
                        images.add(source);
                    }
                    break;

                default:
                    break;
            }
        }

        // Every source gets a transparent placeholder, so inline HTML images take up no visible
        // room. Images are shown in the gallery instead.
        return getResources().getDrawable(R.drawable.transparent);
    }

    /**
     * Displays all the current images and fetch not downloaded images.
     */
    private synchronized void displayImages()
    {
        // Clears the image adapter.
        imageAdapter.clear();

        for (int i = 0; i < images.size(); i++)
        {
            String source = images.get(i);
            // If the file exists in the media cache, it's retrieved and
            // displayed.
            if (mediaService.exist(source))
            {
                byte[] bytesImage = mediaService.getBytes(source);
                // decodeByteArray returns null for bytes it cannot decode, and the null check
                // below skips such images.
                Bitmap image = BitmapFactory.decodeByteArray(bytesImage, 0, bytesImage.length);

                if (image != null)
                {
                    imageAdapter.addBitmap(image);
                }
            }

            // If the file doesn't exist in the media cache, its download is
            // initiated.
            else
            {
                mediaService.download(source);
            }
        }

        // Notifies the image adapter that data have changed.
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceiveBroadcast(Context context, Intent intent)
    {
        int systemService = intent.getExtras().getInt(INTENT_KEY_SYSTEM_SERVICE);
        if (systemService == INTENT_SYSTEM_SERVICE_MEDIAS)
        {
            // An update has occurred on a file currently displayed.
            String mediaFile = (String) intent.getExtras().get(INTENT_KEY_MEDIA_FILE);
            // Broadcasts about files this screen did not collect are ignored.
            if (images.contains(mediaFile))
            {
                int notificationType = intent.getExtras().getInt(INTENT_KEY_NOTIFICATION_TYPE);
                switch (notificationType)
                {
                    // A media has been downloaded and is ready for display.
                    // All the images currently displayed are reloaded.
                    case INTENT_NOTIFICATION_TYPE_MEDIAS_SERVICE_DOWNLOAD_FINISHED:

                        // A finished download triggers a full reload, because the adapter is
                        // cleared and refilled.
                        displayImages();

                        // This restores the "(n/m) feed" title that progress updates replaced.
                        setTitle("(" + (position + 1) + "/" + items.size() + ") " + feed.getTitle());

                        break;

                    // An error occurred during the download of a media.
                    case INTENT_NOTIFICATION_TYPE_MEDIAS_SERVICE_DOWNLOAD_ERROR:

                        Toast.makeText(this, R.string.images_dowload_error, 10).show();

                        setTitle("(" + (position + 1) + "/" + items.size() + ") " + feed.getTitle());

                        break;

                    // Software is downloading content, display the current
                    // progress of the download.
                    case INTENT_NOTIFICATION_TYPE_MEDIAS_SERVICE_PROGRESSION_CHANGED:

                        int mediaProgressPercent = intent.getExtras().getInt(INTENT_KEY_MEDIA_PROGRESS_PERCENT);
                        String mediaProgressSize = intent.getExtras().getString(INTENT_KEY_MEDIA_PROGRESS_SIZE);

                        // The title is replaced by the percent received and the size text, for
                        // example 40 followed by the received-percent string and ", " plus the
                        // size.
                        setTitle(mediaProgressPercent + getResources().getString(R.string.connection_percent_received) + ", " + mediaProgressSize);

                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onClick(View view)
    {
        Intent intent = new Intent(this, ContentActivity.class);

        // Next button
        if (view.equals(contentNext))
        {
            // Title is updated
            setTitle(R.string.title_loading);

            // Next item is displayed
            if (position >= 0 && position < items.size() - 1)
            {
                mediaService.stopMedia();

                // stopMedia was already called just above. Clearing this flag keeps this
                // instance's later onDestroy from stopping media again after the next instance may
                // have started its own.
                destroyMedia = false;

                intent.putExtra(INTENT_KEY_ITEM_ID, items.get(position + 1).getId());
                intent.putExtra(INTENT_KEY_HIDE_READ_ITEMS, hideReadItems);
                intent.putExtra(INTENT_KEY_DISPLAY_FAVOURITES, displayFavourites);
                startActivity(intent);
            }
            // This finishes even when there is no next item, so pressing next on the last item
            // closes the screen.
            finish();
        }

        // Previous button
        else if (view.equals(contentPrevious))
        {
            // Title is updated
            setTitle(R.string.title_loading);

            // Previous item is displayed
            if (position > 0)
            {
                mediaService.stopMedia();

                destroyMedia = false;

                intent.putExtra(INTENT_KEY_ITEM_ID, items.get(position - 1).getId());
                intent.putExtra(INTENT_KEY_HIDE_READ_ITEMS, hideReadItems);
                intent.putExtra(INTENT_KEY_DISPLAY_FAVOURITES, displayFavourites);
                startActivity(intent);
            }
            // As with next, the screen closes even when there is no previous item.
            finish();
        }

        // Web button
        else if (view.equals(contentWeb))
        {
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
            startActivity(browser);
        }

        // Close button
        else if (view.equals(buttonClose))
        {
            navigationBar.setVisibility(View.VISIBLE);
            // Closing the player only swaps the layouts back and leaves playback running.
            audioPlayer.setVisibility(View.GONE);
        }

        // Play/Pause button
        else if (view.equals(buttonPlayPause))
        {
            if (mediaService.isPlayingMedia())
            {
                mediaService.pauseMedia();
                buttonPlayPause.setBackgroundResource(R.drawable.button_play);
            }

            else
            {
                mediaService.playMedia();
                buttonPlayPause.setBackgroundResource(R.drawable.button_pause);
            }
        }

        // Media button
        else if (view.equals(buttonMedia))
        {
            // Videos are opened in the native media player
            if (mediaSource != null)
            {
                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                // The video is handed to an external player with a generic video MIME type.
                videoIntent.setDataAndType(Uri.parse(mediaSource), "video/*");
                startActivity(videoIntent);
            }

            // Otherwise the audio player is displayed
            else
            {
                navigationBar.setVisibility(View.GONE);
                audioPlayer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void cacheUpdated(int percent)
    {
        // Secondary progress tracks how much of the media is cached, and positionSelected uses it
        // as the seek limit.
        playerProgressBar.setSecondaryProgress(percent);
    }

    /**
     * {@inheritDoc}
     */
    public void positionUpdated(int percent)
    {
        playerProgressBar.setProgress(percent);
    }

    /**
     * {@inheritDoc}
     */
    public void prepared()
    {
        buttonPlayPause.setEnabled(true);
        buttonPlayPause.setBackgroundResource(R.drawable.button_play);
    }

    /**
     * {@inheritDoc}
     */
    public void completed()
    {
        buttonPlayPause.setBackgroundResource(R.drawable.button_play);
    }

    /**
     * {@inheritDoc}
     */
    public void positionSelected(int percent)
    {
        // Seeking is allowed only into the part already cached. Secondary progress holds the
        // cached percent set by cacheUpdated.
        if (percent < playerProgressBar.getSecondaryProgress())
        {
            mediaService.seekMediaTo(percent);
        }
    }
}
