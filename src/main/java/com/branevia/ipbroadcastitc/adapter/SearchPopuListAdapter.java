/*
 * Turns a list of string resource ids into text rows for a ListView, reusing each row view through
 * the ViewHolder in its tag. The adapter keeps the caller's list by reference, so changes to it
 * show after notifyDataSetChanged.
 */
package com.branevia.ipbroadcastitc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;

import java.util.ArrayList;

/**
 * Rows of the search filter popup. Each item is a string resource id, shown in list order; row
 * taps are handled by the ListView's own listener.
 */
public class SearchPopuListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Integer> data;

    public SearchPopuListAdapter(Context context, ArrayList<Integer> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the ListView has none to recycle. The holder stored in
        // the tag saves the findViewById lookup on later calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.search_popu_list_item, null);
            holder.text = (TextView) convertView.findViewById(R.id.search_popu_list_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The Integer unboxes to an int, so setText takes it as a resource id and shows that
        // string.
        holder.text.setText(data.get(position));
        return convertView;
    }

    private class ViewHolder {
        TextView text;
    }
}
