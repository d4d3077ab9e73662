/*
 * Lists songs with two modes. In normal mode each row shows a track number or a play-state icon,
 * and a tap asks for playback. In edit mode each row shows a checkbox, and a tap toggles
 * selection. Selection is kept twice: positionSelect, a per-position array that sets the checkbox
 * at bind time, and isCheck, a map of only the selected positions that callers read through
 * getMap. setData must run before binding because it creates positionSelect for the new list and
 * resets isCheck. setIsEdit and setAllSelect only change state and call no notify method, so rows
 * change only when the adapter is rebound.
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
import com.branevia.ipbroadcastitc.beans.MusiclistModel;
import com.branevia.ipbroadcastitc.widget.custom.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ren.solid.skinloader.load.SkinManager;
import ren.solid.skinloader.util.SkinUiUtil;

public class GequListAdapter extends RecyclerView.Adapter<GequListAdapter.ViewHolder> {

    private Context context;
    private List<MusiclistModel> data;

    private List<String> checkData = new ArrayList<>();
    /**
     * Holds only selected positions, each mapped to true, and deselecting removes the key. setData
     * replaces it with a LinkedHashMap, so from then on iteration follows the order in which rows
     * were selected.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Boolean> isCheck = new HashMap<>();
    /**是否处于编辑状态*/
    private boolean isEdit;
    /**是否全选*/
    private boolean isAllSelect;
    /**
     * Checked flag per position, read at bind and flipped on tap. setData sizes it one past the
     * list length, so 4 songs give a length of 5.
     */
    private boolean[] positionSelect;

    public GequListAdapter(Context context) {
        this.context = context;

    }

    public void setData(List<MusiclistModel> data) {
        this.data = data;
        isCheck = new LinkedHashMap<>();
        positionSelect = new boolean[this.data.size()+1];
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.music_list_gequ_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // State 0 shows the 1-based number, so position 0 shows "1", and clears compound drawables
        // so a recycled row loses an old icon. States 1 and 2 swap the text for the sound-on or
        // sound-off icon, taken from the external skin when one is active. Any other value leaves
        // the view as it was last bound.
        if (data.get(position).getCurPlayMusicState() == 0) {
            holder.music_list_gequ_item_number.setText(position + 1 + "");
            holder.music_list_gequ_item_number.setCompoundDrawables(null, null, null, null);
        } else {
            if (data.get(position).getCurPlayMusicState() == 1) {
                holder.music_list_gequ_item_number.setText("");
                SkinUiUtil.setTextViewDrawableft(context, 0, holder.music_list_gequ_item_number, SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.gedan_shengyin) : context.getResources().getDrawable(R.drawable.gedan_shengyin));
            } else if (data.get(position).getCurPlayMusicState() == 2) {
                holder.music_list_gequ_item_number.setText("");
                SkinUiUtil.setTextViewDrawableft(context, 0, holder.music_list_gequ_item_number, SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.gedan_shengyin_off) : context.getResources().getDrawable(R.drawable.gedan_shengyin_off));
            }
        }

        String musicname = data.get(position).getMusicName();
        // Cuts the name at its last underscore and appends ".mp3". For example, "a_b_c" becomes
        // "a_b.mp3" and "song_01" becomes "song.mp3".
        if (musicname.contains("_")) {
            String replace = musicname.substring(0, musicname.lastIndexOf("_"));
            holder.music_list_gequ_item_name.setText(String.format("%s.mp3", replace));
        } else
            holder.music_list_gequ_item_name.setText(musicname);

        holder.music_list_gequ_item_time.setText(data.get(position).getMediaName());

        // The checkbox is disabled, so selection changes only through the row's click handler.
        holder.music_list_gequ_item_select.setEnabled(false);

        if (isEdit) {
            holder.music_list_gequ_item_number.setVisibility(View.INVISIBLE);
            holder.music_list_gequ_item_select.setVisibility(View.VISIBLE);
        } else {
            holder.music_list_gequ_item_number.setVisibility(View.VISIBLE);
            holder.music_list_gequ_item_select.setVisibility(View.INVISIBLE);
        }

        // Restored from positionSelect on every bind, so a recycled row shows the state of its new
        // position.
        holder.music_list_gequ_item_select.setChecked(positionSelect[position]);


        holder.cllMusicSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode toggles the clicked CheckableLinearLayout, flips positionSelect, and
                // then adds or removes the isCheck key. The item listener gets
                // holder.getLayoutPosition(), while the array, the map and the play listener use
                // the position captured at bind time.
                if (isEdit) {
                    ((CheckableLinearLayout) v).toggle();
                    positionSelect[position] = !positionSelect[position];
                    if (positionSelect[position])
                        isCheck.put(position, positionSelect[position]);
                    else
                        isCheck.remove(position);

                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(holder.music_list_gequ_item_select, holder.getLayoutPosition());
                    }
                } else {
                    if (mOnItemClickToPlayLitener != null) {
                        mOnItemClickToPlayLitener.onItemClickToPlay(position);
                    }
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView music_list_gequ_item_number;
        CheckBox music_list_gequ_item_select;
        TextView music_list_gequ_item_name;
        TextView music_list_gequ_item_time;
        CheckableLinearLayout cllMusicSelect;

        ViewHolder(View view) {
            super(view);

            music_list_gequ_item_number = view.findViewById(R.id.music_list_gequ_item_number);
            music_list_gequ_item_select = view.findViewById(R.id.music_list_gequ_item_select);
            music_list_gequ_item_name = view.findViewById(R.id.music_list_gequ_item_name);
            music_list_gequ_item_time = view.findViewById(R.id.music_list_gequ_item_time);
            cllMusicSelect = view.findViewById(R.id.cll_music_select);
        }
    }

    /**
     * Removes the entry and its isCheck key. Keys of later positions and positionSelect stay as
     * they are, and nothing is notified, so the caller refreshes the list.
     */
    public void removeData(int position) {
        data.remove(position);
        isCheck.remove(position);
    }

    /**
     * Returns the adapter's own map, so deleteMapdata, removeData and setAllSelect change what the
     * caller holds.
     */
    public Map<Integer, Boolean> getMap() {
        return isCheck;
    }

    public void deleteMapdata() {
        isCheck.clear();
    }

    public void setIsEdit(boolean bl) {
        isEdit = bl;
    }

    /**
     * True sets every index from 0 to size - 1 in both isCheck and positionSelect. False clears
     * all flags for those indices and empties the map.
     */
    public void setAllSelect(boolean bl) {
        isAllSelect = bl;
        if (isAllSelect) {
            for (int i = 0; i < data.size(); i++) {
                isCheck.put(i, true);
                positionSelect[i] = true;
            }
        } else {
            for (int i = 0; i < data.size(); i++)
                positionSelect[i] = false;

            isCheck.clear();
        }
    }

    /**
     * Receives the row's checkbox and its layout position after each edit-mode toggle.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    private OnItemClickListener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    /**
     * Receives the bind-time position of a row tapped outside edit mode.
     */
    public interface OnItemClickToPlayListener {
        void onItemClickToPlay(int pos);
    }


    private OnItemClickToPlayListener mOnItemClickToPlayLitener;

    public void setOnItemClickToPlayLitener(OnItemClickToPlayListener mOnItemClickToPlayLitener) {
        this.mOnItemClickToPlayLitener = mOnItemClickToPlayLitener;
    }


}
