/*
 * Lets the user pick broadcast terminals, shown by group in an expandable list, and returns the
 * chosen endpoint addresses to the caller. The group names, online counts and per-group terminal
 * lists are read from AppDataCache and given to the adapter. The activity keeps a working list of
 * selected addresses in step with the adapter's per-child check map. Child taps, group check box
 * taps and results from the search page all change that list, and after each change the group
 * boxes are recomputed from the online children. While a multi broadcast is running, each tap may
 * move the selection at most one address away from the saved list. The confirm button returns the
 * addresses joined by commas, and EventBus state events refresh the online flags.
 */
package com.branevia.ipbroadcastitc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.adapter.CommonZhongduanSelectAdapter;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.event.ZhongduanStateEvent;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.branevia.ipbroadcastitc.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//公用的 广播终端选择页面
public class CommonZhongduanSelectActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final int GUANGBOSHIRESQUESTCODE = 1; //跳转到搜索终端页面时的请求码

    /**
     * 新建页面的  添加终端部分
     */
    private ExpandableListView elv_create_zhongduan_list;
    private CommonZhongduanSelectAdapter mAdapter;
    private List<String> parentList, onlineNumList;
    private List<List<AllZoomPortListModel>> groupChildFormatList;
    private ArrayList<String> selectAddressList = new ArrayList<>();
    private Context mContext;
    private TextView tv_zhongduan_select_num;
    private String removeStr = null;

    private Timer timerUpdateTerminalData = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is only added on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_guangboshi_select_zhongduan);
        // Registering under this name lets ActivityCollector.closeAllActivity, called in initView
        // after a language change, close this page as well.
        ActivityCollector.addActivity("CommonZhongduanSelectActivity", this);
        // onEventMainThread receives terminal state changes only while registered; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        mContext = this;
        // initView must run first, because setDataToAdapter attaches the adapter to the list view
        // it finds and initData writes to the count label.
        initView();
        initData();
    }

    private void initView() {
        String locale = AppDataCache.getInstance().getString("localeLanguage");
        if (locale != null) {
            // If the language saved in the cache no longer matches the system default, every
            // collected activity is closed and login is opened again; the rest of initView still
            // runs.
            if (!locale.equals(Locale.getDefault().toString())) {
                ActivityCollector.closeAllActivity();
                Log.e("==判断语言切换==", "判断语言切换");
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
        TextView tv_zhongduan_select_cancel = (TextView) findViewById(R.id.tv_zhongduan_select_cancel);
        tv_zhongduan_select_cancel.setOnClickListener(this);
        tv_zhongduan_select_num = (TextView) findViewById(R.id.tv_zhongduan_select_num);
        tv_zhongduan_select_num.setOnClickListener(this);
        RelativeLayout rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_search.setOnClickListener(this);
        elv_create_zhongduan_list = (ExpandableListView) findViewById(R.id.elv_create_zhongduan_list);
    }

    private void initData() {
        // The adapter and its listeners exist only when all three cached lists are present;
        // otherwise mAdapter stays null.
        setDataToAdapter();  //适配器中设置数据
        //设置已选择的 地址列表的checkbox
        selectAddressList = AppDataCache.getInstance().getList("selectAddressList");
        if (selectAddressList.size() > 0) {
            mAdapter.setSaveCheckBoxStatus(true, selectAddressList, elv_create_zhongduan_list); //设置之前选择的地址的checkbox
            //设置已选择的 分组列表的checkbox的状态
            for (int i = 0; i < parentList.size(); i++) {
                int onlineZhongduanCountGroup1 = 0;
                int itemSelectCountGroup1 = 0;
                for (int j = 0; j < groupChildFormatList.get(i).size(); j++) {
                    AllZoomPortListModel childInfo2 = groupChildFormatList.get(i).get(j);
                    if (childInfo2.getJs_endpoint_online() == 1) {
                        onlineZhongduanCountGroup1++;
                    }
                }

                HashMap<Integer, Boolean> integerBooleanHashMapGroup1 = mAdapter.isSelected.get(i);
                // The adapter's map is keyed by child position 0..n-1, so k indexes the same child
                // in groupChildFormatList.
                for (int k = 0; k < integerBooleanHashMapGroup1.size(); k++) {
                    if (groupChildFormatList.get(i).get(k).getJs_endpoint_online() == 1 && integerBooleanHashMapGroup1.get(k)) {
                        itemSelectCountGroup1++;
                    }
                }
                // Groups with no online terminal are left as they are, because 0 == 0 would
                // otherwise mark an empty group as fully selected.
                if (onlineZhongduanCountGroup1 > 0) {
                    mAdapter.setCurGroupcheckBox(i, onlineZhongduanCountGroup1 == itemSelectCountGroup1);
                }
            }
        }
        // The confirm label carries the count; with 2 addresses it reads the "sure" text followed
        // by "(2)".
        tv_zhongduan_select_num.setText(getResources().getString(R.string.sure) + "(" + selectAddressList.size() + ")");

        if (timerUpdateTerminalData == null) {
            timerUpdateTerminalData = new Timer();
        }
    }

    /**
     * 设置数据到适配器
     */
    private void setDataToAdapter() {
        //给适配器设置数据
        onlineNumList = AppDataCache.getInstance().getDataList("onlineNumList");
        parentList = AppDataCache.getInstance().getDataList("parentList");
        groupChildFormatList = AppDataCache.getInstance().getDataMiuList("groupChildFormatList");

        // If any list is missing, the page shows an empty list, and the event handler skips
        // updates because mAdapter stays null.
        if (onlineNumList != null && parentList != null && groupChildFormatList != null) {
            mAdapter = new CommonZhongduanSelectAdapter(mContext, parentList, onlineNumList, groupChildFormatList);

            //设置adapter
            elv_create_zhongduan_list.setAdapter(mAdapter);

            elv_create_zhongduan_list.setFocusable(true);

            //组中checkbox点击事件
            mAdapter.setGroupIAdapterClickListener(new CommonZhongduanSelectAdapter.IGroupAdapterClickListener() {
                @Override
                public void groupIAdapterClickListener(boolean isSelected, int groupPosition) {
                    // The adapter updates its child checks first, and the loop below reads
                    // isSelected to learn which children it actually checked, so only those
                    // addresses are added.
                    mAdapter.setNoCommonGroupCheckBoxStatus(groupPosition, isSelected);
                    List<AllZoomPortListModel> allZoomPortListModel = groupChildFormatList.get(groupPosition);
                    if (isSelected) {
                        //全选
                        for (int i = 0; i < allZoomPortListModel.size(); i++) {
                            if (mAdapter.isSelected.get(groupPosition).get(i)) {
                                // The contains test keeps an address that is already selected from
                                // being added twice.
                                if (!selectAddressList.contains(allZoomPortListModel.get(i).getJs_endpoint_address())) {
                                    selectAddressList.add(allZoomPortListModel.get(i).getJs_endpoint_address());
                                }
                            }
                        }
                    } else {
                        if (selectAddressList.size() > 0) {
                            // Unchecking removes each address of this group from the working list;
                            // with a null group the whole list is cleared.
                            if (allZoomPortListModel != null) {
                                for (int i = 0; i < allZoomPortListModel.size(); i++) {
                                    if (selectAddressList.contains(allZoomPortListModel.get(i).getJs_endpoint_address())) {
                                        // remove(Object) drops only the first equal entry, which
                                        // is enough because additions never duplicate an address.
                                        selectAddressList.remove(allZoomPortListModel.get(i).getJs_endpoint_address());
                                    }
                                }
                            } else {
                                selectAddressList.clear();
                            }
                        }
                    }
                    tv_zhongduan_select_num.setText(getResources().getString(R.string.sure) + "(" + selectAddressList.size() + ")");
                }
            });

            //子条目点击事件
            elv_create_zhongduan_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Positions index groupChildFormatList directly, so the list view's order must
                    // match the cached list.
                    AllZoomPortListModel childInfo = groupChildFormatList.get(groupPosition).get(childPosition);
                    if (childInfo.getJs_endpoint_online() == 0) {
                        ToastUtil.show(mContext, mContext.getResources().getString(R.string.zhongduan_no_online_show));
                        // Tapping an offline terminal only shows a toast; the click is reported as
                        // unhandled and the selection is not changed.
                        return false;
                    }
                    //得到子项的checkbox 设置当前item的checkbox的状态
                    CheckBox create_zhongduan_child_item_left_check = (CheckBox) v.findViewById(R.id.create_zhongduan_child_item_left_check);
                    // A box that is already checked means this tap unchecks the terminal.
                    if (create_zhongduan_child_item_left_check.isChecked()) {
                        if (AppDataCache.getInstance().getBoolean("isStartMultiBroadcast")) {
                            // The saved list is the selection last stored by a confirm made
                            // outside a multi broadcast; the running broadcast's limits are
                            // measured against it.
                            ArrayList<String> selectAddressListSave = AppDataCache.getInstance().getList("selectAddressList");

                            boolean isContainsAddress = false;
                            // The saved list is only searched when the working list is larger than
                            // it, so isContainsAddress stays false otherwise.
                            if (selectAddressList.size() > selectAddressListSave.size()) {
                                String address = groupChildFormatList.get(groupPosition).get(childPosition).getJs_endpoint_address();
                                for (int i = 0; i < selectAddressListSave.size(); i++) {
                                    if (address.equals(selectAddressListSave.get(i))) {
                                        isContainsAddress = true;
                                        break;
                                    }
                                }
                            }
                            // While a multi broadcast is running, unchecking is refused and the
                            // click consumed, so the box keeps its state, when the working list is
                            // already one shorter than the saved list. For example, with 3 saved
                            // and 2 selected, 3 - 2 == 1 blocks a second removal. It is also
                            // refused when the list has grown past the saved size and the tapped
                            // address is one of the saved addresses.
                            if (selectAddressListSave.size() - selectAddressList.size() == 1 || isContainsAddress) {
                                ToastUtil.show(mContext, R.string.show25);
                                return true;
                            }
                        }

                        // The adapter state is changed before the address is removed, so the group
                        // recount already sees the child as unchecked.
                        calculateItemSelectChange(groupPosition, childPosition, false);

                        selectAddressList.remove(groupChildFormatList.get(groupPosition).get(childPosition).getJs_endpoint_address());
                        if (AppDataCache.getInstance().getBoolean("isStartMultiBroadcast")) {
                            // During a multi broadcast only the latest unchecked address is kept;
                            // each removal overwrites the previous one, and it is returned as
                            // removeStr on confirm.
                            removeStr = groupChildFormatList.get(groupPosition).get(childPosition).getJs_endpoint_address();
                        }
                    } else {
                        if (AppDataCache.getInstance().getBoolean("isStartMultiBroadcast")) {
                            ArrayList<String> selectAddressListSave = AppDataCache.getInstance().getList("selectAddressList");

                            // The default of true means that when the working list is not shorter
                            // than the saved one, only the size test below decides.
                            boolean isContainsAddress = true;
                            if (selectAddressList.size() < selectAddressListSave.size()) {
                                isContainsAddress = false;
                                String address = groupChildFormatList.get(groupPosition).get(childPosition).getJs_endpoint_address();
                                for (int i = 0; i < selectAddressListSave.size(); i++) {
                                    if (address.equals(selectAddressListSave.get(i))) {
                                        isContainsAddress = true;
                                        break;
                                    }
                                }
                            }
                            // Checking follows the same rule in reverse. With 3 saved and 4
                            // selected, no further address may be added. When fewer than the saved
                            // count are selected, only a saved address may be re-checked.
                            if (selectAddressList.size() - selectAddressListSave.size() == 1 || !isContainsAddress) {
                                ToastUtil.show(mContext, R.string.show25);
                                return true;
                            }
                        }

                        // The adapter state is marked checked before the address is added, so the
                        // group box can become checked in the same pass.
                        calculateItemSelectChange(groupPosition, childPosition, true);

                        String js_endpoint_address = groupChildFormatList.get(groupPosition).get(childPosition).getJs_endpoint_address();
                        if (!selectAddressList.contains(js_endpoint_address)) {
                            selectAddressList.add(js_endpoint_address);
                        }
                    }
                    tv_zhongduan_select_num.setText(getResources().getString(R.string.sure) + "(" + selectAddressList.size() + ")");
                    // Returning true consumes the click, so the list view does no further handling
                    // of this tap.
                    return true;
                }
            });
        }
    }

    /**
     * @param groupPosition 组标记
     * @param childPosition 组内item标记
     * @param isItemSelected      组内item是否被选中
     */
    private void calculateItemSelectChange(int groupPosition, int childPosition, boolean isItemSelected) {
        int onlineZhongduanCount = 0;
        int itemSelectCount = 0;
        // Counts the online children of the tapped group, as the denominator for the group box.
        for (int j = 0; j < groupChildFormatList.get(groupPosition).size(); j++) {
            AllZoomPortListModel childInfo = groupChildFormatList.get(groupPosition).get(j);
            if (childInfo.getJs_endpoint_online() != 0) {
                onlineZhongduanCount++;
            }
        }

        //设置当前item的checkbox的状态
        mAdapter.setCommonCheckBoxStatus(groupPosition, childPosition, isItemSelected);

        HashMap<Integer, Boolean> integerBooleanHashMap = mAdapter.isSelected.get(groupPosition);
        for (int i = 0; i < integerBooleanHashMap.size(); i++) {
            if (groupChildFormatList.get(groupPosition).get(i).getJs_endpoint_online() == 1 && integerBooleanHashMap.get(i)) {
                itemSelectCount++;
            }
        }

        // Example: 4 children with 3 online and 2 already checked; checking the third online child
        // gives 3 == 3, so the group box becomes checked.
        if (onlineZhongduanCount > 0) {
            //设置当前组的checkbox的状态
            mAdapter.setCurGroupcheckBox(groupPosition, onlineZhongduanCount == itemSelectCount);
        }

        //再遍历一遍所有有关分组的checkbox 是否要变为选中的状态
        for (int i = 0; i < parentList.size(); i++) {
            if (groupPosition != i) {    //不包括当前之前处理过的分组
                int onlineZhongduanCountGroup1 = 0;
                int itemSelectCountGroup1 = 0;
                for (int j = 0; j < groupChildFormatList.get(i).size(); j++) {
                    AllZoomPortListModel childInfo1 = groupChildFormatList.get(i).get(j);
                    if (childInfo1.getJs_endpoint_online() == 1) {
                        onlineZhongduanCountGroup1++;
                    }
                }
                HashMap<Integer, Boolean> integerBooleanHashMapGroup1 = mAdapter.isSelected.get(i);
                for (int k = 0; k < integerBooleanHashMapGroup1.size(); k++) {
                    if (groupChildFormatList.get(i).get(k).getJs_endpoint_online() == 1 && integerBooleanHashMapGroup1.get(k)) {
                        itemSelectCountGroup1++;
                    }
                }
                if (onlineZhongduanCountGroup1 > 0) {
                    mAdapter.setCurGroupcheckBox(i, onlineZhongduanCountGroup1 == itemSelectCountGroup1);
                }
            }
        }
    }

    /**
     * Built fresh on each confirm; it is only used inside onClick.
     */
    StringBuilder builder;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //取消    回退按钮
            case R.id.tv_zhongduan_select_cancel:
                finish();
                break;
            //右侧文字点击时，返回所有已选择终端
            case R.id.tv_zhongduan_select_num:
                // For the default account the confirm tap does nothing and the page stays open.
                if (AppDataCache.getInstance().getBoolean("isDefaultAccount")) {
                    return;
                }

                Intent intent = new Intent();
                // An empty selection returns a count of 0 and saves the empty list, except during
                // a multi broadcast, where a toast is shown and the page stays open.
                if (selectAddressList.size() == 0) {
                    if (!AppDataCache.getInstance().getBoolean("isStartMultiBroadcast")) {
                        intent.putExtra("selectNum", 0);
                        setResult(RESULT_OK, intent);
                        AppDataCache.getInstance().putList("selectAddressList", selectAddressList);
                        finish();
                    } else {
                        ToastUtil.show(mContext, getResources().getString(R.string.show26));
                    }
                    return;
                }

                //拼接已选择的地址，以逗号分隔
                builder = new StringBuilder();
                for (int i = 0; i < selectAddressList.size(); i++) {
                    builder.append(selectAddressList.get(i)).append(",");
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                intent.putExtra("builder", builder.toString());
                if (AppDataCache.getInstance().getBoolean("isStartMultiBroadcast")) {
                    // removeStr is null when nothing was unchecked during this opening.
                    intent.putExtra("removeStr", removeStr);
                }
                // When isFormLuyinpengFragment is set, neither the count nor the list is saved or
                // returned and the flag is reset. Otherwise the count is returned, and the list is
                // cached only outside a multi broadcast, so the saved list that limits a running
                // broadcast stays fixed.
                if (!AppDataCache.getInstance().getBoolean("isFormLuyinpengFragment")) {
                    intent.putExtra("selectNum", selectAddressList.size());
                    if (!AppDataCache.getInstance().getBoolean("isStartMultiBroadcast")) {
                        AppDataCache.getInstance().putList("selectAddressList", selectAddressList); //存终端选择的地址列表
                    }
                } else {
                    AppDataCache.getInstance().putBoolean("isFormLuyinpengFragment", false);
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
            //搜索
            case R.id.rl_search:
                // The search page receives the groups, the group count and the current selection;
                // its reply is handled in onActivityResult under the same request code.
                AppDataCache.getInstance().putBoolean("isZhongduanFragment", false);
                Intent it = new Intent(mContext, SearchZhongduanInfoActivity.class);
                it.putExtra("groupChildFormatList", (Serializable) groupChildFormatList);
                it.putExtra("parentListSize", parentList.size());
                it.putStringArrayListExtra("selectAddressList", selectAddressList);
                startActivityForResult(it, GUANGBOSHIRESQUESTCODE);
                break;
        }
    }

    /**
     * 接收终端状态变化通知  来更新在线数量
     */
    @Subscribe
    public void onEventMainThread(ZhongduanStateEvent event) {
        // Events that arrive before the adapter exists, or when the cached lists were missing, are
        // ignored.
        if (mAdapter != null) {
            parentList = AppDataCache.getInstance().getDataList("parentList");
            onlineNumList = AppDataCache.getInstance().getDataList("onlineNumList");
            // The terminals are read with their groups, so a group added or removed since this
            // page opened keeps the three lists in step; the adapter keeps selections by address.
            groupChildFormatList = AppDataCache.getInstance().getDataMiuList("groupChildFormatList");

            List<List<AllZoomPortListModel>> updateGroupChildFormatList = event.getEventData();
            // For each group index, a terminal takes the online flag of the event entry with the
            // same address in the same group index; terminals with no match keep their flag.
            for (int i = 0; i < parentList.size(); i++) {
                for (int j = 0; j < groupChildFormatList.get(i).size(); j++) {
                    for (int k = 0; k < updateGroupChildFormatList.get(i).size(); k++) {
                        if (groupChildFormatList.get(i).get(j).getJs_endpoint_address().equals(updateGroupChildFormatList.get(i).get(k).getJs_endpoint_address())) {
                            groupChildFormatList.get(i).get(j).setJs_endpoint_online(updateGroupChildFormatList.get(i).get(k).getJs_endpoint_online());
                        }
                    }
                }
            }

            // The adapter is given the refreshed lists so that online counts and row states are
            // redrawn.
            mAdapter.setDataUpdateToAdapter(parentList, onlineNumList, groupChildFormatList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GUANGBOSHIRESQUESTCODE) {
            if (resultCode == RESULT_OK) {
                // The search page's list replaces the working selection completely, and the count
                // label is updated from it.
                selectAddressList = data.getStringArrayListExtra("selectAddressList");
                if (selectAddressList.size() > 0) {
                    // Only a non-empty list is applied to the adapter's check boxes.
                    mAdapter.setSaveCheckBoxStatus(true, selectAddressList, elv_create_zhongduan_list); //设置已选择的 分组列表的checkbox的状态
                }
                tv_zhongduan_select_num.setText(getResources().getString(R.string.sure) + "(" + selectAddressList.size() + ")");
            }
        }
    }

    /**
     * Cancel, Back and every confirm end here: the booth's flag holds for this one opening only.
     */
    @Override
    public void finish() {
        AppDataCache.getInstance().putBoolean("isFormLuyinpengFragment", false);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (timerUpdateTerminalData != null) {
            timerUpdateTerminalData.cancel();
            timerUpdateTerminalData = null;
        }
    }

}
