/*
 * Shows one broadcast endpoint's details from the launching intent and lets the user change its
 * volume, start a one-way broadcast or a two-way talk session to it, and follow the tasks it is
 * running. Each action is sent through NetSession, and its result comes back as an EventBus event;
 * most handlers post their work onto a view so the UI changes on the main thread.
 * isCheckStartBroadcast and isCheckStartTalk are set only after a reply of 200, and they decide
 * which slide-up panel, recorder and timer are live. ZhongduanStateEvent and ZhongduanTaskEvent
 * keep the online icon, the button state and the task area in step with later lists. onCreate must
 * finish binding views before it registers for events.
 */
package com.branevia.ipbroadcastitc.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.beans.AllZoomTaskModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.clientorder.NetSession;
import com.branevia.ipbroadcastitc.event.ChronometerEvent;
import com.branevia.ipbroadcastitc.event.NetWorkStateChangeEvent;
import com.branevia.ipbroadcastitc.event.ZhongduanStateEvent;
import com.branevia.ipbroadcastitc.event.ZhongduanTaskEvent;
import com.branevia.ipbroadcastitc.event.sendevent.CloseBroadcastNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.CloseTalkNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.RequestBroadcastNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.RequestTalkNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.SetEndpointVolumeNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.UpdateMusicTalkVoiceNetEvent;
import com.branevia.ipbroadcastitc.permissions.AfterPermissionGranted;
import com.branevia.ipbroadcastitc.permissions.AppSettingsDialog;
import com.branevia.ipbroadcastitc.permissions.EasyPermissions;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.branevia.ipbroadcastitc.utils.ChronometerUtil;
import com.branevia.ipbroadcastitc.utils.ConfigUtil;
import com.branevia.ipbroadcastitc.utils.NetWorkUtil;
import com.branevia.ipbroadcastitc.utils.RippleImageViewUtil;
import com.branevia.ipbroadcastitc.utils.ScreenUtil;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;
import com.branevia.ipbroadcastitc.utils.UdpMessageUtil;
import com.branevia.ipbroadcastitc.utils.UdpPCMMessageUtil;
import com.branevia.ipbroadcastitc.utils.UiUtil;
import com.branevia.ipbroadcastitc.utils.audio.PCMRecorder;
import com.branevia.ipbroadcastitc.widget.custom.CommonShowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import ren.solid.skinloader.load.SkinManager;

/**
 * 名称：终端信息页<br>
 */
public class ZhongduanInfoActivity extends BaseFragmentActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Root layout of the page; it is also the view the network-result handlers post their
     * runnables to, so it must be bound before any event arrives.
     */
    private RelativeLayout activity_zhongduan_info_allView;
    /**
     * guangbo_state_brodcast_button is bound here for its click listener and bound again in
     * initBroadcastInclude, when it is restyled as the red end button.
     */
    private Button zhongduan_info_music_bottom_broadcast, zhongduan_info_music_bottom_intercom, guangbo_state_brodcast_button, btn_enter;
    private TextView zhongduan_info_name, zhongduan_info_service_id, zhongduan_info_music_default_vol, zhongduan_info_top_bar_txt, zhongduan_info_music_details_list_name, tv_talk_state, zhongduan_info_music_broadcast_vol, zhongduan_info_music_intercom_vol;
    private RelativeLayout rl_zhongduan_no_task, rl_zhongduan_broadcast, zhongduan_info_music_details_rl;
    private ImageView iv_zhongduan_broadcast, iv_zhongduan;
    ImageView iv_call_cancel;
    private TextView tv_zhongduan;
    private SeekBar zhongduan_info_music_details_sb;

    /**
     * ip_name holds the endpoint name exactly as passed in, and serviceId holds its address;
     * localIpAddress_hasKey is the local address joined with ConfigUtil.LOCAL_BROADCAST_PORT_TALK,
     * the task key by which this device's own broadcast or talk is matched and its volume
     * adjusted.
     */
    private String ip_name, serviceId, taskName, localIpAddress, localIpAddress_hasKey;
    AudioManager audioManager;

    /**
     * volume starts as the endpoint volume from the intent and seeds the broadcast panel;
     * point_online is 0 or 1 as the intent and later state lists give it, and any other value
     * leaves the online icon unchanged.
     */
    private int volume, point_online;
    /**
     * True while the matching slide-up panel is shown, whether or not its task is still running;
     * onKeyDown reads them to decide whether back should first hide a panel.
     */
    private boolean isShowBroadcastView = false, isShowTalkView = false;
    /**
     * Audio capture and sender for the current session, created by initPCMToSend; the close
     * handlers, showNoTask, a lost network and onDestroy stop it and set it back to null, so the
     * next session builds a fresh one.
     */
    private PCMRecorder recorder;
    /**
     * Endpoints per group, first from the cache and then from each ZhongduanStateEvent; indexed by
     * mGroupPosition and mChildPosition to find this screen's endpoint.
     */
    private List<List<AllZoomPortListModel>> groupChildFormatList = new ArrayList<>();
    /**
     * Latest task list from ZhongduanTaskEvent; it stays empty until the first such event, and
     * until then ZhongduanStateEvent skips its task matching.
     */
    private List<AllZoomTaskModel> allZoomTaskList = new ArrayList<>();

    /**
     * Position of this endpoint in groupChildFormatList; on each state update the child position
     * is found again by address rather than taken from the intent.
     */
    private int mGroupPosition, mChildPosition;
    /**
     * Endpoint record from the intent. Its task key is matched against the task list when this
     * device has no session of its own, and ZhongduanStateEvent can replace that key.
     */
    private AllZoomPortListModel allZoomPortListModel;
    /**
     * The single AnimationDrawable that startDrawable and stopDrawable start and stop; it is taken
     * from the first view passed in and then kept.
     */
    private AnimationDrawable drawable = null;
    private Context mContext;
    /**
     * Built on first use and reused afterwards.
     */
    private CommonShowDialog mCommonShowDialog = null;
    /**
     * Set when the user confirms stopping from the dialog, so the close-result handler finishes
     * the screen once the server answers; that handler then clears it.
     */
    private boolean isCheckDialogStop = false;
    /**
     * Request codes that tie the record-audio permission request in onClick to callBroadcastTask
     * and callIntercomTask through their annotations; the settings dialog in onPermissionsDenied
     * reuses the broadcast code.
     */
    private static final int RECORD_BRODCAST_NUMBER_BACK = 666;
    private static final int RECORD_INTERCOM_NUMBER_BACK = 777;

    /**
     * The order here matters. Views are bound and the intent is applied before EventBus
     * registration, because the handlers read fields such as activity_zhongduan_info_allView that
     * initView sets, and initDefaultVolume needs the seek bar bound by initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏电池栏（4.4及以上有用）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_zhongduan_info);
        //加入Activity进行统一管理
        ActivityCollector.addActivity("ZhongduanInfoActivity", this);
        mContext = this;
        initView();
        initDefaultVolume();
        initData();
        EventBus.getDefault().register(this);

    }

    private void initView() {
        //判断本地语言是否改变
        String locale = AppDataCache.getInstance().getString("localeLanguage");
        if (locale != null && !locale.equals(Locale.getDefault().toString())) {
            ActivityCollector.closeAllActivity();
            UdpMessageUtil.getInstance().close();
            UdpPCMMessageUtil.getInstance().close();
            //关闭当前Activity后, 重新启动
            startActivity(new Intent(this, LoginActivity.class));
        }
        AppDataCache.getInstance().putString("localeLanguage", Locale.getDefault().toString());

        findViewById(R.id.zhongduan_info_top_bar_back).setOnClickListener(this);
        activity_zhongduan_info_allView = (RelativeLayout) findViewById(R.id.activity_zhongduan_info_allView);
        zhongduan_info_music_details_rl = (RelativeLayout) findViewById(R.id.zhongduan_info_music_details_rl);
        zhongduan_info_top_bar_txt = (TextView) findViewById(R.id.zhongduan_info_top_bar_txt);
        zhongduan_info_music_details_list_name = (TextView) findViewById(R.id.zhongduan_info_music_details_list_name);

        rl_zhongduan_no_task = (RelativeLayout) findViewById(R.id.rl_zhongduan_no_task);
        rl_zhongduan_broadcast = (RelativeLayout) findViewById(R.id.rl_zhongduan_broadcast);
        iv_zhongduan_broadcast = (ImageView) findViewById(R.id.iv_zhongduan_broadcast);
        iv_zhongduan = (ImageView) findViewById(R.id.iv_zhongduan);
        tv_zhongduan = (TextView) findViewById(R.id.tv_zhongduan);

        zhongduan_info_name = (TextView) findViewById(R.id.zhongduan_info_name);
        zhongduan_info_service_id = (TextView) findViewById(R.id.zhongduan_info_service_id);
        zhongduan_info_music_details_sb = (SeekBar) findViewById(R.id.zhongduan_info_music_details_sb);
        zhongduan_info_music_default_vol = (TextView) findViewById(R.id.zhongduan_info_music_default_vol);

        zhongduan_info_music_bottom_broadcast = (Button) findViewById(R.id.zhongduan_info_music_bottom_broadcast);
        // Each skinned background or colour comes from SkinManager when an external skin is loaded
        // and from the app resources otherwise; the same choice repeats for the other buttons and
        // in changeBroadcastAndTalkTextColor.
        zhongduan_info_music_bottom_broadcast.setBackground(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.button_frame_shape_blue) :
                getResources().getDrawable(R.drawable.button_frame_shape_blue));
        zhongduan_info_music_bottom_broadcast.setOnClickListener(this);

        zhongduan_info_music_bottom_intercom = (Button) findViewById(R.id.zhongduan_info_music_bottom_intercom);
        zhongduan_info_music_bottom_intercom.setBackground(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.button_frame_shape_blue) :
                getResources().getDrawable(R.drawable.button_frame_shape_blue));
        zhongduan_info_music_bottom_intercom.setOnClickListener(this);

        guangbo_state_brodcast_button = (Button) findViewById(R.id.guangbo_state_brodcast_button);
        guangbo_state_brodcast_button.setOnClickListener(this);

        btn_enter = (Button) findViewById(R.id.btn_enter);
        btn_enter.setBackground(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.button_frame_shape_blue_pre) :
                getResources().getDrawable(R.drawable.button_frame_shape_blue_pre));
        btn_enter.setOnClickListener(this);

        tv_talk_state = (TextView) findViewById(R.id.tv_talk_state);
        // The talk chronometer is bound here rather than in initTalkInclude, and the talk result
        // handler starts it and the close handler stops it.
        ctr_talk_timer = (Chronometer) findViewById(R.id.ctr_talk_timer);
    }

    private void initData() {
        zhongduan_info_top_bar_txt.setText(R.string.zhongduan_info);
        setIntentData();
        // The local address is read once here and refreshed only by NetWorkStateChangeEvent;
        // onClick compares it with serviceId to refuse broadcasting or talking to this same
        // device.
        localIpAddress = NetWorkUtil.getLocalIpAddress(mContext);
        // Plain string concatenation: a local address A gives A followed by the value of
        // ConfigUtil.LOCAL_BROADCAST_PORT_TALK, the form compared with task keys in
        // ZhongduanTaskEvent.
        localIpAddress_hasKey = localIpAddress + ConfigUtil.LOCAL_BROADCAST_PORT_TALK;
    }

    /**
     * 获取传递数据并进行解析显示
     */
    private void setIntentData() {
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        // Names of 15 or more characters are cut to their first 13 plus three dots, and the view
        // gets a 17-character filter. A 20-character name shows as 16 characters, and a
        // 15-character one also becomes 16. Shorter names are shown whole, and an empty name
        // leaves the layout's text.
        if (!TextUtils.isEmpty(name)) {
            zhongduan_info_name.setText(name);
            if (zhongduan_info_name.getText().length() >= 15) {
                zhongduan_info_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
                zhongduan_info_name.setText(String.format("%s...", name.substring(0, 13)));
            }
        }
        // ip_name keeps the uncut name for the broadcast panel.
        ip_name = intent.getStringExtra("name");
        serviceId = intent.getStringExtra("serviceId");
        taskName = intent.getStringExtra("task_name");
        zhongduan_info_service_id.setText(serviceId);
        // A missing extra gives a volume of 0 and a point_online of 0, which takes the offline
        // branch below.
        volume = intent.getIntExtra("volume", 0);
        zhongduan_info_music_default_vol.setText(String.valueOf(volume));
        zhongduan_info_music_details_sb.setProgress(volume);
        point_online = intent.getIntExtra("point_online", 0);
        // Status is applied in two passes. First, by online state: 0 with no task gives the
        // offline icon and greys both buttons, 0 with a task enables them, and 1 gives the online
        // icon and enables them. Then a non-empty task name swaps the icon for busy and greys the
        // buttons for types 4, 5 and 6. Example: point_online 1, a task name and type 5 end with
        // the busy icon and both buttons grey.
        if (point_online == 0) {
            if (StringUtil.isEmpty(taskName)) {
                UiUtil.setTextViewDrawableLeft(mContext, zhongduan_info_name, R.drawable.ic_zhongduan_off_oline);
                changeBroadcastAndTalkTextColor(false);
            } else {
                changeBroadcastAndTalkTextColor(true);
            }
        } else if (point_online == 1) {
            UiUtil.setTextViewDrawableLeft(mContext, zhongduan_info_name, R.drawable.ic_zhongduan_oline);
            changeBroadcastAndTalkTextColor(true);
        }
        if (!StringUtil.isEmpty(taskName)) {
            UiUtil.setTextViewDrawableLeft(mContext, zhongduan_info_name, R.drawable.ic_zhongduan_busy);
            int type = intent.getIntExtra("type", 0);
            if (type == 4 || type == 5 || type == 6) {
                changeBroadcastAndTalkTextColor(false);
            }
        }

        // Cached group list, used until the first ZhongduanStateEvent replaces it;
        // ZhongduanTaskEvent only proceeds past its size check when this list is not empty.
        groupChildFormatList = AppDataCache.getInstance().getDataList("groupChildFormatList");
        allZoomPortListModel = (AllZoomPortListModel) intent.getSerializableExtra("allZoomPortListModel");
        mGroupPosition = intent.getIntExtra("groupPosition", 0);
        mChildPosition = intent.getIntExtra("childPosition", 0);
    }

    @Override
    public void onClick(View v) {
        // Back during a live session asks to stop it first. Both bottom buttons run a chain of
        // checks before requesting a task: network connected, not the default account, not this
        // device's own address, and record permission. With the default account a tap does nothing
        // at all.
        switch (v.getId()) {
            case R.id.zhongduan_info_top_bar_back:
                if (isCheckStartBroadcast || isCheckStartTalk) {
                    showTaskCloseDialog();
                } else {
                    finish();
                }
                break;
            case R.id.zhongduan_info_music_bottom_broadcast:
                if (NetWorkUtil.isConnectedByState(mContext)) {
                    if (!AppDataCache.getInstance().getBoolean("isDefaultAccount")) {
                        if (localIpAddress.equals(serviceId)) {
                            ToastUtil.show(mContext, R.string.show4);
                        } else {
                            //处于多终端主动广播中时，只需将要广播的终端地址回传给上一页
                            if (AppDataCache.getInstance().getBoolean("isStartMultiBroadcast")) {
                                Intent intent = new Intent();
                                intent.putExtra("intentEndPortAddress", serviceId);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                // Without the permission, the request goes out under
                                // RECORD_BRODCAST_NUMBER_BACK, and starting the task is left to
                                // the annotated callBroadcastTask.
                                if (EasyPermissions.hasPermissions(mContext, Manifest.permission.RECORD_AUDIO)) {
                                    callBroadcastTask();
                                } else {
                                    EasyPermissions.requestPermissions(mContext, getString(R.string.rationale_recording), RECORD_BRODCAST_NUMBER_BACK, Manifest.permission.RECORD_AUDIO);
                                }
                            }
                        }
                    }
                } else {
                    ToastUtil.show(mContext, R.string.network_connect_fail);
                }
                break;
            case R.id.guangbo_state_brodcast_button:
                cancelBroadcastTask();
                break;
            case R.id.zhongduan_info_music_bottom_intercom:
                if (NetWorkUtil.isConnectedByState(mContext)) {
                    if (!AppDataCache.getInstance().getBoolean("isDefaultAccount")) {
                        // Talk is refused during a multi-endpoint broadcast; here that test comes
                        // before the own-address test, while in the broadcast branch the order is
                        // reversed.
                        if (AppDataCache.getInstance().getBoolean("isStartMultiBroadcast")) {
                            ToastUtil.show(mContext, R.string.broadcasting_no_start_talk);
                        } else {
                            //判断是否为本机IP
                            if (localIpAddress.equals(serviceId)) {
                                ToastUtil.show(mContext, R.string.show5);
                            } else {
                                if (EasyPermissions.hasPermissions(mContext, Manifest.permission.RECORD_AUDIO)) {
                                    callIntercomTask();
                                } else {
                                    EasyPermissions.requestPermissions(mContext, getString(R.string.rationale_recording), RECORD_INTERCOM_NUMBER_BACK, Manifest.permission.RECORD_AUDIO);
                                }
                            }
                        }
                    }
                } else {
                    ToastUtil.show(mContext, R.string.network_connect_fail);
                }
                break;
            case R.id.btn_enter:
                // The button's text is the only record of which panel it reopens: hideIncludeView
                // sets the broadcast or talk label when a panel slides away with its task still
                // running.
                if (btn_enter.getText().toString().equals(mContext.getResources().getString(R.string.enter_broadcast))) {
                    showIncludeView(true);
                } else {
                    showIncludeView(false);
                }
                break;
        }
    }

    /**
     * 任务关闭提示框
     */
    private void showTaskCloseDialog() {
        // The message is chosen when the dialog is first built, from whichever session is live at
        // that moment; later calls reuse that dialog and its message and only reset the OK label
        // to stop.
        if (mCommonShowDialog == null) {
            String content;
            if (isCheckStartBroadcast) {
                //确认关闭广播任务?
                content = getResources().getString(R.string.show6);
            } else {
                //确认结束对讲任务?
                content = getResources().getString(R.string.show7);
            }
            mCommonShowDialog = new CommonShowDialog(mContext, getResources().getString(R.string.friendly_reminder), content, new CommonShowDialog.OnOkClickListener() {
                @Override
                public void onClick() {
                    // OK stops the broadcast if one is live and otherwise the talk; finishing
                    // waits for the close-result handler, which reads isCheckDialogStop.
                    if (isCheckStartBroadcast) {
                        cancelBroadcastTask();
                    } else {
                        cancelTalkTask();
                    }
                    isCheckDialogStop = true;
                }
            });
        }
        mCommonShowDialog.setTextOK(getResources().getString(R.string.stop));
        mCommonShowDialog.show();
    }


    // 开始广播--------------------------------------------------
    boolean isCheckStartBroadcast = false;
    boolean isCheckStartTalk = false;

    @AfterPermissionGranted(RECORD_BRODCAST_NUMBER_BACK)
    private void callBroadcastTask() {
        // A second request while a broadcast is live is ignored, and without a local address
        // nothing is sent and no loading dialog appears. The 1 is the activity id the broadcast
        // result handlers filter on.
        if (!isCheckStartBroadcast) {
            if (!StringUtil.isEmpty(localIpAddress)) {
                showLoadingDialog(mContext, mContext.getResources().getString(R.string.load_wait));
                NetSession.getInstance().requestBroadcastTask(1, localIpAddress, serviceId);
            }
        }
    }

    /**
     * 请求广播结果
     */
    @Subscribe
    public void onEventMainThread(final RequestBroadcastNetEvent event) {
        // Only results carrying activity id 1, the id that callBroadcastTask and
        // cancelBroadcastTask send, are handled; the body runs on the main thread through post.
        if (event.getActivityId() == 1) {
            activity_zhongduan_info_allView.post(new Runnable() {
                @Override
                public void run() {
                    closeLoadingDialog();
                    // The flag is cleared first so a failed start leaves no session marked live.
                    // On 200 the panel is built before recording starts and before the flag is
                    // set, so showIncludeView inside initBroadcastInclude still sees no live
                    // broadcast.
                    isCheckStartBroadcast = false;
                    if (event.getResultCode() == 200) {
                        Log.e("str", "开始广播");
                        initBroadcastInclude();
                        initPCMToSend(true);
                        isCheckStartBroadcast = true;
                        AppDataCache.getInstance().putBoolean("startBroadcastSuccess", true);
                        // Set to 45 right after initBroadcastInclude showed the endpoint volume;
                        // ZhongduanTaskEvent later overwrites it with the task's own volume when
                        // the task key matches.
                        text_broadcast_include_task_voice.setText("45");
                        sb_broadcast_include_task_voice.setProgress(45);
                    } else {
                        // 开启广播失败
                        ToastUtil.show(mContext, R.string.show9);
                    }
                }
            });
        }
    }

    /**
     * 关闭广播任务
     */
    private void cancelBroadcastTask() {
        // Expects initBroadcastInclude to have bound guangbo_state_brodcast_state. Only the
        // request is sent here; the panel, recorder and flag are torn down when
        // CloseBroadcastNetEvent returns 200.
        showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
        guangbo_state_brodcast_state.setText(R.string.brodcast_stop_ing);
        NetSession.getInstance().closeBroadcastTask(1, localIpAddress);
    }

    /**
     * 关闭广播结果
     */
    @Subscribe
    public void onEventMainThread(final CloseBroadcastNetEvent event) {
        if (event.getActivityId() == 1) {
            activity_zhongduan_info_allView.post(new Runnable() {
                @Override
                public void run() {
                    closeLoadingDialog();
                    // Success undoes what the start path set up: the recorder, panel, bottom
                    // buttons, entry button, animation, flag, button state, time text, chronometer
                    // and ripple. A failure only shows a toast and leaves the session marked live.
                    if (event.getResultCode() == 200) {
                        // 关闭广播成功
                        Log.e("pds", "关闭广播成功");
                        if (recorder != null) {
                            recorder.resolveStopRecord();
                            recorder = null;
                        }

                        hideIncludeView(true);
                        guangbo_state_brodcast_state.setText("");
                        zhongduan_info_music_bottom_broadcast.setVisibility(View.VISIBLE);
                        zhongduan_info_music_bottom_intercom.setVisibility(View.VISIBLE);
                        btn_enter.setVisibility(View.GONE);
                        stopDrawable();
                        isCheckStartBroadcast = false;
                        changeBroadcastAndTalkTextColor(true);
                        guangbo_state_brodcast_time.setText("");
                        guangbo_state_brodcast_time.setVisibility(View.INVISIBLE);
                        ChronometerUtil.getIntance().closeChronometer();
                        RippleImageViewUtil.getIntance().stopWaveAnimation();
                    } else {
                        // 关闭广播失败
                        ToastUtil.show(mContext, R.string.show10);
                    }
                    // Checked after both outcomes, and the flag is cleared before finish so it
                    // does not carry over.
                    if (isCheckDialogStop) {
                        isCheckDialogStop = false;
                        finish();
                    }
                }
            });
        }
    }

    //-----------------广播任务详情--------------------------
    private View include_broadcast_state_all_view;
    ImageView guangbo_state_brodcast_image, guanbo_point_empty;
    TextView guangbo_zhongduan_address, guangbo_state_brodcast_state, guangbo_state_brodcast_time;
    SeekBar sb_broadcast_include_task_voice;
    TextView text_broadcast_include_task_voice;
    LinearLayout ll_state_broadcast_time;
    LinearLayout broadcast_ll_voice_task;//音量调节布局

    private void initBroadcastInclude() {
        // Runs on each successful start; the views are looked up again each time and set up as a
        // live broadcast: status text, volume row, endpoint name, red end button and hidden count.
        // The panel then slides in, the volume listener is attached, and the ripple and
        // chronometer start; the time text itself is filled by the ChronometerEvent handler.
        include_broadcast_state_all_view = findViewById(R.id.include_broadcast_state_all_view);

        ll_state_broadcast_time = (LinearLayout) findViewById(R.id.ll_state_broadcast_time);
        guangbo_state_brodcast_state = (TextView) findViewById(R.id.guangbo_state_brodcast_state);
        guangbo_state_brodcast_state.setVisibility(View.VISIBLE);
        guangbo_state_brodcast_state.setText(R.string.brodcast_state);
        broadcast_ll_voice_task = (LinearLayout) findViewById(R.id.broadcast_ll_voice_task);
        broadcast_ll_voice_task.setVisibility(View.VISIBLE);
        sb_broadcast_include_task_voice = (SeekBar) findViewById(R.id.sb_broadcast_include_task_voice);
        // Shows the endpoint volume from the intent; the start-result handler replaces it with 45
        // right after this method returns.
        sb_broadcast_include_task_voice.setProgress(volume);
        text_broadcast_include_task_voice = (TextView) findViewById(R.id.text_broadcast_include_task_voice);
        text_broadcast_include_task_voice.setText(String.valueOf(volume));
        guangbo_state_brodcast_image = (ImageView) findViewById(R.id.guangbo_state_brodcast_image);
        if (SkinManager.getInstance().isExternalSkin()) {
            guangbo_state_brodcast_image.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.guangboshi_but_down));
        } else {
            guangbo_state_brodcast_image.setImageResource(R.drawable.guangboshi_but_down);
        }
        guanbo_point_empty = (ImageView) findViewById(R.id.guanbo_point_empty);

        guangbo_zhongduan_address = (TextView) findViewById(R.id.guangbo_zhongduan_address);
        guangbo_zhongduan_address.setVisibility(View.VISIBLE);
        guangbo_zhongduan_address.setText(ip_name);
        guangbo_state_brodcast_time = (TextView) findViewById(R.id.guangbo_state_brodcast_time);
        guangbo_state_brodcast_time.setVisibility(View.VISIBLE);
        guangbo_state_brodcast_time.setPadding(0, (int) mContext.getResources().getDimension(R.dimen.activity_margin_common), 0, 0);
        guangbo_state_brodcast_button = (Button) findViewById(R.id.guangbo_state_brodcast_button);
        guangbo_state_brodcast_button.setText(R.string.end_broadcast);
        guangbo_state_brodcast_button.setBackgroundResource(R.drawable.button_frame_shape_red);
        guangbo_state_brodcast_button.setTextColor(ContextCompat.getColor(mContext, R.color.button_frame_red));
        findViewById(R.id.guangbo_state_brodcast_num).setVisibility(View.INVISIBLE);
        // The exit control only hides the panel; the broadcast keeps running, and btn_enter
        // appears so the panel can be reopened.
        findViewById(R.id.include_broadcast_state_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIncludeView(true);
            }
        });
        showIncludeView(true);
        initBroadcastTaskVolume();
        RippleImageViewUtil.getIntance().initRippleView(guanbo_point_empty);
        RippleImageViewUtil.getIntance().startWaveAnimation();
        ChronometerUtil.getIntance().startChronometer();
    }

    /**
     * 广播计时器
     */
    @Subscribe
    public void onEventMainThread(final ChronometerEvent event) {
        // Ticks are ignored unless a broadcast is live and the time text is non-empty; the text is
        // set on the main thread through post.
        if (isCheckStartBroadcast) {
            if (!TextUtils.isEmpty(event.getChronometerTime())) {
                activity_zhongduan_info_allView.post(new Runnable() {
                    @Override
                    public void run() {
                        guangbo_state_brodcast_time.setText(event.getChronometerTime());
                    }
                });
            }
        }
    }


    //-------------------------开始对讲-----------------------------------------
    ImageView iv_talk_state;
    private Chronometer ctr_talk_timer;

    @AfterPermissionGranted(RECORD_INTERCOM_NUMBER_BACK)
    private void callIntercomTask() {
        // Unlike the broadcast request, there is no guard against a live session or an empty local
        // address, and no activity id is passed.
        showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
        NetSession.getInstance().requestIntercomTask(localIpAddress, serviceId);
    }

    @Subscribe
    public void onEventMainThread(final RequestTalkNetEvent event) {
        // Talk results are not filtered by activity id. The flag is cleared and is set again only
        // on 200, after which the panel is built; initTalkInclude also starts recording.
        activity_zhongduan_info_allView.post(new Runnable() {
            @Override
            public void run() {
                isCheckStartTalk = false;
                closeLoadingDialog();
                if (event.getResultCode() == 200) {
                    isCheckStartTalk = true;
                    initTalkInclude();
                    // The connecting animation view and text that initTalkInclude set are hidden
                    // again at once, and the chronometer base is set to the current elapsed time,
                    // so it counts from zero.
                    if (iv_talk_state != null) {
                        iv_talk_state.setVisibility(View.INVISIBLE);
                        tv_talk_state.setText("");
                        if (ctr_talk_timer != null) {
                            Log.e("psg", "开启对讲计时器");
                            ctr_talk_timer.setVisibility(View.VISIBLE);
                            ctr_talk_timer.setBase(SystemClock.elapsedRealtime());
                            ctr_talk_timer.start();
                            //挂断按钮3秒内不可点击
                            if (iv_call_cancel != null) {
                                iv_call_cancel.setEnabled(false);
                            }
                            // The hang-up control stays disabled for 3000 ms. The timer task runs
                            // off the main thread, so enabling the control and swapping its image
                            // go through runOnUiThread, and the timer then cancels and clears
                            // itself.
                            noFastClickTalkTimer = new Timer();
                            noFastClickTalkTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (iv_call_cancel != null) {
                                                iv_call_cancel.setEnabled(true);
                                                iv_call_cancel.setImageResource(R.drawable.zhongduanxinxi_phone);
                                            }
                                        }
                                    });
                                    if (noFastClickTalkTimer != null) {
                                        noFastClickTalkTimer.cancel();
                                        noFastClickTalkTimer = null;
                                    }
                                }
                            }, 3000);
                        }
                    }
                } else {
                    // 开启对讲失败
                    ToastUtil.show(mContext, R.string.show11);
                }
            }
        });
    }

    //------------对讲任务详情--------------
    private View include_talk_state_all_view;
    /**
     * cb_talk_microphone checked means the microphone is live; cb_talk_speaker checked means the
     * speakerphone is off.
     */
    CheckBox cb_talk_microphone, cb_talk_speaker;
    SeekBar sb_talk_include_task_voice;
    TextView text_talk_include_task_voice;

    private void initTalkInclude() {
        // Binds the talk panel, starts the connecting animation, sets the default volume 45 and
        // the user name, attaches the volume listener and starts recording in talk mode. It then
        // wires the microphone, speaker and hang-up controls and slides the panel in.
        include_talk_state_all_view = findViewById(R.id.include_talk_state_all_view);

        sb_talk_include_task_voice = (SeekBar) findViewById(R.id.sb_talk_include_task_voice);
        text_talk_include_task_voice = (TextView) findViewById(R.id.text_talk_include_task_voice);
        iv_talk_state = (ImageView) findViewById(R.id.iv_talk_state);
        iv_call_cancel = (ImageView) findViewById(R.id.iv_call_cancel);
        startDrawable(iv_talk_state);

        cb_talk_microphone = (CheckBox) include_talk_state_all_view.findViewById(R.id.cb_talk_microphone);
        cb_talk_speaker = (CheckBox) include_talk_state_all_view.findViewById(R.id.cb_talk_speaker);
        TextView tv_talk_user = (TextView) include_talk_state_all_view.findViewById(R.id.tv_talk_user);
        // Reads the name extra directly, so the name is shown in full here.
        tv_talk_user.setText(getIntent().getStringExtra("name"));
        sb_talk_include_task_voice.setProgress(45);
        text_talk_include_task_voice.setText("45");//默认音量
        tv_talk_state.setText(R.string.call_connecting);
        initTalkTaskVolume();
        initPCMToSend(false);
        findViewById(R.id.include_talk_state_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIncludeView(false);
            }
        });
        // Each session starts with the microphone unmuted and the speakerphone off, and with both
        // boxes checked.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        cb_talk_microphone.setBackgroundResource(R.drawable.zhongduanxinxi_mic1);
        if (audioManager.isMicrophoneMute()) {
            audioManager.setMicrophoneMute(false);
        }
        cb_talk_microphone.setChecked(true);
        cb_talk_speaker.setBackgroundResource(R.drawable.zhongduanxinxi_spe1);
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
        cb_talk_speaker.setChecked(true);
        findViewById(R.id.ll_talk_microphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Muting also routes audio to the earpiece, makes the volume keys control the call
                // stream and switches to in-call mode; unmuting only clears the mute and leaves
                // that mode and routing in place.
                if (cb_talk_microphone.isChecked()) {
                    Log.e("psg", "关闭麦克风");
                    cb_talk_microphone.setBackgroundResource(R.drawable.zhongduanxinxi_mic2);
                    audioManager.setMicrophoneMute(true);
                    audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
                    setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    cb_talk_microphone.setChecked(false);
                } else {
                    Log.e("psg", "开启麦克风");
                    cb_talk_microphone.setBackgroundResource(R.drawable.zhongduanxinxi_mic1);
                    audioManager.setMicrophoneMute(false);
                    cb_talk_microphone.setChecked(true);
                }
            }
        });
        findViewById(R.id.ll_talk_speaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked box means the speakerphone is off, so a tap switches to communication
                // mode and turns it on; the other branch only turns the speakerphone off.
                if (cb_talk_speaker.isChecked()) {
                    Log.e("psg", "开启扬声器");
                    cb_talk_speaker.setBackgroundResource(R.drawable.zhongduanxinxi_spe2);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(true);
                    cb_talk_speaker.setChecked(false);
                } else {
                    Log.e("psg", "关闭扬声器");
                    cb_talk_speaker.setBackgroundResource(R.drawable.zhongduanxinxi_spe1);
                    audioManager.setSpeakerphoneOn(false);
                    cb_talk_speaker.setChecked(true);
                }
            }
        });
        iv_call_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTalkTask();
            }
        });
        showIncludeView(false);
    }

    /**
     * 终断当前对讲任务
     */
    private void cancelTalkTask() {
        // Only the close request is sent here; teardown waits for CloseTalkNetEvent.
        showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
        // 结束对讲任务 的网络请求
        NetSession.getInstance().closeIntercomTask(localIpAddress);
    }

    @Subscribe
    public void onEventMainThread(final CloseTalkNetEvent event) {
        activity_zhongduan_info_allView.post(new Runnable() {
            @Override
            public void run() {
                closeLoadingDialog();
                // The flag is cleared before hideIncludeView(false), so that call resets the
                // microphone, speaker and hang-up icon, and its animation-end listener does not
                // show btn_enter. btn_enter is hidden here too, in case an earlier hide left it
                // showing.
                if (event.getResultCode() == 200) {
                    // 结束对讲成功
                    if (recorder != null) {
                        recorder.resolveStopRecord();
                        recorder = null;
                    }
                    isCheckStartTalk = false;
                    hideIncludeView(false);
                    btn_enter.setVisibility(View.GONE);

                    if (ctr_talk_timer != null) {
                        Log.e("psg", "关闭对讲计时器");
                        ctr_talk_timer.setVisibility(View.GONE);
                        ctr_talk_timer.stop();
                    }
                } else {
                    // 结束对讲失败
                    ToastUtil.show(mContext, R.string.show12);
                }
                // A confirmed stop closes the screen here whatever the reply was, the same as in
                // the broadcast close handler.
                if (isCheckDialogStop) {
                    isCheckDialogStop = false;
                    finish();
                }
            }
        });
    }

    /**
     * 显示广播页view
     *
     * @param isBroadcast true显示广播页view,false显示对讲页view
     */
    private void showIncludeView(boolean isBroadcast) {
        // Slides the chosen panel up from one screen height below to its place over 333 ms and
        // hides the other panel. The broadcast panel must already be bound by initBroadcastInclude
        // and the talk panel by initTalkInclude; the null checks only cover the panel being
        // hidden.
        if (isBroadcast) {
            isShowBroadcastView = true;
            include_broadcast_state_all_view.setVisibility(View.VISIBLE);
            if (include_talk_state_all_view != null) {
                include_talk_state_all_view.setVisibility(View.GONE);
            }
            // btn_enter is hidden only when a live broadcast's panel is reopened; on the first
            // open from initBroadcastInclude the flag is still false.
            if (isCheckStartBroadcast) {
                btn_enter.setVisibility(View.GONE);
            }
            ObjectAnimator.ofFloat(include_broadcast_state_all_view, "translationY", ScreenUtil.getScreenHeight(mContext), 0f).setDuration(333).start();
        } else {
            isShowTalkView = true;
            if (include_broadcast_state_all_view != null) {
                include_broadcast_state_all_view.setVisibility(View.GONE);
            }
            include_talk_state_all_view.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(include_talk_state_all_view, "translationY", ScreenUtil.getScreenHeight(mContext), 0f).setDuration(333).start();
        }
    }

    /**
     * 隐藏广播页或对讲页view
     *
     * @param isBroadcast true隐藏广播页view,false隐藏对讲页view
     */
    private void hideIncludeView(final boolean isBroadcast) {
        // The shown flag drops at once, but the view is set to GONE only when the 333 ms slide
        // down ends.
        ObjectAnimator animator;
        if (isBroadcast) {
            isShowBroadcastView = false;
            animator = ObjectAnimator.ofFloat(include_broadcast_state_all_view, "translationY", 0f, ScreenUtil.getScreenHeight(mContext));
        } else {
            isShowTalkView = false;
            animator = ObjectAnimator.ofFloat(include_talk_state_all_view, "translationY", 0f, ScreenUtil.getScreenHeight(mContext));
            // Audio controls are reset only once the talk has ended; hiding a live talk panel
            // keeps the user's mute and speaker choices.
            if (!isCheckStartTalk) {
                iv_call_cancel.setImageResource(R.drawable.zhongduanxinxi_phone_no);
                cb_talk_microphone.setBackgroundResource(R.drawable.zhongduanxinxi_mic1);
                audioManager.setMicrophoneMute(false);
                cb_talk_microphone.setChecked(true);
                cb_talk_speaker.setBackgroundResource(R.drawable.zhongduanxinxi_spe1);
                audioManager.setSpeakerphoneOn(false);
                cb_talk_speaker.setChecked(true);
            }
        }
        animator.setDuration(333);
        animator.start();
        // At the end of the slide, a task that is still live leaves btn_enter visible with the
        // matching label, which onClick reads to reopen the right panel.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isBroadcast) {
                    include_broadcast_state_all_view.setVisibility(View.GONE);
                    if (isCheckStartBroadcast) {
                        btn_enter.setVisibility(View.VISIBLE);
                        btn_enter.setText(R.string.enter_broadcast);
                    }
                } else {
                    include_talk_state_all_view.setVisibility(View.GONE);
                    if (isCheckStartTalk) {
                        btn_enter.setVisibility(View.VISIBLE);
                        btn_enter.setText(R.string.enter_talk);
                    }
                }
            }
        });
    }

    @Subscribe
    public void onEventMainThread(NetWorkStateChangeEvent event) {
        // On reconnect the local address and the own task key are read again, since both are
        // compared with server data; on loss only the recorder is stopped, and the session flags
        // and panels stay as they are.
        if (event.getConnect()) {
            localIpAddress = NetWorkUtil.getLocalIpAddress(mContext);
            localIpAddress_hasKey = localIpAddress + ConfigUtil.LOCAL_BROADCAST_PORT_TALK;
        } else {
            if (recorder != null) {
                recorder.resolveStopRecord();
                recorder = null;
            }
        }
    }

    /**
     * 接收终端详细表回调
     */
    @Subscribe
    public void onEventMainThread(ZhongduanStateEvent event) {
        // The list is stored on the delivering thread and read later on the main thread.
        groupChildFormatList = event.getEventData();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (groupChildFormatList != null) {
                    // The child index is found by matching the address with serviceId inside group
                    // mGroupPosition; if no entry matches, the previous mChildPosition is kept.
                    // Example: if this endpoint is now at index 1 instead of 3, the loop stops at
                    // 1. mGroupPosition must be a valid index in the new list.
                    for (int childId = 0; childId < groupChildFormatList.get(mGroupPosition).size(); childId++) {
                        if (groupChildFormatList.get(mGroupPosition).get(childId).getJs_endpoint_address().equals(serviceId)) {
                            mChildPosition = childId;
                            break;
                        }
                    }
                    AllZoomPortListModel model = groupChildFormatList.get(mGroupPosition).get(mChildPosition);

                    //更新终端音量
                    int volume = model.getJs_endpoint_volume();
                    zhongduan_info_music_default_vol.setText(String.valueOf(volume));
                    zhongduan_info_music_details_sb.setProgress(volume);
                    point_online = model.getJs_endpoint_online();
                    //显示终端是否在线
                    if (point_online == 0) {
                        if (StringUtil.isEmpty(model.getJs_task_name())) {
                            UiUtil.setTextViewDrawableLeft(mContext, zhongduan_info_name, R.drawable.ic_zhongduan_off_oline);
                            changeBroadcastAndTalkTextColor(false);
                        } else {
                            UiUtil.setTextViewDrawableLeft(mContext, zhongduan_info_name, R.drawable.ic_zhongduan_busy);
                        }
                    } else if (point_online == 1) {
                        if (!StringUtil.isEmpty(model.getJs_task_hashkey())) {
                            UiUtil.setTextViewDrawableLeft(mContext, zhongduan_info_name, R.drawable.ic_zhongduan_busy);
                            if (model.getJs_endpoint_type() == 4 || model.getJs_endpoint_type() == 5 || model.getJs_endpoint_type() == 6) {
                                changeBroadcastAndTalkTextColor(false);
                            }
                        } else {
                            UiUtil.setTextViewDrawableLeft(mContext, zhongduan_info_name, R.drawable.ic_zhongduan_oline);
                            changeBroadcastAndTalkTextColor(true);
                        }
                    }
                    // Task matching runs only after a ZhongduanTaskEvent has filled the task list;
                    // the first task with this endpoint's key settles the buttons, and return
                    // leaves the runnable.
                    if (allZoomTaskList.size() > 0 && groupChildFormatList.size() > 0) {
                        for (int i = 0; i < allZoomTaskList.size(); i++) {
                            if (!StringUtil.isEmpty(model.getJs_task_hashkey()) && model.getJs_task_hashkey().equals(allZoomTaskList.get(i).getJs_task_hashkey())) {
                                //替换为最新的hash和name
                                if (AppDataCache.getInstance().getBoolean("isStartMultiBroadcast") && !StringUtil.isEmpty(taskName) && !taskName.equals(model.getJs_task_name())) {
                                    allZoomPortListModel.setJs_task_hashkey(model.getJs_task_hashkey());
                                    taskName = model.getJs_task_name();
                                }
                                UiUtil.setTextViewDrawableLeft(mContext, zhongduan_info_name, R.drawable.ic_zhongduan_busy);
                                //按任务类型将广播与对讲按钮置灰或恢复
                                if (allZoomTaskList.get(i).getJs_task_type() == 4 || allZoomTaskList.get(i).getJs_task_type() == 5 || allZoomTaskList.get(i).getJs_task_type() == 6) {
                                    changeBroadcastAndTalkTextColor(false);
                                } else {
                                    if (allZoomTaskList.get(i).getJs_task_type() == 20) {
                                        changeBroadcastAndTalkTextColor(true);
                                    }
                                }
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    private void changeBroadcastAndTalkTextColor(boolean isEnabled) {
        // Disabling greys the bottom buttons and makes them unclickable, so their onClick cases
        // are not reached; enabling restores the skin or resource blue and makes them clickable
        // again.
        if (isEnabled) {
            zhongduan_info_music_bottom_broadcast.setTextColor(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getColor(R.color.button_frame_blue)
                    : ContextCompat.getColor(mContext, R.color.button_frame_blue));
            zhongduan_info_music_bottom_intercom.setTextColor(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getColor(R.color.button_frame_blue)
                    : ContextCompat.getColor(mContext, R.color.button_frame_blue));
        } else {
            zhongduan_info_music_bottom_broadcast.setTextColor(ContextCompat.getColor(mContext, R.color.tab_text_gray));
            zhongduan_info_music_bottom_intercom.setTextColor(ContextCompat.getColor(mContext, R.color.tab_text_gray));
        }
        zhongduan_info_music_bottom_broadcast.setClickable(isEnabled);
        zhongduan_info_music_bottom_intercom.setClickable(isEnabled);
    }

    /**
     * 任务详情回调事件
     */
    @Subscribe
    public void onEventMainThread(ZhongduanTaskEvent event) {
        // This handler touches views directly instead of posting, so it must be delivered on the
        // main thread.
        allZoomTaskList = event.getEventData();
        if (allZoomTaskList.size() > 0) {
            //检测是否有提示音类型，如果有就停止更新
            boolean isWarning = false;
            // A single task of type 1 anywhere in the list skips the whole update for this event.
            for (int i = 0; i < allZoomTaskList.size(); i++) {
                if (allZoomTaskList.get(i).getJs_task_type() == 1) {
                    Log.e("ps", "接收会话任务状态消息(有提示音)");
                    isWarning = true;
                }
            }
            if (!isWarning) {
                // There are two ways to find the current task. If this device has a live session,
                // the task key must equal localIpAddress_hasKey, and that task's volume is copied
                // to the live panel. Otherwise the task key held in allZoomPortListModel is
                // matched. Each match calls lookTaskChange, so with several matches the last one
                // decides the display.
                if (groupChildFormatList.size() > 0) {
                    AllZoomPortListModel model = allZoomPortListModel;
                    boolean isUpdateHasCurTask = false;

                    for (int i = 0; i < allZoomTaskList.size(); i++) {
                        //自己开启了广播或对讲时，按本机任务hashkey匹配
                        if (isCheckStartBroadcast || isCheckStartTalk) {
                            AllZoomTaskModel allZoomTaskModel = allZoomTaskList.get(i);
                            if (!StringUtil.isEmpty(localIpAddress)) {
                                if (localIpAddress_hasKey.equals(allZoomTaskModel.getJs_task_hashkey())) {
                                    isUpdateHasCurTask = true;
                                    lookTaskChange(model, i);
                                    if (isCheckStartBroadcast) {
                                        sb_broadcast_include_task_voice.setProgress(allZoomTaskModel.getJs_task_volume());
                                        text_broadcast_include_task_voice.setText(String.valueOf(allZoomTaskModel.getJs_task_volume()));
                                    }
                                    if (isCheckStartTalk) {
                                        sb_talk_include_task_voice.setProgress(allZoomTaskModel.getJs_task_volume());
                                        text_talk_include_task_voice.setText(String.valueOf(allZoomTaskModel.getJs_task_volume()));
                                    }
                                }
                            }
                        } else {
                            //否则按当前终端的任务hashkey匹配
                            if (!StringUtil.isEmpty(model.getJs_task_hashkey())) {
                                if (model.getJs_task_hashkey().equals(allZoomTaskList.get(i).getJs_task_hashkey())) {
                                    isUpdateHasCurTask = true;
                                    lookTaskChange(model, i);
                                }
                            }
                        }
                    }
                    // When nothing matched, showNoTask resets the area and also ends this device's
                    // own live session on screen without a close request; the endpoint's own task
                    // name is then shown if it still holds a task key.
                    if (!isUpdateHasCurTask) {
                        showNoTask();
                        if (!StringUtil.isEmpty(model.getJs_task_hashkey())) {
                            showTaskName(model.getJs_task_name());
                        }
                    }
                }
            }
        } else {
            //没有任务的情况下，如果自己开启了广播任务，就关闭广播任务
            if (isCheckStartBroadcast) {
                // An empty list stops this device's own broadcast by sending the close request and
                // then clearing it on screen at once through showNoTask, and the close result
                // later repeats the teardown; an own talk is only cleared on screen.
                cancelBroadcastTask();
            }
            showNoTask();
        }
    }

    /**
     * 根据不同任务类型更新界面
     *
     * @param i 任务在任务列表中的位置
     */
    private void lookTaskChange(AllZoomPortListModel model, int i) {
        // Picks a display from the task type at index i. Type 2 shows the endpoint's task name,
        // types 3 and 20 show the details area with the task's name, and types 4 and 5 show the
        // broadcast area with its animation. All other types show the other-task area with text
        // chosen below.
        int updateType = allZoomTaskList.get(i).getJs_task_type();
        if (updateType == 2) {
            showTaskName(model.getJs_task_name());
        } else if (updateType == 3 || updateType == 20) {
            zhongduan_info_music_details_rl.setVisibility(View.VISIBLE);
            rl_zhongduan_no_task.setVisibility(View.GONE);
            rl_zhongduan_broadcast.setVisibility(View.GONE);
            stopDrawable();
            zhongduan_info_music_details_list_name.setText(allZoomTaskList.get(i).getJs_task_name());
        } else if (updateType == 4 || updateType == 5) {
            rl_zhongduan_broadcast.setVisibility(View.VISIBLE);
            zhongduan_info_music_details_rl.setVisibility(View.GONE);
            rl_zhongduan_no_task.setVisibility(View.GONE);
            startDrawable(iv_zhongduan_broadcast);
        } else {
            // Type 0 does the no-task reset. Type 1 picks its text by priority 80 or 90 and keeps
            // the previous text for any other priority. Any remaining type shows the task name
            // followed by the in-progress text.
            if (updateType == 0) {
                showNoTask();
            } else if (updateType == 6) {
                rl_zhongduan_no_task.setVisibility(View.VISIBLE);
                zhongduan_info_music_details_rl.setVisibility(View.GONE);
                rl_zhongduan_broadcast.setVisibility(View.GONE);
                stopDrawable();
                iv_zhongduan.setImageResource(R.drawable.ic_othertask);
                tv_zhongduan.setText(R.string.zhongduan_talk_task_ing);
            } else if (updateType == 1) {
                rl_zhongduan_no_task.setVisibility(View.VISIBLE);
                zhongduan_info_music_details_rl.setVisibility(View.GONE);
                rl_zhongduan_broadcast.setVisibility(View.GONE);
                stopDrawable();
                iv_zhongduan.setImageResource(R.drawable.ic_othertask);
                if (allZoomTaskList.get(i).getJs_task_priority() == 80) {
                    tv_zhongduan.setText(R.string.zhongduan_broadcast_task_ing);
                } else if (allZoomTaskList.get(i).getJs_task_priority() == 90) {
                    tv_zhongduan.setText(R.string.zhongduan_talk_task_ing);
                }
            } else {
                rl_zhongduan_no_task.setVisibility(View.VISIBLE);
                zhongduan_info_music_details_rl.setVisibility(View.GONE);
                rl_zhongduan_broadcast.setVisibility(View.GONE);
                stopDrawable();
                iv_zhongduan.setImageResource(R.drawable.ic_othertask);
                String name = allZoomTaskList.get(i).getJs_task_name() + getResources().getString(R.string.zhongduan_tasking);
                tv_zhongduan.setText(name);
            }
        }
    }

    private void startDrawable(ImageView iv) {
        // The drawable is taken from the first view passed and then kept, so later calls start
        // that same cached animation whatever view they pass; the view's drawable must be an
        // AnimationDrawable or the cast throws.
        if (drawable == null) {
            drawable = (AnimationDrawable) iv.getDrawable();
        }
        drawable.start();
    }

    private void stopDrawable() {
        // Stops only a running animation; with nothing cached it does nothing.
        if (drawable != null && drawable.isRunning()) {
            drawable.stop();
        }
    }

    private void showTaskName(String name) {
        rl_zhongduan_no_task.setVisibility(View.VISIBLE);
        zhongduan_info_music_details_rl.setVisibility(View.GONE);
        rl_zhongduan_broadcast.setVisibility(View.GONE);
        stopDrawable();
        iv_zhongduan.setImageResource(R.drawable.ic_othertask);
        // The text is the name followed by the tasking string, while lookTaskChange's fallback
        // uses zhongduan_tasking instead.
        String task_name = name + getResources().getString(R.string.tasking);
        tv_zhongduan.setText(task_name);
    }

    private void showNoTask() {
        // Ends this device's own session on screen only: the recorder stops and the live panel,
        // flag and timer are cleared, but no close request is sent. Broadcast is checked before
        // talk, so one call clears only one of them. The task area then shows the no-task image
        // and text.
        if (recorder != null) {
            recorder.resolveStopRecord();
            recorder = null;
        }
        //隐藏广播小界面
        if (isCheckStartBroadcast) {
            hideIncludeView(true);
            guangbo_state_brodcast_state.setText("");
            zhongduan_info_music_bottom_broadcast.setVisibility(View.VISIBLE);
            zhongduan_info_music_bottom_intercom.setVisibility(View.VISIBLE);
            btn_enter.setVisibility(View.GONE);
            isCheckStartBroadcast = false;
            guangbo_state_brodcast_time.setText("");
            guangbo_state_brodcast_time.setVisibility(View.INVISIBLE);
            ChronometerUtil.getIntance().closeChronometer();
        } else if (isCheckStartTalk) {
            hideIncludeView(false);
            isCheckStartTalk = false;
            btn_enter.setVisibility(View.GONE);
            if (ctr_talk_timer != null) {
                Log.e("psg", "关闭对讲计时器");
                ctr_talk_timer.setVisibility(View.GONE);
                ctr_talk_timer.stop();
            }
        }
        zhongduan_info_music_details_rl.setVisibility(View.GONE);
        rl_zhongduan_no_task.setVisibility(View.VISIBLE);
        rl_zhongduan_broadcast.setVisibility(View.GONE);
        stopDrawable();
        iv_zhongduan.setImageResource(R.drawable.yichang5);
        tv_zhongduan.setText(R.string.zhongduan_no_task);
    }

    /**
     * 发PCM数据
     */
    @SuppressLint("HandlerLeak")
    private void initPCMToSend(final boolean isBroadcastSend) {
        // One recorder serves a whole session, and the cached local_ip is preferred over the live
        // address. The Handler is created here on the main thread, since both callers run inside
        // posted runnables, so its messages are handled on the UI thread.
        if (recorder == null) {
            //设置本地IP
            String local_ip = AppDataCache.getInstance().getString("local_ip");
            if (StringUtil.isEmpty(local_ip)) {
                local_ip = NetWorkUtil.getLocalIpAddress(mContext);
            }
            recorder = new PCMRecorder(mContext, local_ip, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Log.e("pds", "广播msg" + msg.what);
                    switch (msg.what) {
                        // A permission error or a send error shows a long toast, requests closing
                        // of whichever session is live and stops the recorder. The recorder stays
                        // assigned until a close result or showNoTask clears it. Other message
                        // codes are only logged.
                        case PCMRecorder.ERROR_PRMISSION_TYPE:
                            ToastUtil.show(mContext, getString(R.string.permission_warn_mic), Toast.LENGTH_LONG);
                            if (isCheckStartBroadcast) {
                                cancelBroadcastTask();
                            }
                            if (isCheckStartTalk) {
                                cancelTalkTask();
                            }
                            if (recorder != null) {
                                recorder.resolveStopRecord();
                            }
                            break;
                        case PCMRecorder.ERROR_SEND_TYPE:
                            ToastUtil.show(mContext, getString(R.string.permission_warn_net), Toast.LENGTH_LONG);
                            if (isCheckStartBroadcast) {
                                cancelBroadcastTask();
                            }
                            if (isCheckStartTalk) {
                                cancelTalkTask();
                            }
                            if (recorder != null) {
                                recorder.resolveStopRecord();
                            }
                            break;
                        default:
                            Log.e("==有权限==", "有权限");//获得录音权限
                            break;
                    }
                }
            });
        }
        // The argument is true for talk and false for broadcast.
        recorder.startAudio(!isBroadcastSend);
    }

    /**
     * 终端音量调节
     */
    private void initDefaultVolume() {
        // Only releasing the thumb sends the new endpoint volume, so dragging does not send one
        // request per step; the label is rewritten when SetEndpointVolumeNetEvent returns.
        zhongduan_info_music_details_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                NetSession.getInstance().setEndpointVolume(seekBar.getProgress(), serviceId);
            }
        });
    }

    @Subscribe
    public void onEventMainThread(final SetEndpointVolumeNetEvent event) {
        activity_zhongduan_info_allView.post(new Runnable() {
            @Override
            public void run() {
                // The reply's PARA field is itself a JSON string and is parsed a second time for
                // js_volume. Example: a PARA of {"js_volume":30} sets the label to 30, and both
                // bars to 30 when a broadcast is live. A parse error is only printed, and the bar
                // stays where the user released it.
                if (event.getResultCode() == 200) {
                    try {
                        if (!TextUtils.isEmpty(event.getJsonStr())) {
                            JSONObject jsonObject = new JSONObject(event.getJsonStr());
                            String RESULT = new JSONObject(jsonObject.getString("PARA")).getInt("js_volume") + "";
                            zhongduan_info_music_default_vol.setText(RESULT);
                            zhongduan_info_music_details_sb.setProgress(Integer.parseInt(RESULT));
                            if (isCheckStartBroadcast) {
                                text_broadcast_include_task_voice.setText(RESULT);
                                sb_broadcast_include_task_voice.setProgress(Integer.parseInt(RESULT));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 设置音量失败
                    ToastUtil.show(mContext, R.string.load_fail);
                }
            }
        });
    }

    //-------------广播任务音量调节-------------
    private void initBroadcastTaskVolume() {
        sb_broadcast_include_task_voice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The released value is kept in updateTalkProgress so the reply handler can apply
                // it, and the request names this device's own task by localIpAddress_hasKey. The
                // talk listener below does the same, and both share that one field.
                updateTalkProgress = 0;
                showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
                updateTalkProgress = seekBar.getProgress();
                NetSession.getInstance().updateMusicTalkVoice(localIpAddress_hasKey, updateTalkProgress);
            }
        });
    }

    //--------------对讲任务音量调节-------------
    private void initTalkTaskVolume() {
        sb_talk_include_task_voice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same steps as the broadcast listener: the talk value also goes into
                // updateTalkProgress and is sent under the same own task key.
                updateTalkProgress = 0;
                showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
                updateTalkProgress = seekBar.getProgress();
                NetSession.getInstance().updateMusicTalkVoice(localIpAddress_hasKey, updateTalkProgress);
            }
        });
    }

    /**
     * Pending task volume from the last released task seek bar, read when
     * UpdateMusicTalkVoiceNetEvent arrives.
     */
    private int updateTalkProgress;

    /**
     * 调节音量
     */
    @Subscribe
    public void onEventMainThread(final UpdateMusicTalkVoiceNetEvent event) {
        activity_zhongduan_info_allView.post(new Runnable() {
            @Override
            public void run() {
                closeLoadingDialog();
                // On success the pending value is shown on the live panel and on the endpoint
                // volume, with broadcast checked before talk. On failure a toast appears and the
                // bar stays where the user released it.
                if (event.getResultCode() == 200) {
                    if (isCheckStartBroadcast) {
                        sb_broadcast_include_task_voice.setProgress(updateTalkProgress);
                        text_broadcast_include_task_voice.setText(String.valueOf(updateTalkProgress));
                        zhongduan_info_music_default_vol.setText(String.valueOf(updateTalkProgress));
                        zhongduan_info_music_details_sb.setProgress(updateTalkProgress);
                    } else if (isCheckStartTalk) {
                        sb_talk_include_task_voice.setProgress(updateTalkProgress);
                        text_talk_include_task_voice.setText(String.valueOf(updateTalkProgress));
                        zhongduan_info_music_default_vol.setText(String.valueOf(updateTalkProgress));
                        zhongduan_info_music_details_sb.setProgress(updateTalkProgress);
                    }
                } else {
                    // 修改任务失败
                    ToastUtil.show(mContext, getResources().getString(R.string.modify_task_volume_fail));
                }
            }
        });
    }

    //-----------------------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys move the music stream with the system volume UI and a click sound, and
        // they are consumed by returning true.
        boolean isBack = true;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (am != null) {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (am != null) {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Both blocks run, one after the other, for a single press. Example: with the talk
            // panel open and no broadcast, the first block does nothing because a talk is live,
            // and the second hides the talk panel. With the broadcast panel open and no talk, the
            // first hides it and the second does nothing because a broadcast is live. Repeats of a
            // held back key go to the superclass.
            if (isShowBroadcastView) {
                hideIncludeView(true);
            } else {
                if (isCheckStartBroadcast) {
                    showTaskCloseDialog();
                } else if (!isCheckStartTalk) {
                    finish();
                }
            }
            if (isShowTalkView) {
                hideIncludeView(false);
            } else {
                if (isCheckStartTalk) {
                    showTaskCloseDialog();
                } else if (!isCheckStartBroadcast) {
                    finish();
                }
            }
        } else {
            isBack = super.onKeyDown(keyCode, event);
        }
        return isBack;
    }

    /**
     * Timer behind the 3000 ms hang-up lock; it is non-null only while that lock is pending.
     */
    private Timer noFastClickTalkTimer = null;

    //***************版本大于23，6.0动态获取权限****************************
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are passed on to EasyPermissions with this activity as the callback target.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 获取录音权限(EasyPermissions接管)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the settings dialog, and it uses the broadcast request
        // code whichever button asked.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this, getString(R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(RECORD_BRODCAST_NUMBER_BACK)
                    .build()
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered before the recorder stops, so no late network result is delivered to this
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        // A close that failed still finishes the screen; the microphone stops with it.
        if (recorder != null) {
            recorder.resolveStopRecord();
            recorder = null;
        }
    }
}
