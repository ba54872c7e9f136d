/*
 * Gives an AutoCompleteTextView its suggestions. It keeps the full list of id/title pairs and lets
 * the adapter show a filtered copy. Typing runs the filter, which matches titles by
 * case-insensitive substring and replaces the shown items with the matches. A picked suggestion
 * fills the field with its title, and the item's id is still its key through SpinnerTitleAdapter.
 */
package com.quateno.carlife.ui;

import android.content.Context;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Suggestions for an AutoCompleteTextView: the titles that contain the typed text.
 */
public class SearchableSpinnerAdapter extends SpinnerTitleAdapter {

    /**
     * Never edited; every filter run starts from it, so deleting typed text brings items back.
     */
    private final List<Map.Entry<Long, String>> allEntries;
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint becomes "", which every title contains, so the full list comes
            // back. Locale.ROOT keeps the lowercasing the same on every device language.
            String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
            List<Map.Entry<Long, String>> found = new ArrayList<>();
            for (Map.Entry<Long, String> entry : allEntries) {
                // Typing "oi" matches a title "Oil Change", because both sides are lowercased
                // before contains.
                if (entry.getValue().toLowerCase(Locale.ROOT).contains(typed))
                    found.add(entry);
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Notification is off so that clear and addAll do not each refresh the list; the
            // single notifyDataSetChanged that follows turns notification back on.
            setNotifyOnChange(false);
            clear();
            addAll((List<Map.Entry<Long, String>>) results.values);
            notifyDataSetChanged();
        }

        @Override
        @SuppressWarnings("unchecked")
        public CharSequence convertResultToString(Object resultValue) {
            return ((Map.Entry<Long, String>) resultValue).getValue();
        }
    };

    public SearchableSpinnerAdapter(Context context, List<Map.Entry<Long, String>> entries) {
        // The adapter gets its own copy because clear and addAll edit the adapter's list; sharing
        // entries would empty allEntries on the first filter.
        super(context, new ArrayList<>(entries));
        allEntries = entries;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
