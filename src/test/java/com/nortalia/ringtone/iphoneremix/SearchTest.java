/*
 * Tests the search screen opened from the ringtone tab: the trends list shown before any search,
 * searching by keyboard action, by button, by trend tap and by suggestion, paging, failing and
 * empty searches, and what clearing the field does. setUp launches MainActivity, taps the search
 * button beside the ringtone list, skips started intents without a component, builds
 * SearchActivity from the first explicit one and waits for its list to get an adapter. results
 * waits until a SearchAdapter holds as many rows as the comma-separated ids given and returns
 * those ids for the caller to compare.
 */
package com.nortalia.ringtone.iphoneremix;

import static com.nortalia.ringtone.iphoneremix.RingtoneTabTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.nortalia.ringtone.iphoneremix.adapter.SearchAdapter;
import com.nortalia.ringtone.iphoneremix.ui.SearchAutoCompleteTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static final String PIANO = "1002,1007,1008,1009,1010,1025,1035";
    private MainActivity main;
    private ActivityController<SearchActivity> searchScreen;
    private SearchActivity search;
    private RecyclerView list;
    private SearchAutoCompleteTextView field;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        AppHost.newProcess(0);
        main = AppHost.launch();
        ((View) AppHost.list(main, Utils.TabPosition.LISTRINGTONE).getParent()).findViewById(R.id.btn_seach).performClick();
        Intent intent;
        // Skips implicit intents with no component, such as the ones started during launch, until
        // the explicit intent for the search screen comes up.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent.getComponent() == null);
        searchScreen = Robolectric.buildActivity(SearchActivity.class, intent).setup().windowFocusChanged(true);
        search = searchScreen.get();
        // the window manager's word that the app's window is shown, which the drop-down waits for
        search.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        list = search.findViewById(R.id.list_search_ringtone);
        field = search.findViewById(R.id.input_search);
        AppHost.waitFor(() -> list.getAdapter() != null, 5000);
    }

    private List<String> results(String ids) throws InterruptedException {
        // Only the count is awaited: PIANO splits into 7 ids, so the wait ends when the
        // SearchAdapter has 7 rows, and the caller then checks the ids themselves.
        int count = ids.split(",").length;
        AppHost.waitFor(() -> list.getAdapter() instanceof SearchAdapter && list.getAdapter().getItemCount() == count, 5000);
        return Arrays.asList(ids.split(","));
    }

    @Test
    public void trendsListHeadingTopListsAndKeywordsAndATapSearchesAKeyword() throws Exception {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling first lets row(list, i) find a bound holder for rows past the ones visible
            // at the start.
            list.scrollToPosition(i);
            texts.add(((TextView) RingtoneTabTest.row(list, i)).getText().toString());
        }
        // Eight rows: a heading, two top lists and five keywords; index 4 is "Piano", the row the
        // test taps.
        assertEquals(Arrays.asList("SEARCH TRENDS", "Top new", "Top downloads", "iPhone remix", "Piano", "Marimba",
                "Dance", "Alarm"), texts);

        RingtoneTabTest.row(list, 4).performClick();
        assertEquals(results(PIANO), ids(list));
        assertEquals("Piano", field.getText().toString());
        assertFalse(field.isPopupShowing());
    }

    @Test
    public void searchActionShowsResultsTheEndLoadsTheNextPageAndTheButtonANewKey() throws Exception {
        field.append("remix");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Scrolling to position 9 comes before the count check, so the 15 expected rows need the
        // load that reaching the end of the list triggers.
        list.scrollToPosition(9);
        assertEquals(results("1001,1002,1003,1004,1005,1006,1023,1024,1025,1026,1027,1028,1029,1033,1036"), ids(list));

        field.setText("piano");
        search.findViewById(R.id.button_search_top).performClick();
        assertEquals(results(PIANO), ids(list));
    }

    @Test
    public void aNewSearchWhileTheLastWaitsToLoadShowsItsOwnFirstPage() throws Exception {
        CountDownLatch busy = new CountDownLatch(1);
        // Occupies AsyncTask's serial executor with a task blocked on the latch, so the work
        // queued by the trend tap and by the button both wait behind it; once released they run in
        // order, and the list must end on the second search's first page.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        RingtoneTabTest.row(list, 4).performClick();
        field.setText("remix");
        search.findViewById(R.id.button_search_top).performClick();
        busy.countDown();
        AppHost.waitFor(() -> list.getAdapter() instanceof SearchAdapter && ids(list).get(0).equals("1001"), 5000);
        assertEquals(Arrays.asList("1001,1002,1003,1004,1005,1006,1023,1024,1025,1026".split(",")),
                ids(list).subList(0, 10));
    }

    @Test
    public void aSearchThatFailedWithTheServerDownWorksOnceItIsBack() throws Exception {
        // The first search runs with the server down and is awaited through its toast; the button
        // repeats it after AppHost.server(), and the full piano results must come.
        AppHost.stopServer();
        field.append("piano");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        AppHost.server();
        search.findViewById(R.id.button_search_top).performClick();
        assertEquals(results(PIANO), ids(list));
    }

    @Test
    public void aKeyWithNoResultToastsAndKeepsTheTrends() throws Exception {
        field.append("zzz");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("No ringtone found", ShadowToast.getTextOfLatestToast());
        // No SearchAdapter is installed, so the trends list stays in place.
        assertFalse(list.getAdapter() instanceof SearchAdapter);
    }

    @Test
    public void typedTextSuggestsAndATapOnASuggestionSearchesIt() throws Exception {
        // One letter shows no suggestions; after four letters, "bell", the popup shows.
        field.append("b");
        assertFalse(field.isPopupShowing());
        field.append("ell");
        assertTrue(field.isPopupShowing());
        ListView drop = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        AppHost.waitFor(() -> drop.getChildCount() > 2, 3000);
        // Seven entries come up with "Church Bell" at position 2; tapping it fills the field,
        // searches down to the single id 1011 and empties the suggestion adapter.
        assertEquals(7, drop.getCount());
        assertEquals("Church Bell", ((TextView) drop.getChildAt(2)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.pb_loading_indicator).getVisibility());
        drop.performItemClick(drop.getChildAt(2), 2, 2);
        assertEquals("Church Bell", field.getText().toString());
        assertEquals(results("1011"), ids(list));
        assertEquals(0, field.getAdapter().getCount());
    }

    @Test
    public void deletingTheLastCharacterBringsTheTrendsBack() throws Exception {
        field.append("piano");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        results(PIANO);
        // Four deletes take "piano" to "p"; the results stay while a letter is left, and the fifth
        // delete empties the field and brings back the 8 trend rows.
        for (int i = 0; i < 4; i++) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
        AppHost.waitFor(() -> true, 0);
        assertEquals("p", field.getText().toString());
        assertTrue(list.getAdapter() instanceof SearchAdapter);

        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", field.getText().toString());
        AppHost.waitFor(() -> !(list.getAdapter() instanceof SearchAdapter), 5000);
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void aClosedSearchNoLongerFollowsThePlayer() throws Exception {
        // The spinner is taken from the search screen before it is destroyed; a later tap on the
        // main screen shows the main spinner while this one stays GONE, so the destroyed screen no
        // longer reacts to playback.
        View spinner = search.findViewById(R.id.progress_bar_loading);
        search.onBackPressed();
        searchScreen.pause().stop().destroy();
        RingtoneTabTest.row(AppHost.serverRows(main), 0).findViewById(R.id.name_ring).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_bar_loading).getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
