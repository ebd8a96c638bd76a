/*
 * Drives the item screen, ContentActivity, on items stored through the base class. It covers
 * showing an item and marking it read, the browser and menu actions, and moving to neighbouring
 * items. It also covers downloading images from the local server into the cache, and media: audio
 * plays in the in-app player backed by MediaService, while video goes to an outside viewer. Each
 * test opens the screen with open, which fills the screen and activity fields, and runs the main
 * looper after clicks so posted work completes before it asserts.
 */
package com.welmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.welmeza.activities.ContentActivity;
import com.welmeza.common.Item;
import com.welmeza.common.PlayerProgressBar;
import com.welmeza.services.MediaService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

public class ContentScreenTest extends AppTestBase {

    // the screen's menu ids
    private static final int BROWSER = 0, MARK_READ_UNREAD = 4, ADD_FAVOURITE = 5, REMOVE_FAVOURITE = 6;

    private ActivityController<ContentActivity> screen;
    private ContentActivity activity;

    /**
     * Builds, creates, starts and resumes a new screen for the item, showing neither all items nor
     * favourites only. It replaces both fields, so later calls act on the newest screen.
     */
    private void open(int itemId) {
        screen = Robolectric.buildActivity(ContentActivity.class, new Intent(context, ContentActivity.class)
                .putExtra("itemId", itemId).putExtra("displayAll", false).putExtra("displayFavourites", false))
                .setup();
        activity = screen.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates one unread, non-favourite item in a new News feed, with the given media list in its
     * image column; each entry ends in '|'.
     */
    private int mediaItem(String medias) {
        return storeItem(storeFeed("News", 0), "episode", 1000, 0, medias, 0);
    }

    @Test
    public void showsTheItemMarksItReadAndMovesToItsNeighbours() {
        // Dates 3000, 2000 and 1000 put first, second and third in that order, newest first, so
        // the middle item shows "(2/3) News".
        int feed = storeFeed("News", 0);
        int first = storeItem(feed, "first", 3000, 0, "", 0);
        int second = storeItem(feed, "second", 2000, 0, "", 0);
        int third = storeItem(feed, "third", 1000, 0, "", 0);
        open(second);
        assertEquals("(2/3) News", title(activity));
        assertEquals("second", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Text of second", ((TextView) activity.findViewById(R.id.description)).getText().toString().trim());
        // Opening the item has already stored it as read.
        assertTrue(Item.getItemById(context, second).isRead());

        // The web button and the BROWSER menu entry both start ACTION_VIEW on the item's link.
        click(R.id.contentWeb);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/second", browser.getDataString());
        shadowOf(activity).clickMenuItem(BROWSER);
        assertEquals("http://example.org/second", shadowOf(activity).getNextStartedActivity().getDataString());

        // Opening marked the item read, so MARK_READ_UNREAD flips it back to unread. ADD_FAVOURITE
        // and REMOVE_FAVOURITE each write the flag at once.
        shadowOf(activity).clickMenuItem(MARK_READ_UNREAD);
        shadowOf(activity).clickMenuItem(ADD_FAVOURITE);
        Item stored = Item.getItemById(context, second);
        assertEquals(false, stored.isRead());
        assertEquals(true, stored.isFavorit());
        shadowOf(activity).clickMenuItem(REMOVE_FAVOURITE);
        assertEquals(false, Item.getItemById(context, second).isFavorit());

        // Next goes to the older item and finishes this screen. Previous, pressed on a fresh
        // screen for the same item, goes to the newer one.
        click(R.id.contentNext);
        assertEquals(third, shadowOf(activity).getNextStartedActivity().getIntExtra("itemId", 0));
        assertTrue(activity.isFinishing());
        open(second);
        click(R.id.contentPrevious);
        assertEquals(first, shadowOf(activity).getNextStartedActivity().getIntExtra("itemId", 0));

        open(first);
        // The newest item has no previous neighbour, so that button is hidden but keeps its space,
        // while next stays shown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.contentPrevious).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentNext).getVisibility());
    }

    @Test
    public void downloadsTheImagesIntoTheCacheAndShowsThem() throws Exception {
        // Serves two image files under two names, from a free port.
        served.put("/pic.png", png());
        served.put("/inline.png", png());
        String site = serve(0);
        // The image column lists pic.png. The update then puts inline.png into the description as
        // an img tag, so the screen finds one image in each place.
        int item = storeItem(storeFeed("News", 0), "pictures", 1000, 0, site + "/pic.png|", 0);
        new Item(item, "pictures", "", "<img src=\"" + site + "/inline.png\"/>", 1000, 1, 0, site + "/pic.png|", 0)
                .update(context);
        open(item);
        // Each finished download is broadcast with notification_type 8, so the wait ends once both
        // have arrived.
        waitFor("both downloads", () -> shadowOf((Application) context).getBroadcastIntents().stream()
                .filter(intent -> intent.getIntExtra("notification_type", 0) == 8).count() == 2);
        // A last idle lets the screen handle the broadcasts before the gallery is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((Gallery) activity.findViewById(R.id.image)).getAdapter().getCount());
        assertEquals("(1/1) News", title(activity));
        // The inline image is stored in the cache directory under its file name, with all its
        // bytes.
        assertEquals(served.get("/inline.png").length, new File(context.getCacheDir(), "inline.png").length());
        // At least one download progress broadcast reached 100 percent.
        assertTrue(shadowOf((Application) context).getBroadcastIntents().stream()
                .anyMatch(intent -> intent.getIntExtra("mediaProgressPercent", 0) == 100));
    }

    @Test
    public void playsAnAudioItemInThePlayer() throws Exception {
        // Nothing listens on port 1. ShadowMediaPlayer answers for this source, with a duration of
        // 200000 ms and a preparation delay of 100 ms.
        String song = "http://localhost:1/song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(200000, 100));
        open(mediaItem(song + "|"));
        Button media = activity.findViewById(R.id.contentMedia);
        Button playPause = activity.findViewById(R.id.player_play_pause_button);
        assertEquals(View.VISIBLE, media.getVisibility());
        // The play button stays disabled until the player is prepared. One second of looper time
        // passes the 100 ms delay.
        assertEquals(false, playPause.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(true, playPause.isEnabled());

        // The media button swaps the navigation bar for the player.
        click(R.id.contentMedia);
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player).getVisibility());
        // MediaService's mediaPlayer is private, so it is read by reflection to check whether it
        // is playing.
        Field field = MediaService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(MediaService.getInstance(context));
        click(R.id.player_play_pause_button);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.button_pause, shadowOf(playPause.getBackground()).getCreatedFromResId());

        // the player reports 60% cached; a tap at a quarter of the bar seeks there, one past the cache does not
        MediaService.getInstance(context).onBufferingUpdate(player, 60);
        PlayerProgressBar bar = activity.findViewById(R.id.player_progressbar);
        // The tappable track is the measured width minus both paddings, and a tap's x counts from
        // the view's left edge, so the left padding is added back. With 60% cached, a quarter of
        // the track seeks to 25%. 90% lies past the cache, so that tap does not seek and the bar
        // moves only with playback, reading 26 rather than 90.
        int inside = bar.getMeasuredWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        tap(bar, bar.getPaddingLeft() + inside / 4f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(25, bar.getProgress());
        tap(bar, bar.getPaddingLeft() + inside * 0.9f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(26, bar.getProgress());

        // A second press pauses the player and turns the button's background back to the play
        // drawable. Close then brings the navigation bar back.
        click(R.id.player_play_pause_button);
        assertEquals(false, player.isPlaying());
        assertEquals(R.drawable.button_play, shadowOf(playPause.getBackground()).getCreatedFromResId());
        click(R.id.player_close_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_bar).getVisibility());

        // a parent with less room than the bar's drawable gets no more than that room
        bar.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.AT_MOST));
        assertEquals(10, bar.getMeasuredWidth());
        assertEquals(10, bar.getMeasuredHeight());

        // leaving the screen stops the player, which then neither plays nor throws
        screen.pause().stop().destroy();
        MediaService.getInstance(context).playMedia();
        assertEquals(false, MediaService.getInstance(context).isPlayingMedia());
    }

    @Test
    public void aVideoItemOpensTheViewer() {
        open(mediaItem("http://localhost:1/clip.mp4|"));
        click(R.id.contentMedia);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://localhost:1/clip.mp4", viewer.getDataString());
        assertEquals("video/*", viewer.getType());
    }

    /**
     * Sends a down event and an up event 10 ms apart at the same x, with y 5 and no meta state,
     * which counts as one tap.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /**
     * Builds a 40 by 40 PNG of pseudo-random pixels. The fixed seed 1 gives the same bytes on
     * every run, so their length can be compared with the cached file.
     */
    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
