/*
 * Shows a list of MediaLibraryBean songs in a RecyclerView where each row can be ticked on or off.
 * setData stores the caller's list and sizes a per-row flag array from it. onBindViewHolder fills
 * each row from its bean and sets a row click handler. That handler flips the row, writes the new
 * state back into the bean as "true" or "false", and reports it to the listener registered through
 * setOnItemClickLitener. Because selection is kept in the beans themselves, the caller's list
 * reflects every tap.
 */
package com.branevia.ipbroadcastitc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.beans.MediaLibraryBean;
import com.branevia.ipbroadcastitc.widget.custom.CheckableLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicSearchAdapter extends RecyclerView.Adapter<MusicSearchAdapter.ViewHolder> {
    private List<MediaLibraryBean> data;
    private boolean isAllSelect;//记录选择全部按钮的对号状态

    /**
     * Holds one flag per item of the list given to setData; it is flipped on every row tap, apart
     * from the bean's own isSelect string.
     */
    private boolean[] checkedState;  //定义选中项按钮状态数组

    @SuppressLint("UseSparseArrays")
    private Map<Integer, Boolean> isCheck = new HashMap<Integer, Boolean>();

    private OnItemClickListener mOnItemClickLitener;
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(View view, List<MediaLibraryBean> musicList,boolean isChecked, int position);
    }

    public MusicSearchAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list must be non-null, because the flag array is sized from it. The list is kept by
     * reference, so later edits through this adapter change the caller's list.
     */
    public void setData(List<MediaLibraryBean> musiclist) {
        this.data = musiclist;
        checkedState = new boolean[data.size()];
    }

    /**
     * Reports zero until setData has run, so no row is bound before data arrives.
     */
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private CheckableLinearLayout checkableLinearLayout;
        private CheckBox create_music_list_gequ_item_select;
        private TextView tvMusicName;
        private TextView tvMusicLib;

        ViewHolder(View view) {
            super(view);
            create_music_list_gequ_item_select = view.findViewById(R.id.create_music_list_gequ_item_select);
            checkableLinearLayout = (CheckableLinearLayout) view.findViewById(R.id.cll_music);
            tvMusicName = (TextView) view.findViewById(R.id.create_music_list_gequ_item_name);
            tvMusicLib = (TextView) view.findViewById(R.id.create_music_list_gequ_lib);
        }

    }

    public void setAllSelect(boolean isAllSelect) {
        this.isAllSelect = isAllSelect;
    }


    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.create_music_select_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // The CheckBox only mirrors the row state; selection is changed through the row layout's
        // click handler set below.
        viewHolder.create_music_list_gequ_item_select.setEnabled(false);

        // A name containing an underscore loses everything from its last underscore on and gets
        // ".mp3" appended. For example, "song_123" becomes "song.mp3" and "a_b_c" becomes
        // "a_b.mp3".
        if (data.get(i).getSongName().contains("_")) {
            String fileName = data.get(i).getSongName().substring(0, data.get(i).getSongName().lastIndexOf("_"));
            viewHolder.tvMusicName.setText(String.format("%s.mp3", fileName));
        } else {
            viewHolder.tvMusicName.setText(data.get(i).getSongName());
        }
        viewHolder.tvMusicLib.setText(data.get(i).getMediaLibraryName());
        // A null isSelect, or any value other than "true", shows the row unchecked.
        if ("true".equals(data.get(i).getIsSelect())) {
            viewHolder.create_music_list_gequ_item_select.setChecked(true);
            viewHolder.checkableLinearLayout.setChecked(true);
        } else {
            viewHolder.create_music_list_gequ_item_select.setChecked(false);
            viewHolder.checkableLinearLayout.setChecked(false);
        }
        // The handler is replaced on every bind and uses the position i captured at that bind.
        viewHolder.checkableLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckableLinearLayout) view).toggle();
                checkedState[i] = !checkedState[i];  //修改全局数组的对应按钮状态值
                // Stores the post-toggle state as "true" or "false", so a later rebind shows the
                // same tick.
                data.get(i).setIsSelect("" + viewHolder.checkableLinearLayout.isChecked());
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(viewHolder.checkableLinearLayout,data,viewHolder.checkableLinearLayout.isChecked(), i);
                }
            }
        });
    }

    public Map<Integer, Boolean> getMap() {
        return isCheck;
    }

    /**
     * Removes the item from the list and the map entry with the same key; the keys of later map
     * entries are not shifted.
     */
    void removeData(int position) {
        data.remove(position);
        isCheck.remove(position);
    }
}
