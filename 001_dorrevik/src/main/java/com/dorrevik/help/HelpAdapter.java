/*
 * Adapts a list of FirstLevelHelpBean chapters to an ExpandableListView: each chapter is a group
 * showing its title, and its entries are the children. Both kinds of row are plain TextViews built
 * or reused by getTextView and differ only in text size and color. Positions serve as ids, and
 * children are not selectable.
 */
package com.dorrevik.help;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorrevik.util.Util;

import java.util.ArrayList;

/**
 * 充值帮助列表: 每章一组, 组内为该章的条目.
 */
public class HelpAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<FirstLevelHelpBean> mChapters;

    public HelpAdapter(Context context, ArrayList<FirstLevelHelpBean> chapters) {
        mContext = context;
        mChapters = chapters;
    }

    @Override
    public int getGroupCount() {
        return mChapters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A chapter created with no entries has zero children.
        return mChapters.get(groupPosition).mEntries.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mChapters.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChapters.get(groupPosition).mEntries[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so hasStableIds returning true relies on the chapter list keeping its
        // order.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Entries are read-only text, so every child reports not selectable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView textView = getTextView(convertView, 22, "dcn_title_button_choosed");
        textView.setText(mChapters.get(groupPosition).mTitle);
        return textView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        TextView textView = getTextView(convertView, 18, "dcn_charge_info_text");
        // getChild returns the entry String, so the cast holds.
        textView.setText((String) getChild(groupPosition, childPosition));
        return textView;
    }

    private TextView getTextView(View convertView, int size, String color) {
        // Reuses the recycled view when it is a TextView and otherwise makes a new one; the
        // styling is applied again every time, because a recycled view may come from the other
        // kind of row.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        // The padding is 20 design units at the sides and half that at the top and bottom; for
        // example, 40 px and 20 px on a screen whose short side is 920 px.
        int padding = Util.getInt(mContext, 20);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setTextSize(Util.getTextSize(mContext, size));
        textView.setTextColor(Util.getColor(mContext, color));
        return textView;
    }
}
