/*
 * Shows the songs of one song sheet, passed in as fragment arguments, and drives a remote playback
 * task for that sheet through NetSession: start, status toggle, stop, play-mode change and jump to
 * a song. Each request opens a loading dialog. Its reply arrives as an EventBus event tagged with
 * activity id 1 and is forwarded to the handler as message code 1 to 5. The handler updates the
 * controls and the per-task values kept in AppDataCache under "playStatus" and "playMode" plus the
 * task id. After a successful start, two 6-second timers wait for a song status event or for the
 * terminals to report the task's hash key, and return the screen to its idle state if neither
 * comes. An edit mode, toggled by the host MusicListActivity, lets rows be selected, deleted
 * through the presenter, or added through CreateMusicSelectActivity.
 */
package com.branevia.ipbroadcastitc.fragment.child;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.activity.CreateMusicSelectActivity;
import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.MusicListActivity;
import com.branevia.ipbroadcastitc.adapter.GequListAdapter;
import com.branevia.ipbroadcastitc.beans.AllZoomTaskModel;
import com.branevia.ipbroadcastitc.beans.MusiclistModel;
import com.branevia.ipbroadcastitc.beans.SongPlayStatusModel;
import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.clientorder.NetSession;
import com.branevia.ipbroadcastitc.event.ActiveUpdateSubEvent;
import com.branevia.ipbroadcastitc.event.SongPalyStatusEvent;
import com.branevia.ipbroadcastitc.event.UpdateBoyinshiEvent;
import com.branevia.ipbroadcastitc.event.UpdateSongStateEvent;
import com.branevia.ipbroadcastitc.event.ZhongduanTaskEvent;
import com.branevia.ipbroadcastitc.event.sendevent.LoadPlayNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.PalyStatusNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.SetPlayIndexNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.StartSongNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.StopSongNetEvent;
import com.branevia.ipbroadcastitc.fragment.BoyinFragment;
import com.branevia.ipbroadcastitc.fragment.base.Basev4Fragment;
import com.branevia.ipbroadcastitc.fragment.presenter.MusicSheetsDetailPresenter;
import com.branevia.ipbroadcastitc.fragment.view.MusicSheetsDetailView;
import com.branevia.ipbroadcastitc.utils.NoFastClickUtils;
import com.branevia.ipbroadcastitc.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import ren.solid.skinloader.load.SkinManager;
import ren.solid.skinloader.util.SkinUiUtil;

/**
 * The host must be a MusicListActivity, because onAttach casts to it. Click handlers and EventBus
 * subscribers change the same fields, while view updates that start from events or timers are
 * routed through the handler.
 */
public class MusicListGequFragment extends Basev4Fragment implements MusicSheetsDetailView ,MusicListActivity.OnClickChangeMusicState,View.OnClickListener{

    /**
     * Static, so every instance shares the last value set by setUserVisibleHint;
     * SongPalyStatusEvent is ignored while it is false.
     */
    public  static boolean isVisible;
    //是否全选
    private boolean isAllSelect = false;
    private Context context;
    private RelativeLayout rl_play_or_pause;
    private ImageView iv_play_music;
    private ImageView iv_stop_music;
    private TextView music_list_gequ_play_all;
    private CheckBox music_list_gequ_play_all_select;
    private LinearLayout music_list_gequ_list_edit_ll;
    private TextView music_list_gequ_list_edit_delete;
    private TextView music_list_gequ_list_edit_add;
    private RecyclerView music_list_gequ_list_rv;
    private TextView tvNoMusicDatas;
    private ImageView ivChangePlayMode;


    /**
     * Created after the views in onCreateView, used here only for deleting songs, and detached in
     * onDestroy.
     */
    private MusicSheetsDetailPresenter presenter;
    /**
     * Read from the arguments in initData; the task id, song lists and adapter are only set up
     * when it is present.
     */
    private SongSheetsModel songSheetsModel;

    private GequListAdapter adapter;
    /**
     * Value sent with the next play-status request: 2 when the saved status is 1, otherwise 1.
     * changePlayMode flips it after each success.
     */
    private int playStatus = 1;
    /**
     * Mode requested on the next tap, one step ahead of the mode shown: saved mode 0 gives 1, 1
     * gives 2, and 2 gives 0.
     */
    private int playMode = 1;
    //是否点击播放
    private boolean isCheckStartPlayBtn = false;

    /**
     * Request code for CreateMusicSelectActivity; onActivityResult reloads the songs only when
     * this code returns with MUSICRESULTCODE.
     */
    public static final int MUSICREQUESTCODE = 9;
    public static final int MUSICRESULTCODE = 8;
    /**
     * Task id from the sheet, also used as the suffix of the per-task cache keys, so sheets with
     * equal ids share cached status and mode.
     */
    private int taskId = 0;
    /**
     * Armed by a successful start. After 6 s it restores the idle UI unless a song status has
     * arrived, and it is cancelled early when the terminals report curHasKey.
     */
    private Timer startSongTimer;
    /**
     * Hash key taken from the start reply and searched for among the terminals' task keys in the
     * ZhongduanTaskEvent handler.
     */
    private String curHasKey = null;

    /**
     * Static and shared by all instances; true after a successful start or a saved status of 1 or
     * 2, until a stop or restoreMusicData.
     */
    public static boolean isPlaying = false;
    /**
     * Index last sent with setPlayIndex. It starts at 0, so tapping the first row before any jump
     * only shows a toast.
     */
    int mPosition = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_child_music_list_gequ,container,false);
        // Order matters: initData fills views found by initView, registers on EventBus and creates
        // the adapter that initListener attaches to.
        initView(view);
        initData();
        initListener();
        initPresenter();
        return view;
    }

    private void initPresenter() {
        presenter = new MusicSheetsDetailPresenter(context,this);
    }

    /**
     * Stores the sheet as a serializable argument under BoyinFragment.SONG_SHEETS_MODEL, where
     * initData reads it back.
     */
    public static MusicListGequFragment getInstance(SongSheetsModel songSheetsModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BoyinFragment.SONG_SHEETS_MODEL, songSheetsModel);
        MusicListGequFragment musicListGequFragment = new MusicListGequFragment();
        musicListGequFragment.setArguments(bundle);
        return musicListGequFragment;
    }


    /**
     * Finds the views and routes their clicks to onClick; the adapter is attached later, in
     * initData.
     */
    private void initView(View view) {
        music_list_gequ_list_rv = view.findViewById(R.id.music_list_gequ_list_rv);
        music_list_gequ_list_rv.setLayoutManager(new LinearLayoutManager(context));
        music_list_gequ_list_rv.setItemAnimator(new DefaultItemAnimator());
        tvNoMusicDatas = view.findViewById(R.id.tv_no_music_data);


        music_list_gequ_list_edit_ll = view.findViewById(R.id.music_list_gequ_list_edit_ll);
        music_list_gequ_list_edit_delete = view.findViewById(R.id.music_list_gequ_list_edit_delete);
        music_list_gequ_list_edit_add = view.findViewById(R.id.music_list_gequ_list_edit_add);
        music_list_gequ_list_edit_delete.setOnClickListener(this);
        music_list_gequ_list_edit_add.setOnClickListener(this);



        rl_play_or_pause = view.findViewById(R.id.rl_play_or_pause);
        iv_play_music = view.findViewById(R.id.iv_play_music);
        iv_stop_music = view.findViewById(R.id.iv_stop_music);
        iv_play_music.setOnClickListener(this);
        iv_stop_music.setOnClickListener(this);



        music_list_gequ_play_all = view.findViewById(R.id.music_list_gequ_play_all);
        music_list_gequ_play_all.setOnClickListener(this);
        music_list_gequ_play_all_select = view.findViewById(R.id.music_list_gequ_play_all_select);
        ivChangePlayMode = view.findViewById(R.id.iv_music_list_gequ_play_mode);

        music_list_gequ_play_all_select.setOnClickListener(this);
        ivChangePlayMode.setOnClickListener(this);

        // The edit and play-all labels take their left drawables from the external skin when one
        // is active, otherwise from app resources.
        SkinUiUtil.setTextViewDrawableft(context,1,music_list_gequ_list_edit_delete,
                SkinManager.getInstance().isExternalSkin()? SkinManager.getInstance().getDrawable(R.drawable.gedan_del):getResources().getDrawable(R.drawable.gedan_del));
        SkinUiUtil.setTextViewDrawableft(context,1,music_list_gequ_list_edit_add,
                SkinManager.getInstance().isExternalSkin()? SkinManager.getInstance().getDrawable(R.drawable.gedan_tianjia):getResources().getDrawable(R.drawable.gedan_tianjia));
        SkinUiUtil.setTextViewDrawableft(context,0,music_list_gequ_play_all,
                SkinManager.getInstance().isExternalSkin()? SkinManager.getInstance().getDrawable(R.drawable.gedan_bofang):getResources().getDrawable(R.drawable.gedan_bofang));



    }

    /**
     * Needs the adapter that initData creates.
     */
    private void initListener() {
        adapter.setOnItemClickLitener(new GequListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A full selection map checks the select-all box: 5 selected of 5 songs checks it,
                // while 4 of 5 unchecks it and clears isAllSelect.
                if (adapter.getMap().size() == musicDatas.size()){
                    isAllSelect = true;
                    music_list_gequ_play_all_select.setChecked(true);
                }else{
                    isAllSelect = false;
                    music_list_gequ_play_all_select.setChecked(false);
                }
            }
        });


        adapter.setOnItemClickToPlayLitener(new GequListAdapter.OnItemClickToPlayListener() {
            @Override
            public void onItemClickToPlay(int position) {
                // A jump is sent only when the saved status for this task is 1 and the tap is not
                // a fast repeat; other taps are dropped silently.
                if (AppDataCache.getInstance().getInt("playStatus"+taskId) == 1 && !NoFastClickUtils.isFastClick()){

                    if (mPosition == position){
                        ToastUtil.show(context,R.string.show39);
                    }else{
                        mPosition = position;
                        showLoadingDialog(context,getResources().getString(R.string.load_wait));
                        // The reply returns as SetPlayIndexNetEvent, handled as message 5, which
                        // closes the dialog and shows a toast only on failure.
                        NetSession.getInstance().setPlayIndex(1,taskId,mPosition);

                    }

                }
            }
        });
    }



    /**
     * Row models built from musicList by formatMusicList, which refills this same list object in
     * place, so row i matches path i in musicList.
     */
    private List<MusiclistModel> musicDatas = new ArrayList<>();
    /**
     * Song paths from the sheet; each is split on "/" to build a row.
     */
    private List<String> musicList = new ArrayList<>();

    /**
     * Must run after initView, since it writes into the views found there.
     */
    private void initData() {
        // Paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null){
            songSheetsModel = (SongSheetsModel) bundle.getSerializable(BoyinFragment.SONG_SHEETS_MODEL);
            if (songSheetsModel != null){
                taskId = songSheetsModel.getJs_task_id();
                musicList = songSheetsModel.getJs_music_list();
                musicDatas = formatMusicList(musicList);
                // The label combines the select-all text with the song count; a 12-song sheet
                // shows 12 between the two surrounding strings.
                music_list_gequ_play_all_select.setText(getResources().getString(R.string.search_all)+"("+getResources().getString(R.string.show40)+musicDatas.size()+getResources().getString(R.string.show41)+")");

                // Both branches create and attach an adapter; they differ only in whether the
                // empty-list text is shown.
                if (musicDatas.size() > 0){
                    tvNoMusicDatas.setVisibility(View.GONE);
                    adapter = new GequListAdapter(context);
                    adapter.setData(musicDatas);
                    music_list_gequ_list_rv.setAdapter(adapter);
                }else{
                    tvNoMusicDatas.setVisibility(View.VISIBLE);
                    adapter = new GequListAdapter(context);
                    adapter.setData(musicDatas);
                    music_list_gequ_list_rv.setAdapter(adapter);
                }


            }
        }
        // The isHasMusicTask flag is cleared when HomeActivity's status list is empty, set when
        // the list holds this task id, and otherwise left as stored.
        songPlayStatusList = HomeActivity.songPlayStatusList;
        if (songPlayStatusList.size() == 0){
            AppDataCache.getInstance().putBoolean("isHasMusicTask",false);
        }else{
            boolean isHasTaskId = false;
            for (int i = 0; i < songPlayStatusList.size(); i++) {
                if (songPlayStatusList.get(i).getJs_task_id() == taskId){
                    isHasTaskId = true;

                }
            }
            if (isHasTaskId){
                AppDataCache.getInstance().putBoolean("isHasMusicTask",true);
            }
        }




        // With no known running task, this task's cached status and mode are reset to 0 so the
        // screen opens idle.
        if (!AppDataCache.getInstance().getBoolean("isHasMusicTask")){
            AppDataCache.getInstance().putInt("playStatus"+taskId,0);
            AppDataCache.getInstance().putInt("playMode"+taskId,0);
        }

        // Status 0 shows the play-all button; 1 and 2 show the control row with different icons,
        // and playStatus is set to the value the next toggle must send.
        int savePlayStatus = AppDataCache.getInstance().getInt("playStatus"+taskId);
        if (savePlayStatus == 0){
            rl_play_or_pause.setVisibility(View.GONE);
            music_list_gequ_play_all.setVisibility(View.VISIBLE);
            music_list_gequ_play_all.setText(R.string.play_all);

            isPlaying = false;
        }else if(savePlayStatus == 1){
            rl_play_or_pause.setVisibility(View.VISIBLE);
            iv_play_music.setImageDrawable(SkinManager.getInstance().isExternalSkin()? SkinManager.getInstance().getDrawable(R.drawable.luyinshi_1):getResources().getDrawable(R.drawable.luyinshi_1));
            music_list_gequ_play_all.setVisibility(View.GONE);
            isPlaying = true;
            playStatus = 2;



        }else if(savePlayStatus == 2){
            rl_play_or_pause.setVisibility(View.VISIBLE);
            iv_play_music.setImageDrawable(SkinManager.getInstance().isExternalSkin()? SkinManager.getInstance().getDrawable(R.drawable.gedan_bofang):getResources().getDrawable(R.drawable.gedan_bofang));
            music_list_gequ_play_all.setVisibility(View.GONE);
            isPlaying = true;
            playStatus = 1;

        }

        // Example: saved mode 1 shows the loop icon and sets playMode to 2, the mode requested on
        // the next tap.
        int savePlayMode = AppDataCache.getInstance().getInt("playMode"+taskId);
        if (savePlayMode == 0){
            ivChangePlayMode.setImageResource(R.drawable.renwuqi_contorl_shunxu);
            playMode = 1;

        }else if(savePlayMode == 1){
            ivChangePlayMode.setImageResource(R.drawable.renwuqi_contorl_xunhuan);
            playMode = 2;

        }else if(savePlayMode == 2){
            ivChangePlayMode.setImageResource(R.drawable.renwuqi_contorl_suiji);
            playMode = 0;

        }

    }

    @Override
    public void onAttach(Context context) {
        // Registers this fragment with the host so the edit toggle reaches clickChangeMusicState.
        super.onAttach(context);
        ((MusicListActivity)getActivity()).setOnClickChangeMusicState(this);
    }

    @Override
    public void clickChangeMusicState(boolean isEdit) {
        // Entering edit mode lets the adapter show selection. Leaving it clears the selection map
        // and select-all state before hiding the edit bar.
        if (isEdit){
            showEditState();
            adapter.setIsEdit(true);
            adapter.notifyDataSetChanged();
        }else{
            isAllSelect = false;
            adapter.setAllSelect(false);
            adapter.deleteMapdata();
            goneEditState();
            adapter.setIsEdit(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Network actions only send a request behind the fast-click guard; the UI changes when the
        // matching reply reaches the handler.
        switch (v.getId()){
            case R.id.iv_play_music:
                if (!NoFastClickUtils.isFastClick()){
                    showLoadingDialog(context,getResources().getString(R.string.load_wait));
                    // Sends the current playStatus; message 2 flips it on success.
                    NetSession.getInstance().playStatusSong(1,taskId,playStatus);
                }else{
                    ToastUtil.show(context,R.string.show65);
                }
                break;

            case R.id.iv_stop_music:
                if (!NoFastClickUtils.isFastClick()){
                    showLoadingDialog(context,getResources().getString(R.string.load_wait));
                    // Answered by message 3, which resets the status and mode to their defaults on
                    // success.
                    NetSession.getInstance().stopSongTask(1,taskId);
                }else{
                    ToastUtil.show(context,R.string.show65);
                }
                break;
            case R.id.music_list_gequ_play_all://全部播放
                if (!NoFastClickUtils.isFastClick()){
                    // Starting needs at least one song and at least one terminal in
                    // MusicListZhongduanFragment.dataEndports.
                    if (musicDatas.size() == 0){
                        ToastUtil.show(context,R.string.show43,Toast.LENGTH_SHORT);
                        return;
                    }
                    if (MusicListZhongduanFragment.dataEndports.size() == 0){
                        ToastUtil.show(context,R.string.show44,Toast.LENGTH_SHORT);
                        return;
                    }
                    showLoadingDialog(context,getResources().getString(R.string.load_wait));
                    NetSession.getInstance().startSongTask(1,taskId);
                    // Arms the hash-key check in the ZhongduanTaskEvent handler; that handler's
                    // timer clears it when the key does not appear.
                    isCheckStartPlayBtn = true;
                }else{
                    ToastUtil.show(context,R.string.show65);
                }
                break;
            case R.id.music_list_gequ_play_all_select://全选
                // Flips the selection of all rows at once, whatever the current per-row selection
                // is.
                isAllSelect = !isAllSelect;
                adapter.setAllSelect(isAllSelect);
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_music_list_gequ_play_mode://切换播放模式
                if (!NoFastClickUtils.isFastClick()){
                    // Mode changes are sent only while a task is playing; otherwise the tap does
                    // nothing.
                    if (isPlaying){
                        showLoadingDialog(context,getResources().getString(R.string.load_wait));
                        NetSession.getInstance().loadPlayMode(1,taskId,playMode);
                    }
                }else{
                    ToastUtil.show(context,R.string.show65);
                }
                break;
            case R.id.music_list_gequ_list_edit_delete://删除
                // Selected positions are the adapter map keys. Example: {0, 3, 1} in a 3-song
                // sheet is sorted and reversed to [3, 1, 0]; 3 fails the size check and is
                // skipped, so the paths at 1 and 0 are sent.
                integers = new ArrayList<>();
                integers.addAll(adapter.getMap().keySet());
                if (integers.size() == 0){
                    ToastUtil.show(context,R.string.show42);
                    return;
                }
                showLoadingDialog(context,getResources().getString(R.string.load_wait));
                List<String> newSongList = new ArrayList<>();
                Collections.sort(integers);
                Collections.reverse(integers);
                for (int i = 0; i < integers.size(); i++) {
                    Integer integer = integers.get(i);
                    if (musicList.size() > integer){
                        newSongList.add(musicList.get(integer));
                    }
                }
                // On success, addMusicResult removes the selected rows from the local lists.
                presenter.deleteMusic(newSongList,songSheetsModel);
                break;
            case R.id.music_list_gequ_list_edit_add://添加
                Bundle bundle = new Bundle();
                bundle.putSerializable(BoyinFragment.SONG_SHEETS_MODEL,songSheetsModel);
                Intent intent = new Intent(context, CreateMusicSelectActivity.class);
                intent.putExtras(bundle);
                // The result is handled in onActivityResult.
                startActivityForResult(intent,MUSICREQUESTCODE);
                break;
            default:
                break;

        }
    }

    /**
     * Applies a confirmed start or status change. A sent value of 1 saves status 1, shows the
     * control row with the luyinshi_1 icon and sets playStatus to 2; a sent value of 2 saves
     * status 2 and sets it back to 1.
     */
    private void changePlayMode(){
        if (playStatus == 1 ){
            AppDataCache.getInstance().putInt("playStatus"+taskId,1);
            rl_play_or_pause.setVisibility(View.VISIBLE);

            iv_play_music.setImageDrawable(SkinManager.getInstance().isExternalSkin()? SkinManager.getInstance().getDrawable(R.drawable.luyinshi_1):getResources().getDrawable(R.drawable.luyinshi_1));
            music_list_gequ_play_all.setVisibility(View.GONE);
            music_list_gequ_play_all.setText("");
            playStatus = 2;
            isPlaying = true;
        }else if(playStatus == 2){
            iv_play_music.setImageDrawable(SkinManager.getInstance().isExternalSkin()? SkinManager.getInstance().getDrawable(R.drawable.gedan_bofang):getResources().getDrawable(R.drawable.gedan_bofang));
            AppDataCache.getInstance().putInt("playStatus"+taskId,2);
            playStatus = 1;
            isPlaying = true;
        }
    }


    @Subscribe
    public void onEventMainThread(StartSongNetEvent event){
        // Subscribers forward only replies tagged with activity id 1, passing the result code in
        // arg1, so view work runs on the handler's looper.
        if (event.getActivityId() == 1){
            Message message = handler.obtainMessage();
            message.what = 1;
            message.arg1 = event.getResultCode();
            // Only the start reply carries its JSON, which message 1 parses for the hash key.
            message.obj = event.getJsonStr();
            handler.sendMessage(message);
        }
    }

    @Subscribe
    public void onEventMainThread(PalyStatusNetEvent event){
        if (event.getActivityId() == 1){
            Message message = handler.obtainMessage();
            message.what = 2;
            message.arg1 = event.getResultCode();
            handler.sendMessage(message);
        }
    }

    @Subscribe
    public void onEventMainThread(StopSongNetEvent event){
        if (event.getActivityId() == 1){
            Message message = handler.obtainMessage();
            message.what = 3;
            message.arg1 = event.getResultCode();
            handler.sendMessage(message);
        }
    }


    @Subscribe
    public void onEventMainThread(LoadPlayNetEvent event){
        if (event.getActivityId() == 1){
            Message message = handler.obtainMessage();
            message.what = 4;
            message.arg1 = event.getResultCode();
            handler.sendMessage(message);
        }
    }

    /**
     * Applies a confirmed mode change: shows the mode's icon, shows a toast, saves it, then
     * advances playMode. Example: playMode 2 shows the random icon, saves mode 2 and leaves
     * playMode at 0.
     */
    private void setPlayMode(){
        if (playMode == 0 ){
            ivChangePlayMode.setImageResource(R.drawable.renwuqi_contorl_shunxu);
            ToastUtil.show(context,R.string.sequential_play);
            AppDataCache.getInstance().putInt("playMode"+taskId,playMode);
            Log.e("hxm111 playMode:",playMode+"------");
        }else if(playMode == 1){
            ivChangePlayMode.setImageResource(R.drawable.renwuqi_contorl_xunhuan);
            ToastUtil.show(context,R.string.loop_play);
            AppDataCache.getInstance().putInt("playMode"+taskId,playMode);
            Log.e("hxm111 playMode:",playMode+"------");
        }else if(playMode == 2){
            ivChangePlayMode.setImageResource(R.drawable.renwuqi_contorl_suiji);
            ToastUtil.show(context,R.string.random_play);
            AppDataCache.getInstance().putInt("playMode"+taskId,playMode);
            Log.e("hxm111 playMode:",playMode+"------");
        }
        // Cycles 0, 1, 2, 0 so the next tap requests the following mode.
        playMode++;
        if (playMode == 3){
            playMode = 0;
        }
    }

    @Subscribe
    public void onEventMainThread(SetPlayIndexNetEvent event){
        if (event.getActivityId() == 1){
            Message message = handler.obtainMessage();
            message.what = 5;
            message.arg1 = event.getResultCode();
            handler.sendMessage(message);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Codes 1 to 5 carry a network
     * result code in arg1, with 200 treated as success; code 6 comes from the terminal-task timer.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    closeLoadingDialog();
                    String objStr = (String) msg.obj;
                    // Successful start.
                    if (msg.arg1 == 200){
                        isPlaying = true;
                        EventBus.getDefault().post(new ActiveUpdateSubEvent());
                        // With playStatus at 1 after a fresh open or a stop, this saves status 1
                        // and shows the control row.
                        changePlayMode();
                        // Only one start timer runs at a time; a second start within the 6 s
                        // relies on the timer already pending.
                        if (startSongTimer == null){
                            // The task ends its own Timer: the main thread may null the field
                            // meanwhile.
                            final Timer songTimer = new Timer();
                            startSongTimer = songTimer;
                            songTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // isHasPlaying is set by a matching SongPalyStatusEvent. If
                                    // none arrived within 6 s, the idle UI is restored on the
                                    // handler.
                                    if (!isHasPlaying){
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                restoreMusicData();
                                            }
                                        });
                                    }
                                    songTimer.cancel();
                                    startSongTimer = null;
                                }
                            },6000);
                        }
                        try {
                            // BODY is itself a JSON string and is parsed a second time to read
                            // js_hashkey. A missing field throws and skips only this key
                            // bookkeeping.
                            JSONObject jsonObject = new JSONObject(objStr);
                            String body = jsonObject.getString("BODY");
                            JSONObject object = new JSONObject(body);
                            curHasKey = object.getString("js_hashkey");

                            // The saved list is replaced by this one, which holds at most one
                            // entry: the key plus the user id (or plus login_account when userId
                            // is "0") plus server_ip. It stays empty when the raw key is already
                            // in the saved list.
                            ArrayList<String> curHasKeyList = new ArrayList<>();
                            ArrayList<String> saveCurHasKey = AppDataCache.getInstance().getList("saveCurHasKey");
                            if (saveCurHasKey.size() > 0){
                                boolean isHasSaveCurHasKey = false;
                                for (int i = 0; i < saveCurHasKey.size(); i++) {
                                    if (saveCurHasKey.get(i).equals(curHasKey)){
                                        isHasSaveCurHasKey = true;
                                        break;
                                    }
                                }
                                if (!isHasSaveCurHasKey){
                                    if (AppDataCache.getInstance().getString("userId").equals("0")){
                                        curHasKeyList.add(curHasKey+AppDataCache.getInstance().getString("login_account")+AppDataCache.getInstance().getString("server_ip"));

                                    }else{
                                        curHasKeyList.add(curHasKey+AppDataCache.getInstance().getString("userId")+AppDataCache.getInstance().getString("server_ip"));
                                    }

                                }
                            }else{
                                if (AppDataCache.getInstance().getString("userId").equals("0")){
                                    curHasKeyList.add(curHasKey+AppDataCache.getInstance().getString("login_account")+AppDataCache.getInstance().getString("server_ip"));

                                }else{
                                    curHasKeyList.add(curHasKey+AppDataCache.getInstance().getString("userId")+AppDataCache.getInstance().getString("server_ip"));
                                }
                            }

                            AppDataCache.getInstance().putList("saveCurHasKey",curHasKeyList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Nothing is recorded for task id 0. Otherwise the id is stored under its
                        // own text as key, and the sheet is added to HomeActivity.newSongSheets.
                        if (songSheetsModel.getJs_task_id() != 0){
                            AppDataCache.getInstance().putString(""+songSheetsModel.getJs_task_id(),""+songSheetsModel.getJs_task_id());
                            AppDataCache.getInstance().putBoolean("isHasMusicTask",true);

                            HomeActivity.newSongSheets.add(songSheetsModel);


                        }


                    }else{
                        ToastUtil.show(context,R.string.show45);
                    }

                    break;
                // Play-status reply.
                case 2:
                    closeLoadingDialog();
                    if (msg.arg1 == 200){
                        changePlayMode();
                    }else{
                        ToastUtil.show(context,R.string.change_play_state);
                    }
                    break;
                // Stop reply. On success, the idle UI returns and this task's cached status and
                // mode go back to 0.
                case 3:
                    closeLoadingDialog();
                    if (msg.arg1 == 200){
                        isPlaying = false;
                        rl_play_or_pause.setVisibility(View.GONE);
                        music_list_gequ_play_all.setVisibility(View.VISIBLE);
                        music_list_gequ_play_all.setText(R.string.play_all);

                        // Clears the value that a successful start stored under the task id.
                        if (songSheetsModel.getJs_task_id() != 0){
                            AppDataCache.getInstance().putString(""+songSheetsModel.getJs_task_id(),"");
                        }
                        AppDataCache.getInstance().putBoolean("isHasMusicTask",false);
                        AppDataCache.getInstance().putInt("playStatus"+taskId,0);
                        AppDataCache.getInstance().putInt("playMode"+taskId,0);

                        //重置播放次数和播放模式
                        playStatus = 1;
                        // Same defaults as a fresh open with nothing cached.
                        playMode = 1;
                        ivChangePlayMode.setImageResource(R.drawable.renwuqi_contorl_shunxu);

                    }else{
                        ToastUtil.show(context,R.string.stop_play_fail);
                    }
                    break;
                // Play-mode reply.
                case 4:
                    closeLoadingDialog();
                    if (msg.arg1 == 200){
                        setPlayMode();

                    }else{
                        ToastUtil.show(context,R.string.change_play_mode);
                    }
                    break;
                // Jump-to-index reply.
                case 5:
                    closeLoadingDialog();
                    if (msg.arg1 != 200){
                        ToastUtil.show(context,R.string.show46);

                    }
                    break;
                // Sent by the terminal-task timer only when the hash key did not appear within 6
                // s.
                case 6:
                    Log.e("hxm","..........."+isHasPlaying);
                    // A status or the key may have cancelled the timer after this was sent.
                    if (timer != null){
                        timer.cancel();
                        timer = null;
                    }
                    // Restores only if no song status arrived either, then clears isHasPlaying for
                    // the next start.
                    if (!isHasPlaying){
                        restoreMusicData();
                    }
                    isHasPlaying = false;
                    break;
                default:
                    break;

            }
        }
    };


    /**
     * Taken from HomeActivity in initData and again on each ZhongduanTaskEvent.
     */
    private List<SongPlayStatusModel> songPlayStatusList = new ArrayList<>();
    @Subscribe
    public void onEventMainThread(UpdateSongStateEvent event) {
        // Posted to the handler so the reset runs on its looper rather than on the posting thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                restoreMusicData();
            }
        });

    }

     /**
      * Set once the terminals report curHasKey after a button start; while true, the key search is
      * skipped.
      */
     boolean isHasHasKey = false;
    /**
     * Terminal-task timer; cancelled by a matching song status or when the key is found.
     */
    private Timer timer = null;
    /**
     * Set by a song status for this task; read by both fallbacks to decide whether to restore.
     */
    private boolean isHasPlaying = false;

    /**
     * Works in two passes. After a button start, it looks for the started task's hash key and arms
     * a 6-second fallback. It then checks the cached song statuses for this sheet against the
     * terminals' keys and resets the UI when a task is missing.
     */
    @Subscribe
    public void onEventMainThread(final ZhongduanTaskEvent event) {
            allZoomTaskList = event.getEventData();
            if (isCheckStartPlayBtn && isPlaying && !isHasHasKey){
                if (allZoomTaskList.size() == 0){
                    isHasHasKey = false;
                }else{
                    for (int i = 0; i < allZoomTaskList.size(); i++) {
                        // An exact match cancels both fallback timers.
                        if (allZoomTaskList.get(i).getJs_task_hashkey().equals(curHasKey)){

                            isHasHasKey = true;
                            if (timer != null){
                                timer.cancel();
                                timer = null;
                            }
                            if (startSongTimer != null){
                                startSongTimer.cancel();
                                startSongTimer = null;
                            }

                        }
                    }
                }
                // This also runs right after a match; the new task then sees isHasHasKey true and
                // only cancels itself.
                if (timer == null){
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the timer thread, so the restore is requested as message 6
                            // instead of touching views here.
                            if (!isHasHasKey){
                                isCheckStartPlayBtn = false;
                                isHasHasKey = false;
                                Message message = handler.obtainMessage();
                                message.what = 6;
                                handler.sendMessage(message);
                            }else{
                                if (timer != null){
                                    timer.cancel();
                                    timer = null;
                                }
                            }
                        }
                    },6000);


                }
            }

        songPlayStatusList = HomeActivity.songPlayStatusList;
        //如果任务key不在终端返回的任务key之内 更新状态 （如果正在播放则刷新当前界面UI为开始播放状态）
        if (allZoomTaskList == null || songPlayStatusList ==null || songPlayStatusList.size() <= 0){
            // No comparison is made without both lists, or with an empty status list.
            return;
        }
        boolean isHasTaskId = false;
        for (int i = 0; i < songPlayStatusList.size(); i++) {
            // Entries with task id 0 are skipped.
            if (songPlayStatusList.get(i).getJs_task_id() == 0){
                continue;
            }
            if (songPlayStatusList.get(i).getJs_task_id() == taskId){
                isHasTaskId = true;
                // An empty terminal list means no task is running, so the UI is restored and a
                // toast is shown.
                if (allZoomTaskList.size() == 0){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("hxm11","没有任务");
                            restoreMusicData();
                            ToastUtil.show(context,R.string.show47,Toast.LENGTH_SHORT);

                        }
                    });
                }else{
                    boolean isHasHashKey = false;
                    for (int j = 0; j < allZoomTaskList.size(); j++) {
                        // A terminal key that contains the entry's js_hashkey as a substring
                        // counts as present.
                        if (allZoomTaskList.get(j).getJs_task_hashkey().contains(songPlayStatusList.get(i).getJs_hashkey())){

                            isHasHashKey = true;
                        }
                    }
                    if (!isHasHashKey){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("hxm22","没有任务");
                                restoreMusicData();
                                ToastUtil.show(context,R.string.show47,Toast.LENGTH_SHORT);
                            }
                        });
                    }

                }

            }
        }
        // With no status entry for this task, the UI is restored unless the edit bar is open or
        // the saved status is 1.
        if (!isHasTaskId){
            if (!isCheckShowEditState && AppDataCache.getInstance().getInt("playStatus"+taskId) != 1 ){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("hxm33","不存在该任务");
                        restoreMusicData();
                    }
                });
            }
        }


    }

    /**
     * Returns to the idle UI: sequential icon, play-all button (hidden while editing), playStatus
     * and playMode back to 1, and every row at play state 0. Cached values are left as they are.
     */
    private void restoreMusicData() {
        ivChangePlayMode.setImageResource(R.drawable.renwuqi_contorl_shunxu);
        rl_play_or_pause.setVisibility(View.GONE);
        music_list_gequ_play_all.setVisibility(View.VISIBLE);
        music_list_gequ_play_all.setText(R.string.play_all);

        if (isCheckShowEditState){
            music_list_gequ_play_all.setVisibility(View.GONE);
        }
        isPlaying = false;
        playStatus = 1;
        playMode = 1;
        for (int i = 0; i < musicDatas.size(); i++) {
            musicDatas.get(i).setCurPlayMusicState(0);
        }
        adapter.setData(musicDatas);
    }

    @Subscribe
    public void onEventMainThread(SongPalyStatusEvent event){
        if (!isVisible){
            return;
        }
        SongPlayStatusModel songPlayStatusModel = event.getEventData();
        // Statuses for other tasks are ignored.
        if (songPlayStatusModel.getJs_task_id() != taskId){
            return;
        }
        // A status for this task counts as playback started, so both fallbacks stand down: the
        // start timer through the flag, the terminal timer by cancellation.
        isHasPlaying = true;
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        // Rows are matched by song name, and every matching row takes the saved status if it is 1
        // or 2; all others get 0. Example: saved status 2 and the name "b.mp3" give state 2 to
        // each row named "b.mp3".
        for (int i = 0; i < musicDatas.size(); i++) {
            musicDatas.get(i).setCurPlayMusicState(0);
            if (musicDatas.get(i).getMusicName().equals(songPlayStatusModel.getJs_music_name())){
                if (AppDataCache.getInstance().getInt("playStatus"+taskId) == 1){
                    musicDatas.get(i).setCurPlayMusicState(1);
                }


                if (AppDataCache.getInstance().getInt("playStatus"+taskId) == 2){
                    musicDatas.get(i).setCurPlayMusicState(2);
                }


            }
        }
        adapter.setData(musicDatas);

    }

    /**
     * Terminal task list from the last ZhongduanTaskEvent; null until the first one arrives.
     */
    List<AllZoomTaskModel> allZoomTaskList;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Reloads only when the add request returns with the success result code.
        if (resultCode == MUSICRESULTCODE && requestCode == MUSICREQUESTCODE){
            // The sheet object is shared with the screen and the terminals tab: only its songs change.
            songSheetsModel.setJs_music_list(((SongSheetsModel) resultData.getSerializableExtra(BoyinFragment.SONG_SHEETS_MODEL)).getJs_music_list());
            integers = new ArrayList<>();
            integers.addAll(adapter.getMap().keySet());
            musicList = songSheetsModel.getJs_music_list();
            // Rebuilds the rows from the updated paths.
            musicDatas = formatMusicList(musicList);
            music_list_gequ_play_all_select.setText(getResources().getString(R.string.search_all)+"("+getResources().getString(R.string.show40)+musicDatas.size()+getResources().getString(R.string.show41)+")");

            if (adapter == null){
                adapter = new GequListAdapter(context);
                music_list_gequ_list_rv.setAdapter(adapter);
            }
            adapter.setData(musicDatas);
            // Tells other screens that the sheet's songs changed.
            EventBus.getDefault().post(new UpdateBoyinshiEvent());

            // Shows the empty text when the new list has no songs.
            if (musicDatas.size() > 0){
                tvNoMusicDatas.setVisibility(View.GONE);
            }else{
                tvNoMusicDatas.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Selected positions captured by the delete click and on return from adding.
     */
    private List<Integer> integers;
    @Override
    public void addMusicResult(boolean isSuccess) {
        // Closes the dialog opened by the delete click.
        closeLoadingDialog();
        if (isSuccess){
            List<Integer> integers = new ArrayList<>();
            integers.addAll(adapter.getMap().keySet());
            // Descending order keeps lower indices valid while higher rows are removed: for [3, 1,
            // 0], row 3 goes first, so row 1 is still row 1.
            Collections.sort(integers);
            Collections.reverse(integers);
            if (integers.size() > 0){
                for (int i = 0; i < integers.size(); i++) {
                    Integer integer = integers.get(i);
                    // The selection map is cleared inside the loop; the indices come from the copy
                    // taken above.
                    adapter.deleteMapdata();
                    adapter.removeData(integer);
                    musicDatas.remove(integer);
                    // The cast selects the index overload of remove.
                    musicList.remove((int) integer);
                    adapter.setData(musicDatas);
                    adapter.notifyItemRemoved(integer);

                }
            }


            // Once rows are removed, select-all is reset and the count label is rewritten.
            adapter.setAllSelect(false);
             adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new UpdateBoyinshiEvent());
            music_list_gequ_play_all_select.setText(getResources().getString(R.string.search_all)+"("+getResources().getString(R.string.show40)+musicDatas.size()+getResources().getString(R.string.show41)+")");
            if (musicDatas.size() == 0){
                music_list_gequ_play_all_select.setChecked(false);
                tvNoMusicDatas.setVisibility(View.VISIBLE);
            }
        }else{
            ToastUtil.show(context,R.string.modify_failed);
        }

    }
    /**
     * Refills the musicDatas field in place and returns it. The last "/" segment of each path is
     * the song name and the one before it the media name: "x/folder/a.mp3" gives "a.mp3" and
     * "folder", while a path without "/" gives a null media name.
     */
    private List<MusiclistModel> formatMusicList(List<String> js_music_list) {
        musicDatas.clear();
        for (int i = 0; i < js_music_list.size(); i++) {
            String[] strings = js_music_list.get(i).split("\\/");
            String songName = strings[strings.length-1];
            String mediaName = null;
            if (strings.length >= 2){
                 mediaName = strings[strings.length-2];
            }
            MusiclistModel musiclistModel = new MusiclistModel(songName,mediaName);
            musicDatas.add(musiclistModel);
        }
        return musicDatas;
    }

    /**
     * Presenter callbacks left empty; playback results arrive through EventBus replies instead.
     */
    @Override
    public void startTaskResult(boolean isSuccess) {

    }

    @Override
    public void stopTaskResult(boolean isSuccess) {

    }

    @Override
    public void changePlayModeResult(boolean isSuccess) {

    }

    @Override
    public void changePlayStatusResult(boolean isSuccess) {

    }

    @Override
    public void playIndexMusicResult(boolean isSuccess) {

    }

    /**
     * True while the edit bar is shown; restoreMusicData and the terminal-task check consult it.
     */
    boolean isCheckShowEditState = false;
    /**
     * Hides play-all and, while playing, the control row, so editing shows only the edit bar and
     * select-all.
     */
    private void showEditState(){
        isCheckShowEditState = true;
        music_list_gequ_list_edit_ll.setVisibility(View.VISIBLE);
        music_list_gequ_play_all_select.setVisibility(View.VISIBLE);
        music_list_gequ_play_all.setVisibility(View.GONE);
        if (isPlaying){
            rl_play_or_pause.setVisibility(View.GONE);
        }

    }

    /**
     * Brings back play-all or the control row, depending on isPlaying.
     */
    private void goneEditState(){
        isCheckShowEditState = false;
        music_list_gequ_list_edit_ll.setVisibility(View.GONE);
        music_list_gequ_play_all_select.setVisibility(View.GONE);
        music_list_gequ_play_all_select.setChecked(false);
        if (!isPlaying){
            music_list_gequ_play_all.setVisibility(View.VISIBLE);
        }else{
            rl_play_or_pause.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Keeps the static isVisible in step with the visibility hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = getUserVisibleHint();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery once the view is gone, since the subscribers touch views.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the presenter created in onCreateView.
        presenter.dettach();
    }
}
