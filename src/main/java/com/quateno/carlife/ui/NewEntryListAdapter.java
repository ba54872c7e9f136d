/*
 * Supplies the new-entry dialog's expandable list, with categories as groups and their
 * sub-categories as children, all read from DataManager on every call. Each position lookup copies
 * the category name map's keys into a list and indexes into it, so group order follows that map's
 * iteration order. Child order follows the category's sub-category id collection. The child id it
 * reports is the sub-category id that the dialog's click handler passes on when it builds the
 * entry intent.
 */
package com.quateno.carlife.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.carlife.R;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.util.ViewUtils;

import java.util.ArrayList;

/**
 * Adapter class to show new entry list
 */
public class NewEntryListAdapter extends BaseExpandableListAdapter {
    /**
     * Held only to reach its activity while inflating row views.
     */
    final NewEntryDialogFragment fragment;
    private Context context;

    public NewEntryListAdapter(final NewEntryDialogFragment fragment, final Context context) {
        super();
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Group position to category id, then child position to sub-category id, then that id to
        // its display name.
        long category = new ArrayList<>(DataManager.getInstance().getCategoryNameMap().keySet()).get(groupPosition);
        long item = new ArrayList<>(DataManager.getInstance().getSubCategoryIds().get(category)).get(childPosition);
        return DataManager.getInstance().getSubCategoryNameMap().get(item);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        long category = new ArrayList<>(DataManager.getInstance().getCategoryNameMap().keySet()).get(groupPosition);
        return new ArrayList<>(DataManager.getInstance().getSubCategoryIds().get(category)).get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final String child = (String) getChild(groupPosition, childPosition);
        // Recycled rows are reused as given; new ones are inflated without a parent.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(fragment.getActivity().LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.new_entry_list_item, null);
        }
        final TextView tvItem = (TextView) convertView.findViewById(R.id.tv_list_item);
        ViewUtils.applyFont(tvItem);
        tvItem.setText(child);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        long category = new ArrayList<>(DataManager.getInstance().getCategoryNameMap().keySet()).get(groupPosition);
        // Number of entries in the category's sub-category id collection.
        return new ArrayList<>(DataManager.getInstance().getSubCategoryIds().get(category)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        long category = new ArrayList<>(DataManager.getInstance().getCategoryNameMap().keySet()).get(groupPosition);
        return DataManager.getInstance().getCategoryNameMap().get(category);
    }

    @Override
    public int getGroupCount() {
        // Group count is the number of categories in the sub-category id map.
        return DataManager.getInstance().getSubCategoryIds().keySet().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return new ArrayList<>(DataManager.getInstance().getCategoryNameMap().keySet()).get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String group = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(fragment.getActivity().LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.new_entry_list_group, null);
        }
        final ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.avatar);

        // Icon chosen by this group's category id.
        ivAvatar.setImageDrawable(DataManager.getInstance().getCategoryIcon(getGroupId(groupPosition)));
        final TextView tvGroup = (TextView) convertView.findViewById(R.id.tv_group);
        ViewUtils.applyFont(tvGroup);
        tvGroup.setTypeface(null, Typeface.BOLD);
        tvGroup.setText(group);
        return convertView;
    }

    /**
     * Returning false tells the list that its ids may not stay tied to the same rows.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Children must be selectable for the dialog's child click listener to fire.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
