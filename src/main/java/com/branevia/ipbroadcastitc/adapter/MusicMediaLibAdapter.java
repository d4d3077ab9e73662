package com.branevia.ipbroadcastitc.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The media library names as a horizontal row of tabs. The selected library, the first one until
 * click is called, is shown in the main colour.
 */
public class MusicMediaLibAdapter extends RecyclerView.Adapter<MusicMediaLibAdapter.ViewHolder> {

    private Context context;
    private List<String> data = new ArrayList<>();
    private int selectPosition = 0;
    private OnItemClickListener mOnItemClickLitener;

    public MusicMediaLibAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not redraw; the caller notifies the adapter.
     */
    public void setData(List<String> data) {
        this.data = data;
    }

    /**
     * An index with no library gives "", which names no library, so its song list is empty.
     */
    public String getItem(int position) {
        if (data == null || position < 0 || position >= data.size()) {
            return "";
        }
        return data.get(position);
    }

    /**
     * Marks the library at position as the selected one and redraws.
     */
    public void click(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.music_media_lib_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.music_media_lib_item_name.setText(data.get(position));
        holder.music_media_lib_item_name.setTextColor(ContextCompat.getColor(context,
                position == selectPosition ? R.color.main_color : R.color.text_light_conmon));
        holder.music_media_lib_item_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView music_media_lib_item_name;

        ViewHolder(View view) {
            super(view);
            music_media_lib_item_name = (TextView) view.findViewById(R.id.music_media_lib_item_name);
        }
    }

    /**
     * 设置item点击监听的接口和set方法
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
