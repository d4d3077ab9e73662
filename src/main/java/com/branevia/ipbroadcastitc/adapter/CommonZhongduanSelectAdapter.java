/*
 * Drives an expandable list of terminals grouped by name, with a checkbox on each group and on
 * each terminal. parentList, onlineNumList and childList are parallel by group index, and
 * isGroupSelected and isSelected keep the box states under the same group and child indexes. A
 * terminal can appear in several groups, so the sync methods match copies by endpoint address:
 * setCommonCheckBoxStatus marks every copy, and setNoCommonGroupCheckBoxStatus marks copies in
 * other groups and recomputes those groups' boxes. A group click sets its own box and its online
 * terminals, then reports to IGroupAdapterClickListener. setDataUpdateToAdapter swaps in new data
 * and carries the existing selections over.
 */
package com.branevia.ipbroadcastitc.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import ren.solid.skinloader.load.SkinManager;

/**
 * 选择终端列表的核心适配器！
 * 这里有大量的逻辑，主要分为：
 * initSelectedData()，终端选择框的初始化数据
 * setCommonCheckBoxStatus()，设置选择终端的勾选-同步到同分组和其余分组的勾选或者取消勾选状态
 * setNoCommonGroupCheckBoxStatus()，设置选择终端的勾选-同步到不同分组的勾选或者取消勾选状态
 * setCurGroupAllItem()，设置选择终端的勾选-同步到当前分组在线终端全勾选或者全取消勾选状态
 * setCurGroupcheckBox()，设置选择终端的勾选-只改变gruopCheckBox自己本身的勾选或与取消勾选状态
 * setAllCheckBoxStatus()，设置选择终端的勾选-所有子项全勾选或者全取消勾选状态
 * setSaveCheckBoxStatus()，设置选择终端的勾选-保存多分组终端选配的获取数据，分组或者子项进行保存并且勾选
 * setDataUpdateToAdapter()，          数据请求下来要更新，设置到这个适配器里
 * getGroupView()，分组的渲染
 * getChildView()，子项的渲染
 * isChildSelectable()，设置所有子项可以点击
 * IGroupAdapterClickListener接口回调
 *
 */
public class CommonZhongduanSelectAdapter extends BaseExpandableListAdapter {

    private List<String> parentList; // 只用来显示父Group容器UI数据，真实group数据在childList
    private List<List<AllZoomPortListModel>> childList = new ArrayList<>(); // 用来存放真正的group和child数据

    /**
     * Online terminal count of each group as a numeric string, parsed when a group row is drawn or
     * clicked.
     */
    private List<String> onlineNumList; // 上面分组在线数量机合集

    private Context context;
    private IGroupAdapterClickListener listener;
    /**
     * Keyed by group index; a group click reads this entry to decide whether to check or uncheck.
     */
    private HashMap<Integer, Boolean> isGroupSelected; // 分组的勾选数据存储，本质是分组的checkBox状态记录
    /**
     * One map per group, keyed by child index; entry [i][j] is the box of childList[i][j].
     */
    public List<HashMap<Integer, Boolean>> isSelected;  // 子项的勾选数据存储，本质是终端的checkBox状态记录


    public CommonZhongduanSelectAdapter(Context context, List<String> parentList,
                                        List<String> onlineNumList, List<List<AllZoomPortListModel>> childList) {
        super();
        this.context = context;
        // 数据初始化
        this.parentList = parentList;
        this.onlineNumList = onlineNumList;

        this.isGroupSelected = new LinkedHashMap<>();
        this.isSelected = new ArrayList<>();

        // Must hold at least as many groups as parentList, because initSelectedData reads
        // childList.get(i) for each group name.
        this.childList = childList;
        // 初始化勾选数据
        initSelectedData();
    }


    public void setGroupIAdapterClickListener(IGroupAdapterClickListener listener) {
        this.listener = listener;
    }

    /**
     * 终端选择框的初始化数据
     */
    private void initSelectedData() {
        // 分组checkBox初始化为false，子项checkBox写入
        HashMap<Integer, Boolean> mChildCheck;
        for (int i = 0; i < parentList.size(); i++) {
            mChildCheck = new LinkedHashMap<>();
            isGroupSelected.put(i, false);
            for (int j = 0; j < childList.get(i).size(); j++) {
                mChildCheck.put(j, false);
            }
            isSelected.add(mChildCheck);
        }
    }


    /**
     * 设置选择终端的勾选-单个子item的勾选或者取消勾选状态
     *
     * @param mView
     * @param groupPosition
     * @param childPosition
     */
    public void setItemCheckBoxStatus(View mView, int groupPosition, int childPosition) {
        GuangboshiViewHolder holder = (GuangboshiViewHolder) mView.getTag();
        holder.create_zhongduan_child_item_left_check.toggle();
        isSelected.get(groupPosition).put(childPosition, holder.create_zhongduan_child_item_left_check.isChecked());
        notifyDataSetChanged();
    }

    /**
     * 设置选择终端的勾选-同步到同分组和其余分组的勾选或者取消勾选状态
     *
     * @param groupPosition
     * @param childPosition
     * @param mFlag
     */
    public void setCommonCheckBoxStatus(int groupPosition, int childPosition, Boolean mFlag) {
        // 循环所有勾选框并同步状态
        for (int i = 0; i < parentList.size(); i++) {
            for (int j = 0; j < childList.get(i).size(); j++) {
                // 按终端地址匹配
                if (childList.get(groupPosition).get(childPosition).getJs_endpoint_address()
                        .equals(childList.get(i).get(j).getJs_endpoint_address())) {
                    isSelected.get(i).put(j, mFlag);
                }
            }
        }
        // 更新视图
        notifyDataSetChanged();
    }


    /**
     * 设置选择终端的勾选-同步到不同分组的勾选或者取消勾选状态
     *
     * @param groupPosition
     * @param mFlag
     */
    public void setNoCommonGroupCheckBoxStatus(int groupPosition, Boolean mFlag) {
        // 循环所有勾选框并同步状态
        for (int i = 0; i < parentList.size(); i++) {
            if (groupPosition != i) {
                // 记录在线终端的总数和选中框的总数：不同分组、遍历
                int onlineZhongduanCountGroup = 0;
                int itemSelectCountGroup = 0;
                // 遍历判断是否相等
                for (int j = 0; j < childList.get(i).size(); j++) {
                    // 都是在线的终端
                    if (childList.get(i).get(j).getJs_endpoint_online() == 1) {
                        // 在线终端+1
                        onlineZhongduanCountGroup++;

                        // Matches against every terminal of the clicked group, offline ones
                        // included.
                        for (int k = 0; k < childList.get(groupPosition).size(); k++) {
                            // 都是在线的终端并且还有多分组有公共分组的终端
                            if (childList.get(groupPosition).get(k).getJs_endpoint_address()
                                    .equals(childList.get(i).get(j).getJs_endpoint_address())) {
                                // 刷新ui页面
                                isSelected.get(i).put(j, mFlag);
                                notifyDataSetChanged();
                            }
                        }
                    }
                }

                // 新数据源 更新每个item item下面group的状态
                HashMap<Integer, Boolean> integerBooleanHashMapGroup = isSelected.get(i);
                // Counts selected terminals that are online; offline selections do not count
                // toward the group box.
                for (int j = 0; j < integerBooleanHashMapGroup.size(); j++) {
                    if (childList.get(i).get(j).getJs_endpoint_online() == 1 && integerBooleanHashMapGroup.get(j)) {
                        itemSelectCountGroup++;
                    }
                }

                // 如果不同分组的在线终端大于0个，就判断是否相等并刷新页面终端显示情况显隐
                if (onlineZhongduanCountGroup > 0) {
                    setCurGroupcheckBox(i, (onlineZhongduanCountGroup == itemSelectCountGroup) ? true : false);
                    // 刷新页面
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 设置选择终端的勾选-同步到当前分组在线终端全勾选或者全取消勾选状态
     *
     * @param groupPosition
     * @param mFlag
     */
    private void setCurGroupAllItem(int groupPosition, Boolean mFlag) {
        // 同步当前组对应的所有在线item的勾选
        for (int j = 0; j < childList.get(groupPosition).size(); j++) {
            if (childList.get(groupPosition).get(j).getJs_endpoint_online() == 1 &&
                    isSelected.get(groupPosition).get(j) != mFlag) {
                isSelected.get(groupPosition).put(j, mFlag);
            }
        }
        // 更新UI界面视图
        notifyDataSetChanged();
    }


    /**
     * 设置选择终端的勾选-只改变gruopCheckBox自己本身的勾选或与取消勾选状态
     *
     * @param groupPosition
     * @param mFlag
     */
    public void setCurGroupcheckBox(int groupPosition, Boolean mFlag) {
        isGroupSelected.put(groupPosition, mFlag);
        notifyDataSetChanged();
    }


    /**
     * 设置选择终端的勾选-所有子项全勾选或者全取消勾选状态
     *
     * @param mFlag
     */
    public void setAllCheckBoxStatus(Boolean mFlag) {
        // 同步所有终端都勾选或者或取消勾选
        for (int i = 0; i < parentList.size(); i++) {
            for (int j = 0; j < childList.get(i).size(); j++) {
                isSelected.get(i).put(j, mFlag);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置选择终端的勾选-保存多分组终端选配的获取数据，分组或者子项进行保存并且勾选
     *
     * @param mFlag
     * @param saveSelectAddressList
     * @param view
     */
    public void setSaveCheckBoxStatus(Boolean mFlag, ArrayList<String> saveSelectAddressList, ExpandableListView view) {
        // 同步所有终端
        for (int i = 0; i < parentList.size(); i++) {
            for (int j = 0; j < childList.get(i).size(); j++) {
                // 每项地址循环勾选或取消勾选
                for (int k = 0; k < saveSelectAddressList.size(); k++) {
                    // 看看地址相等不，按照地址勾选保存过的数据
                    if (saveSelectAddressList.get(k).equals(childList.get(i).get(j).getJs_endpoint_address())) {
                        isSelected.get(i).put(j, mFlag);
                        // 展开组
                        view.expandGroup(i);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 数据请求下来要更新，设置到这个适配器里
     *
     * @param parentList    组数据
     * @param onlineNumList
     * @param childList     子项数据
     */
    public void setDataUpdateToAdapter(List<String> parentList, List<String> onlineNumList, List<List<AllZoomPortListModel>> childList) {
        // The selection maps are rebuilt for the new data: a terminal keeps its selection by its
        // address and a group its box by its name, so moved terminals and added groups keep theirs.
        List<String> oldParentList = this.parentList;
        List<List<AllZoomPortListModel>> oldChildList = this.childList;
        HashMap<Integer, Boolean> oldGroupSelected = isGroupSelected;
        List<HashMap<Integer, Boolean>> oldSelected = isSelected;
        this.parentList = parentList;
        this.onlineNumList = onlineNumList;

        this.childList = childList;
        isGroupSelected = new LinkedHashMap<>();
        isSelected = new ArrayList<>();
        // Starts all groups and terminals at false before restoring.
        initSelectedData();
        for (int i = 0; i < parentList.size(); i++) {
            // A group box is restored from the first old group with the same name; a new name, or
            // an old box that was not TRUE, gives false. Example: old ["A", "B"] with A checked,
            // new ["B", "A"], so new index 1 is checked.
            int oldGroup = oldParentList.indexOf(parentList.get(i));
            isGroupSelected.put(i, oldGroup >= 0 && Boolean.TRUE.equals(oldGroupSelected.get(oldGroup)));
        }
        // Each old selected terminal marks every new copy with the same address. Example: X was
        // selected at old group 0 child 2 and now sits at group 1 child 0 and group 3 child 5, so
        // both become true. Addresses absent from the new data are dropped, and group boxes are
        // not recomputed from the children.
        for (int i = 0; i < oldSelected.size(); i++) {
            for (int j : oldSelected.get(i).keySet()) {
                if (oldSelected.get(i).get(j)) {
                    String address = oldChildList.get(i).get(j).getJs_endpoint_address();
                    for (int g = 0; g < parentList.size(); g++) {
                        for (int c = 0; c < childList.get(g).size(); c++) {
                            if (address.equals(childList.get(g).get(c).getJs_endpoint_address())) {
                                isSelected.get(g).put(c, true);
                            }
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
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

    /**
     * Ids are positions, which is why hasStableIds returns false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 分组的渲染
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GuangboshiViewHolder group_holder;
        // Views are reused through the tag; a recycled view must come from this same group layout.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.zhongduan_list_parent_item, null);
            // 创建分组型viewholder，true表示分组
            group_holder = new GuangboshiViewHolder(convertView, true);
            convertView.setTag(group_holder);
        } else {
            group_holder = (GuangboshiViewHolder) convertView.getTag();
        }

        // 设置组名数据
        group_holder.text.setText(parentList.get(groupPosition));
        // A stored group named "未分组" is shown with the no_group string instead.
        if (parentList.get(groupPosition).equals("未分组")) {
            group_holder.text.setText(R.string.no_group);
        }
        group_holder.create_zhongduan_parent_item_check.setVisibility(View.VISIBLE);

        // 没有初始化checkBox状态置为false
        if (isGroupSelected.get(groupPosition) == null) {
            isGroupSelected.put(groupPosition, false);
        }
        // 渲染组名checkBox的状态
        group_holder.create_zhongduan_parent_item_check.setButtonDrawable(isGroupSelected.get(groupPosition) ?
                R.drawable.xuanzhezhongduan_xuanze1 : R.drawable.xuanzhezhongduan_xuanze2);

        // 组名checkBox的点击事件
        group_holder.ll_create_zhongduan_parent_item_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the cached flag isStartMultiBroadcast is true, a group click only shows a
                // toast and changes nothing.
                if (AppDataCache.getInstance().getBoolean("isStartMultiBroadcast")) {
                    ToastUtil.show(context, R.string.broadcasting_no_all_select);
                } else {
                    // 有在线终端才执行
                    if (Integer.valueOf(onlineNumList.get(groupPosition)) > 0) {
                        // 处理点击事件
                        if (isGroupSelected.get(groupPosition)) {
                            // 点击后改变点击组名状态
                            setCurGroupcheckBox(groupPosition, false);
                            // 同步改变本组内的终端item状态
                            setCurGroupAllItem(groupPosition, false);
                            // 改变不同组名的勾选状态
                            listener.groupIAdapterClickListener(false, groupPosition);
                        } else {
                            // 点击后改变点击组名状态
                            setCurGroupcheckBox(groupPosition, true);
                            // 同步改变本组内的终端item状态
                            setCurGroupAllItem(groupPosition, true);
                            // 改变不同组名的勾选状态
                            listener.groupIAdapterClickListener(true, groupPosition);
                        }
                    }
                }
            }
        });
        // 选中的数量
        int cur_select_num = 0;
        if (childList.size() > 0) {
            for (int i = 0; i < childList.get(groupPosition).size(); i++) {
                if (isSelected.get(groupPosition).get(i) != null && isSelected.get(groupPosition).get(i)) {
                    cur_select_num++;
                }
            }
            // With nothing selected, the row shows online count / total, for example "3/10" for 3
            // online of 10 terminals.
            if (cur_select_num == 0) {
                // 分组下面的在线终端数量
                group_holder.info.setText(Integer.parseInt(onlineNumList.get(groupPosition)) == 0 ?
                        Integer.parseInt("0") + "/" + childList.get(groupPosition).size() :
                        Integer.parseInt(onlineNumList.get(groupPosition)) + "/" + childList.get(groupPosition).size());
            } else {
                // 已选数量着主题色
                String selected = context.getResources().getString(R.string.selected) + " ";
                SpannableString spannableString = new SpannableString(selected
                        + cur_select_num + File.separator + childList.get(groupPosition).size());
                int color;
                if (SkinManager.getInstance().isExternalSkin()) {
                    color = SkinManager.getInstance().getColor(R.color.main_color);
                } else {
                    color = ContextCompat.getColor(context, R.color.main_color);
                }
                // Colors every digit of the count, whatever the length of the selected string.
                spannableString.setSpan(new ForegroundColorSpan(color), selected.length(),
                        selected.length() + String.valueOf(cur_select_num).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                group_holder.info.setText(spannableString);
            }
        } else {
            // 分组下面的在线数量
            group_holder.info.setText(Integer.parseInt(onlineNumList.get(groupPosition)) == 0 ?
                    Integer.parseInt("0") + "/" + childList.get(groupPosition).size() :
                    Integer.parseInt(onlineNumList.get(groupPosition)) + "/" + childList.get(groupPosition).size());
        }

        // 切换分组展开图标
        if (isExpanded) {
            group_holder.iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.zhongduan_list_pre));
        } else {
            group_holder.iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.zhongduan_list));
        }

        return convertView;
    }

    /**
     * 子项的渲染
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        GuangboshiViewHolder holder;
        // Child views come from a separate layout, and their holders are built in child mode.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.zhongduan_list_child_item, null);
            // 创建子项型viewholder，false表示子项
            holder = new GuangboshiViewHolder(convertView, false);
            convertView.setTag(holder);
        } else {
            holder = (GuangboshiViewHolder) convertView.getTag();
        }

        // 子项数据获取
        List<AllZoomPortListModel> childListItem = childList.get(groupPosition);

        // 左child的图片隐藏
        holder.iv.setVisibility(View.GONE);
        // 左child的check设置显示
        holder.create_zhongduan_child_item_left_check.setVisibility(View.VISIBLE);
        // 右child的图片设置显示
        holder.zhongduan_child_item_right_image.setVisibility(View.VISIBLE);

        // 初始化选择框子项的状态置为false
        if (isSelected.get(groupPosition).get(childPosition) == null) {
            isSelected.get(groupPosition).put(childPosition, false);
        }
        // 渲染子项的状态
        holder.create_zhongduan_child_item_left_check.setChecked(isSelected.get(groupPosition).get(childPosition));
        // The drawable follows the checked state, using the same pair of images as the group box.
        holder.create_zhongduan_child_item_left_check.setButtonDrawable(holder.create_zhongduan_child_item_left_check.isChecked() ?
                R.drawable.xuanzhezhongduan_xuanze1 : R.drawable.xuanzhezhongduan_xuanze2);

        // 终端渲染终端在线、离线等状态
        if (childListItem.size() > 0) {
            // 子item
            AllZoomPortListModel allZoomPortListModel_item = childListItem.get(childPosition);

            int js_endpoint_online = allZoomPortListModel_item.getJs_endpoint_online();

            // 离线
            if (js_endpoint_online == 0) {
                // 离线
                holder.zhongduan_child_item_right_image.setImageResource(R.drawable.ic_zhongduan_off_oline);
                holder.text.setTextColor(context.getResources().getColor(R.color.text_light_conmon));
                holder.info.setTextColor(context.getResources().getColor(R.color.text_light_conmon));
                // 在线
            } else if (js_endpoint_online == 1) {
                holder.zhongduan_child_item_right_image.setImageResource(R.drawable.ic_zhongduan_oline);
                holder.text.setTextColor(context.getResources().getColor(R.color.text_dark_conmon));
                holder.info.setTextColor(context.getResources().getColor(R.color.text_dark_conmon));
            }

            // 如果是占线状态
            if (!StringUtil.isEmpty(allZoomPortListModel_item.getJs_task_name())) {
                holder.zhongduan_child_item_right_image.setImageResource(R.drawable.ic_zhongduan_busy);
                holder.text.setTextColor(context.getResources().getColor(R.color.text_dark_conmon));
                holder.info.setTextColor(context.getResources().getColor(R.color.text_dark_conmon));
            }

            // 终端名称显示
            if (StringUtil.isEmpty(allZoomPortListModel_item.getJs_endpoint_name())) {
                holder.text.setText(allZoomPortListModel_item.getJs_endpoint_address());
            } else {
                holder.text.setText(allZoomPortListModel_item.getJs_endpoint_name());
            }

            // 终端地址显示
            holder.info.setText(allZoomPortListModel_item.getJs_endpoint_address());
        }

        return convertView;
    }


    /**
     * 设置所有子项可以点击
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * One holder type serves both row kinds; the fields of the other kind stay null. Group holders
     * have no child checkbox or right image, and child holders have no group panel or group
     * checkbox.
     */
    public class GuangboshiViewHolder {

        /**************************组型**********************************/
        LinearLayout ll_create_zhongduan_parent_item_cb;    // 组名checkBox的点击面板1
        CheckBox create_zhongduan_parent_item_check;

        /**************************子型**********************************/
        TextView text;  // 组名称或者子项的终端名称
        ImageView iv;  // 组的展开图标或者子项左侧的图标
        TextView info;  // 组在线数量或者子项的终端地址

        ImageView zhongduan_child_item_right_image;  // 子项的右侧图标
        CheckBox create_zhongduan_child_item_left_check;  // 子项checkBox的点击面板2


        /**
         * viewholder
         *
         * @param view
         * @param isGroupView true表示组，false表示子项
         */
        GuangboshiViewHolder(View view, boolean isGroupView) {
            if (isGroupView) { // 分组
                ll_create_zhongduan_parent_item_cb = (LinearLayout) view.findViewById(R.id.ll_create_zhongduan_parent_item_cb);
                iv = (ImageView) view.findViewById(R.id.zhongduan_parent_item_left_image);
                create_zhongduan_parent_item_check = (CheckBox) view.findViewById(R.id.create_zhongduan_parent_item_check);
                text = (TextView) view.findViewById(R.id.zhongduan_parent_item_text);
                info = (TextView) view.findViewById(R.id.zhongduan_parent_item_number);
            } else { // 子项
                create_zhongduan_child_item_left_check = (CheckBox) view.findViewById(R.id.create_zhongduan_child_item_left_check);
                zhongduan_child_item_right_image = (ImageView) view.findViewById(R.id.zhongduan_child_item_right_image);
                text = (TextView) view.findViewById(R.id.zhongduan_child_item_text);
                iv = (ImageView) view.findViewById(R.id.zhongduan_child_item_left_image);
                info = (TextView) view.findViewById(R.id.zhongduan_child_item_number);
            }
        }
    }

    /**
     * groupCheckBox回调，参数1：true表示checkBox勾选，false表示checkBox取消勾选；整形groupPosition，表示父组下标；
     */
    public interface IGroupAdapterClickListener {
        void groupIAdapterClickListener(boolean isChecked, int groupPosition);
    }

}
