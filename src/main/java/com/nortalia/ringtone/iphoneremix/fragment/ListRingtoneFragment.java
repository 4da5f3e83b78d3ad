/*
 * Shows either the full ringtone list or the favorites, chosen by the tab argument, and keeps
 * favorites in step between them through static fields shared by every instance. Favorite ids live
 * as a comma-separated string such as ",12,34," in a cache file, mirrored in dataIdFavorite; the
 * favorite list and both tab adapters are static too. A star tap goes through
 * eventClickFovoriteInListRingTone, which flips the ring, rewrites the id file and the saved list,
 * and refreshes both adapters. The home list merges downloaded, cached and asset rings, in that
 * order.
 */
package com.nortalia.ringtone.iphoneremix.fragment;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nortalia.ringtone.iphoneremix.R;
import com.nortalia.ringtone.iphoneremix.SearchActivity;
import com.nortalia.ringtone.iphoneremix.ThePlayer;
import com.nortalia.ringtone.iphoneremix.Utils;
import com.nortalia.ringtone.iphoneremix.adapter.ListRingtoneAdapter;
import com.nortalia.ringtone.iphoneremix.listener.Event;
import com.nortalia.ringtone.iphoneremix.listener.EventListener;
import com.nortalia.ringtone.iphoneremix.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public class ListRingtoneFragment extends AdsBaseFragment implements View.OnClickListener {

	public static final String FILE_SAVE_ID_FAVORITE = "id_favorite.txt";
	protected RecyclerView lvRingtone;
	protected Utils.TabPosition tabPositon;
	protected ImageView search;
	protected static ListRingtoneAdapter adapterListRingTone;
	protected static ListRingtoneAdapter adapterListFavorite;
	protected static List<Ringtone> listFavorite = null;
	/**
	 * Cached copy of the id file; getDataIdFavorite reads it lazily, and the add and remove
	 * helpers rewrite it.
	 */
	protected static String dataIdFavorite;

	public static String getDataIdFavorite(Context context) {
		// A one-character value such as a lone comma counts as empty, so the file is read again.
		if (Utils.isEmpty(dataIdFavorite) || dataIdFavorite.length() == 1) {
			dataIdFavorite = Utils.readTxtFileCache(context, FILE_SAVE_ID_FAVORITE);
		}
		return dataIdFavorite;
	}

	private static List<Ringtone> getListFavorite(Context context) {
		// The list is rebuilt whenever it is null or empty, which the clear calls in onDestroyView
		// and onDestroy force.
		if (listFavorite == null || listFavorite.isEmpty()) {
			listFavorite = new ArrayList<Ringtone>();
			List<Ringtone> listRingtone = Utils.getRingtoneFavorite(context);
			List<String> listIdFavorite = Utils.getListIdFavorite(ListRingtoneFragment.getDataIdFavorite(context));
			List<Ringtone> listRingDownloaded = Utils.dataDownloaded();
			for (Ringtone model : listRingtone) {
				if (listIdFavorite.contains(model.id())) {
					// indexOf uses equals, so a downloaded ring matching the saved one is used in
					// its place.
					int i = listRingDownloaded.indexOf(model);
					if (i >= 0)
						listFavorite.add(listRingDownloaded.get(i).favorite(true));
					else
						listFavorite.add(model.favorite(true));
				}
			}
		}
		return listFavorite;
	}

	public static void eventClickFovoriteInListRingTone(Context context, Ringtone model,
			ListRingtoneAdapter.RingtoneViewHolder holder) {
		List<Ringtone> listRingtone = getListFavorite(context);
		// The result of remove picks the direction: true means the ring was a favorite and is now
		// unfavorited, false means it gets added.
		boolean isRemoved = listRingtone.remove(model);
		if (isRemoved) {
			// unfavorite
			holder.favorite.setImageResource(R.drawable.favorite);
			// remove id favorite
			removeItemFileIdFavorite(context, model.favorite(false).id());
			// The ringtone tab may hold the same ring as another object, still flagged.
			for (int i = 0; adapterListRingTone != null && i < adapterListRingTone.getItemCount(); i++) {
				if (model.equals(adapterListRingTone.getItem(i))) {
					adapterListRingTone.getItem(i).favorite(false);
				}
			}
		} else {
			// favorite
			holder.favorite.setImageResource(R.drawable.favorited);
			listRingtone.add(model.favorite(true));
			// add id favorite
			addFileIdFavorite(context, model.id());
		}
		Utils.saveRingtoneFavorite(context, listRingtone);
		ListRingtoneFragment.listFavorite = listRingtone;

		if (adapterListRingTone != null)
			adapterListRingTone.notifyDataSetChanged();

		// setDataChange receives listFavorite, the same list just edited, so the favorites tab
		// shows the change.
		if (adapterListFavorite != null)
			adapterListFavorite.setDataChange(listFavorite);

	}

	public static boolean removeItemFileIdFavorite(Context context, String id) {
		String data = getDataIdFavorite(context);
		// Ids are matched with commas on both sides so one id cannot match part of another:
		// removing 34 from ",12,34," gives ",12,", while removing 3 leaves the string unchanged.
		String newData = data.replace("," + id + ",", ",");
		boolean status = true;
		// The file is written only when something was removed; an id that is not present returns
		// true without writing.
		if (!data.equals(newData)) {
			ListRingtoneFragment.dataIdFavorite = newData;
			status = Utils.writeFileCache(context, FILE_SAVE_ID_FAVORITE, ListRingtoneFragment.dataIdFavorite);
		}
		return status;
	}

	public static boolean addFileIdFavorite(Context context, String id) {
		String data = getDataIdFavorite(context);
		// An empty store starts as a lone comma so the first id ends up wrapped: id 7 gives ",7,".
		// Later ids are appended, as in ",7,12,", without checking for an existing copy.
		if (Utils.isEmpty(data)) {
			data = ",";
		}
		// Collapsing double commas and stripping spaces keeps the string in the ,id, form that
		// removeItemFileIdFavorite matches.
		ListRingtoneFragment.dataIdFavorite = (data + id + ",").replaceAll(",,", ",").replaceAll(" ", "");
		return Utils.writeFileCache(context, FILE_SAVE_ID_FAVORITE, ListRingtoneFragment.dataIdFavorite);
	}

	public EventListener<Ringtone> listener = new EventListener<Ringtone>() {

		@Override
		public void onEvent(Event<Ringtone> event) {
			// Only "updateDownload" events act here: the favorites tab just redraws, while the
			// ringtone tab rebuilds its list so a downloaded copy takes first place.
			if (event.getEventType().equals("updateDownload")) {
				if (tabPositon == Utils.TabPosition.FAVORITE) {
					lvRingtone.getAdapter().notifyDataSetChanged();
				} else if (tabPositon == Utils.TabPosition.LISTRINGTONE) {
					List<Ringtone> items = buildHomeList();
					adapterListRingTone.setDataChange(items);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			int position = getArguments().getInt(TAB_POSITION, 0);
			// The stored ordinal is turned back into the enum; with no arguments tabPositon stays
			// null and neither list is built.
			this.tabPositon = Utils.TabPosition.values()[position];
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// While no favorite ids are cached, the favorites tab is rebuilt on each resume, which
		// reads the id file again.
		if (tabPositon == Utils.TabPosition.FAVORITE && Utils.isEmpty(dataIdFavorite))
			showListFavorite();
	}

	@Override
	protected void processCreateView(View rootView) {
		this.lvRingtone = rootView.findViewById(R.id.lv_ringtone);
		this.search = rootView.findViewById(R.id.btn_seach);
		this.search.setOnClickListener(this);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		lvRingtone.setLayoutManager(mLayoutManager);

		if (this.tabPositon == Utils.TabPosition.FAVORITE) {
			showListFavorite();
		} else if (this.tabPositon == Utils.TabPosition.LISTRINGTONE) {
			// The bundled asset list is shown at once; the merged list from buildHomeList replaces
			// it when the background task finishes.
			List<Ringtone> home = Utils.loadRingtoneFromAsset(getActivity());
			showListRingTone(home);
			new AsyncTask<Void, Void, List<Ringtone>>() {

				@Override
				protected List<Ringtone> doInBackground(Void... params) {
					return buildHomeList();
				}

				protected void onPostExecute(List<Ringtone> result) {
					showListRingTone(buildHomeList());
				};
			}.execute();
		}

	}

	@Override
	protected View getRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_base_fragment_view, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the shared list makes the next getListFavorite call rebuild it from storage.
		if (listFavorite != null) {
			listFavorite.clear();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (listFavorite != null) {
			listFavorite.clear();
		}
		// The adapters hold this fragment's activity, list and listener, so they go with it and
		// the next fragment builds its own.
		ListRingtoneAdapter.removeUpdateEventListener(listener);
		if (tabPositon == Utils.TabPosition.LISTRINGTONE) {
			adapterListRingTone = null;
		} else if (tabPositon == Utils.TabPosition.FAVORITE) {
			adapterListFavorite = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this.search) {
			ThePlayer.getInstances().reset();
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			ActivityOptions options =
					ActivityOptions.makeCustomAnimation(getActivity(), R.anim.show_search, R.anim.hide_search);
			startActivity(intent, options.toBundle());
		}
	}

	private void showListFavorite() {
		List<Ringtone> data = getDataFavorite();
		// Unlike the ringtone tab, this builds a new adapter on every call, registers it for
		// update events and gives it the favorite toggle.
		adapterListFavorite = new ListRingtoneAdapter(getBaseActivity(), data, tabPositon, lvRingtone);
		adapterListFavorite.addUpdateEventListener(listener);
		adapterListFavorite.setOnClickFavorite(new ListRingtoneAdapter.OnClickListFavoriteRingTone() {

			@Override
			public void onClickItemRing(Ringtone model, ListRingtoneAdapter.RingtoneViewHolder holder) {
				eventClickFovoriteInListRingTone(getActivity(), model, holder);

			}
		});

		lvRingtone.setItemAnimator(new DefaultItemAnimator());
		lvRingtone.setAdapter(adapterListFavorite);

	}

	public List<Ringtone> getDataFavorite() {
		// No stored ids means no favorites, so an empty list is returned without building one.
		if (!Utils.isEmpty(getDataIdFavorite(getActivity()))) {
			return getListFavorite(getActivity());
		}
		return new ArrayList<Ringtone>();
	}

	/**
	 * Rings already in desc, compared by equals, are skipped, so earlier sources win. Favorites
	 * are flagged on the source objects themselves before they are added.
	 */
	private void addList(List<Ringtone> desc, List<Ringtone> src, List<String> listFavoriteId) {
		for (Ringtone ring : src) {
			if (!desc.contains(ring)) {
				if (listFavoriteId.contains(ring.id())) {
					ring.favorite(true);
				}
				desc.add(ring);
			}
		}
	}

	protected List<Ringtone> buildHomeList() {
		List<String> listFavoriteId = Utils.getListIdFavorite(ListRingtoneFragment.getDataIdFavorite(getActivity()));
		List<Ringtone> listRingDownloaded = Utils.dataDownloaded();
		List<Ringtone> data = new ArrayList<Ringtone>();
		// The order sets priority: a downloaded ring beats its cached copy, which beats the asset
		// copy.
		addList(data, listRingDownloaded, listFavoriteId);
		addList(data, Utils.loadRingtoneFromCached(getActivity()), listFavoriteId);
		addList(data, Utils.loadRingtoneFromAsset(getActivity()), listFavoriteId);

		return data;
	}

	private void showListRingTone(List<Ringtone> items) {
		// The static adapter is created once and reused while this fragment lives, as when the
		// pager makes its view again. Later calls only replace its data.
		if (adapterListRingTone == null) {
			adapterListRingTone = new ListRingtoneAdapter(getBaseActivity(), items, tabPositon, lvRingtone);
			adapterListRingTone.addUpdateEventListener(listener);

			adapterListRingTone.setOnClickFavorite(new ListRingtoneAdapter.OnClickListFavoriteRingTone() {

				@Override
				public void onClickItemRing(Ringtone model, ListRingtoneAdapter.RingtoneViewHolder holder) {
					// The ringtone adapter toggles favorites only while this fragment is the
					// ringtone tab.
					if (ListRingtoneFragment.this.tabPositon == Utils.TabPosition.LISTRINGTONE) {
						eventClickFovoriteInListRingTone(getActivity(), model, holder);
					}
				}
			});
		} else {
			adapterListRingTone.setDataChange(items);
		}
		lvRingtone.setItemAnimator(new DefaultItemAnimator());
		lvRingtone.setAdapter(adapterListRingTone);
	}

}
