/*
 * Draws each SongSheetsModel in the caller's list as one row and reports taps through
 * IAdapterClickListener2 with the row's position. The adapter keeps no selection of its own. The
 * highlight comes from each item's isItemClick flag at bind time, so the caller sets the flags and
 * then notifies the adapter to redraw.
 */
package com.branevia.ipbroadcastitc.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.interfaces.IAdapterClickListener2;

import java.util.List;

/**
 * The running music tasks in the task panel. The row flagged by SongSheetsModel.isItemClick is
 * shown in the main colour. A row tap goes to adapterItemClick, a tap on the arrow to
 * adapterViewClick.
 */
public class MusicListTaskAdapter extends RecyclerView.Adapter<MusicListTaskAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept by reference, so changes to the caller's list show after a notify.
     */
    private List<SongSheetsModel> data;
    private IAdapterClickListener2 listener;

    public MusicListTaskAdapter(Context context, List<SongSheetsModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setAdapterClickListener(IAdapterClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.music_list_task_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Rows index the list directly, so the caller must notify after it adds or removes items.
        SongSheetsModel item = data.get(position);
        // A null or empty name shows the unknown string.
        if (TextUtils.isEmpty(item.getJs_name())) {
            holder.music_list_task_item_name.setText(R.string.unknown);
        } else {
            holder.music_list_task_item_name.setText(item.getJs_name());
        }
        // The colour is set on every bind, either way, so a recycled row does not keep the
        // highlight of the item it showed before.
        holder.music_list_task_item_name.setTextColor(ContextCompat.getColor(context,
                item.isItemClick() ? R.color.main_color : R.color.text_dark_conmon));
        // The position passed on is the one captured at this bind, so it only matches the list
        // after a notify has rebound the rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on the row and on the arrow do nothing.
                if (listener != null) {
                    listener.adapterItemClick(v, position);
                }
            }
        });
        holder.music_list_task_item_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.adapterViewClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return data == null ? 0 : data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView music_list_task_item_name;
        ImageView music_list_task_item_more;

        ViewHolder(View view) {
            super(view);
            music_list_task_item_name = (TextView) view.findViewById(R.id.music_list_task_item_name);
            music_list_task_item_more = (ImageView) view.findViewById(R.id.music_list_task_item_more);
        }
    }
}
