/*
 * Feeds a three-page pager: page 0 is the ringtone list, 1 the favorites and 2 the more-apps page.
 * Each fragment is built fresh through AdsBaseFragment.newInstance, and page titles come from the
 * given array.
 */
package com.nortalia.ringtone.iphoneremix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nortalia.ringtone.iphoneremix.Utils;
import com.nortalia.ringtone.iphoneremix.fragment.AdsBaseFragment;

public class TabAdapter extends FragmentStatePagerAdapter {

	private String[] listTile;

	public TabAdapter(FragmentManager fm, String[] listTile) {
		super(fm);
		this.listTile = listTile;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment item = null;

		if (position == 2)
			item = AdsBaseFragment.newInstance(Utils.TabPosition.MOREAPP);
		else if (position == 0)
			item = AdsBaseFragment.newInstance(Utils.TabPosition.LISTRINGTONE);
		else if (position == 1)
			item = AdsBaseFragment.newInstance(Utils.TabPosition.FAVORITE);
		return item;
	}

	@Override
	public int getCount() {
		// This stays at three to match the three cases in getItem, so listTile needs at least
		// three entries or getPageTitle throws.
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return listTile[position];
	}
}
