/*
 * Lists endpoints from AllZoomPortListModel items so the user can pick several; each row shows the
 * endpoint name and address, and the name colour follows the online value. Selection is kept on
 * each model as the string "true" or "false" through setIsSelect, and onBindViewHolder reads it
 * back to check both the row layout and its check box. Tapping a row toggles it only when the
 * online value is not 0, then reports the list, the new state and the position to the
 * OnItemClickListener; otherwise a toast is shown. setData must be called before binding, since it
 * also sizes checkedState.
 */
package com.branevia.ipbroadcastitc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.utils.LayoutUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;
import com.branevia.ipbroadcastitc.widget.custom.CheckableLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TerminalSearchAdapter extends RecyclerView.Adapter<TerminalSearchAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference, so the isSelect changes made by clicks land in the list the caller passed
     * to setData.
     */
    private List<AllZoomPortListModel> data;
    private OnItemClickListener mOnItemClickLitener;

    @SuppressLint("UseSparseArrays")
    private Map<Integer, Boolean> isCheck = new HashMap<>();
    private boolean isAllSelect;
    /**
     * Scratch reference to the row being bound; the click handler reads data.get(position)
     * instead, so it does not depend on this.
     */
    private AllZoomPortListModel item;
    /**
     * One flag per row, sized by setData and flipped on each accepted tap alongside the isSelect
     * string.
     */
    private boolean[] checkedState;

    public TerminalSearchAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setData(List<AllZoomPortListModel> data) {
        this.data = data;
        checkedState = new boolean[data.size()];
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setAllSelect(boolean isAllSelect) {
        this.isAllSelect = isAllSelect;
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener){
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.create_music_select_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The check box can't be tapped on its own; its state follows the row layout.
        holder.create_music_list_gequ_item_select.setEnabled(false);
        item = data.get(position);
        holder.tvMusicName.setText(item.getJs_endpoint_name());
        holder.tvMusicLib.setText(item.getJs_endpoint_address());

        // An online value of 0 takes the light colour; any other value takes the dark one.
        if (item.getJs_endpoint_online() == 0)
            holder.tvMusicName.setTextColor(ContextCompat.getColor(context, R.color.text_light_conmon));
        else
            holder.tvMusicName.setTextColor(ContextCompat.getColor(context, R.color.text_dark_conmon));

        // Using "true".equals also treats a null isSelect as unselected.
        if ("true".equals(item.getIsSelect())){
            holder.create_music_list_gequ_item_select.setChecked(true);
            holder.checkableLinearLayout.setChecked(true);
        }else {
            holder.create_music_list_gequ_item_select.setChecked(false);
            holder.checkableLinearLayout.setChecked(false);
        }

        holder.checkableLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An online value of 0 blocks the toggle and shows a toast; the row, its model and
                // checkedState stay as they are.
                if (data.get(position).getJs_endpoint_online() == 0) {
                    ToastUtil.show(context, context.getResources().getString(R.string.zhongduan_no_online_show));
                }else {
                    ((CheckableLinearLayout)v).toggle();
                    checkedState[position] = !checkedState[position];
                    // The toggle above runs first, so isChecked() already gives the new state;
                    // e.g. an unchecked row becomes checked and its model is set to "true" via the
                    // boolean-to-string concatenation.
                    data.get(position).setIsSelect(holder.checkableLinearLayout.isChecked() + "");

                    // The listener is optional; without one the tap still updates the model.
                    if (null != mOnItemClickLitener)
                        mOnItemClickLitener.onItemClick(holder.checkableLinearLayout, data, holder.checkableLinearLayout.isChecked(),position);
                }
            }
        });



    }

    public Map<Integer, Boolean> getMap(){
        return isCheck;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvMusicName;
        private TextView tvMusicLib;
        private CheckBox create_music_list_gequ_item_select;
        private CheckableLinearLayout checkableLinearLayout;

        ViewHolder(View view) {
            super(view);
            create_music_list_gequ_item_select = view.findViewById(R.id.create_music_list_gequ_item_select);
            checkableLinearLayout = view.findViewById(R.id.cll_music);
            tvMusicName = view.findViewById(R.id.create_music_list_gequ_item_name);
            tvMusicLib = view.findViewById(R.id.create_music_list_gequ_lib);

            LayoutUtil.SetLayoutWidth(tvMusicLib, 250);
        }
    }

    /**
     * RecyclerView 条目单击的监听接口
     */
    public interface OnItemClickListener{
        /**
         * isChecked is the row's checked state after the toggle.
         */
        void onItemClick(View v, List<AllZoomPortListModel> list, boolean isChecked ,int position);
    }

    /**
     * adapter 删除数据方法
     * @param position 删除第几项，从0开始
     */
    void removeData(int position) {
        // data.remove(int) removes by index, while isCheck.remove autoboxes position and removes
        // that key. The caller has to notify the RecyclerView, since this method does not.
        data.remove(position);
        isCheck.remove(position);
    }
}
