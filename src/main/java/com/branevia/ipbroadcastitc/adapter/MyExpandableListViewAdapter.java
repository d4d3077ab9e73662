/*
 * Backs an ExpandableListView of terminal groups for choosing terminals. parentList holds the
 * group names, childList holds each group's AllZoomPortListModel terminals at the same index, and
 * onlineNumList holds each group's online count as a numeric string. A terminal's selection lives
 * in its model's isSelect string, and a group's whole-group tick lives in isGroupSelected. Tapping
 * a group header toggles all online terminals in that group, tapping a child toggles only that
 * one, and each change is mirrored into the list view's checked items and reported through the
 * matching listener. Callers fill isSelectNum to show a selected count per group, and
 * setDataUpdateToAdapter swaps in new lists and redraws.
 */
package com.branevia.ipbroadcastitc.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.activity.CreateZhongduanSelectActivity;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;
import com.branevia.ipbroadcastitc.widget.custom.CheckableLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import ren.solid.skinloader.load.SkinManager;

public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> parentList;
    /**
     * Outer index is the group position and inner index the child position; it must have an entry
     * for every group in parentList.
     */
    private List<List<AllZoomPortListModel>> childList = new ArrayList<>();
    /**
     * Maps a group index to its number of selected children. When an entry exists and is non-zero,
     * the header shows it in place of the online count; callers fill it, since this adapter never
     * writes it.
     */
    public HashMap<Integer, Integer> isSelectNum;
    /**
     * Maps a group index to whether the header tick is on. The constructor seeds false for each
     * group, and getGroupView adds false for any group that has no entry yet.
     */
    public HashMap<Integer, Boolean> isGroupSelected;

    public interface OnItemClickListener {
        void onItemClick(View view, List<List<AllZoomPortListModel>> zhongduanList, boolean isChecked, int groupPosition, int childPosition);
    }

    public interface OnGroupItemClickListener {
        void onGroupItemClick(List<List<AllZoomPortListModel>> zhongduanList, boolean isChecked, int groupPosition);
    }

    /**
     * Online counts per group are kept as strings and parsed with Integer.valueOf or parseInt.
     * Each must be a decimal integer, or a NumberFormatException is thrown when the header is
     * drawn or tapped.
     */
    private List<String> onlineNumList;
    private OnItemClickListener mOnItemClickLitener;
    private OnGroupItemClickListener mOnGroupItemClickLitener;

    // 构造函数，传入必要参数 数据源
    public MyExpandableListViewAdapter(Context context, List<String> parentList,
                                       List<List<AllZoomPortListModel>> childList, List<String> onlineNumList) {
        // The three lists are kept by reference and must line up by index; parentList must be
        // non-null, since its size seeds isGroupSelected.
        super();
        this.context = context;
        this.onlineNumList = onlineNumList;
        this.childList = childList;
        this.parentList = parentList;
        isSelectNum = new LinkedHashMap<>();
        if (isGroupSelected == null) {
            isGroupSelected = new LinkedHashMap<>();
            for (int i = 0; i < parentList.size(); i++) {
                isGroupSelected.put(i, false);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return parentList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return parentList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // An out-of-range position is clamped to the last group; for example, with 3 groups a
        // position of 5 gives id 2. With an empty parentList, any position of zero or more gives
        // -1.
        if (parentList != null && groupPosition > parentList.size() - 1) {
            groupPosition = parentList.size() - 1;
        }
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Child ids repeat from group to group, and the adapter reports its ids as unstable just
        // below.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }


    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnGroupItemClickListener(final OnGroupItemClickListener mOnGroupItemClickLitener) {
        this.mOnGroupItemClickLitener = mOnGroupItemClickLitener;
    }

    /**
     * All three lists are replaced by reference before the redraw, and isGroupSelected is not
     * reset. Existing group flags therefore stay tied to their index, and getGroupView adds false
     * for any new index.
     */
    public void setDataUpdateToAdapter(List<String> parentList, List<String> tempOnlineNumList,
                                       List<List<AllZoomPortListModel>> child) {
        this.parentList = parentList;
        onlineNumList = tempOnlineNumList;
        childList = child;
        notifyDataSetChanged();
    }


    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        ViewHolderGroup holder = null;
        // A recycled header is reused through the holder in its tag; a new header is inflated and
        // its child views are looked up once.
        if (convertView == null) {
            holder = new ViewHolderGroup();
            convertView = View.inflate(context, R.layout.zhongduan_list_parent_item, null);
            holder.ll_create_zhongduan_parent_item_cb = convertView.findViewById(R.id.ll_create_zhongduan_parent_item_cb);

            holder.iv = (ImageView) convertView.findViewById(R.id.zhongduan_parent_item_left_image);
            holder.create_zhongduan_parent_item_check = (CheckBox) convertView
                    .findViewById(R.id.create_zhongduan_parent_item_check);
            holder.text = (TextView) convertView.findViewById(R.id.zhongduan_parent_item_text);
            holder.info = (TextView) convertView.findViewById(R.id.zhongduan_parent_item_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        // The click handler is set again on every draw, so it captures this draw's groupPosition.
        holder.ll_create_zhongduan_parent_item_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = Integer.valueOf(onlineNumList.get(groupPosition));
                // A group with zero online terminals ignores the tap entirely.
                if (number != 0) {
                    // Flips the group flag and writes the matching string only into children whose
                    // online value is non-zero; offline children keep their previous isSelect. The
                    // group listener is called directly, so setOnGroupItemClickListener must have
                    // run before a group with online terminals is tapped.
                    if (isGroupSelected.get(groupPosition)) {
                        isGroupSelected.put(groupPosition, false);
                        for (int j = 0; j < childList.get(groupPosition).size(); j++) {
                            if (childList.get(groupPosition).get(j).getJs_endpoint_online() != 0) {
                                childList.get(groupPosition).get(j).setIsSelect("false");
                            }
                        }
                        mOnGroupItemClickLitener.onGroupItemClick(childList, false, groupPosition);
                    } else {
                        isGroupSelected.put(groupPosition, true);
                        for (int j = 0; j < childList.get(groupPosition).size(); j++) {
                            if (childList.get(groupPosition).get(j).getJs_endpoint_online() != 0) {
                                childList.get(groupPosition).get(j).setIsSelect("true");
                            }
                        }
                        mOnGroupItemClickLitener.onGroupItemClick(childList, true, groupPosition);
                    }
                    // Redraws headers and children so the new header tick and child states appear.
                    notifyDataSetChanged();
                }
            }
        });
        // For example, with 2 of 5 children selected the text is the selected string, a space,
        // "2", File.separator ("/" on Android) and "5". The span then tints the character at index
        // 3 in main_color, taken from the external skin when one is active.
        if (isSelectNum.get(groupPosition) != null && isSelectNum.get(groupPosition) != 0) {
            SpannableString ss = new SpannableString(context.getResources().getString(R.string.selected) + " " + String.valueOf(isSelectNum.get(groupPosition)) + File.separator
                    + childList.get(groupPosition).size());
            ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().isExternalSkin() ?
                    SkinManager.getInstance().getColor(R.color.main_color) :
                    ContextCompat.getColor(context, R.color.main_color)), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置颜色
            holder.info.setText(ss);
        } else {
            // Without a selected count the header shows the online count over the total, such as
            // "3/5" for 3 online of 5 terminals. A count of zero gives "0/5".
            holder.info
                    .setText(
                            Integer.parseInt(onlineNumList.get(groupPosition)) == 0 ? Integer.parseInt("0") + "/" + childList.get(groupPosition).size() :
                                    Integer.parseInt(onlineNumList.get(groupPosition)) + "/" + childList.get(groupPosition).size());
        }

        holder.create_zhongduan_parent_item_check.setVisibility(View.VISIBLE);

        // Groups added after construction may have no entry, so false is stored before the value
        // is unboxed; unboxing a missing entry would throw a NullPointerException.
        if (isGroupSelected.get(groupPosition) == null) isGroupSelected.put(groupPosition, false);
        holder.create_zhongduan_parent_item_check
                .setButtonDrawable(isGroupSelected.get(groupPosition) ? R.drawable.xuanzhezhongduan_xuanze1
                        : R.drawable.xuanzhezhongduan_xuanze2);

        // The raw group name is shown, except that a group named with this literal shows the
        // localized no_group string instead.
        holder.text.setText(parentList.get(groupPosition));
        if (parentList.get(groupPosition).equals("未分组")) {
            holder.text.setText(R.string.no_group);
        }
        // The arrow image follows the expanded state that the list view passes in on each draw.
        if (isExpanded) {
            holder.iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.zhongduan_list_pre));
        } else {
            holder.iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.zhongduan_list));
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewHolder vh;
        View item = convertView;
        // A recycled child view keeps its holder in its tag, so findViewById runs only when a row
        // is first inflated.
        if (item == null) {
            item = LayoutInflater.from(context).inflate(R.layout.expandablelistview_check_item_view, parent, false);
            vh = new ViewHolder();
            // Creates a ViewHolder and store references to the child views
            vh.checkBox = (CheckBox) item.findViewById(R.id.checkbox);
            vh.layout = (CheckableLinearLayout) item.findViewById(R.id.layout);

            vh.zhongduan_child_item_right_image = (ImageView) item.findViewById(R.id.zhongduan_child_item_right_image);
            vh.terminalIP = (TextView) item.findViewById(R.id.item);
            vh.terminalName = (TextView) item.findViewById(R.id.zhongduan_child_item_text);

            item.setTag(vh);
        } else {
            vh = (ViewHolder) item.getTag();
        }
        final List<AllZoomPortListModel> listModel = childList.get(groupPosition);
        // The CheckBox only displays state; toggling goes through the row layout's click handler.
        vh.checkBox.setEnabled(false);

        // Offline terminals (online value 0) get light text and all other values get dark text, so
        // a recycled row never keeps the previous row's color.
        if (listModel.get(childPosition).getJs_endpoint_online() == 0) {
            vh.terminalIP.setTextColor(context.getResources().getColor(R.color.text_light_conmon));
            vh.terminalName.setTextColor(context.getResources().getColor(R.color.text_light_conmon));
        } else {
            vh.terminalIP.setTextColor(context.getResources().getColor(R.color.text_dark_conmon));
            vh.terminalName.setTextColor(context.getResources().getColor(R.color.text_dark_conmon));
        }
        AllZoomPortListModel allZoomPortListModel_item = listModel.get(childPosition);
        int onlineStatus = allZoomPortListModel_item.getJs_endpoint_online();
        // Status icon: 0 shows offline and 1 shows online, while any other value leaves the view's
        // previous image. A non-empty task name then overrides either icon with the busy icon.
        if (onlineStatus == 0) {
            vh.zhongduan_child_item_right_image.setImageResource(R.drawable.ic_zhongduan_off_oline);
        } else if (onlineStatus == 1) {
            vh.zhongduan_child_item_right_image.setImageResource(R.drawable.ic_zhongduan_oline);
        }
        if (!StringUtil.isEmpty(allZoomPortListModel_item.getJs_task_name())) {
            vh.zhongduan_child_item_right_image.setImageResource(R.drawable.ic_zhongduan_busy);
        }

        // The terminal name falls back to its address when empty, so the address can appear on
        // both lines.
        if (StringUtil.isEmpty(listModel.get(childPosition).getJs_endpoint_name())) {
            vh.terminalName.setText(listModel.get(childPosition).getJs_endpoint_address());
        } else {
            vh.terminalName.setText(listModel.get(childPosition).getJs_endpoint_name());
        }
        vh.terminalIP.setText(listModel.get(childPosition).getJs_endpoint_address());
        // The cast requires the adapter's context to be a CreateZhongduanSelectActivity that
        // contains create_zhongduan_list. The child's flat position in that list is computed from
        // its packed group and child position so its checked item can be kept in sync.
        final ExpandableListView expandableListView = (ExpandableListView) ((CreateZhongduanSelectActivity) context).findViewById(R.id.create_zhongduan_list);
        final int flatPosition = expandableListView.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
        final ViewHolder holder = vh;
        // Both the list view's checked item and the row layout follow the model's isSelect string;
        // any value other than "true" counts as unchecked.
        if ("true".equals(listModel.get(childPosition).getIsSelect())) {
            expandableListView.setItemChecked(flatPosition, true);
            vh.layout.setChecked(true);
        } else {
            expandableListView.setItemChecked(flatPosition, false);
            vh.layout.setChecked(false);
        }

        // Offline terminals only show a toast and stay unchanged. An online terminal is toggled,
        // its new state is stored in the model, the list view's item at the flatPosition computed
        // during this draw is updated, and the change goes to the child listener if one is set.
        vh.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (childList.get(groupPosition).get(childPosition).getJs_endpoint_online() == 0) {
                    ToastUtil.show(context, context.getResources().getString(R.string.zhongduan_no_online_show));
                } else {
                    ((CheckableLinearLayout) view).toggle();
                    childList.get(groupPosition).get(childPosition).setIsSelect("" + holder.layout.isChecked());
                    expandableListView.setItemChecked(flatPosition, ((CheckableLinearLayout) view).isChecked());
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(holder.layout, childList, holder.layout.isChecked(), groupPosition, childPosition);
                    }
                }
            }
        });
        return item;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports as selectable; offline terminals are refused in the row click
        // handler instead.
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Caches a child row's views so a recycled row skips the lookups.
     */
    private static class ViewHolder {
        CheckBox checkBox;
        CheckableLinearLayout layout;
        TextView terminalName;
        TextView terminalIP;
        ImageView zhongduan_child_item_right_image;
    }

    /**
     * Caches a group header's views, including the clickable layout that toggles the whole group.
     */
    private static class ViewHolderGroup {
        TextView info;
        ImageView iv;
        LinearLayout ll_create_zhongduan_parent_item_cb;
        CheckBox create_zhongduan_parent_item_check;
        TextView text;
    }
}
