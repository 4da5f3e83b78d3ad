/*
 * Search screen with two modes sharing one RecyclerView. An empty query shows a trends list: a
 * heading, two fixed rows and keywords from the server. A non-empty query fetches one page of
 * ringtones in the background and swaps in matching downloaded copies. Favorites are marked by id,
 * and the results appear in a list that loads further pages on scroll. The lastPage field links
 * the searches: the editor, the top button and an autocomplete pick set it to 0 to start a new
 * query. Load-more keeps it, so doSearch fetches the next page. A banner ad is loaded only when
 * online and is paused, resumed and destroyed with the activity.
 */
package com.nortalia.ringtone.iphoneremix;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.nortalia.ringtone.iphoneremix.adapter.ListProclivityAdapter;
import com.nortalia.ringtone.iphoneremix.adapter.ListRingtoneAdapter;
import com.nortalia.ringtone.iphoneremix.adapter.SearchAdapter;
import com.nortalia.ringtone.iphoneremix.adapter.SearchAutoCompleteAdapter;
import com.nortalia.ringtone.iphoneremix.fragment.ListRingtoneFragment;
import com.nortalia.ringtone.iphoneremix.listener.Event;
import com.nortalia.ringtone.iphoneremix.listener.EventListener;
import com.nortalia.ringtone.iphoneremix.model.Ringtone;
import com.nortalia.ringtone.iphoneremix.request.DownService;
import com.nortalia.ringtone.iphoneremix.ui.SearchAutoCompleteTextView;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {


    private ImageButton btnSearchTop;
    private SearchAutoCompleteTextView inputSearch;

    /**
     * Autocomplete suggestions start only after two typed characters.
     */
    private static final int THRESHOLD = 2;

    private RecyclerView recyclerView;
    private SearchAdapter searchAdapter;
    private ListProclivityAdapter listProclivityAdapter;
    /**
     * Pages fetched for the current query. Setting it to 0 starts a fresh query. It is
     * incremented on the UI thread as each search task starts, so a fresh search loads page 1 and
     * each load-more loads the next page.
     */
    private int lastPage = 0;

    /**
     * Reuses the current text without resetting lastPage, so doSearch fetches the next page: after
     * page 1, lastPage is 1 and this call fetches page 2, which is appended.
     */
    ListRingtoneAdapter.OnLoadMoreListener onLoadMoreListener = new ListRingtoneAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            doSearch(inputSearch.getText().toString());
        }
    };

    private AdView mAdView = null;
    private View mLayoutAd = null;

    /**
     * The event's type string serves as the query text. Because && binds tighter than ||, the
     * length limit applies only to the delete key: deleting with "ab" (length 2) does nothing,
     * while deleting with "a" searches an empty query and brings back the trends list.
     */
    private EventListener<KeyEvent> editListener=new EventListener<KeyEvent>(){
        @Override
        public void onEvent(Event<KeyEvent> evt) {
            KeyEvent event=evt.getSource();
            int actionId=event.getAction();
            String val=evt.getEventType();
            Integer keyCode=event.getKeyCode();

            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || keyCode==KeyEvent.KEYCODE_ENTER
                    || keyCode==KeyEvent.KEYCODE_DEL  && val.length()<=1
                    ) {
                // Delete on one character or fewer clears the query, which selects the trends
                // branch of doSearch.
                if(keyCode == KeyEvent.KEYCODE_DEL){
                    val="";
                }
                lastPage = 0;
                doSearch(val);
                // Closes the suggestion popup so it does not cover the results just requested.
                inputSearch.dismissDropDown();
            }
        }
    };



    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_search);


        btnSearchTop = findViewById(R.id.button_search_top);
        btnSearchTop.setOnClickListener(this);

        inputSearch = findViewById(R.id.input_search);
        inputSearch.setEventListener(editListener);
        inputSearch.setThreshold(THRESHOLD);
        inputSearch.setAdapter(new SearchAutoCompleteAdapter(this));
        inputSearch.setLoadingIndicator(
                findViewById(R.id.pb_loading_indicator));
        // An autocomplete pick records the name as the adapter's last key and fills the box with
        // the cursor at the end. It then starts a new query from page 1.
        inputSearch.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
                Ringtone ring=(Ringtone)adapterView.getItemAtPosition(position);
                ((SearchAutoCompleteAdapter)adapterView.getAdapter()).setLastKeySearch(ring.name());
                inputSearch.setText(ring.name());
                inputSearch.setSelection(ring.name().length());
                lastPage = 0;
                doSearch(ring.name());
            }
        });
        recyclerView = findViewById(R.id.list_search_ringtone);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        // The ad is looked up and loaded only when the ad layout exists and the device is online.
        // Otherwise mAdView stays null until onResume finds it.
        mLayoutAd = findViewById(R.id.layout_gms_ads);
        if (mLayoutAd != null && Utils.isNetworkConnected(this)) {
            mLayoutAd.setVisibility(View.VISIBLE);
            mAdView = mLayoutAd.findViewById(R.id.ad_detail);
            mAdView.loadAd(MainApplication.buildAdRequest());
        }

        // Opens on the trends list, because an empty key selects that branch.
        doSearch("");
    }

    /**
     * Hides the keyboard and shows the spinner, then runs one of two background tasks. Both hide
     * the spinner when they finish. For an empty or blank key it resets lastPage and shows the
     * trends list. Otherwise it advances lastPage and loads that page of results.
     */
    private void doSearch(String key) {
        doFocusEditSearch(View.GONE);
        showWaitProgressBar();
        if (Utils.isEmpty(key)) {
            lastPage = 0;
            // The keyword list includes server data, so it is built off the UI thread.
            AsyncTask<String, Void, List<String>> listProclivityTask = new AsyncTask<String, Void, List<String>>() {

                @Override
                protected List<String> doInBackground(String... params) {
                    return getListProclivity();
                }

                @Override
                protected void onPostExecute(List<String> list) {
                    hideWaitProgressBar();
                    // The adapter is built from the first fetched list and kept. Later runs of
                    // this branch only attach it to the recycler again.
                    if(listProclivityAdapter==null){
                        listProclivityAdapter = new ListProclivityAdapter(getApplicationContext(), list);
                        listProclivityAdapter.setClickItemListProclivity(new ListProclivityAdapter.ClickItemListProclivity() {
                            @Override
                            public void onItemClick(int position, View v) {
                                // Each row's tag holds its keyword text, which becomes the new
                                // query.
                                String itemProclivity = (String) v.getTag();
                                ((SearchAutoCompleteAdapter) inputSearch.getAdapter()).setLastKeySearch(itemProclivity);
                                inputSearch.setText(itemProclivity);
                                inputSearch.setSelection(itemProclivity.length());
                                doFocusEditSearch(View.GONE);
                                doSearch(itemProclivity);
                            }
                        });
                    }
                    recyclerView.setAdapter(listProclivityAdapter);
                }
            };
            listProclivityTask.execute("");
        } else {
            // The page is read into a final local when the task starts, so the task keeps its own
            // page number even if lastPage changes later. A new query goes from 0 to page 1, and
            // each load-more adds one.
            final int page = ++lastPage;
            AsyncTask<String, Void, List<Ringtone>> searchTask = new AsyncTask<String, Void, List<Ringtone>>() {
                @Override
                protected List<Ringtone> doInBackground(String... params) {
                    String key = params[0];
                    List<Ringtone> result= new ArrayList<Ringtone>();
                    final List<Ringtone> onlineList = DownService.searchRingtone(key, page);
                    // Favorite ids are read from the same storage the ringtone list fragment uses.
                    List<String> dataIdFavorite = Utils.getListIdFavorite(ListRingtoneFragment.getDataIdFavorite(SearchActivity.this));
                    List<Ringtone> downloadedList= Utils.dataDownloaded();
                    // Keeps the server's order. If an equal ringtone is in the downloaded list
                    // (matched by indexOf, so by equals), the downloaded object is shown in its
                    // place. In both cases it is marked favorite when its id is among the saved
                    // favorites.
                    for (Ringtone o : onlineList) {
                        int idx=downloadedList.indexOf(o);
                        if(idx>=0){
                            Ringtone r= downloadedList.get(idx);
                            if (dataIdFavorite.contains(r.id())) {
                                r.favorite(true);
                            }
                            result.add(r);
                            continue;
                        }
                        if (dataIdFavorite.contains(o.id())) {
                            o.favorite(true);
                        }
                        result.add(o);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(List<Ringtone> result) {
                    hideWaitProgressBar();
                    // No results shows a short message and leaves the adapter and its current rows
                    // as they are.
                    if (result == null || result.size() == 0) {
                        Toast.makeText(SearchActivity.this, R.string.no_record, Toast.LENGTH_SHORT).show();
                    } else {
                        // The first non-empty result creates the adapter with load-more attached.
                        // After that, page 1 means a fresh query and replaces the data, while
                        // higher pages are appended.
                        if (searchAdapter == null) {
                            searchAdapter = new SearchAdapter(SearchActivity.this, result,null,recyclerView);
                            searchAdapter.setOnLoadMoreListener(onLoadMoreListener);
                        } else {
                            if(page<=1){
                                searchAdapter.setDataChange(result);
                            }else{
                                searchAdapter.updateData(result);
                            }
                            searchAdapter.setLoadMoreDone(true);
                        }
                        // While the trends list is showing, the recycler still holds the trends
                        // adapter, so it is switched to the search adapter only in that case.
                        if (!(recyclerView.getAdapter() instanceof SearchAdapter)) {
                            recyclerView.setAdapter(searchAdapter);
                        }
                    }
                }
            };
            searchTask.execute(key);
        }
    }

    @Override
    public void onClick(View v) {
        // The top button always starts a new query from page 1 with the current text.
        if (v == btnSearchTop) {
            lastPage = 0;
            doSearch(inputSearch.getText().toString());
        }
    }

    /**
     * Always gives the search box focus. VISIBLE shows the keyboard and any other value hides it,
     * and this class only ever passes GONE.
     */
    public void doFocusEditSearch(int visible) {
        inputSearch.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible == View.VISIBLE) {
            inputManager.showSoftInput(inputSearch,
                    InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputManager.hideSoftInputFromWindow(inputSearch.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The first entry is an uppercase heading, then the entries for the adapter's Top new and Top
     * downloads rows, followed by the keywords. This method is called from doInBackground.
     */
    private List<String> getListProclivity() {
        List<String> listSearch = new ArrayList<>();
        listSearch.add(getString(R.string.search_trends).toUpperCase());
        listSearch.add(getString(R.string.top_new));
        listSearch.add(getString(R.string.top_downloads));
        // Server keywords follow the three fixed entries, so keyword rows start at position 3.
        listSearch.addAll(DownService.getKeywords());
        return listSearch;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On every resume while online the ad is resumed and reloaded; offline, only the ad layout
        // is hidden.
        if (mLayoutAd != null) {
            if (Utils.isNetworkConnected(SearchActivity.this)) {
                // the ad view is not looked up when the activity starts offline
                if (mAdView == null) {
                    mAdView = mLayoutAd.findViewById(R.id.ad_detail);
                }
                // Resume is called before a new ad is loaded into the same view.
                mAdView.resume();
                mAdView.loadAd(MainApplication.buildAdRequest());
                mLayoutAd.setVisibility(View.VISIBLE);
            } else {
                mLayoutAd.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Playback stops before the screen closes.
        ThePlayer.getInstances().reset();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before the activity's own teardown.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void finish() {
        // Both adapters are dropped before the activity finishes, then garbage collection is
        // requested.
        searchAdapter=null;
        listProclivityAdapter=null;
        super.finish();
        System.gc();
    }

}
