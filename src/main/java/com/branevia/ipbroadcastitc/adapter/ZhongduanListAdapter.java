/*
 * Lists terminals by address string and colours each row by a per-row state code kept in
 * zhongduanStateMap. setData resets every code to 0, and updateGroupChildData fills the codes from
 * grouped AllZoomPortListModel lists by matching addresses. In edit mode each row shows a check
 * box; tapping the row flips positionSelect for that position and keeps isCheck holding only the
 * checked positions, which callers read through getMap. setAllSelect fills or clears both at once.
 * setData must run first, because it creates isCheck and positionSelect, which every other method
 * uses.
 */
package com.branevia.ipbroadcastitc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.UiUtil;
import com.branevia.ipbroadcastitc.widget.custom.CheckableLinearLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZhongduanListAdapter extends RecyclerView.Adapter<ZhongduanListAdapter.ViewHolder> {

    private Context context;
    private boolean isEdit;
    /**
     * Endpoint address strings; updateGroupChildData matches them against getJs_endpoint_address.
     */
    private List<String> terminalData;
    private OnItemClickListener mOnItemClickLitener;
    private Map<Integer, Integer> zhongduanStateMap = new LinkedHashMap<>(); // 0---设备不在线     1---设备在线   2--- 设备忙
    /**
     * Only checked positions are keys, each mapped to true; unchecked positions are removed, not
     * stored as false.
     */
    private Map<Integer, Boolean> isCheck;
    private boolean isAllSelect;
    /**
     * Drives the check box state on bind; setData sizes it one larger than the list.
     */
    private boolean[] positionSelect;

    public ZhongduanListAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setData(List<String> data) {
        this.terminalData = data;
        // A fresh map and a fresh array drop any earlier selection.
        isCheck = new LinkedHashMap<>();
        positionSelect = new boolean[terminalData.size()+1];
        // With an empty list the state map is not cleared, so codes from an earlier list stay;
        // they are not read while getItemCount is 0.
        if (data.size() > 0) {
            zhongduanStateMap.clear();
            for (int i = 0; i < data.size(); i++) {
                zhongduanStateMap.put(i, 0);
            }
        }
    }

    void removeData(int position) {
        // Drops only the selection key for that position; terminalData is left as it is.
        isCheck.remove(position);
    }

    public Map<Integer, Boolean> getMap(){
        return isCheck;
    }

    public void deleteMapdata(){
        isCheck.clear();
    }

    public void setIsEdit(boolean isEdit){
        this.isEdit = isEdit;
    }

    /**
     * e.g. with three rows, true gives isCheck {0=true, 1=true, 2=true} and sets all three flags;
     * false clears the flags and empties the map.
     */
    public void setAllSelect(boolean isAllSelect) {
        this.isAllSelect = isAllSelect;
        if (this.isAllSelect) {
            for (int i = 0; i < terminalData.size() ; i++) {
                isCheck.put(i,true);
                positionSelect[i] = true;
            }
        }else {
            for (int i = 0; i < terminalData.size() ; i++) {
                positionSelect[i] = false;
            }
            isCheck.clear();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.music_list_zhongduan_item, parent, false));
    }

    @Override
    public void onBindViewHolder (final ViewHolder holder, final int position) {

        holder.music_list_zhongduan_item_name.setText(terminalData.get(position));

        holder.music_list_zhongduan_item_service.setVisibility(View.VISIBLE);
        // Unboxing the stored Integer needs an entry for each position, which setData puts in; a
        // code other than 0, 1 or 2 leaves the colour and icon that the reused view already had.
        if (zhongduanStateMap.get(position) == 0) {
            holder.music_list_zhongduan_item_name.setTextColor(context.getResources().getColor(R.color.text_light_conmon));
            UiUtil.setTextViewDrawableLeft(context, holder.music_list_zhongduan_item_service, R.drawable.ic_zhongduan_off_oline);
        } else if (zhongduanStateMap.get(position) == 1) {
            holder.music_list_zhongduan_item_name.setTextColor(context.getResources().getColor(R.color.text_dark_conmon));
            UiUtil.setTextViewDrawableLeft(context, holder.music_list_zhongduan_item_service, R.drawable.ic_zhongduan_oline);
        } else if (zhongduanStateMap.get(position) == 2) {
            holder.music_list_zhongduan_item_name.setTextColor(context.getResources().getColor(R.color.text_dark_conmon));
            UiUtil.setTextViewDrawableLeft(context, holder.music_list_zhongduan_item_service, R.drawable.ic_zhongduan_busy);
        }

        if (isEdit) {
            holder.checkBox.setVisibility(View.VISIBLE);
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Disabled so the user can't toggle it directly; selection changes only through the row
        // click below.
        holder.checkBox.setEnabled(false);
        holder.checkBox.setChecked(positionSelect[position]);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the holder's current layout position, not the captured position, so the key
                // follows where the row is shown now.
                int getPosition = holder.getLayoutPosition();
                if (isChecked){
                    isCheck.put(getPosition, isChecked);
                }else {
                    isCheck.remove(getPosition);
                }
            }
        });

        holder.cllTerminalSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode the tap only reaches the listener and leaves the selection
                // untouched.
                if (isEdit) {
                    ((CheckableLinearLayout)v).toggle();
                    // e.g. an unselected row 2 becomes true and isCheck gets 2=true; a second tap
                    // flips it back and removes key 2.
                    positionSelect[position] = !positionSelect[position];
                    if (positionSelect[position])
                        isCheck.put(position,positionSelect[position]);
                    else
                        isCheck.remove(position);
                }
                // Called in both modes; the listener tells them apart by isEdit and gets the
                // layout position rather than the captured one.
                if (null != mOnItemClickLitener)
                    mOnItemClickLitener.onItemClick(holder.checkBox, holder.getLayoutPosition(), isEdit);
            }
        });
    }

    /**
     * onLineNumList needs at least parentList.size() groups, one per parent name. Every model is
     * compared with every row, so a row whose address appears more than once ends with the code
     * from the last match.
     */
    public void updateGroupChildData(List<String> parentList, List<List<AllZoomPortListModel>> onLineNumList) {
        for (int i = 0; i < parentList.size(); i++) {
            for (int j = 0; j < onLineNumList.get(i).size(); j++) {
                AllZoomPortListModel allZoomPortListModel = onLineNumList.get(i).get(j);
                for (int z = 0; z < terminalData.size(); z++) {
                    if (allZoomPortListModel.getJs_endpoint_address().equals(terminalData.get(z))) {
                        // Online values other than 0 and 1 leave the code as it was, though the
                        // task-name check below still applies.
                        if (allZoomPortListModel.getJs_endpoint_online() == 0)
                            zhongduanStateMap.put(z, 0);
                        else if (allZoomPortListModel.getJs_endpoint_online() == 1)
                            zhongduanStateMap.put(z, 1);

                        // This runs after the online check, so code 2 wins; e.g. online 1 with a
                        // task name ends as 2.
                        if (!StringUtil.isEmpty(allZoomPortListModel.getJs_task_name()))  // 如果是忙时，值包含在线
                            zhongduanStateMap.put(z, 2);
                    }
                }
            }
        }
        // One full refresh after all updates; rows with no matching model keep their previous
        // code.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return terminalData == null ? 0 : terminalData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position,boolean isEdit);
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView music_list_zhongduan_item_name;
        TextView music_list_zhongduan_item_service;
        CheckBox checkBox;
        CheckableLinearLayout cllTerminalSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            music_list_zhongduan_item_name = itemView.findViewById(R.id.music_list_zhongduan_item_name);
            music_list_zhongduan_item_service = itemView.findViewById(R.id.music_list_zhongduan_item_service);
            checkBox = itemView.findViewById(R.id.cb_terminal_list_select);
            cllTerminalSelect = itemView.findViewById(R.id.cll_select);
        }
    }
}
