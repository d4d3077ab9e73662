/*
 * Backs an expandable list of terminal groups. Each group row shows a name from parentList and an
 * online/total count built from onlineNumList and the size of the matching childList entry. Each
 * child row shows one AllZoomPortListModel with a status icon, a name and its address. The three
 * lists are parallel by group position, so every group index must be valid in all of them.
 * setUpdateAdapter swaps the group names and setAdapter swaps the counts and children; both then
 * call notifyDataSetChanged, and views are reused through a ViewHolder stored as the view tag.
 */
package com.branevia.ipbroadcastitc.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ZhongduanServiceIpListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> parentList;//第一层的数据 讲组是用于显示或者隐藏第二层
    /**
     * Online counts as decimal strings, parsed with Integer.parseInt in getGroupView, so a
     * non-numeric entry throws NumberFormatException.
     */
    private List<String> onlineNumList;
    private List<List<AllZoomPortListModel>> childList = new ArrayList<>();


    public ZhongduanServiceIpListAdapter(Context context, List<String> parentList,
                                         List<String> onlineNumList,List<List<AllZoomPortListModel>> childList) {
        super();
        this.context = context;
        this.parentList = parentList;
        this.onlineNumList = onlineNumList;
        this.childList = childList;
    }

    @Override
    //获得分组的数目
    public int getGroupCount() {
        return parentList.size();
    }

    //获得每组的子选项目数
    @Override
    public int getChildrenCount(int groupPosition) {
        // A position past the last group is clamped to the last group; e.g. with 3 groups,
        // position 5 counts the children of group 2.
        if (groupPosition > parentList.size()-1) {
            return childList.get(parentList.size() - 1).size();
        }else{
            return childList.get(groupPosition).size();
        }
    }

    //获得分组
    @Override
    public Object getGroup(int groupPosition) {
        return parentList.get(groupPosition);
    }

    //获得每组子选项
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Not clamped like getChildrenCount, so both positions must be in range.
        return childList.get(groupPosition).get(childPosition);
    }

    //获得groupId
    @Override
    public long getGroupId(int groupPosition) {

        // The same clamp as getChildrenCount, so a group's id is its position.
        if (groupPosition > parentList.size() - 1) {
            return parentList.size() - 1;
        } else {
            return groupPosition;
        }
    }

    //获得子选id
    @Override
    public long getChildId(int groupPosition, int childPosition) {


        // The id is just the position within the group, so ids repeat across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, not tied to items, so they don't survive changes to the data.
        return false;
    }

    /**
     * 获得组View的时候回调
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        //并非每次都去分配一个view 有限分配
          if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.zhongduan_list_parent_item, null);
            //holder与控件的绑定
            holder.iv = (ImageView) convertView.findViewById(R.id.zhongduan_parent_item_left_image);
            holder.text = (TextView) convertView.findViewById(R.id.zhongduan_parent_item_text);
            holder.info = (TextView) convertView.findViewById(R.id.zhongduan_parent_item_number);
            //设置缓存
            convertView.setTag(holder);
        } else {
            //有直接获得ViewHolder
            holder = (ViewHolder) convertView.getTag();
        }
        // With no groups the reused view is returned unchanged.
        if (parentList != null && parentList.size() > 0) {
            holder.text.setText(parentList.get(groupPosition));
            // When the stored name equals this literal, the no_group string resource replaces the
            // text set just above.
            if (parentList.get(groupPosition).equals("未分组")) {
                holder.text.setText(R.string.no_group);
            }

            // Both branches give the same text, online count over group size; e.g. online "3" with
            // 10 children shows 3/10, and "0" with 10 children shows 0/10.
            if (Integer.parseInt(onlineNumList.get(groupPosition)) == 0)
                holder.info.setText(Integer.parseInt("0") + "/" + childList.get(groupPosition).size());
            else
                holder.info.setText(Integer.parseInt(onlineNumList.get(groupPosition)) + "/" + childList.get(groupPosition).size());//显示在线数/组内终端数

            // The arrow icon follows the expanded state passed in by the list.
            if (isExpanded) {
                holder.iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.zhongduan_list_pre));//张开
            } else {
                holder.iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.zhongduan_list));//闭合
            }
        }

        return convertView;//将设置好的组视图返回
    }

    /**
     * 获得子View 的View的时候回调
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        //并非每次都去分配一个view 有限分配
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.zhongduan_list_child_item, null);
            //holder与各个控件的绑定
            holder.iv = (ImageView) convertView.findViewById(R.id.zhongduan_child_item_left_image);
            holder.text = (TextView) convertView.findViewById(R.id.zhongduan_child_item_text);
            holder.info = (TextView) convertView.findViewById(R.id.zhongduan_child_item_number);
            //设置缓存
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        List<AllZoomPortListModel> modelList = childList.get(groupPosition);
        // The size check guards the lookups below; when the group has children, childPosition must
        // be in range.
        if (modelList.size() > 0) {
            // Online values 0 and 1 choose the icon; any other value keeps the icon the reused
            // view had, unless the task-name check below sets one.
            if (modelList.get(childPosition).getJs_endpoint_online() == 0)
                holder.iv.setImageResource(R.drawable.ic_zhongduan_off_oline);
            else if (modelList.get(childPosition).getJs_endpoint_online() == 1)
                holder.iv.setImageResource(R.drawable.ic_zhongduan_oline);

            // 如果是忙时，值包含在线
            if (!StringUtil.isEmpty(modelList.get(childPosition).getJs_task_name()))
                holder.iv.setImageResource(R.drawable.ic_zhongduan_busy);

            //没有终端名称时显示终端地址
            if (StringUtil.isEmpty(modelList.get(childPosition).getJs_endpoint_name()))
                holder.text.setText(modelList.get(childPosition).getJs_endpoint_address());
            else
                holder.text.setText(modelList.get(childPosition).getJs_endpoint_name());
            // The address always goes in the second text view, even when it is also used as the
            // title.
            holder.info.setText(modelList.get(childPosition).getJs_endpoint_address());
        }
        return convertView;//将设置好的子视图返回
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so the list can report child clicks.
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    private class ViewHolder {
        ImageView iv;
        TextView text;
        TextView info;
    }

    /**
     * 这个是刷新列表的方法
     *
     * @param list 分组名称列表
     */
    public void setUpdateAdapter(List<String> list) {
        // Only the names change; onlineNumList and childList must still cover each group position.
        this.parentList = list;
        notifyDataSetChanged();
    }

    /**
     * Both lists replace the old ones and must line up with parentList by position.
     */
    public void setAdapter(List<String> onlineNumList, List<List<AllZoomPortListModel>> childList) {
        this.onlineNumList = onlineNumList;
        this.childList = childList;
        notifyDataSetChanged();
    }
}
