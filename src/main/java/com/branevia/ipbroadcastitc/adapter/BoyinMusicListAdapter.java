/*
 * Shows song sheets in a RecyclerView: each row has a cover image decoded from a file path, a
 * name, and, when delete mode is on, a delete panel with a checkbox. The checkbox state comes from
 * a map keyed by row position. setData replaces the list and resets that map to false for each
 * position, and setSelectItem sets every entry at once. Taps on the image and on the delete panel
 * are passed out as positions through two listener interfaces.
 */
package com.branevia.ipbroadcastitc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 播音的音乐列表数据适配器
 *
 */
public class BoyinMusicListAdapter extends RecyclerView.Adapter<BoyinMusicListAdapter.ViewHolder> {

    /**
     * Rows are bound by index into this list, and isSelected uses the same indexes as its keys.
     */
    private List<SongSheetsModel> data = new ArrayList<>();
    private Context context;

    /**
     * When true, each bound row shows its delete panel and checkbox; when false, the panel is set
     * to GONE.
     */
    private boolean isDelShow;

    private OnItemClickLitener mOnItemClickLitener;
    private OnDeleteItemClickListener mOnItemDeleteClickLitener;

    /**
     * Delete-mode checkbox state keyed by row position. In delete mode onBindViewHolder unboxes
     * the entry for each bound position, so every position in the list needs a key;
     * initSelectedData and setSelectItem write them.
     */
    public HashMap<Integer, Boolean> isSelected;

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Writes false for indexes 0 to size-1 of the current list; an empty list writes nothing.
     */
    public void initSelectedData() {
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                getIsSelected().put(i, false);
            }
        }
    }


    public BoyinMusicListAdapter(Context context) {
        this.context = context;
        isSelected = new LinkedHashMap<>();
    }

    /**
     * Replaces the list and resets the selection of each position to false, but does not call
     * notifyDataSetChanged, so the caller refreshes the view.
     */
    public void setData(List<SongSheetsModel> data) {
        this.data = data;
        initSelectedData();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View them_view = LayoutInflater.from(context).inflate(R.layout.boyin_music_list_item, parent, false);
        return new ViewHolder(them_view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        SongSheetsModel item = data.get(position);

        if (!StringUtil.isEmpty(item.getItemSongImage())) {
            // decodeFile returns null for a path it cannot decode, and that case, like an
            // OutOfMemoryError, falls back to the default image.
            try {
                //设置歌曲的Bitmap图
                Bitmap itemBitmap = BitmapFactory.decodeFile(item.getItemSongImage());
                if (itemBitmap != null) {
                    holder.boyin_music_list_item_iv.setImageBitmap(itemBitmap);
                } else {
                    holder.boyin_music_list_item_iv.setImageResource(R.drawable.defalt_music_image_xhdpi_xiao);

                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                holder.boyin_music_list_item_iv.setImageResource(R.drawable.defalt_music_image_xhdpi_xiao);
            }
        } else {
            holder.boyin_music_list_item_iv.setImageResource(R.drawable.defalt_music_image_xhdpi_xiao);

        }

        String songSheetsName = item.getJs_name();
        if (TextUtils.isEmpty(songSheetsName)) {
            holder.boyin_music_list_item_tv.setText(R.string.unknown);
        } else {
            holder.boyin_music_list_item_tv.setText(songSheetsName);
        }
        // 设置图片的点击事件
        holder.boyin_music_list_item_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickLitener.onItemClick(v, position);
            }
        });
        if (isDelShow) {
            holder.boyin_music_list_item_rl_delete.setVisibility(View.VISIBLE);
            // The checkbox mirrors the map entry; icon_del_03 is drawn when it is checked and
            // icon_del_04 when it is not.
            holder.boyin_music_list_item_iv_delete.setChecked(getIsSelected().get(position));
            if (holder.boyin_music_list_item_iv_delete.isChecked()) {
                holder.boyin_music_list_item_iv_delete.setButtonDrawable(R.drawable.icon_del_03);
            } else {
                holder.boyin_music_list_item_iv_delete.setButtonDrawable(R.drawable.icon_del_04);
            }

            // The panel click only reports the position and does not change isSelected, so the box
            // shows a change only after the map is updated and the row is bound again.
            holder.boyin_music_list_item_rl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemDeleteClickLitener != null) {
                        mOnItemDeleteClickLitener.onDeleteItemClick(v, position);
                    }
                }
            });
        } else {
            holder.boyin_music_list_item_rl_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Sets every position to the same value, for select-all or clear-all, then rebinds all rows.
     */
    public void setSelectItem(boolean isSelectAll) {
        for (int i = 0; i < data.size(); i++) {
            getIsSelected().put(i, isSelectAll);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Holds the four row views, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView boyin_music_list_item_iv;
        RelativeLayout boyin_music_list_item_rl_delete;
        CheckBox boyin_music_list_item_iv_delete;
        TextView boyin_music_list_item_tv;

        public ViewHolder(View view) {
            super(view);
            boyin_music_list_item_iv = (ImageView) view.findViewById(R.id.boyin_music_list_item_iv);
            boyin_music_list_item_rl_delete = (RelativeLayout) view.findViewById(R.id.boyin_music_list_item_rl_delete);
            boyin_music_list_item_iv_delete = (CheckBox) view.findViewById(R.id.boyin_music_list_item_iv_delete);
            boyin_music_list_item_tv = (TextView) view.findViewById(R.id.boyin_music_list_item_tv);

        }
    }

    /**
     * 设置item点击监听的接口和set方法
     *
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Does not notify the RecyclerView; rows show the new mode on their next bind.
     */
    public void setIsDelShow(boolean isDelShow) {
        this.isDelShow = isDelShow;
    }

    public interface OnDeleteItemClickListener {
        void onDeleteItemClick(View view, int position);
    }

    public void setOnDeleteItemClickLitener(OnDeleteItemClickListener mOnItemDeleteClickLitener) {
        this.mOnItemDeleteClickLitener = mOnItemDeleteClickLitener;
    }
}
