/*
 * Feeds suggestion rows to an auto-complete field. Its Filter asks DownService for at most
 * MAX_RESULTS rings on the filter's worker thread. It then swaps the new list in on the UI thread
 * and redraws. Text that equals the last searched key gets an empty list, so the dropdown stays
 * closed after a search. Picking a row puts the ring's name into the field.
 */
package com.nortalia.ringtone.iphoneremix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.nortalia.ringtone.iphoneremix.R;
import com.nortalia.ringtone.iphoneremix.model.Ringtone;
import com.nortalia.ringtone.iphoneremix.request.DownService;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for the typed text from the server, none for the key last searched.
 */
public class SearchAutoCompleteAdapter extends BaseAdapter implements Filterable {

    private static final int MAX_RESULTS = 10;
    private final Context context;
    /**
     * Replaced as a whole by publishResults, never edited in place, and only assigned on the UI
     * thread.
     */
    private List<Ringtone> suggestions = new ArrayList<Ringtone>();
    /**
     * Compared exactly, and case-sensitively, with the whole typed text.
     */
    private String lastKeySearch;

    public SearchAutoCompleteAdapter(Context context) {
        this.context = context;
    }

    public void setLastKeySearch(String lastKeySearch) {
        this.lastKeySearch = lastKeySearch;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Ringtone getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sigle_search_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.search_name_keywork)).setText(getItem(position).name());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Ringtone> found = new ArrayList<Ringtone>();
                // A null constraint also ends with an empty list and no server call.
                if (constraint != null && !constraint.toString().equals(lastKeySearch)) {
                    found = DownService.getSuggestion(constraint.toString(), MAX_RESULTS);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Assigning here on the UI thread keeps getCount and getItem in step with the
                // change that notifyDataSetChanged announces.
                suggestions = (List<Ringtone>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // This string replaces the field's text when a suggestion is picked.
                return ((Ringtone) resultValue).name();
            }
        };
    }
}
