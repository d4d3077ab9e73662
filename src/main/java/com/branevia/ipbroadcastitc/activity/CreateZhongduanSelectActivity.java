/*
 * Lets the user pick broadcast terminals from grouped, expandable lists, either to finish creating
 * a music sheet or to change the terminals of an existing one. onCreate reads the sheet name and
 * sheet model from the intent, and initView uses them to choose between the two button layouts.
 * setDataToAdapter loads the cached groups and installs group and item listeners. These listeners
 * write each choice through presenterTerminal.updateTerminal and recompute per-group counts in the
 * shared counter fields, which calculateItemSelectChangeGroupCheckBox reads and resets. Confirm
 * buttons send the sheet through NetSession, replies come back as EventBus events handled on the
 * root view's queue, and onDestroy writes every terminal back as unselected.
 */
package com.branevia.ipbroadcastitc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.adapter.MyExpandableListViewAdapter;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.clientorder.NetSession;
import com.branevia.ipbroadcastitc.event.UpdateBoyinshiEvent;
import com.branevia.ipbroadcastitc.event.ZhongduanStateEvent;
import com.branevia.ipbroadcastitc.event.sendevent.AddMusicSheetsNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.UpdateMusicSheetsNetEvent;
import com.branevia.ipbroadcastitc.fragment.BoyinFragment;
import com.branevia.ipbroadcastitc.fragment.child.MusicListZhongduanFragment;
import com.branevia.ipbroadcastitc.presenter.MediaLibraryPresenterImpl;
import com.branevia.ipbroadcastitc.presenter.TerminalPresenterImpl;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.branevia.ipbroadcastitc.utils.GsonUtil;
import com.branevia.ipbroadcastitc.utils.NetWorkUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;

import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ren.solid.skinloader.load.SkinManager;

public class CreateZhongduanSelectActivity extends BaseFragmentActivity implements View.OnClickListener{

    private Context context;

    private TextView tvCancel;

    private TextView tvSure;

    private RelativeLayout rlCompelet;

    private TextView tvTitleText;

    private FrameLayout search;

    private ExpandableListView zhongduan_list;

    private Button btnComplete;



    /**
     * Group labels loaded from AppDataCache; every selection loop runs g over this list's size and
     * indexes groupChildFormatList with the same g, so that list needs at least as many groups.
     */
    private List<String> parentList;

    private List<String> onlineNumList;

    /**
     * Endpoint models per group, indexed in parallel with parentList; their isSelect strings
     * ("true"/"false") and online flags are read and changed in place by the listeners and the
     * state-change handler.
     */
    private List<List<AllZoomPortListModel>> groupChildFormatList;

    private MyExpandableListViewAdapter adapter;

    private TextView selectCount;

    private RelativeLayout rlConectFail;

    private RelativeLayout rlTerminalContent;

    private Timer timerUpdateTerminalData = null;

    private MediaLibraryPresenterImpl presenterMusic;

    private TerminalPresenterImpl presenterTerminal;

    /**
     * Existing sheet passed in the intent; a non-null value changes the title, and
     * modifyMusicSheets copies all its fields, so the Sure path needs it set.
     */
    private SongSheetsModel songSheetsModel;

    private ImageView ivBack;

    private RelativeLayout create_zhongduan_select_allView;

    /**
     * Name typed on the previous screen; when null or empty the screen shows Cancel/Sure for
     * editing, otherwise the Complete button for creating a new sheet.
     */
    private String musicSheetsName;

    /**
     * Scratch counters shared by the listener loops: cur_group_select_num counts online children
     * ticked by a group click, cur_select_num counts online children of the group being scanned,
     * cur_num counts those among them marked selected, and all_select_num counts every selected
     * child, online or not. calculateItemSelectChangeGroupCheckBox resets cur_select_num and
     * cur_num, and the callers reset all_select_num after each group.
     */
    int cur_group_select_num = 0;
    int cur_select_num = 0;
    int cur_num = 0;
    int all_select_num = 0;

    /**
     * The intent extras are read before initView because initView decides the layout from
     * musicSheetsName and songSheetsModel; the EventBus registration here is undone in onDestroy.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen is only requested on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  //全屏
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_create_select_zhongduan);

        // Registered under this exact string, which the add-sheet callback later passes to
        // ActivityCollector to close this screen.
        ActivityCollector.addActivity("CreateZhongduanSelectActivity",this);
        context=this;

        // Needed for the three @Subscribe handlers below to receive network replies and terminal
        // state changes.
        EventBus.getDefault().register(this);

        musicSheetsName = getIntent().getStringExtra(CreateMusicListActivity.MUSIC_SHEETS_NAME);
        songSheetsModel = (SongSheetsModel) getIntent().getSerializableExtra(BoyinFragment.SONG_SHEETS_MODEL);

        presenterMusic = new MediaLibraryPresenterImpl(null);
        presenterTerminal = new TerminalPresenterImpl();

        initView();

    }
    /**
     * Looks up the views, chooses the mode-dependent controls and labels, then fills the list
     * through setDataToAdapter.
     */
    private void initView(){
        //判断语言切换
        String localeLanguageStr = AppDataCache.getInstance().getString("localeLanguage");
        // If the stored language differs from the current default locale, every activity is closed
        // and login is started; there is no return, so the rest of this method still runs.
        if (localeLanguageStr!=null && !localeLanguageStr.equals(Locale.getDefault().toString())){
            ActivityCollector.closeAllActivity();
            Log.e("==判断语言切换==","判断语言切换");
            startActivity(new Intent(this,LoginActivity.class));
        }

        create_zhongduan_select_allView = (RelativeLayout) findViewById(R.id.create_zhongduan_select_allView);

        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvSure = (TextView) findViewById(R.id.tv_sure);
        rlCompelet = (RelativeLayout) findViewById(R.id.rl_complete);
        tvTitleText = (TextView) findViewById(R.id.create_zhongduan_top_bar);

        if (songSheetsModel != null){
            tvTitleText.setText(R.string.select_terminal);
        }

        rlConectFail = (RelativeLayout) findViewById(R.id.rl_connect_fail);
        rlTerminalContent = (RelativeLayout) findViewById(R.id.rl_terminal_content);

        selectCount = (TextView) findViewById(R.id.create_zhongduan_top_bar_selected_txt);

        search = (FrameLayout) findViewById(R.id.music_select_search_click_fl);
        search.setOnClickListener(this);

        ivBack = (ImageView) findViewById(R.id.top_bar_back);
        btnComplete = (Button) findViewById(R.id.sign_in_button);
        ivBack.setOnClickListener(this);
        btnComplete.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);

        // The button background comes from the skin loader when an external skin is active,
        // otherwise from the app's own resources.
        btnComplete.setBackground(SkinManager.getInstance().isExternalSkin()
                ? SkinManager.getInstance().getDrawable(R.drawable.view_button_selector)
                : getResources().getDrawable(R.drawable.view_button_selector));


        // Example: opened with no sheet name, Cancel and "Sure (n)" are shown and the back arrow,
        // Complete and the selected count are hidden; with a name the visibility of each control
        // is reversed.
        if (TextUtils.isEmpty(musicSheetsName)){
            tvCancel.setVisibility(View.VISIBLE);
            tvSure.setVisibility(View.VISIBLE);
            tvSure.setText(getResources().getString(R.string.sure)+" ("+presenterTerminal.getTerminalCheckCount()+")");
            rlCompelet.setVisibility(View.GONE);
            selectCount.setVisibility(View.GONE);
            ivBack.setVisibility(View.GONE);
        }else{
            tvCancel.setVisibility(View.GONE);
            tvSure.setVisibility(View.GONE);
            rlCompelet.setVisibility(View.VISIBLE);
            selectCount.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.VISIBLE);
        }

        zhongduan_list = (ExpandableListView)findViewById(R.id.create_zhongduan_list);
        zhongduan_list.setItemsCanFocus(true);
        // Multiple choice lets several terminals be checked at once.
        zhongduan_list.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);

        selectCount.setText(getResources().getString(R.string.selected)+" ("+ presenterTerminal.getTerminalCheckCount()+")");

        setDataToAdapter();



    }

    /**
     * Background image path read in addMusicSheets and kept here so the add callback can store it
     * under the new sheet's cover key.
     */
    String path;

    /**
     * Builds the adapter only when all three cached lists exist; if any is null no adapter or
     * listeners are installed, and the state-change handler later skips its work because adapter
     * stays null.
     */
    private void setDataToAdapter() {

        rlConectFail.setVisibility(View.GONE);
        rlTerminalContent.setVisibility(View.VISIBLE);

        onlineNumList = AppDataCache.getInstance().getDataList("onlineNumList");
        parentList = AppDataCache.getInstance().getDataList("parentList");
        groupChildFormatList = AppDataCache.getInstance().getDataMiuList("groupChildFormatList");

        if (onlineNumList!=null && parentList!=null && groupChildFormatList!=null){
            adapter = new MyExpandableListViewAdapter(this,parentList,groupChildFormatList, onlineNumList);
            zhongduan_list.setAdapter(adapter);
            /**
             * 在创建修改页面 回显数据  会用到此代码
             */
            Intent intent = getIntent();
            // Pre-selects terminals already on the sheet; it runs after setAdapter because
            // IntentDataEndPorts expands groups and notifies the adapter.
            if (intent.hasExtra("dataEndports")){
                List<String> dataEndports = (List<String>) intent.getSerializableExtra("dataEndports");

                IntentDataEndPorts(dataEndports);
            }

            adapter.setOnGroupItemClickListener(new MyExpandableListViewAdapter.OnGroupItemClickListener() {

                @Override
                public void onGroupItemClick(List<List<AllZoomPortListModel>> listGroupListChildBeans, boolean groupCurrentCheck, int groupPosition) {
                    // Only children whose online flag is nonzero are written; offline children
                    // keep their stored state whether the group is checked or unchecked.
                    for (int i = 0; i < listGroupListChildBeans.get(groupPosition).size(); i++) {
                        if (listGroupListChildBeans.get(groupPosition).get(i).getJs_endpoint_online() != 0) {
                            AllZoomPortListModel curListModel = listGroupListChildBeans.get(groupPosition).get(i);
                            if (groupCurrentCheck) {
                                cur_group_select_num++;
                                presenterTerminal.updateTerminal(curListModel.getJs_endpoint_name(),curListModel.getJs_endpoint_address(),"true");
                            } else {
                                presenterTerminal.updateTerminal(curListModel.getJs_endpoint_name(),curListModel.getJs_endpoint_address(),"false");
                            }
                        }
                    }


                    // Example: a group of 5 children with 3 online gets a selected count of 3 when
                    // checked and 0 when unchecked; cur_group_select_num is reset so the next
                    // group click starts from zero.
                    if (groupCurrentCheck){
                        //更新父数据集合中的已选数量
                        adapter.isSelectNum.put(groupPosition,cur_group_select_num);
                        cur_group_select_num = 0;
                    }else{
                        //更新父数据集合中的已选数量
                        adapter.isSelectNum.put(groupPosition,0);
                    }

                    // The same endpoint address can appear in several groups, so every other group
                    // copies the new state onto its online children whose address matches any
                    // child of the clicked group, then has its full-selection flag and count
                    // recomputed.
                    for (int g = 0; g < parentList.size(); g++) {
                        if (g!=groupPosition) {
                            List<AllZoomPortListModel> listBeans1= groupChildFormatList.get(groupPosition);
                            for (int c = 0; c < groupChildFormatList.get(g).size(); c++) {
                                 AllZoomPortListModel listBeans =  groupChildFormatList.get(g).get(c);
                                if (listBeans.getJs_endpoint_online() == 1){
                                    cur_select_num++;
                                    for (int i = 0; i < listBeans1.size(); i++) {
                                        if (listBeans.getJs_endpoint_address().equals(listBeans1.get(i).getJs_endpoint_address())){
                                            listBeans.setIsSelect( groupCurrentCheck?"true":"false");
                                        }
                                    }
                                }
                                // Selected children are counted whether online or not, but cur_num
                                // only counts online ones, so the group box reflects online
                                // terminals while the count covers all.
                                if (!TextUtils.isEmpty(listBeans.getIsSelect()) && listBeans.getIsSelect().equals("true") ){
                                    all_select_num++;
                                    if (listBeans.getJs_endpoint_online()==1){
                                        cur_num++;
                                    }
                                }
                            }

                            // A group with no online children is left unchanged; all_select_num is
                            // still reset so it does not carry into the next group.
                            if (cur_select_num > 0){
                                calculateItemSelectChangeGroupCheckBox(g);
                            }
                            all_select_num = 0;
                        }
                    }
                    // Both labels show the count held by presenterTerminal rather than the
                    // per-group counts, so duplicates across groups are counted as that presenter
                    // counts them.
                    selectCount.setText(getResources().getString(R.string.selected)+" ("+ presenterTerminal.getTerminalCheckCount()+")");
                    tvSure.setText(getResources().getString(R.string.sure)+" ("+presenterTerminal.getTerminalCheckCount()+")");

                }
            });

            // A single child click writes that terminal's state, then recounts every group: the
            // clicked group only recounts, while other groups also mirror the state onto online
            // copies of the same address.
            adapter.setOnItemClickLitener(new MyExpandableListViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, List<List<AllZoomPortListModel>> listGroupListChildBeans, boolean currentCheck, int groupPosition, int childPosition) {
                    AllZoomPortListModel curListModel = listGroupListChildBeans.get(groupPosition).get(childPosition);
                    //保存到全局的缓存数据
                    presenterTerminal.updateTerminal(curListModel.getJs_endpoint_name(),curListModel.getJs_endpoint_address(),currentCheck?"true":"false");
                    for (int g = 0; g < parentList.size(); g++) {
                        // In the clicked group every online child counts toward cur_select_num and
                        // every selected one toward all_select_num; no isSelect value is changed
                        // here.
                        if (groupPosition==g){
                            for (int c = 0; c < groupChildFormatList.get(groupPosition).size(); c++) {
                                AllZoomPortListModel listBeans =  groupChildFormatList.get(groupPosition).get(c);
                                if (listBeans.getJs_endpoint_online() == 1){
                                    cur_select_num++;
                                }
                                if (!TextUtils.isEmpty(listBeans.getIsSelect()) && listBeans.getIsSelect().equals("true")){
                                    all_select_num++;
                                    if (listBeans.getJs_endpoint_online()==1){
                                        cur_num++;
                                    }
                                }
                            }

                            if (cur_select_num > 0){
                                calculateItemSelectChangeGroupCheckBox(groupPosition);
                            }
                            all_select_num = 0;
                        }else {
                            // Example: address A is in group 0 and group 2 and is ticked in group
                            // 0; group 2's online copy of A becomes "true", and if group 2's two
                            // online children are now both "true", cur_num equals cur_select_num
                            // at 2 and group 2 is shown fully selected. An offline copy of A is
                            // not mirrored.
                            for (int c = 0; c < groupChildFormatList.get(g).size(); c++) {
                                AllZoomPortListModel listBeans =  groupChildFormatList.get(g).get(c);
                                if (listBeans.getJs_endpoint_online() == 1) {
                                    cur_select_num++;
                                    if (curListModel.getJs_endpoint_address().equals(listBeans.getJs_endpoint_address())){
                                        listBeans.setIsSelect(currentCheck?"true":"false");
                                    }
                                    if (!TextUtils.isEmpty(listBeans.getIsSelect()) && listBeans.getIsSelect().equals("true")){
                                        cur_num++;
                                    }
                                }
                                if (!TextUtils.isEmpty(listBeans.getIsSelect()) && listBeans.getIsSelect().equals("true")){
                                    all_select_num++;
                                }
                            }

                            if (cur_select_num > 0){
                                calculateItemSelectChangeGroupCheckBox(g);
                            }
                            all_select_num = 0;
                        }
                    }
                    selectCount.setText(getResources().getString(R.string.selected)+" ("+ presenterTerminal.getTerminalCheckCount()+")");
                    tvSure.setText(getResources().getString(R.string.sure)+" ("+presenterTerminal.getTerminalCheckCount()+")");
                }
            });
        }
    }

    /**
     * Precondition: the caller has just filled cur_num, cur_select_num and all_select_num for this
     * group. The group box is checked only when every online child is selected; for example 4
     * online with 3 selected leaves it unchecked. The count shown is all_select_num.
     */
    private void calculateItemSelectChangeGroupCheckBox(int groupPosition) {
        if (cur_num==cur_select_num){
            //更新父数据集合中的全选状态
            adapter.isGroupSelected.put(groupPosition,true);
        }else {
            //更新父数据集合中的全选状态
            adapter.isGroupSelected.put(groupPosition,false);
        }
        //更新父数据集合中的已选数量
        adapter.isSelectNum.put(groupPosition,all_select_num);
        cur_select_num = 0;
        cur_num = 0;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Back and Cancel simply close the screen; the selections are then cleared by onDestroy.
        switch (v.getId()){
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            // Editing needs a network connection and at least one checked terminal before the
            // update is sent; otherwise only a toast is shown.
            case R.id.tv_sure:
                if (NetWorkUtil.isConnectedByState(context)) {
                    if (presenterTerminal.getTerminalCheckList().size()>0){
                        modifyMusicSheets();
                    }else {
                        ToastUtil.show(context, R.string.choose_terminal);
                    }
                }else{
                    ToastUtil.show(context, R.string.no_network);
                }
                break;
            // Request code 1 ties the search screen's reply to onActivityResult, which applies the
            // returned addresses.
            case R.id.music_select_search_click_fl:
                Intent searchIntent = new Intent(context,SearchMusicOrTerminalActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(BoyinFragment.SONG_SHEETS_MODEL,songSheetsModel);
                searchIntent.putExtras(bundle);
                searchIntent.putExtra("type","terminal");
                startActivityForResult(searchIntent, 1);
                break;
            // Creating a sheet is sent without the network or empty-selection checks that the Sure
            // path makes.
            case R.id.sign_in_button:
                addMusicSheets();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1 that carries data is applied; other results leave the
        // selection as it is.
        if (resultCode==RESULT_OK){
            if (requestCode==1 && data!=null){

                List<String> dataEndPorts = (List<String>) data.getSerializableExtra("intentDataEndportSearchs");
                IntentDataEndPorts(dataEndPorts);
            }
        }
    }

    /**
     * Marks every child whose address is in dataEndPorts as selected in all groups, expands groups
     * with a match and recounts each group; the list must not be null since its size is read.
     * expSel counts matches per group, so an address listed twice counts twice.
     */
    private void IntentDataEndPorts(List<String> dataEndPorts) {
        for (int g = 0; g < parentList.size(); g++) {
            int expSel = 0;
            for (int c = 0; c < groupChildFormatList.get(g).size(); c++) {
                AllZoomPortListModel listBeans =  groupChildFormatList.get(g).get(c);
                for (int i = 0; i < dataEndPorts.size(); i++) {
                    String songZhongduan = dataEndPorts.get(i);
                    if (listBeans.getJs_endpoint_address().equals(songZhongduan)){
                        expSel++;
                        presenterTerminal.updateTerminal(listBeans.getJs_endpoint_name(),listBeans.getJs_endpoint_address(),"true");
                        //选中子条目
                        listBeans.setIsSelect("true");
                        //展开该项条目
                        zhongduan_list.expandGroup(g);
                    }
                }

                // The full-selection check uses online children only, as in the click listeners.
                if (listBeans.getJs_endpoint_online() == 1){
                    cur_select_num++;
                    if (!TextUtils.isEmpty(listBeans.getIsSelect()) && listBeans.getIsSelect().equals("true")){
                        cur_num++;
                    }
                }
            }

            //改变子条目选中的状态  和是否选中全部
            if (cur_select_num>0){
                // The count written by this call is replaced on the next line by expSel, so each
                // group shows the number of matched children, online or not.
                calculateItemSelectChangeGroupCheckBox(g);
            }
            //选中个数
            adapter.isSelectNum.put(g,expSel);
        }

        //相应的点数的显示
        selectCount.setText(getResources().getString(R.string.selected)+" ("+ presenterTerminal.getTerminalCheckCount()+")");
        tvSure.setText(getResources().getString(R.string.sure)+" ("+presenterTerminal.getTerminalCheckCount()+")");

        //更新显示
        adapter.notifyDataSetChanged();
    }
    SongSheetsModel addSongSheetsModel;
    /**
     * Builds a new sheet with fixed defaults: task id and user id 0 for a new sheet, volume and
     * priority 50, and task type 20 for a program-list task. It takes the songs from
     * presenterMusic and the terminals from presenterTerminal. The loading dialog opened here is
     * closed in the AddMusicSheetsNetEvent handler.
     */
    private void addMusicSheets() {
        addSongSheetsModel = new SongSheetsModel();

        addSongSheetsModel.setJs_task_id(0);//唯一ID，新建不用传！
        addSongSheetsModel.setJs_name(musicSheetsName);
        addSongSheetsModel.setJs_user_id(0);//新建不用传！用户id，值为0
        addSongSheetsModel.setJs_life_counts(0);//生命周期的循环次数，值为0
        addSongSheetsModel.setJs_life_time(0);//生命周期的有效时间，值为0
        addSongSheetsModel.setJs_play_mode(0);//播出模式
        addSongSheetsModel.setJs_volume(50);//音量
        addSongSheetsModel.setJs_priority(50);//优先级控制
        addSongSheetsModel.setJs_task_type(20);//任务类型，20代表节目单任务模式
        addSongSheetsModel.setJs_music_list(presenterMusic.getSongCheckList());
        addSongSheetsModel.setJs_endpoint_list(presenterTerminal.getTerminalCheckList());

        // Kept in the field as well, because the success callback stores it under the new sheet's
        // cover key.
        path = AppDataCache.getInstance().getString("music_sheets_bg_path");
        addSongSheetsModel.setSongSheetsBgPath(path);//播放背景路径
        showLoadingDialog(context, getResources().getString(R.string.load_wait));
        NetSession.getInstance().addMusicSheets(addSongSheetsModel);
    }

    SongSheetsModel songSheetsModelModify;
    /**
     * Copies every field of the existing sheet but replaces its terminal list with the current
     * selection. It sends with activity id 2, the only id the UpdateMusicSheetsNetEvent handler
     * reacts to.
     */
    private void modifyMusicSheets() {
        songSheetsModelModify = new SongSheetsModel();

        /**
         * 修改节目单的各项配置,必传项!
         */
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
        songSheetsModelModify.setJs_endpoint_list(presenterTerminal.getTerminalCheckList());

        List<String> playList = presenterTerminal.getTerminalCheckList();
        songSheetsModelModify.setJs_endpoint_list(playList);

        NetSession.getInstance().updateMusicSheets(2,songSheetsModelModify);
    }

    /**
     * 修改节目单回调
     * @param event
     */
    @Subscribe
    public void onEventMainThread(final UpdateMusicSheetsNetEvent event) {
        // Replies tagged with other activity ids are ignored here.
        if (event.getActivityId() == 2) {
            // EventBus's default mode runs subscribers on the posting thread, so UI work is posted
            // to the root view's queue to run on the main thread.
            create_zhongduan_select_allView.post(new Runnable() {
                @Override
                public void run() {
                    if (event.getResultCode()==200){
                        ToastUtil.show(context,R.string.modify_successed);
                        // When this screen was opened with a sheet name, it opens the sheet view
                        // and closes the related sheet screens; otherwise the updated sheet is
                        // returned to the caller with TERMINALRESULTCODE.
                        if (musicSheetsName!=null){
                            Intent intent = new Intent(context,MusicListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(BoyinFragment.SONG_SHEETS_MODEL,songSheetsModelModify);
                            intent.putExtras(bundle);
                            startActivity(intent);

                            ActivityCollector.finishAllAboutMusicSheetsActivity();
                        }else {
                            Intent rIntent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(BoyinFragment.SONG_SHEETS_MODEL,songSheetsModelModify);
                            rIntent.putExtras(bundle);
                            setResult(MusicListZhongduanFragment.TERMINALRESULTCODE,rIntent);

                            EventBus.getDefault().post(new UpdateBoyinshiEvent());

                            finish();
                        }


                    }else{
                        // No loading dialog is shown for edits, so none is closed on failure.
                        ToastUtil.show(context,R.string.add_failed);
                    }
                }
            });
        }

    }
    /**
     * 创建节目单回调
     * @param event
     */
    @Subscribe
    public void onEventMainThread(final AddMusicSheetsNetEvent event) {
        // The dialog is closed first so it goes away on success and failure alike.
        create_zhongduan_select_allView.post(new Runnable() {
            @Override
            public void run() {
                closeLoadingDialog();

                if (event.getResultCode()==200){
                    String json = event.getJsonStr();

                    // The response body holds the new task id, which is used both in the cover key
                    // and as the sheet's id.
                    String task_id = GsonUtil.getInstance().loginJson(json).getBODY();

                    ToastUtil.show(context,R.string.create_successed);
                    String user = AppDataCache.getInstance().getString("login_account");
                    // Example: name "Morning", account "user1" and task id "12" give the key
                    // "Morning" + "user1" + "12", under which the background path is saved.
                    String cover_path = musicSheetsName+user+task_id;
                    AppDataCache.getInstance().putString(cover_path,path);

                    // Integer.valueOf throws NumberFormatException if the body is not a plain
                    // integer.
                    addSongSheetsModel.setJs_task_id(Integer.valueOf(task_id));

                    Intent intent = new Intent(context,MusicListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(BoyinFragment.SONG_SHEETS_MODEL,addSongSheetsModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    //新建完节目单将背景路径置空
                    AppDataCache.getInstance().putString("music_sheets_bg_path","");

                    // The whole create flow is closed, including this screen, once the new sheet
                    // view has been started.
                    ActivityCollector.finishAllAboutMusicSheetsActivity();
                    ActivityCollector.closeCreateMusicListActivity("CreateMusicListActivity");
                    ActivityCollector.closeCreateMusicSelectActivity("CreateMusicSelectActivity");
                    ActivityCollector.closeCreateZhongduanSelectActivity("CreateZhongduanSelectActivity");

                    EventBus.getDefault().post(new UpdateBoyinshiEvent());
                }else{
                    ToastUtil.show(context,R.string.create_failed);
                }
            }
        });
    }

    /**
     * 设备状态变化回调
     * @param event
     */
    @Subscribe
    public void onEventMainThread(final ZhongduanStateEvent event){
        // Copies only the online flag from the event's data onto the existing models, matched by
        // address within the same group index, so selections made here are kept. The event's data
        // must have at least as many groups as parentList.
        if (adapter!=null){
            parentList = AppDataCache.getInstance().getDataList("parentList");
            onlineNumList = AppDataCache.getInstance().getDataList("onlineNumList");
            List<List<AllZoomPortListModel>> LastGroupChildFormatList = event.getEventData();
            for (int g = 0; g < parentList.size(); g++) {
                for (int c = 0; c < groupChildFormatList.get(g).size(); c++) {
                    AllZoomPortListModel oldModel = groupChildFormatList.get(g).get(c);
                    for (int i = 0; i < LastGroupChildFormatList.get(g).size(); i++) {
                        AllZoomPortListModel newModel = LastGroupChildFormatList.get(g).get(i);

                        if (oldModel.getJs_endpoint_address().equals(newModel.getJs_endpoint_address())){
                            oldModel.setJs_endpoint_online(newModel.getJs_endpoint_online());
                        }
                    }
                }
            }
            // Hands the refreshed label and online-count lists, together with the updated models,
            // to the adapter.
            adapter.setDataUpdateToAdapter(parentList,onlineNumList,groupChildFormatList);
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters from EventBus so no reply reaches a finished screen, and cancels the timer
        // if one was set.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(timerUpdateTerminalData!=null){
            timerUpdateTerminalData.cancel();
            timerUpdateTerminalData = null;
        }
        //退出当前页面 将所有终端设置为false
        List<AllZoomPortListModel> list = presenterTerminal.getAllTerminal();
        for (int i = 0; i < list.size(); i++) {
            presenterTerminal.updateTerminal(list.get(i).getJs_endpoint_name(),list.get(i).getJs_endpoint_address(),"false");
        }
    }
}
