/*
 * Shows a list of strings as RecyclerView rows, where rows 1 and 2 show fixed string resources
 * instead of their list entries. Each row is inflated and wired in SearchViewHolder, which holds a
 * reference to the adapter. A row click tags the clicked view with its list string and then passes
 * the position and view to the listener set through setClickItemListProclivity, so that listener
 * must be set before any row is clicked.
 */
package com.nortalia.ringtone.iphoneremix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortalia.ringtone.iphoneremix.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class ListProclivityAdapter extends RecyclerView.Adapter<ListProclivityAdapter.SearchViewHolder> {

    /**
     * Held by reference, not copied, so the row count and row text always read the caller's
     * current list.
     */
    private List<String> list;

    public ListProclivityAdapter(Context context, List<String> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    protected String getItem(int position) {
        return list.get(position);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        final String keyWorlSearch = getItem(position);
        // recycled views may still carry the all-caps style of the first row
        holder.mmNameKeyWork.setAllCaps(false);
        // Position picks the text, e.g. for ["a","b","c","d"]: row 0 shows "A", row 1 top_new, row
        // 2 top_downloads, row 3 "d".
        if (position == 0) {
            holder.mmNameKeyWork.setAllCaps(true);
            holder.mmNameKeyWork.setText(keyWorlSearch);
        } else if (position == 2) {
            holder.mmNameKeyWork.setText(R.string.top_downloads);
        } else if (position == 1) {
            holder.mmNameKeyWork.setText(R.string.top_new);
        } else
            holder.mmNameKeyWork.setText(keyWorlSearch);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sigle_search_row, parent, false);
        return new SearchViewHolder(view, this);
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        private TextView mmNameKeyWork;
        private ListProclivityAdapter mmListProclivityAdapter;
        private WeakReference<ListProclivityAdapter> mmWeak;

        public SearchViewHolder(View itemView, ListProclivityAdapter listSearch) {
            super(itemView);
            mmWeak = new WeakReference<>(listSearch);
            mmListProclivityAdapter = mmWeak.get();
            mmNameKeyWork = itemView.findViewById(R.id.search_name_keywork);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is set before the callback so the listener can read the clicked
                    // string from view.getTag(); getAdapterPosition gives the row's position at
                    // click time.
                    view.setTag(mmListProclivityAdapter.getItem(getAdapterPosition()));
                    mmListProclivityAdapter.clickItemListProclivity.onItemClick(getAdapterPosition(), view);
                }
            });
        }
    }

    /**
     * Must be non-null when a row is clicked, since the click handler calls it directly.
     */
    private ClickItemListProclivity clickItemListProclivity;

    public void setClickItemListProclivity(ClickItemListProclivity clickItemListProclivity) {
        this.clickItemListProclivity = clickItemListProclivity;
    }

    public interface ClickItemListProclivity {
        void onItemClick(int posision, View view);
    }
}
