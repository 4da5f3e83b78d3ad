/*
 * Covers the third tab's grid of other apps and the back-button path out of the main screen.
 * moreApps selects tab index 2 and returns its GridView; the first test reads the app model stored
 * as a view tag on a cell, taps the cell and checks both the browser intent and the click count
 * the server records, then stops the server, starts a new process and expects the grid to stay
 * GONE. The @After method calls AppHost.server() again after every test, including the one that
 * stopped the server.
 */
package com.nortalia.ringtone.iphoneremix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortalia.apprater.model.Model;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        AppHost.newProcess(0);
    }

    @After
    public void restartServer() throws Exception {
        AppHost.server();
    }

    private static TabLayout tabs(MainActivity main) {
        return main.findViewById(R.id.tablayout);
    }

    private static GridView moreApps(MainActivity main) {
        tabs(main).getTabAt(2).select();
        return main.findViewById(R.id.gv_more_app);
    }

    @Test
    public void gridListsTheServersAppsATapOpensTheLinkAndCountsTheClickAndWithoutServerStaysHidden() throws Exception {
        MainActivity main = AppHost.launch();
        GridView grid = moreApps(main);
        // Both conditions are awaited: the grid must be VISIBLE, since without data it ends up
        // GONE, and four cells must be laid out before getChildAt(1) is read.
        AppHost.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 4, 5000);
        View cell = grid.getChildAt(1);
        Model app = (Model) cell.getTag(R.id.id_set_itemmodel);
        assertEquals("Bell Sounds", app.getmName());
        stubserver.RingServer server = AppHost.server();
        // The count for app "2" is taken before the tap, so the later wait compares against this
        // baseline plus one instead of a fixed number.
        int clicks = server.clicks("2");

        // Drops activities already started during launch, so the next one read is the one the tap
        // opens.
        shadowOf(main).clearNextStartedActivities();
        grid.performItemClick(cell, 1, grid.getItemIdAtPosition(1));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/apps/bell-sounds", opened.getDataString());
        AppHost.waitFor(() -> server.clicks("2") == clicks + 1, 5000);

        main.finish();
        AppHost.stopServer();
        AppHost.newProcess(0);
        GridView offline = moreApps(AppHost.launch());
        // About a second passes before visibility is read, so the app has had time to try the
        // stopped server; reading straight after launch could pass before any load was tried.
        long end = System.currentTimeMillis() + 1000;
        AppHost.waitFor(() -> System.currentTimeMillis() > end, 3000);
        assertEquals(View.GONE, offline.getVisibility());
    }

    @Test
    public void backGoesOneTabLeftAndOnTheFirstAsksToRateWithExitLeaving() throws Exception {
        MainActivity main = AppHost.launch();
        tabs(main).getTabAt(2).select();
        // Back moves one tab left each time, 2 to 1 and then 1 to 0, with no dialog shown yet.
        main.onBackPressed();
        assertEquals(1, tabs(main).getSelectedTabPosition());
        main.onBackPressed();
        assertEquals(0, tabs(main).getSelectedTabPosition());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // On tab 0 back shows the rate dialog instead of closing; the activity only starts
        // finishing once Exit is tapped.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("More apps", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(main.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(main::isFinishing, 1000);
    }
}
