/*
 * Adapts a list of id/title map entries for spinners. ArrayAdapter inflates the standard spinner
 * item and dropdown layouts, then bindTitle writes the title and the app font onto them. getItemId
 * returns the entry's key, so a spinner's getSelectedItemId yields the stored id, not the
 * position.
 */
package com.quateno.carlife.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quateno.carlife.util.ViewUtils;

import java.util.List;
import java.util.Map;

/**
 * Shows the titles of id/title pairs; an item's id is its key.
 */
public class SpinnerTitleAdapter extends ArrayAdapter<Map.Entry<Long, String>> {

    public SpinnerTitleAdapter(Context context, List<Map.Entry<Long, String>> entries) {
        super(context, android.R.layout.simple_spinner_item, entries);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public long getItemId(int position) {
        // The key is unboxed here, so an entry with a null key fails.
        return getItem(position).getKey();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter's view shows the entry's toString; bindTitle then replaces that text with
        // the title alone.
        return bindTitle(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindTitle(position, super.getDropDownView(position, convertView, parent));
    }

    private View bindTitle(int position, View view) {
        // The root of simple_spinner_item and simple_spinner_dropdown_item is a TextView, so the
        // cast holds.
        TextView text = (TextView) view;
        text.setText(getItem(position).getValue());
        ViewUtils.applyFont(text);
        return view;
    }
}
