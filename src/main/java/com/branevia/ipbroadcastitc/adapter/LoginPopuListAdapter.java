package com.branevia.ipbroadcastitc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.interfaces.IAdapterClickListener;

import java.util.ArrayList;

/**
 * The saved server addresses under the login field. A row tap is left to the ListView's own
 * listener; the delete icon removes that address from the stored "saveServiceIP" list and then
 * calls the IAdapterClickListener with the row's position.
 */
public class LoginPopuListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> data;
    private IAdapterClickListener listener;

    public LoginPopuListAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
    }

    public void setAdapterClickListener(IAdapterClickListener listener) {
        this.listener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.login_popu_list_item, null);
            holder.ip = (TextView) convertView.findViewById(R.id.login_popu_list_item_ip);
            holder.delete = (ImageView) convertView.findViewById(R.id.login_popu_list_item_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.ip.setText(data.get(position));
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list shown is the stored list as read when the popup opened, so the rest of
                // it is stored back once this row is gone.
                data.remove(position);
                AppDataCache.getInstance().putList("saveServiceIP", data);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.adapterClick(v, position);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView ip;
        ImageView delete;
    }
}
