/*
 * Shows the endpoint addresses of one song sheet in a RecyclerView and lets the user select,
 * remove and add endpoints. The sheet arrives through the fragment arguments set by getInstance.
 * onCreateView binds the views, registers with EventBus, builds the adapter from the sheet and the
 * cached group lists, then installs the row click handler. The host MusicListActivity switches
 * edit mode on and off through clickChangeTerminalState. Removal sends an update with activity id
 * 4 and changes the local list only when the matching UpdateMusicSheetsNetEvent reports 200.
 * Adding goes through CreateZhongduanSelectActivity and comes back through onActivityResult.
 */
package com.branevia.ipbroadcastitc.fragment.child;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.activity.CreateZhongduanSelectActivity;
import com.branevia.ipbroadcastitc.activity.MusicListActivity;
import com.branevia.ipbroadcastitc.activity.ZhongduanInfoActivity;
import com.branevia.ipbroadcastitc.adapter.ZhongduanListAdapter;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.clientorder.NetSession;
import com.branevia.ipbroadcastitc.event.UpdateBoyinshiEvent;
import com.branevia.ipbroadcastitc.event.ZhongduanStateEvent;
import com.branevia.ipbroadcastitc.event.sendevent.UpdateMusicSheetsNetEvent;
import com.branevia.ipbroadcastitc.fragment.BoyinFragment;
import com.branevia.ipbroadcastitc.fragment.base.Basev4Fragment;
import com.branevia.ipbroadcastitc.utils.LanguageJudgeUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ren.solid.skinloader.load.SkinManager;
import ren.solid.skinloader.util.SkinUiUtil;

/**
 * Receives edit-mode toggles from the host activity and clicks from the delete, add and select-all
 * controls.
 */
public class MusicListZhongduanFragment extends Basev4Fragment implements MusicListActivity.OnClickChangeTerminalState, View.OnClickListener{
    private RelativeLayout music_list_zhongduan_allView;
    private RecyclerView music_list_zhongduan_list_rv;
    private ZhongduanListAdapter adapter;
    /**
     * Parallel to groupChildFormatList: the row click uses each index of this list as a group
     * index into groupChildFormatList, so that list must have at least as many groups.
     */
    private List<String> parentList;
    private List<List<AllZoomPortListModel>> groupChildFormatList;
    /**
     * Static, so every instance and any other class share one reference. initData and
     * onActivityResult reassign it to the sheet's current endpoint list.
     */
    public static List<String> dataEndports = new ArrayList<>();
    private Context context;
    private SongSheetsModel songSheetsModel;
    private TextView music_list_gequ_play_all;
    private TextView tvTerminalcount;
    private CheckBox checkBoxSelectAllTerminal;
    private LinearLayout music_list_gequ_list_edit_ll;
    private TextView music_list_gequ_list_edit_delete;
    private TextView music_list_gequ_list_edit_add;
    /**
     * Flipped by the select-all checkbox, recomputed on each edit-mode row click, and reset to
     * false when edit mode ends.
     */
    private boolean isAllSelect = true;
    private TextView tvNoTerminalDatas;
    /**
     * Paired with TERMINALREQUESTCODE: the add button starts the select screen with 7, and
     * onActivityResult acts only when that screen answers with 6.
     */
    public static final int TERMINALRESULTCODE = 6;
    public static final int TERMINALREQUESTCODE = 7;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_music_list_zhongduan, container, false);
        context = getActivity();
        // initView must run before initData, which writes into these views. initListener must run
        // after it, because it uses the adapter that initData creates.
        initView(view);
        // Registered here and unregistered in onDestroyView, so the subscription follows the
        // view's lifetime.
        EventBus.getDefault().register(this);
        initData();
        initListener();
        return view;
    }

    /**
     * Stores the sheet as a Serializable under BoyinFragment.SONG_SHEETS_MODEL; initData reads it
     * back from the same key.
     */
    public static MusicListZhongduanFragment getInstance(SongSheetsModel songSheetsModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BoyinFragment.SONG_SHEETS_MODEL, songSheetsModel);
        MusicListZhongduanFragment musicListZhongduanFragment = new MusicListZhongduanFragment();
        musicListZhongduanFragment.setArguments(bundle);
        return musicListZhongduanFragment;
    }

    private void initData() {
        // Group names and per-group endpoint models come from AppDataCache by key. They serve both
        // the row lookup and the adapter's group data.
        parentList = AppDataCache.getInstance().getDataList("parentList");
        groupChildFormatList = AppDataCache.getInstance().getDataMiuList("groupChildFormatList");
        Bundle bundle = getArguments();
        // With no arguments or no sheet, nothing is shown and the adapter stays null.
        if (bundle != null) {
            songSheetsModel = (SongSheetsModel) bundle.getSerializable(BoyinFragment.SONG_SHEETS_MODEL);
            if (songSheetsModel != null) {
                dataEndports = songSheetsModel.getJs_endpoint_list();
                // In English or French the label shows a bare count, such as "(3)". Other
                // languages wrap the count in the show40 and show48 strings.
                if (LanguageJudgeUtil.isEnglishLanguage(context) || LanguageJudgeUtil.isFranchLanguage(context)) {
                    checkBoxSelectAllTerminal.setText(getResources().getString(R.string.search_all) + "(" + dataEndports.size() + ")");
                } else {
                    checkBoxSelectAllTerminal.setText(getResources().getString(R.string.search_all) + "(" + getResources().getString(R.string.show40) + dataEndports.size() + getResources().getString(R.string.show48) + ")");
                }
                // Only the non-empty branch hands the group data to the adapter. The empty branch
                // still creates an adapter, so later code has one to use.
                if (dataEndports.size() > 0) {
                    tvNoTerminalDatas.setVisibility(View.GONE);
                    if (LanguageJudgeUtil.isEnglishLanguage(context) || LanguageJudgeUtil.isFranchLanguage(context)) {
                        tvTerminalcount.setText(String.valueOf(dataEndports.size()));
                    } else {
                        tvTerminalcount.setText(getResources().getString(R.string.show40) + dataEndports.size() +  getResources().getString(R.string.show49));
                    }
                    adapter = new ZhongduanListAdapter(context);
                    music_list_zhongduan_list_rv.setAdapter(adapter);
                    adapter.setData(dataEndports);
                    adapter.updateGroupChildData(parentList, groupChildFormatList);
                } else {
                    tvNoTerminalDatas.setVisibility(View.VISIBLE);
                    if (LanguageJudgeUtil.isEnglishLanguage(context) || LanguageJudgeUtil.isFranchLanguage(context)) {
                        tvTerminalcount.setText("0");
                    } else {
                        tvTerminalcount.setText(getResources().getString(R.string.show40) + "0" +  getResources().getString(R.string.show49));
                    }
                    adapter = new ZhongduanListAdapter(context);
                    music_list_zhongduan_list_rv.setAdapter(adapter);
                    adapter.setData(dataEndports);
                }
            }
        }
    }

    private void initListener() {
        adapter.setOnItemClickLitener(new ZhongduanListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isEdit) {
                if (isEdit) {
                    //如果编辑状态
                    if (adapter.getMap().size() == dataEndports.size()) {
                        isAllSelect = true;
                        checkBoxSelectAllTerminal.setChecked(true);
                    } else {
                        isAllSelect = false;
                        checkBoxSelectAllTerminal.setChecked(false);
                    }
                } else {
                    //如果不是编辑状态,就把点击的id传过去进行数据比对
                    String cur_check_item_address = dataEndports.get(position);
                    // The break below ends only the scan of the current group; the outer loop goes
                    // on with the next group.
                    for (int i = 0; i < parentList.size(); i++) {
                        for (int j = 0; j < groupChildFormatList.get(i).size(); j++) {
                            AllZoomPortListModel allZoomPortListModel = groupChildFormatList.get(i).get(j);
                            if (!allZoomPortListModel.getJs_endpoint_address().equals(cur_check_item_address)) {
                                continue;
                            }
                            // Passes the matched model together with its group and child positions
                            // and its name, address, online state, volume and task name.
                            Intent intent = new Intent(context, ZhongduanInfoActivity.class);
                            intent.putExtra("allZoomPortListModel", allZoomPortListModel);
                            intent.putExtra("groupPosition", i);
                            intent.putExtra("childPosition", j);
                            intent.putExtra("name", allZoomPortListModel.getJs_endpoint_name());
                            intent.putExtra("serviceId", allZoomPortListModel.getJs_endpoint_address());
                            intent.putExtra("point_online", allZoomPortListModel.getJs_endpoint_online());
                            intent.putExtra("volume", allZoomPortListModel.getJs_endpoint_volume());
                            intent.putExtra("task_name", allZoomPortListModel.getJs_task_name());
                            startActivity(intent);
                            break;
                        }
                    }
                }
            }
        });
    }


    /**
     * Binds every view this fragment uses and routes the delete, add and select-all clicks to
     * onClick.
     */
    private void initView(View view) {
        music_list_zhongduan_allView = (RelativeLayout) view.findViewById(R.id.music_list_zhongduan_allView);
        music_list_zhongduan_list_rv = (RecyclerView) view.findViewById(R.id.music_list_zhongduan_list_rv);
        tvNoTerminalDatas = (TextView) view.findViewById(R.id.tv_no_terminal_data);
        music_list_gequ_play_all = (TextView) view.findViewById(R.id.tv_music_list_zhongduan_list);
        tvTerminalcount = (TextView) view.findViewById(R.id.music_list_zhongduan_list_number);
        checkBoxSelectAllTerminal = (CheckBox) view.findViewById(R.id.cb_terminal_list_all_select);
        music_list_gequ_list_edit_ll = (LinearLayout) view.findViewById(R.id.music_list_gequ_list_edit_ll);
        music_list_gequ_list_edit_delete = (TextView) view.findViewById(R.id.music_list_gequ_list_edit_delete);
        music_list_gequ_list_edit_add = (TextView) view.findViewById(R.id.music_list_gequ_list_edit_add);
        music_list_gequ_list_edit_delete.setOnClickListener(this);
        music_list_gequ_list_edit_add.setOnClickListener(this);
        checkBoxSelectAllTerminal.setOnClickListener(this);
        // The RecyclerView lays out no rows until it has a layout manager.
        music_list_zhongduan_list_rv.setLayoutManager(new LinearLayoutManager(context));
        music_list_zhongduan_list_rv.setItemAnimator(new DefaultItemAnimator());
        // While an external skin is active, the icon comes from SkinManager; otherwise it comes
        // from the app's own resources.
        SkinUiUtil.setTextViewDrawableft(context, 1, music_list_gequ_list_edit_delete, SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.gedan_del) : getResources().getDrawable(R.drawable.gedan_del));
        SkinUiUtil.setTextViewDrawableft(context, 1, music_list_gequ_list_edit_add, SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.gedan_tianjia) : getResources().getDrawable(R.drawable.gedan_tianjia));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other result is ignored. The returned sheet is read from the
        // same SONG_SHEETS_MODEL key used when the screen was started.
        if (resultCode == TERMINALRESULTCODE && requestCode == TERMINALREQUESTCODE) {
            // The sheet object is shared with the screen and the songs tab: only its terminals change.
            songSheetsModel.setJs_endpoint_list(((SongSheetsModel) data.getSerializableExtra(BoyinFragment.SONG_SHEETS_MODEL)).getJs_endpoint_list());
            // Rebinds the shared static list to the sheet's new endpoint list, so row clicks and
            // later deletions index into the new data.
            dataEndports = songSheetsModel.getJs_endpoint_list();
            if (LanguageJudgeUtil.isEnglishLanguage(context) || LanguageJudgeUtil.isFranchLanguage(context)) {
                checkBoxSelectAllTerminal.setText(getResources().getString(R.string.search_all) + "(" + dataEndports.size() + ")");
            } else {
                checkBoxSelectAllTerminal.setText(getResources().getString(R.string.search_all) + "(" + getResources().getString(R.string.show40) + dataEndports.size() + getResources().getString(R.string.show48) + ")");
            }
            // The adapter is null when initData found no sheet, so one is created here before the
            // first setData.
            if (adapter == null) {
                adapter = new ZhongduanListAdapter(context);
                music_list_zhongduan_list_rv.setAdapter(adapter);
            }
            // setData alone does not redraw the rows; the full refresh after it does.
            adapter.setData(dataEndports);
            adapter.notifyDataSetChanged();
            if (dataEndports.size() > 0) {
                tvNoTerminalDatas.setVisibility(View.GONE);
                if (LanguageJudgeUtil.isEnglishLanguage(context) || LanguageJudgeUtil.isFranchLanguage(context)) {
                    tvTerminalcount.setText(String.valueOf(dataEndports.size()));
                } else {
                    tvTerminalcount.setText(getResources().getString(R.string.show40) + dataEndports.size() + getResources().getString(R.string.show49));
                }
            } else {
                tvNoTerminalDatas.setVisibility(View.VISIBLE);
                if (LanguageJudgeUtil.isEnglishLanguage(context) || LanguageJudgeUtil.isFranchLanguage(context)) {
                    tvTerminalcount.setText("0");
                } else {
                    tvTerminalcount.setText(getResources().getString(R.string.show40) + "0" + getResources().getString(R.string.show49));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        // The cast requires the host to be MusicListActivity. Registering here lets the activity's
        // edit button reach clickChangeTerminalState.
        super.onAttach(context);
        ((MusicListActivity) getActivity()).setOnClickChangeTerminalState(this);
    }

    @Override
    public void clickChangeTerminalState(boolean isEdit) {
        // Entering edit mode shows the edit bar and the select-all box and hides the label.
        // Leaving it clears every selection first, so the next edit session starts with nothing
        // selected.
        if (isEdit) {
            //如果是编辑状态
            showEditState();
            adapter.setIsEdit(true);
            adapter.notifyDataSetChanged();
        } else {
            //如果是浏览状态
            isAllSelect = false;
            // Clearing select-all and the selection map before edit mode ends stops selections
            // from carrying over into browse mode.
            adapter.setAllSelect(isAllSelect);
            adapter.deleteMapdata();
            goneEditState();
            adapter.setIsEdit(false);
            adapter.notifyDataSetChanged();
        }
    }

    private void showEditState() {
        music_list_gequ_list_edit_ll.setVisibility(View.VISIBLE);
        checkBoxSelectAllTerminal.setVisibility(View.VISIBLE);
        music_list_gequ_play_all.setVisibility(View.GONE);
    }

    private void goneEditState() {
        music_list_gequ_list_edit_ll.setVisibility(View.GONE);
        checkBoxSelectAllTerminal.setVisibility(View.GONE);
        music_list_gequ_play_all.setVisibility(View.VISIBLE);
        // The box is also unchecked as it hides, so it does not show as checked the next time edit
        // mode opens.
        checkBoxSelectAllTerminal.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_terminal_list_all_select:
                // Each click inverts the flag and tells the adapter to select or clear every row,
                // followed by a full redraw.
                isAllSelect = !isAllSelect;
                adapter.setAllSelect(isAllSelect);
                adapter.notifyDataSetChanged();
                break;
            case R.id.music_list_gequ_list_edit_delete:
                List<Integer> integers = new ArrayList<>();
                // The selected positions are the keys of the adapter's selection map. With none
                // selected, the show50 toast appears and no request is sent.
                integers.addAll(adapter.getMap().keySet());
                if (integers.size() == 0) {
                    ToastUtil.show(context, R.string.show50);
                    return;
                }
                List<String> deleteEndpointList = new ArrayList<>();
                // Sorting and then reversing orders the positions from highest to lowest. For
                // example, {0,2,1} becomes [2,1,0], and deleteEndpointList collects the addresses in that
                // order.
                Collections.sort(integers);
                Collections.reverse(integers);
                for (int i = 0; i < integers.size(); i++) {
                    Integer integer = integers.get(i);
                    // Reads nothing when the list is empty, so no index is looked up in an empty
                    // list.
                    if (dataEndports.size() > 0) {
                        deleteEndpointList.add(dataEndports.get(integer));
                    }
                }
                // Only the request is sent here. The displayed list and the selection stay
                // unchanged until the update event arrives.
                modifyMusicSheets(deleteEndpointList);
                break;
            case R.id.music_list_gequ_list_edit_add:
                Intent intent = new Intent(context, CreateZhongduanSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(BoyinFragment.SONG_SHEETS_MODEL, songSheetsModel);
                intent.putExtras(bundle);
                // The current addresses are passed as a Serializable extra only when there are
                // any. The answer comes back through onActivityResult with request code 7.
                if (dataEndports.size() > 0) {
                    intent.putExtra("dataEndports", (Serializable) dataEndports);
                }
                startActivityForResult(intent, TERMINALREQUESTCODE);
                break;
        }
    }

    /**
     * Copies every field of the sheet into a new model, sets its endpoint list to a copy of the
     * current addresses minus the selected ones, and sends the update. The sheet's own list changes
     * only when UpdateMusicSheetsNetEvent reports success. The return value is always false.
     */
    private boolean modifyMusicSheets(List<String> deleteEndpointList) {
        SongSheetsModel songSheetsModelModify = new SongSheetsModel();
        songSheetsModelModify.setJs_task_id(songSheetsModel.getJs_task_id());
        songSheetsModelModify.setJs_name(songSheetsModel.getJs_name());
        songSheetsModelModify.setJs_user_id(songSheetsModel.getJs_user_id());
        songSheetsModelModify.setJs_life_counts(songSheetsModel.getJs_life_counts());
        songSheetsModelModify.setJs_life_time(songSheetsModel.getJs_life_time());
        songSheetsModelModify.setJs_play_mode(songSheetsModel.getJs_play_mode());
        songSheetsModelModify.setJs_volume(songSheetsModel.getJs_volume());
        songSheetsModelModify.setJs_priority(songSheetsModel.getJs_priority());
        songSheetsModelModify.setJs_task_type(songSheetsModel.getJs_task_type());
        songSheetsModelModify.setJs_music_list(songSheetsModel.getJs_music_list());
        songSheetsModelModify.setJs_endpoint_list(deleteEndpointList);
        // The ArrayList constructor copies the list, so these removals leave the sheet's own list
        // as it is. For example, [A,B,C] minus [B] leaves [A,C]. remove(Object) drops only the
        // first equal entry.
        List<String> remainingList = new ArrayList<>(songSheetsModel.getJs_endpoint_list());
        if (remainingList.size() > 0) {
            for (String address : deleteEndpointList) {
                if (remainingList.contains(address)) {
                    remainingList.remove(address);
                }
            }
        }
        songSheetsModelModify.setJs_endpoint_list(remainingList);
        // Activity id 4 tags the request; the UpdateMusicSheetsNetEvent handler acts only on
        // events carrying the same id.
        NetSession.getInstance().updateMusicSheets(4, songSheetsModelModify);
        return false;
    }


    @Subscribe
    public void onEventMainThread(UpdateMusicSheetsNetEvent event) {
        // Events with other activity ids belong to other screens and are ignored.
        if (event.getActivityId() == 4) {
            music_list_zhongduan_allView.post(new Runnable() {
                @Override
                public void run() {
                    if (event.getResultCode() == 200) {
                        // Selected positions are removed from highest to lowest, so each removal
                        // leaves the lower indices still valid. With [A,B,C,D] and {1,3}: removing
                        // 3 gives [A,B,C], then removing 1 gives [A,C]. Ascending order would try
                        // index 3 on a three-item list.
                        List<Integer> integers = new ArrayList<>();
                        integers.addAll(adapter.getMap().keySet());
                        Collections.sort(integers);
                        Collections.reverse(integers);
                        for (int i = 0; i < integers.size(); i++) {
                            Integer integer = integers.get(i);
                            // The keys were already copied into integers, so clearing the map
                            // inside the loop does not change which positions are removed.
                            adapter.deleteMapdata();
                            // The int cast selects remove(int index) rather than remove(Object),
                            // which would look for an equal Integer element.
                            dataEndports.remove((int) integer);
                            adapter.setData(dataEndports);
                            adapter.notifyItemRemoved(integer);
                        }
                        // Clears select-all in the adapter and redraws every row after the
                        // per-item removals.
                        adapter.setAllSelect(false);
                        adapter.notifyDataSetChanged();
                        //更新播音室
                        EventBus.getDefault().post(new UpdateBoyinshiEvent());
                        if (LanguageJudgeUtil.isEnglishLanguage(context) || LanguageJudgeUtil.isFranchLanguage(context)) {
                            checkBoxSelectAllTerminal.setText(getResources().getString(R.string.search_all) + "(" + dataEndports.size() + ")");
                            tvTerminalcount.setText(String.valueOf(dataEndports.size()));
                        } else {
                            checkBoxSelectAllTerminal.setText(getResources().getString(R.string.search_all) + "(" + getResources().getString(R.string.show40) + dataEndports.size() + getResources().getString(R.string.show48) + ")");
                            tvTerminalcount.setText(getResources().getString(R.string.show40) + dataEndports.size() + getResources().getString(R.string.show48));
                        }
                        // Once the last endpoint is gone, the select-all box is unchecked and the
                        // empty message is shown.
                        if (dataEndports.size() == 0) {
                            checkBoxSelectAllTerminal.setChecked(false);
                            tvNoTerminalDatas.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On any other result code, only a toast appears; the list and the
                        // selection stay as they were.
                        ToastUtil.show(context, R.string.modify_failed);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onEventMainThread(ZhongduanStateEvent event){
        // Ignored until initData has created the adapter. After that, the group data comes from
        // the event while the group names are read again from AppDataCache.
        if(adapter != null) {
            parentList = AppDataCache.getInstance().getDataList("parentList");
            groupChildFormatList = event.getEventData();
            adapter.updateGroupChildData(parentList, groupChildFormatList);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the subscription made in onCreateView, so a recreated view can register again
        // without being registered twice.
        EventBus.getDefault().unregister(this);
    }
}
