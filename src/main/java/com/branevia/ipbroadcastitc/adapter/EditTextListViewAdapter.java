/*
 * Shows a list of endpoint entries, each row with a name, an address and a checkbox whose checked
 * state is kept per list position in isSelected. The constructor and
 * setDataEditTextListViewAdapter make sure isSelected has an entry for every index of the current
 * list, because binding reads that entry for each row. A row tap reaches the registered
 * IAdapterClickListener only when the entry's online flag is non-zero; otherwise a toast is shown.
 * Whether checkboxes appear depends on the cached "isZhongduanFragment" flag, read at every bind.
 * setItemCheckBoxStatus lets a caller toggle a row from its view and record the result.
 */
package com.branevia.ipbroadcastitc.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.interfaces.IAdapterClickListener;
import com.branevia.ipbroadcastitc.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditTextListViewAdapter extends RecyclerView.Adapter<EditTextListViewAdapter.EditTextViewHolder> {

    private Context context;
    private List<AllZoomPortListModel> newChildList = new ArrayList<>();
    private IAdapterClickListener listener;


    /**
     * Maps list position to checked state and is public so callers can read which rows are
     * selected. Keys are positions, not entries, so they describe whatever entry sits at that
     * index.
     */
    public HashMap<Integer,Boolean> isSelected;
    public EditTextListViewAdapter(Context context, List<AllZoomPortListModel> newChildList) {
        this.context = context;
        this.newChildList = newChildList;
        isSelected = new HashMap<Integer,Boolean>();
        // 初始化数据
        initSelectedData();
    }
    /**
     * Puts false for every index from 0 to size - 1, so the first bind of each row finds a value
     * to unbox in onBindViewHolder.
     */
    private void initSelectedData() {
        for(int i=0; i<newChildList.size(); i++) {
            isSelected.put(i,false);
        }
    }
    /**
     * Wraps the given row view in a new holder only to find its checkbox by id, so the view must
     * be an inflated zhongduan_like_list_item row. It toggles the box, stores the new state under
     * position, and sets the checked or unchecked drawable by hand.
     */
    public void setItemCheckBoxStatus(View mView, int position){
        EditTextViewHolder holder = new EditTextViewHolder(mView);
        holder.create_zhongduan_child_item_left_check.toggle();
        isSelected.put(position, holder.create_zhongduan_child_item_left_check.isChecked());
        if(holder.create_zhongduan_child_item_left_check.isChecked()){
            holder.create_zhongduan_child_item_left_check.setButtonDrawable(R.drawable.xuanzhezhongduan_xuanze1);
        }else {
            holder.create_zhongduan_child_item_left_check.setButtonDrawable(R.drawable.xuanzhezhongduan_xuanze2);
        }
    }

    public void setAdapterClickListener(IAdapterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public EditTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.zhongduan_like_list_item, parent, false);
        return new EditTextViewHolder(view);
    }

    /**
     * Replaces the list and rebinds. isSelected keeps its entries, and each index past them starts
     * as false.
     */
    public void setDataEditTextListViewAdapter(List<AllZoomPortListModel> newChildList) {
        this.newChildList = newChildList;
        // Starts at the current map size, so existing entries, including checked ones, are kept.
        // For example, a map of 3 and a new list of 5 adds keys 3 and 4 as false; a shorter list
        // leaves the extra keys in place.
        for (int i = isSelected.size(); i < newChildList.size(); i++) {
            isSelected.put(i, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(EditTextViewHolder holder, final int position) {

        if (newChildList.size() > 0) {
            holder.ll_like_search_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time. The listener is called without
                    // a null check, so setAdapterClickListener must run before a row with a
                    // non-zero online flag is tapped.
                    if (newChildList.get(position).getJs_endpoint_online() == 0) {
                        ToastUtil.show(context, context.getResources().getString(R.string.zhongduan_no_online_show));
                    }else{
                        listener.adapterClick(v, position);
                    }
                }
            });

            // The flag is read on every bind, so a change to it shows once rows are rebound. When
            // it is true, the checkbox is hidden and isSelected is not read.
            if (AppDataCache.getInstance().getBoolean("isZhongduanFragment")){
                holder.create_zhongduan_child_item_left_check.setVisibility(View.GONE);
            }else{
                holder.create_zhongduan_child_item_left_check.setVisibility(View.VISIBLE);
                // Unboxes the map value, so an entry for this position must exist;
                // initSelectedData and setDataEditTextListViewAdapter provide one.
                holder.create_zhongduan_child_item_left_check.setChecked(isSelected.get(position));
                if (holder.create_zhongduan_child_item_left_check.isChecked()) {
                    holder.create_zhongduan_child_item_left_check.setButtonDrawable(R.drawable.xuanzhezhongduan_xuanze1);
                } else {
                    holder.create_zhongduan_child_item_left_check.setButtonDrawable(R.drawable.xuanzhezhongduan_xuanze2);
                }
            }
            holder.zhongduan_child_item_text.setText(newChildList.get(position).getJs_endpoint_name());
            holder.zhongduan_child_item_number.setText(newChildList.get(position).getJs_endpoint_address());
            // Rows whose online flag is 0 get text_light_conmon for their name text; all others
            // get text_dark_conmon.
            holder.zhongduan_child_item_text.setTextColor(ContextCompat.getColor(context, newChildList.get(position).getJs_endpoint_online() == 0 ? R.color.text_light_conmon : R.color.text_dark_conmon));
        }
    }

    @Override
    public int getItemCount() {
        return newChildList.size();
    }

    class EditTextViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_like_search_item;
        private CheckBox create_zhongduan_child_item_left_check;
        private TextView zhongduan_child_item_text;
        private TextView zhongduan_child_item_number;

        public EditTextViewHolder(View itemView) {
            super(itemView);
            ll_like_search_item = itemView.findViewById(R.id.ll_like_search_item);
            create_zhongduan_child_item_left_check = itemView.findViewById(R.id.create_zhongduan_child_item_left_check);
            zhongduan_child_item_text = itemView.findViewById(R.id.zhongduan_child_item_text);
            zhongduan_child_item_number = itemView.findViewById(R.id.zhongduan_child_item_number);
        }
    }
}
