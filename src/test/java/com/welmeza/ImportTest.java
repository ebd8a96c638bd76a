package com.welmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.welmeza.activities.FeedsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Import from a reader account, through the account stand-in and the feed service stand-in. */
public class ImportTest extends AppTestBase {

    private static final int IMPORT = 7;
    private FeedsListActivity activity;

    @Before
    public void serveTheAccountsFeeds() throws Exception {
        waitForStandIns();
        // the addresses of stubs/accounts.txt
        served.put("/news.xml", rss("News", "one", "two").getBytes("UTF-8"));
        served.put("/science.xml", rss("Science", "atoms").getBytes("UTF-8"));
        serve(8090);
        activity = Robolectric.buildActivity(FeedsListActivity.class).setup().get();
    }

    private void signIn(String login, String password) {
        shadowOf(activity).clickMenuItem(IMPORT);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login)).setText(login);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        ok(dialog);
    }

    @Test
    public void importsTheTickedSubscriptions() throws Exception {
        signIn("reader@example.com", "secret");
        waitFor("the subscriptions", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog select = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView subscriptions = select.getListView();
        assertEquals(2, subscriptions.getCount());
        assertEquals("News of the day", subscriptions.getItemAtPosition(0).toString());
        assertEquals("Science", subscriptions.getItemAtPosition(1).toString());
        subscriptions.performItemClick(null, 0, 0);
        subscriptions.performItemClick(null, 1, 0);
        ok(select);
        ListView feeds = activity.findViewById(R.id.feedsList);
        waitFor("both feeds", () -> rows(feeds, R.id.feed_count, R.id.feed_title).equals("2 News\n1 Science\n"));
    }

    @Test
    public void aWrongPasswordEndsInAnErrorAndAnEmptyOneSendsNothing() throws Exception {
        signIn("reader@example.com", "");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        signIn("reader@example.com", "wrong");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor("the error message", () -> "Connection error".equals(ShadowToast.getTextOfLatestToast()));
    }
}
