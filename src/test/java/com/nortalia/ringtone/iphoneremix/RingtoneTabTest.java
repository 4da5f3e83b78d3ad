/*
 * Tests the ringtone tab's list order, playback controls, favourites and row action panels on the
 * main screen. ids, row and resId are static helpers that ContactTest and SearchTest also use: ids
 * reads the adapter's ringtone ids in order, row waits until a view holder is bound at a position
 * and returns its view, and resId gives the resource a Drawable was created from, so icons are
 * compared by resource id. Tests drive the UI with performClick and read state back from views,
 * the shared player and the adapters.
 */
package com.nortalia.ringtone.iphoneremix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nortalia.ringtone.iphoneremix.adapter.ListRingtoneAdapter;
import com.nortalia.ringtone.iphoneremix.fragment.ListRingtoneFragment;
import com.nortalia.ringtone.iphoneremix.model.Ringtone;
import com.nortalia.ringtone.iphoneremix.reference.RingPreferences;
import com.nortalia.ringtone.iphoneremix.request.DownService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTabTest {

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        AppHost.newProcess(300);
    }

    static List<String> ids(RecyclerView list) {
        ListRingtoneAdapter adapter = (ListRingtoneAdapter) list.getAdapter();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).id());
        }
        return ids;
    }

    static View row(RecyclerView list, int position) throws InterruptedException {
        // findViewHolderForAdapterPosition stays null until the RecyclerView has laid out that
        // position, so the wait comes before the read.
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int resId(Drawable drawable) {
        // Robolectric records the resource id a drawable was loaded from, which lets a background
        // or image be matched against an R.drawable value.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void listsDownloadedThenServersThenBundledOnceEachWithFavouritesFlagged() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bell.mp3");
        // Creates an empty file so the cached entry points at a file that exists.
        new FileOutputStream(file).close();
        // the download of the server's ring 1011, under the id it was given on download
        Ringtone downloaded = Ringtone.newRingtone("1011", "Church Bell", "audio/r1011.mp3").clone()
                .id("77").setFile(file.getPath()).setIndex(1);
        // The cache holds the string form of a clone of server ring 1011 given id 77, the file
        // path and index 1, written before launch reads it.
        RingPreferences.getInstance().putStringSet("RINGTONE_CACHE_DATA",
                Collections.singleton(downloaded.toString()));
        // 1035 is marked favourite before launch, so its row must come up flagged.
        ListRingtoneFragment.addFileIdFavorite(RuntimeEnvironment.getApplication(), "1035");

        MainActivity main = AppHost.launch();
        List<String> ids = ids(AppHost.serverRows(main));

        // The expected order is built as the screen should build it: the downloaded 77 first, then
        // the top-new, top-downloads and bundled asset ringtones, each id once, with 1011 left out
        // because its download 77 stands in its place. If an id is in both top-new and the assets,
        // it appears once, at its top-new place.
        List<String> expected = new ArrayList<String>(Collections.singletonList("77"));
        List<Ringtone> sources = new ArrayList<Ringtone>(DownService.topnewRingtone());
        sources.addAll(DownService.topdownRingtone());
        sources.addAll(Utils.loadRingtoneFromAsset(main));
        for (Ringtone ring : sources) {
            if (!expected.contains(ring.id()) && !ring.id().equals("1011")) {
                expected.add(ring.id());
            }
        }
        assertEquals(expected, ids);
        // 1035 stays after 1036, so being a favourite does not move a ring up the list.
        assertTrue(ids.indexOf("1035") > ids.indexOf("1036"));
        // Indices taken from serverRows are used on the LISTRINGTONE tab's adapter, so both must
        // list rows in the same order.
        ListRingtoneAdapter adapter = (ListRingtoneAdapter) AppHost.list(main, Utils.TabPosition.LISTRINGTONE).getAdapter();
        assertTrue(adapter.getItem(ids.indexOf("1035")).favorite());
        assertFalse(adapter.getItem(ids.indexOf("1001")).favorite());
    }

    @Test
    public void tapPlaysPausesAndResumesWithTheSpinnerWhileLoadingAndATabSwitchStops() throws Exception {
        MainActivity main = AppHost.launch();
        View row = row(AppHost.serverRows(main), 0);
        View spinner = main.findViewById(R.id.progress_bar_loading);
        ImageView status = row.findViewById(R.id.icon_list_ringtone_status);

        // The first tap starts loading: the shared spinner shows until ThePlayer reports playing,
        // then the row's status icon becomes icon_playing and its time bar shows.
        row.findViewById(R.id.name_ring).performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        AppHost.waitFor(() -> ThePlayer.getInstances().isPlaying(), 3000);
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(R.drawable.icon_playing, resId(status.getBackground()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressBarTimeRingDetail).getVisibility());

        // A second tap on the name pauses, and a tap on layout_icon_left resumes.
        row.findViewById(R.id.name_ring).performClick();
        assertEquals(R.drawable.icon_pause, resId(status.getBackground()));
        row.findViewById(R.id.layout_icon_left).performClick();
        assertEquals(R.drawable.icon_playing, resId(status.getBackground()));

        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(1).select();
        // Selecting tab 1 stops the player and resets the row's icon to icon_normal.
        assertFalse(ThePlayer.getInstances().isPlaying());
        assertEquals(R.drawable.icon_normal, resId(status.getBackground()));
    }

    @Test
    public void aRingThatFailsToLoadTakesTheSpinnersAway() throws Exception {
        ShadowMediaPlayer[] decoder = new ShadowMediaPlayer[1];
        // The listener keeps the shadow of the last MediaPlayer created, the one made for the tap,
        // so the test can fire its error listener by hand.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> decoder[0] = shadow);
        MainActivity main = AppHost.launch();
        View row = row(AppHost.serverRows(main), 0);
        row.findViewById(R.id.name_ring).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_bar_loading).getVisibility());

        // An IO error from the player must hide both the shared spinner and the row's time bar.
        decoder[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar_loading).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.progressBarTimeRingDetail).getVisibility());
    }

    @Test
    public void heartTogglesAFavouriteThatItsTabListsAlsoAfterARestart() throws Exception {
        MainActivity main = AppHost.launch();
        RecyclerView list = AppHost.serverRows(main);
        // The id at index 2 is captured before the tap so the favourite tab can be checked against
        // a known id.
        String id = ids(list).get(2);
        ImageView heart = (ImageView) row(list, 2).findViewById(R.id.favorite);
        heart.performClick();
        assertEquals(R.drawable.favorited, resId(heart.getDrawable()));
        AppHost.waitFor(() -> true, 0);
        assertEquals(Collections.singletonList(id), ids(AppHost.list(main, Utils.TabPosition.FAVORITE)));

        main.finish();
        // After a new process the favourite still shows in its tab and flags the server list's
        // row, so it has been stored and not only held in memory.
        AppHost.newProcess(0);
        main = AppHost.launch();
        list = AppHost.serverRows(main);
        RecyclerView favourites = AppHost.list(main, Utils.TabPosition.FAVORITE);
        assertEquals(Collections.singletonList(id), ids(favourites));
        assertTrue(((ListRingtoneAdapter) list.getAdapter()).getItem(2).favorite());

        // Unhearting from the favourite tab empties that tab and resets the heart on the server
        // list's row as well.
        row(favourites, 0).findViewById(R.id.favorite).performClick();
        assertTrue(ids(favourites).isEmpty());
        assertEquals(R.drawable.favorite, resId(((ImageView) row(list, 2).findViewById(R.id.favorite)).getDrawable()));
    }

    @Test
    public void aMainScreenOpenedAgainTogglesFavouritesInItsOwnTabs() throws Exception {
        // A first main screen is opened, loaded and closed, then a second one is launched; the
        // favourite must land in the second screen's tab, not in the closed one's.
        AppHost.serverRows(AppHost.launch());
        AppHost.close();
        MainActivity main = AppHost.launch();
        RecyclerView list = AppHost.serverRows(main);
        String id = ids(list).get(2);
        row(list, 2).findViewById(R.id.favorite).performClick();
        AppHost.waitFor(() -> true, 0);
        assertEquals(Collections.singletonList(id), ids(AppHost.list(main, Utils.TabPosition.FAVORITE)));
    }

    @Test
    public void arrowOpensOneRowsActionsAndClosesTheOneOpenBefore() throws Exception {
        RecyclerView list = AppHost.list(AppHost.launch(), Utils.TabPosition.LISTRINGTONE);
        View first = row(list, 0);
        View second = row(list, 1);

        // Opening one row's arrow shows its panel with taget_up; opening a second row closes the
        // first and turns its arrow back to taget_down, and tapping the open row's arrow again
        // closes it.
        first.findViewById(R.id.btn_taget).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_show_popup).getVisibility());
        assertEquals(R.drawable.taget_up, resId(((ImageView) first.findViewById(R.id.btn_taget)).getDrawable()));

        second.findViewById(R.id.btn_taget).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.layout_show_popup).getVisibility());
        assertEquals(R.drawable.taget_down, resId(((ImageView) first.findViewById(R.id.btn_taget)).getDrawable()));
        assertEquals(View.VISIBLE, second.findViewById(R.id.layout_show_popup).getVisibility());

        second.findViewById(R.id.btn_taget).performClick();
        assertEquals(View.GONE, second.findViewById(R.id.layout_show_popup).getVisibility());
    }
}
