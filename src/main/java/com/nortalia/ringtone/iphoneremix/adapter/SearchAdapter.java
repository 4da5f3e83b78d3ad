/*
 * Adapts a ringtone list for search results: the base list adapter is reused as is, loading more
 * is flagged done from the start, and favorite taps go to the shared static toggle.
 */
package com.nortalia.ringtone.iphoneremix.adapter;

import android.support.v7.widget.RecyclerView;

import com.nortalia.ringtone.iphoneremix.BaseActivity;
import com.nortalia.ringtone.iphoneremix.Utils;
import com.nortalia.ringtone.iphoneremix.fragment.ListRingtoneFragment;
import com.nortalia.ringtone.iphoneremix.model.Ringtone;

import java.util.List;

public class SearchAdapter extends ListRingtoneAdapter {

	public SearchAdapter(BaseActivity context, List<Ringtone> listRingtone, Utils.TabPosition position, RecyclerView recyclerView) {
		super(context, listRingtone, position, recyclerView);
		setLoadMoreDone(true);
		setOnClickFavorite(new OnClickListFavoriteRingTone() {

			@Override
			public void onClickItemRing(Ringtone ringtone, RingtoneViewHolder holder) {
				// This is the same toggle the tabs use, so a star tapped here rewrites the saved
				// favorite ids and refreshes both tab adapters.
				ListRingtoneFragment.eventClickFovoriteInListRingTone(context, ringtone, holder);
			}
		});
	}

}
