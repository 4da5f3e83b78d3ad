/*
 * Shows a grid of other apps, loaded in the background through DownService, along with the banner
 * handling of its base class. The app list is fetched on resume only while it is empty and the
 * device is online. It is kept in a field, so later resumes reuse it without another request.
 * Tapping a tile opens the app's link and sends a click report in the background.
 */
package com.nortalia.ringtone.iphoneremix.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nortalia.ringtone.iphoneremix.R;
import com.nortalia.ringtone.iphoneremix.Utils;
import com.nortalia.ringtone.iphoneremix.request.DownService;
import com.nortalia.ringtone.iphoneremix.request.HttpRequest;
import com.nortalia.ringtone.iphoneremix.request.URLBuilder;

import java.util.ArrayList;
import java.util.List;

import org.nortalia.apprater.GrildViewMoreAppAdapter;
import org.nortalia.apprater.RateUtils;
import org.nortalia.apprater.model.Model;
import org.nortalia.apprater.model.RaterModel;

public class MoreAppFragment extends AdsBaseFragment {
	private GridView gvMoreApp;
	private List<Model> listmodel = new ArrayList<Model>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			getArguments().getInt(TAB_POSITION, 0);
		}
	}

	@Override
	protected void processCreateView(View rootView) {
		gvMoreApp = rootView.findViewById(R.id.gv_more_app);
		gvMoreApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The Model is read from the tapped tile's tag rather than looked up by position.
				final Model model = (Model) view.getTag(R.id.id_set_itemmodel);
				String link = model.getmLink();
				// An empty link skips opening a viewer, but the click report below is still sent.
				if (!RateUtils.isEmpty(link)) {
					getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				}

				new AsyncTask<String, Integer, Void>() {

					@Override
					protected Void doInBackground(String... params) {
						try {
							// Request errors are printed and dropped, since the tap has already
							// been handled.
							HttpRequest.sendGetServer(params[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

				}.execute(URLBuilder.getInstance().clickadvertis(String.valueOf(model.getId())).url());

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		final RaterModel rmodel = RaterModel.newRaterModel().context(getActivity());

		// Only an empty list on a connected device triggers a fetch; otherwise the kept list is
		// shown, or the grid is hidden if there is none.
		if (listmodel.isEmpty() && Utils.isNetworkConnected(getContext())) {
			new AsyncTask<String, Integer, List<Model>>() {

				protected List<Model> doInBackground(String... params) {
					return DownService.getMoreApps();
				}

				@Override
				protected void onPostExecute(List<Model> result) {
					super.onPostExecute(result);
					// A non-empty result is kept, so later resumes skip the fetch; an empty one
					// leaves the fetch to be tried again on the next resume.
					listmodel = result;
					if (!listmodel.isEmpty()) {
						gvMoreApp.setVisibility(View.VISIBLE);
						gvMoreApp.setAdapter(new GrildViewMoreAppAdapter(rmodel, listmodel,
								URLBuilder.getInstance().getStorage()));
					} else {
						gvMoreApp.setVisibility(View.GONE);
					}
				}
			}.execute();
		} else {
			if (!listmodel.isEmpty()) {
				gvMoreApp.setVisibility(View.VISIBLE);
				// After the view is rebuilt the grid has no adapter yet, so one is made over the
				// kept list; otherwise the existing adapter is just refreshed.
				if (gvMoreApp.getAdapter() == null) {
					gvMoreApp.setAdapter(new GrildViewMoreAppAdapter(rmodel, listmodel, URLBuilder.getInstance()
							.getStorage()));
				} else {
					((GrildViewMoreAppAdapter) gvMoreApp.getAdapter()).notifyDataSetChanged();
				}
			} else {
				gvMoreApp.setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected View getRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_more_app, container, false);
	}
}
