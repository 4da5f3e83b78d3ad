/*
 * Base for the pager's fragments; it adds a banner ad to whatever view a subclass inflates.
 * newInstance picks the subclass for a tab and stores the tab's enum ordinal as an argument, which
 * subclasses read back in onCreate. onCreateView asks the subclass for its root view, loads the ad
 * when online, then lets the subclass fill the view. The ad is resumed or hidden on each resume,
 * paused on pause and destroyed with the view.
 */
package com.nortalia.ringtone.iphoneremix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortalia.ringtone.iphoneremix.BaseActivity;
import com.nortalia.ringtone.iphoneremix.MainApplication;
import com.nortalia.ringtone.iphoneremix.R;
import com.nortalia.ringtone.iphoneremix.Utils;
import com.google.android.gms.ads.AdView;

public abstract class AdsBaseFragment extends Fragment {

	protected static final String TAB_POSITION = "tab_position";

	protected AdView mAdView = null;
	protected View mLayoutAd = null;

	/**
	 * Any other tab value matches no branch, so null is returned.
	 */
	public static Fragment newInstance(Utils.TabPosition position) {
		Fragment fragment = null;
		Bundle args = new Bundle();
		if (position == Utils.TabPosition.LISTRINGTONE || position == Utils.TabPosition.FAVORITE) {
			fragment = new ListRingtoneFragment();
			args.putInt(TAB_POSITION, position.ordinal());
			fragment.setArguments(args);
		} else if (position == Utils.TabPosition.MOREAPP) {
			fragment = new MoreAppFragment();
			args.putInt(TAB_POSITION, position.ordinal());
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public String toString() {

		// This shows -1 when the argument is missing, but getArguments itself must not be null
		// here.
		return super.toString() + " position: " + getArguments().getInt(TAB_POSITION, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = getRootView(inflater, container);
		// Failures while finding or loading the ad, or inside processCreateView, are logged and
		// swallowed, so the root view is still returned and registerReceiver still runs.
		try {
			mLayoutAd = rootView.findViewById(R.id.layout_gms_ads);

			if (mLayoutAd != null) {
				if (Utils.isNetworkConnected(getActivity())) {
					mLayoutAd.setVisibility(View.VISIBLE);
					mAdView = mLayoutAd.findViewById(R.id.ad_detail);
					mAdView.loadAd(MainApplication.buildAdRequest());
				}

			}

			processCreateView(rootView);

		} catch (Exception ex) {
			Utils.LOG(ex, "Error: ");
		}

		registerReceiver(rootView);
		return rootView;
	}

	/**
	 * Hook run after every view creation; it is empty here so subclasses can override it.
	 */
	protected void registerReceiver(View rootView) {

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mLayoutAd != null) {
			// The network is checked again on every resume, so an ad hidden while offline comes
			// back once the device is online.
			if (Utils.isNetworkConnected(getActivity())) {
				// the ad view is only looked up when the network was available at creation
				if (mAdView == null) {
					mAdView = mLayoutAd.findViewById(R.id.ad_detail);
				}
				mAdView.resume();
				mAdView.loadAd(MainApplication.buildAdRequest());
				mLayoutAd.setVisibility(View.VISIBLE);
			} else {
				mLayoutAd.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		if (mAdView != null)
			mAdView.destroy();
		// The next view has its own ad view.
		mAdView = null;
		super.onDestroyView();

	}

	@Override
	public void onDestroy() {
		if (mAdView != null)
			mAdView.destroy();
		super.onDestroy();

	}

	@Override
	public void onPause() {
		if (mAdView != null)
			mAdView.pause();
		super.onPause();
	}

	protected abstract View getRootView(LayoutInflater inflater, ViewGroup container);

	protected abstract void processCreateView(View rootView);

	protected BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

}
