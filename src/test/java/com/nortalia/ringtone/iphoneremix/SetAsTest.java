/*
 * Robolectric tests of the per-row set-as actions in the ringtone list. Each one taps a row's
 * target button and then its phone, alarm, sms or download button. The test then checks the toast,
 * the system default from RingtoneManager and its media store title, the download set kept in
 * RingPreferences under RINGTONE_CACHE_DATA, and the RingServer's download count. setUp gets the
 * server, calls AppHost.newProcess(0) and launches MainActivity, and rows come from
 * AppHost.serverRows. Results that come later are polled with AppHost.waitFor and a timeout.
 */
package com.nortalia.ringtone.iphoneremix;

import static com.nortalia.ringtone.iphoneremix.RingtoneTabTest.resId;
import static com.nortalia.ringtone.iphoneremix.RingtoneTabTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortalia.ringtone.iphoneremix.adapter.ListRingtoneAdapter;
import com.nortalia.ringtone.iphoneremix.model.Ringtone;
import com.nortalia.ringtone.iphoneremix.reference.RingPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.RingServer;

import java.io.File;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SetAsTest {

    /**
     * Reassigned in the restart test, so waitForToast and isDefault, which read this field, use
     * the newest activity.
     */
    private MainActivity main;
    private RingServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        AppHost.newProcess(0);
        main = AppHost.launch();
    }

    @After
    public void restartServer() throws Exception {
        AppHost.server();
    }

    private Ringtone tap(RecyclerView list, int position, int button) throws InterruptedException {
        // The target button is clicked first, then the chosen button of the same row view; the
        // returned item is read from the adapter after both clicks.
        View row = row(list, position);
        row.findViewById(R.id.btn_taget).performClick();
        row.findViewById(button).performClick();
        return ((ListRingtoneAdapter) list.getAdapter()).getItem(position);
    }

    private void waitForToast(int text) throws InterruptedException {
        // Polls for up to 20000 ms until Robolectric's latest toast text equals the string
        // resource as resolved by the current main.
        AppHost.waitFor(() -> main.getString(text).equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    /** Whether the default of that type is the media entry of the ring's copy. */
    private boolean isDefault(int type, Ringtone ring) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(main, type);
        try (Cursor entry = main.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.TITLE}, null, null, null)) {
            // A title matches when it starts with the ring's name and an underscore, so a ring
            // named "Ring 3" matches a title "Ring 3_down".
            return entry.moveToFirst() && entry.getString(0).startsWith(ring.name() + "_");
        }
    }

    private static View listedFirst(RecyclerView list, String name) throws InterruptedException {
        // Checks that row 0 shows the name and the downloaded drawable, and returns that row so
        // the caller can click its buttons.
        View first = row(list, 0);
        assertEquals(name, ((TextView) first.findViewById(R.id.name_ring)).getText().toString());
        assertEquals(R.drawable.downloaded, resId(((ImageView) first.findViewById(R.id.download)).getDrawable()));
        return first;
    }

    private static int downloads() {
        // An empty default set is passed, so nothing saved yet counts as 0.
        return RingPreferences.getInstance().getStringSet("RINGTONE_CACHE_DATA", new HashSet<String>()).size();
    }

    @Test
    public void phoneMakesAnOnlineRingTheDefaultAndTellsTheServer() throws Exception {
        RecyclerView list = AppHost.serverRows(main);
        Ringtone ring = ((ListRingtoneAdapter) list.getAdapter()).getItem(0);
        // The count is read before the tap, so the test only needs it to rise by one, whatever it
        // started at.
        int before = server.downloads(ring.id());
        tap(list, 0, R.id.phone);
        waitForToast(R.string.default_ringtone_success);
        assertTrue(isDefault(RingtoneManager.TYPE_RINGTONE, ring));
        AppHost.waitFor(() -> server.downloads(ring.id()) == before + 1, 5000);
    }

    @Test
    public void downloadIsListedFirstAlsoAfterARestartAndThenOnlyToldAgainAndSetAtOnce() throws Exception {
        RecyclerView list = AppHost.serverRows(main);
        // Downloads the ring at row 2, then checks one saved entry, a file named after it in the
        // public Download directory (for "Ring 3", "Ring 3_down.mp3") and that it now heads the
        // list.
        String name = tap(list, 2, R.id.download).name();
        waitForToast(R.string.download_success);
        assertEquals(1, downloads());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory("Download"), name + "_down.mp3").isFile());
        listedFirst(list, name);

        // Finishing, newProcess(0) and launch repeat setUp's start, so the second listedFirst
        // checks what survived that restart.
        main.finish();
        AppHost.newProcess(0);
        main = AppHost.launch();
        list = AppHost.serverRows(main);
        View first = listedFirst(list, name);

        tap(list, 0, R.id.download);
        // No wait here: tapping download on a ring that is already downloaded must show its toast
        // during the click, and the saved set stays at one entry.
        assertEquals(main.getString(R.string.downloaded), ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads());

        // a downloaded ring is set from its file, at once
        first.findViewById(R.id.alarm).performClick();
        Ringtone ring = ((ListRingtoneAdapter) list.getAdapter()).getItem(0);
        // Also checked without a wait, since a downloaded ring is set from its file during the
        // click.
        assertEquals(main.getString(R.string.default_alarm_success), ShadowToast.getTextOfLatestToast());
        assertTrue(isDefault(RingtoneManager.TYPE_ALARM, ring));
    }

    @Test
    public void aFailedFetchIsTold() throws Exception {
        RecyclerView list = AppHost.serverRows(main);
        // The server is stopped only after the rows have loaded, so the list is there but the sms
        // tap's fetch fails.
        AppHost.stopServer();
        tap(list, 0, R.id.sms);
        waitForToast(R.string.default_notification_error);
        // The default is checked for null directly rather than through isDefault, which would
        // query whatever URI is returned.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION));
    }
}
