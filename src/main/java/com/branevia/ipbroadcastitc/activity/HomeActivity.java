/*
 * Hosts the main tabbed screen and a slide-up panel that controls music playback tasks held on a
 * server. Tab clicks and EventBus events swap fragments inside one FragmentTransaction per switch,
 * while the panel's buttons and seek bars send requests through NetSession. The matching result
 * events are handed to handler, which applies them on the main thread when the result code is 200.
 * Task data arrives as three streams, the song sheets, the zone task list and per-task play
 * status, which are merged into the static lists songPlayStatusList and newSongSheets that feed
 * the panel's adapter. Per-task play status and mode are cached in AppDataCache under "playStatus"
 * plus the task id and "playMode" plus the task id, and the selected task is tracked through
 * taskId, js_hashkey and curItemIndex.
 */
package com.branevia.ipbroadcastitc.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.adapter.MusicListTaskAdapter;
import com.branevia.ipbroadcastitc.beans.AllZoomTaskModel;
import com.branevia.ipbroadcastitc.beans.SongPlayStatusModel;
import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.beans.UserHeadModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.clientorder.NetSession;
import com.branevia.ipbroadcastitc.event.ActiveUpdateSubEvent;
import com.branevia.ipbroadcastitc.event.BoyinSongEvent;
import com.branevia.ipbroadcastitc.event.CaptureEvent;
import com.branevia.ipbroadcastitc.event.IsFormTaskDeviceEvent;
import com.branevia.ipbroadcastitc.event.SongPalyStatusEvent;
import com.branevia.ipbroadcastitc.event.StartMultiBroadcastEvent;
import com.branevia.ipbroadcastitc.event.UpdateSkinEvent;
import com.branevia.ipbroadcastitc.event.UpdateSongStateEvent;
import com.branevia.ipbroadcastitc.event.UpdateboyinDelEvent;
import com.branevia.ipbroadcastitc.event.ZhongduanTaskEvent;
import com.branevia.ipbroadcastitc.event.changeSkinFragmentEvent;
import com.branevia.ipbroadcastitc.event.sendevent.LoadPlayNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.PalyStatusNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.PlayNextSongNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.PlayPreSongNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.SetPlayProcessNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.StopSongNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.UpdateMusicTalkVoiceNetEvent;
import com.branevia.ipbroadcastitc.event.updateMusicPathOrNameEvent;
import com.branevia.ipbroadcastitc.fragment.BoyinFragment;
import com.branevia.ipbroadcastitc.fragment.GuangboFragment;
import com.branevia.ipbroadcastitc.fragment.SettingFragment;
import com.branevia.ipbroadcastitc.fragment.SkinFragment;
import com.branevia.ipbroadcastitc.fragment.ZhongduanFragment;
import com.branevia.ipbroadcastitc.fragment.child.MusicListGequFragment;
import com.branevia.ipbroadcastitc.interfaces.IAdapterClickListener2;
import com.branevia.ipbroadcastitc.presenter.TerminalPresenterImpl;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.branevia.ipbroadcastitc.utils.ConfigUtil;
import com.branevia.ipbroadcastitc.utils.GreenDaoUtil;
import com.branevia.ipbroadcastitc.utils.NetWorkUtil;
import com.branevia.ipbroadcastitc.utils.NoFastClickUtils;
import com.branevia.ipbroadcastitc.utils.ScreenUtil;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.TimeUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;
import com.branevia.ipbroadcastitc.utils.UdpHeartUtil;
import com.branevia.ipbroadcastitc.utils.UdpMessageUtil;
import com.branevia.ipbroadcastitc.utils.UdpPCMMessageUtil;
import com.branevia.ipbroadcastitc.utils.UiUtil;
import com.branevia.ipbroadcastitc.widget.custom.CommonShowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ren.solid.skinloader.load.SkinManager;
import ren.solid.skinloader.util.SkinUiUtil;

/**
 * Acts as click listener for its own tab views and panel buttons and as listener for the playback
 * progress bar; the volume bar gets a separate anonymous listener in initTalkVoice.
 */
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Tab indexes passed to setTabSelection; 2 has no tab, and the skin index has no label of its
     * own, so it highlights the settings label.
     */
    private static final int ZHONGDUAN_FRAGMENT_INDEX = 0;
    private static final int BOYIN_FRAGMENT_INDEX = 1;
    private static final int GUANGBO_FRAGMENT_INDEX = 3;
    private static final int SETTING_FRAGMENT_INDEX = 4;
    private static final int SKIN_FRAGMENT_INDEX = 5;

    private Context mContext;

    private TextView home_tab_tv_zhongduan;
    private TextView home_tab_tv_boyin;
    private TextView home_tab_tv_guangbo;
    private TextView home_tab_tv_setting;
    private ImageView home_tab_iv_music;

    private FragmentManager fragmentManager;

    private ZhongduanFragment zhongduanFragment;
    private BoyinFragment boyinFragment;
    private GuangboFragment guangboFragment;
    private SettingFragment settingFragment;
    private SkinFragment skinFragment;

    /**
     * True while the task panel is shown; the back key checks it to hide the panel instead of
     * asking to leave.
     */
    private boolean isShowTaskView = false;
    private View include_task_all_view;
    private RecyclerView include_task_music_list_task_rv;
    private ScrollView slc_music_task;
    private MusicListTaskAdapter mAdapter;
    private RelativeLayout ll_no_music_task;
    private TextView include_task_music_name;
    private ImageView include_task_cover_iv;
    private TextView include_task_cover_iv_bg;
    private TextView include_task_start_time;
    private TextView include_task_end_time;
    private TextView text_include_task_voice;
    private SeekBar sb_include_task_voice;
    private SeekBar include_task_cover_sb;
    private ImageView include_task_music_menu;
    private ImageView include_task_music_up;
    private ImageView include_task_music_pause;
    private ImageView include_task_music_down;
    private ImageView include_task_music_stop;
    /**
     * Hash key of the selected task; volume changes are sent with it, and getAllPlayMusicTask
     * shows the volume of the zone task whose hash key equals it.
     */
    private String js_hashkey;

    /**
     * Latest sheets from BoyinSongEvent; getAllPlayMusicTask copies into newSongSheets only those
     * whose task id has a play status.
     */
    private List<SongSheetsModel> songSheets = new ArrayList<>();
    /**
     * Latest zone tasks from ZhongduanTaskEvent; any play status whose hash key is not found here
     * is removed from the panel.
     */
    private List<AllZoomTaskModel> allZoomTaskList = new ArrayList<>();
    /**
     * Most recent status from SongPalyStatusEvent; showCurProgress reads it, so it is only called
     * after this field has been set.
     */
    private SongPlayStatusModel songPlayStatusModel;
    /**
     * Mode to request on the next mode click, not the one in force: setCurSaveData stores the
     * cached mode plus one, wrapping 2 to 0, and setPlayMode advances it after each success.
     */
    private int playMode = 1;
    /**
     * Status to request on the next pause click; it alternates between 1 and 2 and is always the
     * opposite of the status cached for the selected task once one is cached.
     */
    private int playStatus = 1;
    /**
     * Loaded once and reused while the tab icon spins; stopRotateAnim sets it back to null, so the
     * next start loads it again.
     */
    private Animation rotateAnim = null;
    private CommonShowDialog mCommonShowDialog = null;//指示的dialog
    /**
     * Cover file path last read from AppDataCache; its cache key is the sheet name, then userName,
     * then the task id, all concatenated.
     */
    private String oldMBGPath;

    private String[] entranceStr = {"com.branevia.ipbroadcastitc.activity.StartUpActivity",
            "com.branevia.ipbroadcastitc.StartUpActivity-log1",
            "com.branevia.ipbroadcastitc.StartUpActivity-log2",
            "com.branevia.ipbroadcastitc.StartUpActivity-log3",
            "com.branevia.ipbroadcastitc.StartUpActivity-log4"};

    /**
     * 全局共享，保存播放任务的播放状态
     */
    public static List<SongPlayStatusModel> songPlayStatusList = new ArrayList<>();
    public static List<SongSheetsModel> newSongSheets = new ArrayList<>();//全局变量，供其它界面使用
    /**
     * Row of newSongSheets shown as current; item clicks set it, and list removals reset it to 0.
     */
    private int curItemIndex = 0;
    /**
     * Set only in initData for non-default accounts; it is part of every cover cache key built in
     * this class.
     */
    private String userName;
    /**
     * Latches to true once a status hash key matches a saved key; after that the saved-key lookup
     * and the reminder dialog in the status handler are skipped for good.
     */
    private boolean isSaveHasTaskHasKey = false;
    /**
     * Task id sent with every playback request and used to build the cache keys for that task's
     * status and mode.
     */
    private int taskId;

    boolean isDelMusicTask = false;
    /**
     * Set after the no-status branch of getAllPlayMusicTask has reset every sheet, and cleared
     * once a status matches a zone task, so that reset runs once per empty period.
     */
    boolean isAllEmptySave = false;
    /**
     * Volume the user released the bar at, kept until the server answers so that message 7 can
     * apply it.
     */
    int updateseekBarProgress;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every result code closes the wait dialog that the matching request opened in onClick
            // or a seek bar listener.
            switch (msg.what) {
                case 1://修改播放模式
                    closeLoadingDialog();
                    if (msg.arg1 == 200) {
                        // Success: show and cache the mode just requested, then advance playMode
                        // to the next one.
                        setPlayMode();
                    } else {
                        ToastUtil.show(mContext, R.string.change_play_mode);
                    }
                    break;
                case 2://上一首
                    closeLoadingDialog();
                    // Only failures are reported here; a success changes no view in this handler.
                    if (msg.arg1 != 200) {
                        ToastUtil.show(mContext, getResources().getString(R.string.change_play_pre));
                    }
                    break;
                case 3://暂停播放
                    closeLoadingDialog();
                    if (msg.arg1 == 200) {
                        // Success: flip the pause icon and cache the status that was just
                        // requested.
                        changePlayMode(taskId);
                    } else {
                        ToastUtil.show(mContext, getResources().getString(R.string.change_play_state));
                    }
                    break;
                case 4://下一首
                    closeLoadingDialog();
                    if (msg.arg1 != 200) {
                        ToastUtil.show(mContext, getResources().getString(R.string.change_play_next));
                    }
                    break;
                case 5://停止播放
                    closeLoadingDialog();
                    if (msg.arg1 == 200) {
                        // Stopped tasks are cached with status and mode 0, so setCurSaveData later
                        // shows the sequential icon and leaves the pause icon and playStatus as
                        // they were.
                        AppDataCache.getInstance().putInt("playStatus" + taskId, 0);
                        AppDataCache.getInstance().putInt("playMode" + taskId, 0);
                        // Control then points back at the first entry of each list, whichever task
                        // was stopped.
                        if (songPlayStatusList.size() > 0) {
                            js_hashkey = songPlayStatusList.get(0).getJs_hashkey();
                        }
                        if (newSongSheets.size() > 0) {
                            taskId = newSongSheets.get(0).getJs_task_id();
                        }
                    } else {
                        ToastUtil.show(mContext, getResources().getString(R.string.stop_play_fail));
                    }
                    break;
                case 6://修改播放进度
                    closeLoadingDialog();
                    if (msg.arg1 == 200) {
                        // arg2 is the progress carried by SetPlayProcessNetEvent, applied only
                        // when the server accepted it.
                        include_task_cover_sb.setProgress(msg.arg2);
                    } else {
                        ToastUtil.show(mContext, getResources().getString(R.string.control_play_progress_fail));
                    }
                    break;
                case 7://修改任务音量
                    closeLoadingDialog();
                    if (msg.arg1 == 200) {
                        // Re-applies the value held in updateseekBarProgress, the position at
                        // which the user released the bar.
                        sb_include_task_voice.setProgress(updateseekBarProgress);
                    } else {
                        ToastUtil.show(mContext, getResources().getString(R.string.modify_task_volume_fail));
                    }
                    break;
                case 8:
                    // Sent with a delay from adapterViewClick, so the panel slides away only after
                    // the music list screen has been started.
                    hideIncludeView();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is only added on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setWindowAnimations(android.R.style.Animation_Translucent);
        setContentView(R.layout.activity_home);
        // Registered here and unregistered in onDestroy; every @Subscribe method below depends on
        // this registration.
        EventBus.getDefault().register(this);
        ActivityCollector.addActivity("HomeActivity", this);
        mContext = this;
        // Order matters: initView must bind the tab icon before initData sets its image, and
        // initInclude must bind the volume bar before initTalkVoice sets it.
        initView();
        initInclude();
        initTalkVoice();
        initData();
    }

    private void initView() {
        // Each tab label and the music icon use this activity's onClick, which switches on the
        // view id.
        home_tab_tv_zhongduan = (TextView) findViewById(R.id.home_tab_tv_zhongduan);
        home_tab_tv_boyin = (TextView) findViewById(R.id.home_tab_tv_boyin);
        home_tab_tv_guangbo = (TextView) findViewById(R.id.home_tab_tv_guangbo);
        home_tab_tv_setting = (TextView) findViewById(R.id.home_tab_tv_setting);
        home_tab_iv_music = (ImageView) findViewById(R.id.home_tab_iv_music);
        home_tab_tv_zhongduan.setOnClickListener(this);
        home_tab_tv_boyin.setOnClickListener(this);
        home_tab_tv_guangbo.setOnClickListener(this);
        home_tab_tv_setting.setOnClickListener(this);
        home_tab_iv_music.setOnClickListener(this);
        fragmentManager = getFragmentManager();
        // The first tab is shown at start, before any tab has been clicked.
        setTabSelection(ZHONGDUAN_FRAGMENT_INDEX);
    }

    private void initData() {
        // The stored locale is compared with the current one; a change since the last start closes
        // every activity and opens LoginActivity, and the current locale is then saved in either
        // case.
        String locale = AppDataCache.getInstance().getString("localeLanguage");
        //系统语言变化时，关闭所有界面并回到登录界面
        if (!StringUtil.isEmpty(locale) && !locale.equals(Locale.getDefault().toString())) {
            ActivityCollector.closeAllActivity();
            startActivity(new Intent(this, LoginActivity.class));
        }
        AppDataCache.getInstance().putString("localeLanguage", Locale.getDefault().toString());
        // Default accounts skip the UDP registration and leave userName unset.
        if (!AppDataCache.getInstance().getBoolean("isDefaultAccount")) {
            String server_ip = AppDataCache.getInstance().getString("server_ip");
            String local_ip = AppDataCache.getInstance().getString("local_ip");
            if (StringUtil.isEmpty(local_ip)) {
                // Falls back to the device's own address when no local IP was saved.
                local_ip = NetWorkUtil.getLocalIpAddress(mContext);
            }
            //通过UDP向服务器发送连接信息
            UdpMessageUtil.getInstance().send(server_ip, ConfigUtil.SERVICE_HEARTBEAT_PORT_UDP, UdpHeartUtil.getInstance().sendServerContent(server_ip), ConfigUtil.LOCAL_HEARTBEAT_PORT_UDP);

            // Registers the local address, converted to bytes, on the server's PCM port.
            UdpPCMMessageUtil.getInstance().send(server_ip, ConfigUtil.SERVICE_PCM_PORT_UDP, UdpHeartUtil.getInstance().sendServerInfo(NetWorkUtil.getLocalIpByte(local_ip)), 5120, false);

            userName = AppDataCache.getInstance().getString("login_account");
        }
        //保存的用户头像信息不属于当前服务器时，清除
        UserHeadModel userHeadModelSave = GreenDaoUtil.queryUserList();

        // The saved model's server IP is compared with the current server_ip; when no model is
        // saved, nothing is deleted.
        if (userHeadModelSave != null && !userHeadModelSave.getUser_server_ip().equals(AppDataCache.getInstance().getString("server_ip"))) {
            GreenDaoUtil.deleteAllHeadInfo();
        }
        // With an external skin the icon comes from the skin's resources, otherwise from the
        // app's; the same choice recurs wherever the tab icon is reset.
        if (SkinManager.getInstance().isExternalSkin()) {
            home_tab_iv_music.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.tab_renwuqi));
        } else {
            home_tab_iv_music.setImageResource(R.drawable.tab_renwuqi);
        }
    }

    /**
     * 根据服务端主题切换入口
     */
    private void updateThemeIconFormService(String service_theme) {
        Log.e("service_theme", service_theme);
        String cur_service_theme = AppDataCache.getInstance().getString("cur_service_theme");
        // A stored theme of "0" blocks every switch. Otherwise a different theme maps "0", "1",
        // "3", "4" and "5" to indexes 0 to 4, so "3" calls changeLauncher(2); any other value
        // calls nothing but is still stored as the current theme.
        if (!cur_service_theme.equals("0")) {
            if (!cur_service_theme.equals(service_theme)) {
                switch (service_theme) {
                    case "0":
                        changeLauncher(0);
                        break;
                    case "1":
                        changeLauncher(1);
                        break;
                    case "3":
                        changeLauncher(2);
                        break;
                    case "4":
                        changeLauncher(3);
                        break;
                    case "5":
                        changeLauncher(4);
                        break;
                }
                AppDataCache.getInstance().putString("cur_service_theme", service_theme);

            }
        }
    }

    private void changeLauncher(int enableIndex) {
    }

    @Override
    public void onClick(View v) {
        // Tab clicks switch fragments. Each panel button passes a fast-click guard, shows the wait
        // dialog and sends one NetSession request; the result event later closes that dialog
        // through handler.
        switch (v.getId()) {
            case R.id.home_tab_tv_zhongduan:
                setTabSelection(ZHONGDUAN_FRAGMENT_INDEX);
                break;
            case R.id.home_tab_tv_boyin:
                setTabSelection(BOYIN_FRAGMENT_INDEX);
                break;
            case R.id.home_tab_tv_guangbo:
                setTabSelection(GUANGBO_FRAGMENT_INDEX);
                break;
            case R.id.home_tab_tv_setting:
                setTabSelection(SETTING_FRAGMENT_INDEX);
                break;
            case R.id.home_tab_iv_music:
                // The panel is filled and shown first, then UpdateboyinDelEvent is posted to
                // subscribers.
                showIncludeView();
                EventBus.getDefault().post(new UpdateboyinDelEvent());
                break;
            case R.id.include_task_music_menu:
                //切换播放模式
                if (NoFastClickUtils.isFastClick()) {
                    ToastUtil.show(mContext, R.string.show65);
                    return;
                }
                showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
                // The first argument 2 is the activity id that the LoadPlayNetEvent handler
                // requires before it acts on a result.
                NetSession.getInstance().loadPlayMode(2, taskId, playMode);
                break;
            case R.id.include_task_music_up://上一首
                if (NoFastClickUtils.isFastClick()) {
                    ToastUtil.show(mContext, R.string.show65);
                    return;
                }
                showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
                // Previous-song, next-song and progress requests carry only the task id and no
                // activity id.
                NetSession.getInstance().playPreviousSong(taskId);
                break;
            case R.id.include_task_music_pause: //暂停播放
                if (NoFastClickUtils.isFastClick()) {
                    ToastUtil.show(mContext, R.string.show65);
                    return;
                }
                showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
                // playStatus is the status to request: 2 when the cached status is 1 and 1 when it
                // is 2.
                NetSession.getInstance().playStatusSong(2, taskId, playStatus);
                break;
            case R.id.include_task_music_down://下一首
                if (NoFastClickUtils.isFastClick()) {
                    ToastUtil.show(mContext, R.string.show65);
                    return;
                }
                showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
                NetSession.getInstance().playNextSong(taskId);
                break;
            case R.id.include_task_music_stop://停止播放
                // Posted before the fast-click check, so it goes out even when the stop request
                // itself is throttled.
                EventBus.getDefault().post(new ActiveUpdateSubEvent());

                if (NoFastClickUtils.isFastClick()) {
                    ToastUtil.show(mContext, R.string.show65);
                    return;
                }
                showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
                // The stop result is handled only when it comes back tagged with activity id 2.
                NetSession.getInstance().stopSongTask(2, taskId);
                break;
        }
    }

    private void initInclude() {
        // Binds the panel views; the progress bar uses this activity as its listener, while the
        // volume bar's listener is set in initTalkVoice.
        include_task_all_view = findViewById(R.id.include_task_all_view);
        ll_no_music_task = (RelativeLayout) findViewById(R.id.ll_no_music_task);
        slc_music_task = (ScrollView) findViewById(R.id.slc_music_task);
        include_task_music_name = (TextView) findViewById(R.id.include_task_music_name);
        include_task_cover_iv = (ImageView) findViewById(R.id.include_task_cover_image);
        include_task_cover_iv_bg = (TextView) findViewById(R.id.include_task_cover_iv_bg);
        include_task_start_time = (TextView) findViewById(R.id.include_task_start_time);
        include_task_end_time = (TextView) findViewById(R.id.include_task_end_time);
        text_include_task_voice = (TextView) findViewById(R.id.text_include_task_voice);
        sb_include_task_voice = (SeekBar) findViewById(R.id.sb_include_task_voice);
        include_task_cover_sb = (SeekBar) findViewById(R.id.include_task_cover_sb);
        include_task_cover_sb.setOnSeekBarChangeListener(this);
        include_task_music_menu = (ImageView) findViewById(R.id.include_task_music_menu);
        include_task_music_up = (ImageView) findViewById(R.id.include_task_music_up);
        include_task_music_pause = (ImageView) findViewById(R.id.include_task_music_pause);
        include_task_music_down = (ImageView) findViewById(R.id.include_task_music_down);
        include_task_music_stop = (ImageView) findViewById(R.id.include_task_music_stop);
        include_task_music_menu.setOnClickListener(this);
        include_task_music_up.setOnClickListener(this);
        include_task_music_pause.setOnClickListener(this);
        include_task_music_down.setOnClickListener(this);
        include_task_music_stop.setOnClickListener(this);
        include_task_music_list_task_rv = (RecyclerView) findViewById(R.id.include_task_music_list_task_rv);
        // Rows are laid out vertically; the adapter is attached later by setDataToAdapter once
        // there are tasks.
        include_task_music_list_task_rv.setLayoutManager(new LinearLayoutManager(mContext));
        findViewById(R.id.include_task_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIncludeView();
            }
        });
        // The panel starts hidden: the slide-down animation ends by setting it GONE.
        hideIncludeView();
    }

    private void showIncludeView() {
        isShowTaskView = true;
        include_task_all_view.setVisibility(View.VISIBLE);
        include_task_music_list_task_rv.setFocusable(false);
        // Slides the panel up from one screen height below to its resting place over 333 ms.
        ObjectAnimator.ofFloat(include_task_all_view, "translationY", ScreenUtil.getScreenHeight(mContext), 0).setDuration(333).start();
        // Every open re-selects the first task, whatever row had been chosen before.
        if (songPlayStatusList.size() > 0) {
            js_hashkey = songPlayStatusList.get(0).getJs_hashkey();
        }
        if (newSongSheets.size() > 0) {
            taskId = newSongSheets.get(0).getJs_task_id();
            curItemIndex = 0;
            setCurPlayingData(0);
            // Loads the first task's cached status and mode into the pause and mode buttons.
            setCurSaveData(newSongSheets.get(0).getJs_task_id());
            changeSelectItemBg(0);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // With no tasks the placeholder is shown instead of the list.
            ll_no_music_task.setVisibility(View.VISIBLE);
            slc_music_task.setVisibility(View.GONE);
        }
    }

    private void hideIncludeView() {
        isShowTaskView = false;
        // Slides the panel down by one screen height over 333 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(include_task_all_view, "translationY", 0, ScreenUtil.getScreenHeight(mContext));
        animator.setDuration(333);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is set GONE only at the end, so it stays visible while it slides.
                include_task_all_view.setVisibility(View.GONE);
            }
        });
    }

    @Subscribe
    public void onEventMainThread(StartMultiBroadcastEvent event) {
        // Switches to the GUANGBO_FRAGMENT_INDEX tab.
        setTabSelection(GUANGBO_FRAGMENT_INDEX);
    }

    @Subscribe
    public void onEventMainThread(updateMusicPathOrNameEvent event) {
        // With false, the payload is a cover cache key, name plus userName plus task id, and a
        // matching sheet loads that cover into the tab icon. With true, the payload is userName
        // plus task id, a comma, then a new name; for example "u12,Morning" renames the sheet with
        // task id 12 for user u.
        if (!event.getData()) {
            if (newSongSheets.size() > 0) {
                for (int i = 0; i < newSongSheets.size(); i++) {
                    String cover_path = newSongSheets.get(i).getJs_name() + userName + newSongSheets.get(i).getJs_task_id();
                    if (cover_path.equals(event.getDataStr())) {
                        try {
                            // An OutOfMemoryError from a large cover is caught and leaves the icon
                            // as it was.
                            Bitmap bitmap = BitmapFactory.decodeFile(AppDataCache.getInstance().getString(event.getDataStr()));
                            home_tab_iv_music.setImageBitmap(bitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            if (newSongSheets.size() > 0) {
                // parts[1] is read without a length check, so the payload must contain a comma.
                String[] parts = event.getDataStr().split(",");
                for (int i = 0; i < newSongSheets.size(); i++) {
                    String cover_path = userName + newSongSheets.get(i).getJs_task_id();
                    if (cover_path.equals(parts[0])) {
                        // The name is written to the panel's cover label even when the renamed
                        // sheet is not the selected row.
                        include_task_cover_iv_bg.setText(parts[1]);
                        newSongSheets.get(i).setJs_name(parts[1]);
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(BoyinSongEvent event) {
        // Only stored here; getAllPlayMusicTask reads it on the next zone task event.
        songSheets = event.getEventData();
    }

    @Subscribe
    public void onEventMainThread(ZhongduanTaskEvent event) {
        allZoomTaskList = event.getEventData();
        // Each zone task list triggers a full pass that matches play statuses against it.
        getAllPlayMusicTask();
    }


    @Subscribe
    public void onEventMainThread(SongPalyStatusEvent event) {
        songPlayStatusModel = event.getEventData();
        // Runs until a saved key matches: it decides isHasMusicTask from the saved keys and may
        // show the empty-list prompt.
        if(!isSaveHasTaskHasKey) {
            ArrayList<String> saveCurHasKey = AppDataCache.getInstance().getList("saveCurHasKey");

            int saveCurHasKeySize = saveCurHasKey.size();
            if (saveCurHasKeySize > 0) {
                //userId为0时以登录账号组成键，否则以userId组成键
                if (AppDataCache.getInstance().getString("userId").equals("0")) {

                    // Keys are plain concatenations; for example hash key ab, account u and server
                    // s give abus.
                    String strName = songPlayStatusModel.getJs_hashkey() + AppDataCache.getInstance().getString("login_account")
                            + AppDataCache.getInstance().getString("server_ip");

                    for (int i = 0; i < saveCurHasKeySize; i++) {
                        if (strName.equals(saveCurHasKey.get(i))) {
                            isSaveHasTaskHasKey = true;
                            break;
                        }
                    }

                } else {
                    String strId = songPlayStatusModel.getJs_hashkey() + AppDataCache.getInstance().getString("userId") + AppDataCache.getInstance().getString("server_ip");
                    for (int k = 0; k < saveCurHasKeySize; k++) {
                        if (strId.equals(saveCurHasKey.get(k))) {
                            isSaveHasTaskHasKey = true;
                            break;
                        }
                    }
                }

                // Only written when saved keys exist; with no saved keys the previous
                // isHasMusicTask stays as it was.
                if (isSaveHasTaskHasKey) {
                    AppDataCache.getInstance().putBoolean("isHasMusicTask", true);
                } else {

                    AppDataCache.getInstance().putBoolean("isHasMusicTask", false);
                }
            }
            // A task flagged as present while songSheets is empty prompts the user to go to the
            // BOYIN_FRAGMENT_INDEX tab.
            if (songSheets!=null&& AppDataCache.getInstance().getBoolean("isHasMusicTask") && songSheets.size() == 0) {
                //防止多次提示
                if (mCommonShowDialog == null) {
                    // The dialog object is kept after dismiss, so the prompt appears at most once
                    // per activity.
                    mCommonShowDialog = new CommonShowDialog(mContext, getResources().getString(R.string.friendly_reminder),
                            getResources().getString(R.string.show1), new CommonShowDialog.OnOkClickListener() {
                        @Override
                        public void onClick() {
                            setTabSelection(BOYIN_FRAGMENT_INDEX);
                            mCommonShowDialog.dismiss();
                        }
                    });
                    mCommonShowDialog.setTextOK(getResources().getString(R.string.skip));
                    mCommonShowDialog.setTextCancel(null);
                    mCommonShowDialog.show();
                }
            }
        }

        // Stamps the playing song name and cover path onto every sheet with this status's task id,
        // whether or not that sheet is selected.
        if (newSongSheets!=null&&newSongSheets.size() > 0) {
            for (int i = 0; i < newSongSheets.size(); i++) {
                if (newSongSheets.get(i).getJs_task_id() == songPlayStatusModel.getJs_task_id()) {
                    newSongSheets.get(i).setPlayingMusicName(songPlayStatusModel.getJs_music_name());
                    String cover_path = newSongSheets.get(i).getJs_name() + userName + newSongSheets.get(i).getJs_task_id();
                    oldMBGPath = AppDataCache.getInstance().getString(cover_path);
                    newSongSheets.get(i).setSongSheetsBgPath(oldMBGPath);
                }
            }
        }
        // Then refreshes the panel if the selected row belongs to this task.
        showCurProgress(curItemIndex);

        //把属于任务列表且尚未记录的播放状态加入播放状态列表
        if (AppDataCache.getInstance().getBoolean("isHasMusicTask") && songPlayStatusModel != null && songSheets!=null && songSheets.size() > 0) {
            // isHasTaskId is set by the inner scan and never reset, so once the task id is in the
            // list nothing more is added. Example: with sheets 3 and 5 and a status for task 5 on
            // an empty list, n=0 adds nothing and n=1 adds the status; a later event for task 5
            // finds it and adds nothing.
            boolean isHasTaskId = false;
            for (int n = 0; n < songSheets.size(); n++) {
                if (songPlayStatusList.size() != 0) {
                    for (int p = 0; p < songPlayStatusList.size(); p++) {
                        if (songPlayStatusModel.getJs_task_id() == songPlayStatusList.get(p).getJs_task_id()) {
                            isHasTaskId = true;
                            break;
                        }
                    }

                    if (!isHasTaskId && songPlayStatusModel.getJs_task_id() == songSheets.get(n).getJs_task_id()) {
                        songPlayStatusList.add(songPlayStatusModel);
                    }
                } else {
                    if (songPlayStatusModel.getJs_task_id() == songSheets.get(n).getJs_task_id()) {
                        songPlayStatusList.add(songPlayStatusModel);
                    }

                }
            }
        }

    }

    private void showCurProgress(int curItemIndex) {
        // Acts only when the row at curItemIndex belongs to the status's task; curItemIndex must
        // be below newSongSheets.size().
        if (newSongSheets.size() > 0) {
            SongSheetsModel cur_songSheetsModel = newSongSheets.get(curItemIndex);
            if (cur_songSheetsModel.getJs_task_id() == songPlayStatusModel.getJs_task_id()) {
                js_hashkey = songPlayStatusModel.getJs_hashkey();
                taskId = cur_songSheetsModel.getJs_task_id();
                // Marks a task as playing, which the no-status branch of getAllPlayMusicTask
                // checks before resetting the caches.
                AppDataCache.getInstance().putBoolean("isHasMusicTask", true);
                // js_playing_process is a fraction of the total time: 0.25 of 200000 gives a start
                // of 50000 and bar progress 25.
                float startTime = songPlayStatusModel.getJs_playing_process();
                long endTime = (long) songPlayStatusModel.getJs_music_totaltime();
                long formatStartTime = (long) (endTime * startTime);
                include_task_start_time.setText(TimeUtil.getMSTime(formatStartTime));
                include_task_cover_sb.setProgress((int) (startTime * 100));
                include_task_end_time.setText(TimeUtil.getMSTime(endTime));


                String js_music_name = songPlayStatusModel.getJs_music_name();
                // Text from the last underscore on is dropped and .mp3 appended, so a_b_c becomes
                // a_b.mp3; a name with no underscore is shown unchanged.
                if (js_music_name.contains("_")) {
                    String substring = js_music_name.substring(0, js_music_name.lastIndexOf("_"));
                    include_task_music_name.setText(String.format("%s.mp3", substring));
                } else {
                    include_task_music_name.setText(js_music_name);
                }
                cur_songSheetsModel.setPlayingMusicName(js_music_name);

                String cover_path = cur_songSheetsModel.getJs_name() + userName + cur_songSheetsModel.getJs_task_id();
                // The cover path is re-read from the cache so a cover saved since the last event
                // is picked up.
                oldMBGPath = AppDataCache.getInstance().getString(cover_path);
                cur_songSheetsModel.setSongSheetsBgPath(oldMBGPath);

                // Refreshes the list so the row shows the new song and cover.
                setDataToAdapter();
            }
        }
    }

    private void getAllPlayMusicTask() {
        //有播放状态数据时，逐条与任务列表核对
        if ((allZoomTaskList.size() > 0 && songPlayStatusList.size() > 0) ||
                (allZoomTaskList.size() == 0 && songPlayStatusList.size() > 0)
                ) {
            // The two clauses together hold exactly when songPlayStatusList is non-empty, whatever
            // the size of allZoomTaskList; with an empty zone list no status matches, so each one
            // is removed in turn.
            for (int j = 0; j < songPlayStatusList.size(); j++) {

                boolean isHasMusicTask = false;
                SongPlayStatusModel songPlayStatusModels = songPlayStatusList.get(j);
                //判断哈希Key是否有效
                for (int i = 0; i < allZoomTaskList.size(); i++) {
                    //播放状态的Key与任务列表对应上了
                    if (songPlayStatusModels.getJs_hashkey().equals(allZoomTaskList.get(i).getJs_task_hashkey())) {
                        // Also shows the volume of the selected task when its hash key is among
                        // the zone tasks.
                        if (!TextUtils.isEmpty(js_hashkey) && js_hashkey.equals(allZoomTaskList.get(i).getJs_task_hashkey())) {
                            int js_task_volume = allZoomTaskList.get(i).getJs_task_volume();
                            sb_include_task_voice.setProgress(js_task_volume);
                            text_include_task_voice.setText(String.valueOf(js_task_volume));
                        }
                        isHasMusicTask = true;
                    }
                }
                //任务列表中没有对应任务，移除该播放任务
                if (!isHasMusicTask) {
                    // Removes index j from both songPlayStatusList and newSongSheets, so the two
                    // lists are paired by position; a status whose index is past the end of
                    // newSongSheets is kept.
                    if (j < newSongSheets.size()) {
                        AppDataCache.getInstance().putInt("playStatus" + songPlayStatusModels.getJs_task_id(), 0);
                        AppDataCache.getInstance().putInt("playMode" + songPlayStatusModels.getJs_task_id(), 0);
                        songPlayStatusList.remove(j);
                        newSongSheets.remove(j);
                        // The next status now stands at j, so it is checked next.
                        j--;
                        if (songPlayStatusList.size() > 0) {
                            js_hashkey = songPlayStatusList.get(0).getJs_hashkey();
                        }
                        if (newSongSheets.size() > 0) {
                            // After a removal with tasks left, the panel re-selects the first
                            // task, its cover starts spinning and isHasMusicTask is cleared.
                            AppDataCache.getInstance().putBoolean("isHasMusicTask", false);
                            setCurSaveData(newSongSheets.get(0).getJs_task_id());
                            setCurPlayingData(0);
                            changeSelectItemBg(0);
                            startRotateAnim(0);
                            taskId = newSongSheets.get(0).getJs_task_id();
                        }
                        curItemIndex = 0;
                        // Rebuilds or refreshes the list; when nothing is left it shows the
                        // placeholder and drops the adapter.
                        setDataToAdapter();
                        isDelMusicTask = true;
                        Log.e("dbg", "+++++++remove");

                        // MusicListGequFragment.isVisible is read as a static field, so the update
                        // is posted only while that list is on screen.
                        if (MusicListGequFragment.isVisible) {
                            // 通知歌曲列表界面更新播放状态
                            EventBus.getDefault().post(new UpdateSongStateEvent(songPlayStatusList));
                        }
                    }
                }


                //任务存在，再处理songSheets任务列表的数据
                else if (songSheets != null) {
                    //防止重复添加数据
                    for (int k = 0; k < songSheets.size(); k++) {
                        SongSheetsModel songSheetsModels = songSheets.get(k);
                        if (newSongSheets.size() == 0) {
                            if (songPlayStatusModels.getJs_task_id() == songSheetsModels.getJs_task_id()) {
                                newSongSheets.add(songSheetsModels);
                            }
                        } else {
                            // A sheet is added only if its task id is absent from newSongSheets
                            // and equals this status's task id. Example: sheets 3 and 5 with
                            // statuses for 5 then 3 give newSongSheets [5, 3], in status order.
                            boolean isHasMusicTaskId = false;
                            for (int m = 0; m < newSongSheets.size(); m++) {
                                if (songSheetsModels.getJs_task_id() == newSongSheets.get(m).getJs_task_id()) {
                                    isHasMusicTaskId = true;
                                }
                            }
                            if (!isHasMusicTaskId) {
                                if (songPlayStatusModels.getJs_task_id() == songSheetsModels.getJs_task_id()) {
                                    newSongSheets.add(songSheetsModels);
                                }
                            }
                        }
                    }
                    // Clearing isAllEmptySave lets a later empty status list reset the caches
                    // again.
                    setDataToAdapter();
                    isAllEmptySave = false;
                }

            }
        }
        //没有播放状态数据的情况
        else {
            // Runs once per empty period and only when no task is flagged as playing; it zeroes
            // the cached status and mode of every known sheet and empties newSongSheets.
            if (!isAllEmptySave && !AppDataCache.getInstance().getBoolean("isHasMusicTask")) {
                if (songSheets!=null&&songSheets.size() > 0) {
                    for (int j = 0; j < songSheets.size(); j++) {
                        AppDataCache.getInstance().putInt("playStatus" + songSheets.get(j).getJs_task_id(), 0);
                        AppDataCache.getInstance().putInt("playMode" + songSheets.get(j).getJs_task_id(), 0);
                    }
                    Log.e("dbg", "+++++++Empty");
                    isAllEmptySave = true;
                    newSongSheets.clear();

                }
                // Called even when songSheets is empty, which then shows the placeholder if
                // newSongSheets is empty.
                setDataToAdapter();
            }
        }
    }

    private void setDataToAdapter() {
        // Assumes a list first, then switches to the placeholder if nothing is left.
        ll_no_music_task.setVisibility(View.GONE);
        slc_music_task.setVisibility(View.VISIBLE);
        if (newSongSheets.size() == 0) {//当全部删完后
            ll_no_music_task.setVisibility(View.VISIBLE);
            slc_music_task.setVisibility(View.GONE);
            ll_no_music_task.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 消费掉，使下方RV处于滑动屏蔽状态
                    return true;
                }
            });
            // The spinning tab icon is stopped and reset to the plain icon.
            stopRotateAnim();

            AppDataCache.getInstance().putBoolean("isHasMusicTask", false);
            // Dropping the adapter makes the next non-empty call build a new one and select the
            // first task again.
            mAdapter = null;
        } else {
            // A new adapter selects row 0 and loads its name, cover, cached controls and spin; an
            // existing adapter is only refreshed, keeping the current selection.
            if (mAdapter == null) {
                mAdapter = new MusicListTaskAdapter(mContext, newSongSheets);
                include_task_music_list_task_rv.setAdapter(mAdapter);
                startRotateAnim(0);

                if (songPlayStatusList.size() > 0) {
                    js_hashkey = songPlayStatusList.get(0).getJs_hashkey();
                }
                taskId= newSongSheets.get(0).getJs_task_id();
                changeSelectItemBg(0);
                setCurPlayingData(0);
                setCurSaveData(newSongSheets.get(0).getJs_task_id());
            } else {
                mAdapter.notifyDataSetChanged();
            }
            // The listener is set again on every call, replacing the previous one.
            mAdapter.setAdapterClickListener(new IAdapterClickListener2() {
                @Override
                public void adapterItemClick(View view, int position) {
                    curItemIndex = position;
                    // The status list is read at the same position as the sheets, bounded by its
                    // own size.
                    if (songPlayStatusList.size() > 0 && position < songPlayStatusList.size()) {
                        js_hashkey = songPlayStatusList.get(position).getJs_hashkey();
                    }
                    // An item click selects that task for every later request and reloads its
                    // name, cover, cached controls and spinning icon.
                    taskId = newSongSheets.get(position).getJs_task_id();
                    changeSelectItemBg(position);
                    mAdapter.notifyDataSetChanged();
                    setCurPlayingData(position);
                    setCurSaveData(taskId);
                    startRotateAnim(position);
                    // Scrolls the panel back to its top.
                    slc_music_task.fullScroll(ScrollView.FOCUS_UP);
                }

                @Override
                public void adapterViewClick(View view, int position) {
                    Intent intent = new Intent(mContext, MusicListActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole sheet model is passed, so SongSheetsModel must stay Serializable
                    // for this call to compile.
                    bundle.putSerializable(BoyinFragment.SONG_SHEETS_MODEL, newSongSheets.get(position));
                    intent.putExtras(bundle);
                    intent.putExtra("isFormTaskDevice", true);
                    startActivity(intent);
                    //延迟隐藏任务界面
                    handler.sendEmptyMessageDelayed(8, 200);
                }
            });
        }
    }

    private void changeSelectItemBg(int itemPosition) {
        // Exactly one sheet ends flagged as clicked; itemPosition must be a valid index whenever
        // the list is non-empty.
        if (newSongSheets.size() > 0) {
            for (int k = 0; k < newSongSheets.size(); k++) {
                newSongSheets.get(k).setItemClick(false);
            }
            newSongSheets.get(itemPosition).setItemClick(true);
        }
    }

    private void setCurPlayingData(int position) {
        // Shows the name and cover of the first status whose task id matches the sheet at
        // position; with no match, the views keep their previous contents.
        if (songPlayStatusList.size() > 0 && newSongSheets.size() > 0) {
            SongSheetsModel playing_songSheetsModel = newSongSheets.get(position);
            for (int i = 0; i < songPlayStatusList.size(); i++) {
                if (playing_songSheetsModel.getJs_task_id() == songPlayStatusList.get(i).getJs_task_id()) {
                    if (songPlayStatusList.get(i).getJs_music_name().contains("_")) {
                        String substring = songPlayStatusList.get(i).getJs_music_name().substring(0, songPlayStatusList.get(i).getJs_music_name().lastIndexOf("_"));
                        include_task_music_name.setText(String.format("%s.mp3", substring));
                    } else {
                        include_task_music_name.setText(songPlayStatusList.get(i).getJs_music_name());
                    }
                    String cover_path = playing_songSheetsModel.getJs_name() + userName + playing_songSheetsModel.getJs_task_id();
                    oldMBGPath = AppDataCache.getInstance().getString(cover_path);
                    // No cached cover path means the default image is shown.
                    if (StringUtil.isEmpty(oldMBGPath)) {
                        include_task_cover_iv.setImageResource(R.drawable.defalt_music_image_xhdpi_xiao);
                    } else {
                        UiUtil.setPathToImageView(include_task_cover_iv, oldMBGPath);
                    }
                    // The cover label shows the sheet's name, not the song's.
                    include_task_cover_iv_bg.setText(playing_songSheetsModel.getJs_name());

                    return;
                }
            }
        }
    }

    private void setCurSaveData(int taskId) {
        // Sets both the icons and the next value to request from the cache. Example: cached status
        // 1 shows the sus icon and makes playStatus 2; cached mode 1 shows the xunhuan icon and
        // makes playMode 2. A status other than 1 or 2, such as the 0 written on stop, changes
        // neither the pause icon nor playStatus, and a mode outside 0 to 2 changes neither the
        // mode icon nor playMode.
        int savePlayStatus = AppDataCache.getInstance().getInt("playStatus" + taskId);
        if (savePlayStatus == 1) {
            include_task_music_pause.setImageResource(R.drawable.renwuqi_contorl_sus);
            playStatus = 2;
        } else if (savePlayStatus == 2) {
            include_task_music_pause.setImageResource(R.drawable.renwuqi_contorl_star);
            playStatus = 1;
        }

        int savePlayMode = AppDataCache.getInstance().getInt("playMode" + taskId);
        if (savePlayMode == 0) {
            include_task_music_menu.setImageResource(R.drawable.renwuqi_contorl_shunxu);
            playMode = 1;
        } else if (savePlayMode == 1) {
            include_task_music_menu.setImageResource(R.drawable.renwuqi_contorl_xunhuan);
            playMode = 2;
        } else if (savePlayMode == 2) {
            include_task_music_menu.setImageResource(R.drawable.renwuqi_contorl_suiji);
            playMode = 0;
        }

    }

    private void startRotateAnim(int position) {
        // position must be valid when newSongSheets is non-empty; the tab icon then shows that
        // task's cover, or the default cover, and spins. With no tasks it shows the plain tab
        // icon.
        if (newSongSheets.size() > 0) {
            String cover_path = newSongSheets.get(position).getJs_name() + userName + newSongSheets.get(position).getJs_task_id();
            oldMBGPath = AppDataCache.getInstance().getString(cover_path);
            if (StringUtil.isEmpty(oldMBGPath)) {
                if (SkinManager.getInstance().isExternalSkin()) {
                    home_tab_iv_music.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.defalt_music_image_hdpi_xiao));
                } else {
                    home_tab_iv_music.setImageResource(R.drawable.defalt_music_image_hdpi_xiao);
                }
            } else {
                try {
                    // decodeFile returns null for a file it cannot read, which leaves the icon
                    // empty; only OutOfMemoryError is caught.
                    home_tab_iv_music.setImageBitmap(BitmapFactory.decodeFile(oldMBGPath));
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            // The animation is loaded only once and reused until stopRotateAnim clears it.
            if (rotateAnim == null) {
                Log.e("dbg88", "动画匀速运动");
                rotateAnim = AnimationUtils.loadAnimation(this, R.anim.img_animation_ab);
                LinearInterpolator lin = new LinearInterpolator();//线性为匀速转动
                rotateAnim.setInterpolator(lin);
            }
            home_tab_iv_music.startAnimation(rotateAnim);
        } else {
            if (SkinManager.getInstance().isExternalSkin()) {
                home_tab_iv_music.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.tab_renwuqi));
            } else {
                home_tab_iv_music.setImageResource(R.drawable.tab_renwuqi);
            }
        }
    }

    private void stopRotateAnim() {
        // Acts only if an animation was loaded: it clears the spin, restores the plain tab icon
        // and forgets the animation.
        if (rotateAnim != null) {
            Log.e("dbg", "关闭动画");
            home_tab_iv_music.clearAnimation();
            if (SkinManager.getInstance().isExternalSkin()) {
                home_tab_iv_music.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.tab_renwuqi));
            } else {
                home_tab_iv_music.setImageResource(R.drawable.tab_renwuqi);
            }
            rotateAnim = null;
        }
    }

    @Subscribe
    public void onEventMainThread(LoadPlayNetEvent event) {
        // Only results tagged with activity id 2, the id this screen sends, are handled.
        if (event.getActivityId() == 2) {
            // Subscribers without a thread mode run on the posting thread, so the result is handed
            // to handler to touch views on the main thread.
            Message message = handler.obtainMessage();
            message.what = 1;
            message.arg1 = event.getResultCode();
            handler.sendMessage(message);
        }
    }

    private void setPlayMode() {
        // Called after a successful mode change while playMode still holds the mode just
        // requested; that mode is shown and cached, then playMode advances 0, 1, 2, 0. Example:
        // cached mode 0 gives playMode 1, and a success shows the xunhuan icon, caches 1 and sets
        // playMode to 2.
        if (playMode == 0) {
            include_task_music_menu.setImageResource(R.drawable.renwuqi_contorl_shunxu);
            ToastUtil.show(mContext, R.string.sequential_play);
            AppDataCache.getInstance().putInt("playMode" + taskId, playMode);
        } else if (playMode == 1) {
            include_task_music_menu.setImageResource(R.drawable.renwuqi_contorl_xunhuan);
            ToastUtil.show(mContext, R.string.loop_play);
            AppDataCache.getInstance().putInt("playMode" + taskId, playMode);
        } else if (playMode == 2) {
            include_task_music_menu.setImageResource(R.drawable.renwuqi_contorl_suiji);
            ToastUtil.show(mContext, R.string.random_play);
            AppDataCache.getInstance().putInt("playMode" + taskId, playMode);
        }
        playMode++;
        if (playMode == 3) {
            playMode = 0;
        }
    }

    @Subscribe
    public void onEventMainThread(PlayPreSongNetEvent event) {
        // Previous-song results are handled whatever their source, without an activity id check.
        Message message = handler.obtainMessage();
        message.what = 2;
        message.arg1 = event.getResultCode();
        handler.sendMessage(message);
    }

    @Subscribe
    public void onEventMainThread(PalyStatusNetEvent event) {
        if (event.getActivityId() == 2) {
            Message message = handler.obtainMessage();
            message.what = 3;
            message.arg1 = event.getResultCode();
            handler.sendMessage(message);
        }
    }

    private void changePlayMode(int taskId) {
        // Runs after a successful pause click: playStatus is the status just requested, so it is
        // cached for taskId and then swapped between 1 and 2 for the next click. The parameter
        // shadows the field but is passed the field's value from handler.
        if (playStatus == 1) {
            include_task_music_pause.setImageResource(R.drawable.renwuqi_contorl_sus);
            AppDataCache.getInstance().putInt("playStatus" + taskId, playStatus);
            playStatus = 2;
        } else if (playStatus == 2) {
            include_task_music_pause.setImageResource(R.drawable.renwuqi_contorl_star);
            AppDataCache.getInstance().putInt("playStatus" + taskId, playStatus);
            playStatus = 1;
        }
    }

    @Subscribe
    public void onEventMainThread(PlayNextSongNetEvent event) {
        Message message = handler.obtainMessage();
        message.what = 4;
        message.arg1 = event.getResultCode();
        handler.sendMessage(message);
    }

    @Subscribe
    public void onEventMainThread(StopSongNetEvent event) {
        if (event.getActivityId() == 2) {
            Message message = handler.obtainMessage();
            message.what = 5;
            message.arg1 = event.getResultCode();
            handler.sendMessage(message);
        }
    }

    @Subscribe
    public void onEventMainThread(SetPlayProcessNetEvent event) {
        // Progress results are handled without an activity id check.
        Message message = handler.obtainMessage();
        message.what = 6;
        message.arg1 = event.getResultCode();
        // The requested progress travels in arg2 so message 6 can set the bar to it.
        message.arg2 = event.getProgress();
        handler.sendMessage(message);
    }

    @Subscribe
    public void onEventMainThread(UpdateSkinEvent event) {
        // Wrapped in runOnUiThread because this subscriber has no thread mode and may run on the
        // posting thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reloads the tab icon from the new skin's resources and restarts its spin.
                startRotateAnim(curItemIndex);
                // Re-applies the settings tab's selected drawable and color from the current skin.
                SkinUiUtil.setTextViewDrawableft(mContext, 1, home_tab_tv_setting,
                        SkinManager.getInstance().isExternalSkin() ?
                                SkinManager.getInstance().getDrawable(R.drawable.tab_set_pre) :
                                getResources().getDrawable(R.drawable.tab_set_pre));
                home_tab_tv_setting.setTextColor(SkinManager.getInstance().isExternalSkin() ?
                        SkinManager.getInstance().getColor(R.color.main_color) :
                        ContextCompat.getColor(mContext, R.color.main_color));
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(changeSkinFragmentEvent event) {
        // Type 1 opens the skin fragment and any other type the settings fragment; both highlight
        // the settings label.
        setTabSelection(event.getType() == 1 ? SKIN_FRAGMENT_INDEX : SETTING_FRAGMENT_INDEX);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IsFormTaskDeviceEvent event) {
        // Opens the task panel from another screen; like a click on the tab icon, it re-selects
        // the first task.
        showIncludeView();

    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。0表示终端，1表示播音室，3表示广播，4表示设置，5表示皮肤。
     */
    private void setTabSelection(int index) {
        // Resets every tab label, hides every created fragment, then highlights one label and adds
        // its fragment the first time or shows it later; all changes go into one transaction
        // committed at the end.
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        // An index with no case, such as 2, leaves every fragment hidden and no label highlighted.
        switch (index) {
            case ZHONGDUAN_FRAGMENT_INDEX:
                UiUtil.setTextViewDrawable(mContext, home_tab_tv_zhongduan, R.drawable.tab_zhongduan_pre);
                home_tab_tv_zhongduan.setTextColor(SkinManager.getInstance().isExternalSkin() ?
                        SkinManager.getInstance().getColor(R.color.main_color) :
                        ContextCompat.getColor(mContext, R.color.main_color));
                if (zhongduanFragment == null) {//第一次点击终端
                    zhongduanFragment = new ZhongduanFragment();
                    transaction.add(R.id.home_content, zhongduanFragment);
                } else {
                    transaction.show(zhongduanFragment);
                }
                break;
            case BOYIN_FRAGMENT_INDEX:
                UiUtil.setTextViewDrawable(mContext, home_tab_tv_boyin, R.drawable.tab_boyingshi_pre);
                home_tab_tv_boyin.setTextColor(SkinManager.getInstance().isExternalSkin() ?
                        SkinManager.getInstance().getColor(R.color.main_color) :
                        ContextCompat.getColor(mContext, R.color.main_color));
                if (boyinFragment == null) {
                    boyinFragment = new BoyinFragment();
                    transaction.add(R.id.home_content, boyinFragment);
                } else {
                    transaction.show(boyinFragment);
                }
                break;
            case GUANGBO_FRAGMENT_INDEX:
                UiUtil.setTextViewDrawable(mContext, home_tab_tv_guangbo, R.drawable.tab_guangbo_pre);
                home_tab_tv_guangbo.setTextColor(SkinManager.getInstance().isExternalSkin() ?
                        SkinManager.getInstance().getColor(R.color.main_color) :
                        ContextCompat.getColor(mContext, R.color.main_color));
                if (guangboFragment == null) {
                    guangboFragment = new GuangboFragment();
                    transaction.add(R.id.home_content, guangboFragment);
                } else {
                    transaction.show(guangboFragment);
                }
                break;
            case SETTING_FRAGMENT_INDEX:
                UiUtil.setTextViewDrawable(mContext, home_tab_tv_setting, R.drawable.tab_set_pre);
                home_tab_tv_setting.setTextColor(SkinManager.getInstance().isExternalSkin() ?
                        SkinManager.getInstance().getColor(R.color.main_color) :
                        ContextCompat.getColor(mContext, R.color.main_color));
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                    transaction.add(R.id.home_content, settingFragment);
                } else {
                    transaction.show(settingFragment);
                }
                break;
            case SKIN_FRAGMENT_INDEX:
                // The skin fragment has no label of its own, so the settings label is highlighted.
                UiUtil.setTextViewDrawable(mContext, home_tab_tv_setting, R.drawable.tab_set_pre);
                home_tab_tv_setting.setTextColor(SkinManager.getInstance().isExternalSkin() ?
                        SkinManager.getInstance().getColor(R.color.main_color) :
                        ContextCompat.getColor(mContext, R.color.main_color));
                if (skinFragment == null) {
                    skinFragment = new SkinFragment();
                    transaction.add(R.id.home_content, skinFragment);
                } else {
                    transaction.show(skinFragment);
                }
                break;
        }
        // commit schedules the transaction, so the switch is applied asynchronously on the main
        // thread.
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
        // Unselected colors come from app resources, not the skin, while a selected label uses the
        // skin color when an external skin is loaded.
        UiUtil.setTextViewDrawable(mContext, home_tab_tv_zhongduan, R.drawable.tab_zhongduan);
        home_tab_tv_zhongduan.setTextColor(ContextCompat.getColor(mContext, R.color.tab_text_gray));
        UiUtil.setTextViewDrawable(mContext, home_tab_tv_boyin, R.drawable.tab_boyingshi);
        home_tab_tv_boyin.setTextColor(ContextCompat.getColor(mContext, R.color.tab_text_gray));
        UiUtil.setTextViewDrawable(mContext, home_tab_tv_guangbo, R.drawable.tab_guangbo);
        home_tab_tv_guangbo.setTextColor(ContextCompat.getColor(mContext, R.color.tab_text_gray));
        UiUtil.setTextViewDrawable(mContext, home_tab_tv_setting, R.drawable.tab_set);
        home_tab_tv_setting.setTextColor(ContextCompat.getColor(mContext, R.color.tab_text_gray));
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden; ones never opened are still null and are
        // skipped.
        if (zhongduanFragment != null) {
            transaction.hide(zhongduanFragment);
        }
        if (boyinFragment != null) {
            transaction.hide(boyinFragment);
        }
        if (guangboFragment != null) {
            transaction.hide(guangboFragment);
        }
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
        if (skinFragment != null) {
            transaction.hide(skinFragment);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is sent only when the drag ends; message 6 sets the bar to the confirmed value,
        // and on failure the bar keeps the dragged position.
        showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
        NetSession.getInstance().setPlayProcess(taskId, seekBar.getProgress());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust the music stream with the system volume UI and a sound, and return
        // true so the default volume handling does not run as well.
        boolean isChange = true;//是否消费该按键
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                //显示系统音量控件并播放提示音
                if (audioManager != null) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (audioManager != null) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // Repeats from a held back key are ignored.
                if (event.getRepeatCount() == 0) {
                    // An open panel is hidden first; otherwise a dialog asks before leaving.
                    if (isShowTaskView) {
                        hideIncludeView();
                    } else {
                        new CommonShowDialog(mContext, getResources().getString(R.string.friendly_reminder),
                                getResources().getString(R.string.show2), new CommonShowDialog.OnOkClickListener() {
                            @Override
                            public void onClick() {
                                // On confirm: flags the exit, clears the stored address selection,
                                // closes both UDP channels and finishes the activity.
                                AppDataCache.getInstance().putBoolean("isOutHomeActivity", true);
                                AppDataCache.getInstance().putBoolean("isStartMultiBroadcast", false);
                                ArrayList<String> saveSelectAddressList = AppDataCache.getInstance().getList("selectAddressList");
                                saveSelectAddressList.clear();
                                AppDataCache.getInstance().putList("selectAddressList", saveSelectAddressList);

                                UdpMessageUtil.getInstance().close();
                                UdpPCMMessageUtil.getInstance().close();
                                finish();
                            }
                        }).show();
                    }
                }
            // Control continues from the back branch into default, so the method returns false for
            // the back key as well as for every other key.
            default:
                isChange = false;
                break;
        }
        return isChange;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to subscribers as CaptureEvent with their request code; code 1 is
        // passed only with data, codes 2 and 3 even when data is null, and results that are not OK
        // are dropped.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        EventBus.getDefault().post(new CaptureEvent(1, data));
                    }
                    break;
                case 2:
                    EventBus.getDefault().post(new CaptureEvent(2, data));
                    break;
                case 3:
                    EventBus.getDefault().post(new CaptureEvent(3, data));
                    break;
            }
        }
    }

    private void initTalkVoice() {
        // The volume bar starts at 45 until a zone task whose hash key equals js_hashkey sets the
        // real value.
        sb_include_task_voice.setProgress(45);
        text_include_task_voice.setText("45");
        sb_include_task_voice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateseekBarProgress =0;

                showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
                // On release the chosen volume is stored and sent for the selected task's hash
                // key; message 7 applies it on success.
                updateseekBarProgress = seekBar.getProgress();
                NetSession.getInstance().updateMusicTalkVoice(js_hashkey, updateseekBarProgress);
            }
        });

    }


    @Subscribe
    public void onEventMainThread(UpdateMusicTalkVoiceNetEvent event) {
        // Volume results are handled without an activity id check.
        Message message = handler.obtainMessage();
        message.what = 7;
        message.arg1 = event.getResultCode();
        handler.sendMessage(message);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and closes both UDP channels, matching the setup done in
        // onCreate and initData.
        EventBus.getDefault().unregister(this);
        UdpMessageUtil.getInstance().close();
        UdpPCMMessageUtil.getInstance().close();
        // The cached terminal and terminal group data are deleted through TerminalPresenterImpl.
        TerminalPresenterImpl terminalPresenter=new TerminalPresenterImpl();
        terminalPresenter.deleteTerminal();
        terminalPresenter.deleteTerminalGroup();
        // Only newSongSheets is emptied; songPlayStatusList is static too and is left as it is, so
        // its entries carry over to a later instance.
        newSongSheets.clear();
    }


}
