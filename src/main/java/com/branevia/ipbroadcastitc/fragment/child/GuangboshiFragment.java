/*
 * Runs a live broadcast from the device microphone to terminals picked in a selector screen,
 * through requests sent with NetSession and replies that arrive as EventBus events. The user picks
 * terminals once RECORD_AUDIO is held, and a start request goes out; a 200 reply switches the
 * screen into its broadcasting look and starts PCMRecorder, the chronometer and a ripple
 * animation. A 200 close reply, a task list without this device's task, or the view being
 * destroyed all undo that through reStartShowView. While broadcasting, selector results are diffed
 * into add and remove requests sent one at a time, the volume seekbar pushes its value to the
 * server, and terminals going on or offline raise toasts. The isCheckStartBroadcast field and the
 * cached "isStartMultiBroadcast" flag together track whether a broadcast is running.
 */
package com.branevia.ipbroadcastitc.fragment.child;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.activity.CommonZhongduanSelectActivity;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.beans.AllZoomTaskModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.clientorder.NetSession;
import com.branevia.ipbroadcastitc.event.ChronometerEvent;
import com.branevia.ipbroadcastitc.event.NetWorkStateChangeEvent;
import com.branevia.ipbroadcastitc.event.StartMultiBroadcastEvent;
import com.branevia.ipbroadcastitc.event.ZhongduanStateEvent;
import com.branevia.ipbroadcastitc.event.ZhongduanTaskEvent;
import com.branevia.ipbroadcastitc.event.sendevent.AddMultiBroadcastNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.CloseBroadcastNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.RequestBroadcastNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.UpdateMusicTalkVoiceNetEvent;
import com.branevia.ipbroadcastitc.fragment.base.Basev4Fragment;
import com.branevia.ipbroadcastitc.permissions.AppSettingsDialog;
import com.branevia.ipbroadcastitc.permissions.EasyPermissions;
import com.branevia.ipbroadcastitc.utils.ChronometerUtil;
import com.branevia.ipbroadcastitc.utils.ConfigUtil;
import com.branevia.ipbroadcastitc.utils.NetWorkUtil;
import com.branevia.ipbroadcastitc.utils.RippleImageViewUtil;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;
import com.branevia.ipbroadcastitc.utils.audio.PCMRecorder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ren.solid.skinloader.load.SkinManager;
import ren.solid.skinloader.util.SkinUiUtil;

public class GuangboshiFragment extends Basev4Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private View allView;
    private LinearLayout broadcast_ll_voice_task;
    private SeekBar sb_broadcast_include_task_voice;
    private TextView text_broadcast_include_task_voice;
    private TextView guangbo_zhongduan_address;
    private TextView guangbo_state_brodcast_time;
    private TextView guangbo_state_brodcast_state;
    private ImageView guangbo_state_brodcast_image, guanbo_point_empty;
    private TextView guangbo_state_brodcast_num;
    private Button guangbo_state_brodcast_button;
    // 广播标记
    private boolean isCheckStartBroadcast = false;
    /**
     * Group list read from AppDataCache; the terminal-state handler only uses its size, and
     * indexes both terminal lists up to that size.
     */
    private List<String> parentList;
    /**
     * Comma-separated addresses of the selected terminals from the selector's "builder" extra,
     * such as "a,b". It is null until the first selection, and a start click does nothing while it
     * is empty.
     */
    private String builder;
    /**
     * Cached terminals per group, index-aligned with parentList. The terminal-state handler copies
     * online values into these objects and keeps each one's curOffLine mark so that it toasts only
     * on a change.
     */
    private List<List<AllZoomPortListModel>> groupChildFormatList;
    /**
     * Number of selected terminals; while it is zero the start button does nothing. During a
     * broadcast it is set before the server replies, and each failed add or remove moves it back
     * by one.
     */
    private int selectTerminalNum;
    /**
     * Device IP sent with the start and close requests; it is recomputed when the network
     * reconnects.
     */
    private String localIpAddress;
    // 录音
    private PCMRecorder recorder;
    /**
     * Request code for the RECORD_AUDIO prompt, also given to the settings dialog shown after a
     * permanent denial.
     */
    private static final int RECORDER_PERMISSION_CODE = 666;
    /**
     * Device IP with the talk port constant appended. It is the key of this device's broadcast
     * task when matching the task list, changing the volume, and adding or removing terminals.
     */
    private String localIpAddressHasKey;
    // 广播上下文Context
    private Context mContext;
    /**
     * Volume sent in the last update request; the reply handler applies it to the seekbar only on
     * success.
     */
    int updateseekBarProgress;//修改音量的大小

    /**
     * Request code for the terminal selector; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int GUANG_BO_SHI_RESQUEST_CODE = 4;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_child_guangboshi, container, false);
        // Registration here pairs with the unregister in onDestroyView, so the handlers receive
        // events only while this view exists.
        EventBus.getDefault().register(this);
        // Views are looked up first because initData and initTalkVoice both use them.
        initView(view);
        initData();
        // 初始化对讲
        initTalkVoice();
        return view;
    }

    /**
     * Looks up every widget used later, hides the shared layout's exit button, and computes the
     * local IP and the task key from it.
     */
    private void initView(View view) {
        // 广播父布局
        allView = view.findViewById(R.id.include_broadcast_state_all_view);
        // 改为white色
        allView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        // 显示broadcast
        allView.setVisibility(View.VISIBLE);
        // 隐藏退出按钮
        view.findViewById(R.id.include_broadcast_state_exit).setVisibility(View.GONE);
        // 广播中的对讲父布局
        broadcast_ll_voice_task = view.findViewById(R.id.broadcast_ll_voice_task);
        // 广播中的对讲seekbar
        sb_broadcast_include_task_voice = view.findViewById(R.id.sb_broadcast_include_task_voice);
        // 广播中的对讲text
        text_broadcast_include_task_voice = view.findViewById(R.id.text_broadcast_include_task_voice);
        // 广播终端地址
        guangbo_zhongduan_address = view.findViewById(R.id.guangbo_zhongduan_address);
        // 广播时间
        guangbo_state_brodcast_time = view.findViewById(R.id.guangbo_state_brodcast_time);
        // 广播状态
        guangbo_state_brodcast_state = view.findViewById(R.id.guangbo_state_brodcast_state);
        // 广播图片
        guangbo_state_brodcast_image = view.findViewById(R.id.guangbo_state_brodcast_image);
        // 广播点空心
        guanbo_point_empty = view.findViewById(R.id.guanbo_point_empty);
        // 已选终端数
        guangbo_state_brodcast_num = view.findViewById(R.id.guangbo_state_brodcast_num);
        // Tapping the count opens the terminal selector, subject to the microphone check in
        // onClick.
        guangbo_state_brodcast_num.setOnClickListener(this);
        // 广播按钮
        guangbo_state_brodcast_button = view.findViewById(R.id.guangbo_state_brodcast_button);
        guangbo_state_brodcast_button.setOnClickListener(this);
        // 获取本机ip地址
        localIpAddress = NetWorkUtil.getLocalIpAddress(mContext);
        // 获取带端口的ip
        localIpAddressHasKey = localIpAddress + ConfigUtil.LOCAL_BROADCAST_PORT_TALK;

        // 皮肤包更换
        guanbo_point_empty.setImageDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.point_empty) : getResources().getDrawable(R.drawable.point_empty));
    }

    /**
     * Puts the idle look in place (idle icon, "select terminal" text, start label) and loads the
     * group and terminal lists that the terminal-state handler later walks.
     */
    private void initData() {
        // 皮肤包更换
        guangbo_state_brodcast_image.setImageDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.guangboshi_but_icon_pre1) : getResources().getDrawable(R.drawable.guangboshi_but_icon_pre1));
        // Each skinned drawable comes from SkinManager when an external skin is loaded and from
        // the app's own resources otherwise; the same choice repeats throughout.
        SkinUiUtil.setTextViewDrawableft(mContext, 2, guangbo_state_brodcast_num, SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.guangboshi_icon) : getResources().getDrawable(R.drawable.guangboshi_icon));
        // 已选终端
        guangbo_state_brodcast_num.setText(R.string.select_terminal);
        guangbo_state_brodcast_button.setText(R.string.start_broadcast);
        this.parentList = AppDataCache.getInstance().getDataList("parentList");
        // 获取组别-终端信息
        this.groupChildFormatList = AppDataCache.getInstance().getDataMiuList("groupChildFormatList");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guangbo_state_brodcast_num:// 选择终端
                // The selector opens only when RECORD_AUDIO is already held. Otherwise the
                // permission is requested, and onPermissionsGranted opens the selector once it is
                // granted.
                String permission = Manifest.permission.RECORD_AUDIO;
                if (EasyPermissions.hasPermissions(getContext(), permission)) {
                    startActivityForResult(new Intent(mContext, CommonZhongduanSelectActivity.class), GUANG_BO_SHI_RESQUEST_CODE);
                } else {
                    EasyPermissions.requestPermissions(this, getString(R.string.rationale_recording), RECORDER_PERMISSION_CODE, permission);
                }
                break;
            case R.id.guangbo_state_brodcast_button:// 开始广播
                // With no terminals selected the click does nothing; otherwise
                // isCheckStartBroadcast decides whether the click starts or stops.
                if (selectTerminalNum != 0) {
                    if (!isCheckStartBroadcast) {  // 发送广播
                        // A missing local IP or an empty selection ends the click silently, with
                        // no dialog and no request.
                        if (StringUtil.isEmpty(localIpAddress) || StringUtil.isEmpty(builder)) {
                            break;
                        }
                        // The loading dialog stays up until a RequestBroadcastNetEvent reply with
                        // id 2 closes it.
                        showLoadingDialog(mContext, mContext.getResources().getString(R.string.load_wait));
                        guangbo_state_brodcast_state.setVisibility(View.VISIBLE);
                        guangbo_state_brodcast_state.setText(R.string.brodcast_state_start_ing);
                        // 2 is this screen's id; the start and close reply handlers below ignore
                        // replies that carry any other id.
                        NetSession.getInstance().requestBroadcastTask(2, localIpAddress, builder);
                    } else {        // 关闭广播
                        cancelBroadcastTask();
                    }
                }
                break;

        }
    }

    /**
     * Handles the reply to the start request. A 200 enters the broadcasting state; any other code
     * leaves the flag false and shows a failure toast.
     */
    @Subscribe
    public void onEventMainThread(final RequestBroadcastNetEvent event) {
        if (event.getActivityId() == 2) {
            // The handler runs on the posting thread, so the view changes are posted to allView
            // and run on the UI thread.
            allView.post(new Runnable() {
                @Override
                public void run() {
                    closeLoadingDialog();
                    if (event.getResultCode() == 200) {
                        // Once this is true, the button's next click sends a close request and the
                        // task-list handler starts checking for this device's task.
                        isCheckStartBroadcast = true;
                        Log.e("==广播开启成功==", "广播开启成功");
                        RippleImageViewUtil.getIntance().initRippleView(guanbo_point_empty);
                        RippleImageViewUtil.getIntance().startWaveAnimation();
                        guangbo_state_brodcast_state.setText(R.string.brodcast_state);
                        broadcast_ll_voice_task.setVisibility(View.VISIBLE);
                        guangbo_state_brodcast_time.setVisibility(View.VISIBLE);
                        guangbo_zhongduan_address.setVisibility(View.GONE);
                        // 皮肤包更换
                        guangbo_state_brodcast_image.setImageDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.guangboshi_but_down) : getResources().getDrawable(R.drawable.guangboshi_but_down));
                        guangbo_state_brodcast_button.setText(R.string.end_broadcast);
                        guangbo_state_brodcast_button.setBackgroundResource(R.drawable.button_frame_shape_red);
                        guangbo_state_brodcast_button.setTextColor(ContextCompat.getColor(mContext, R.color.button_frame_red));
                        // 启动计时器
                        ChronometerUtil.getIntance().startChronometer();
                        // 设置默认的音量大小
                        sb_broadcast_include_task_voice.setProgress(45);
                        // The label is set by hand because the seekbar listener's
                        // onProgressChanged is empty; 45 is also the value that reStartShowView
                        // restores.
                        text_broadcast_include_task_voice.setText("45");
                        // 初始化流通道
                        initPCMToSend();
                    } else {
                        isCheckStartBroadcast = false;
                        ToastUtil.show(mContext, getResources().getString(R.string.show9));
                    }
                }
            });
        }
    }

    /**
     * Starts PCMRecorder with the device IP, taking the cached "local_ip" first and NetWorkUtil's
     * address when that is empty. Its Handler receives the recorder's status codes: a permission
     * error or a send error shows a toast, sends the close request and stops recording, and any
     * other code is only logged.
     */
    @SuppressLint("HandlerLeak")
    private void initPCMToSend() {
        String local_ip = AppDataCache.getInstance().getString("local_ip");
        if (StringUtil.isEmpty(local_ip)) {
            local_ip = NetWorkUtil.getLocalIpAddress(mContext);
        }
        // new Handler() binds to the calling thread's looper. This method is called from the
        // Runnable posted to allView, so the recorder's messages are handled on the UI thread.
        recorder = new PCMRecorder(mContext, local_ip, new Handler() {
            @Override
            public void handleMessage(Message msg) {//handler接收到消息后就会执行此方法
                super.handleMessage(msg);
                Log.e("pds", "广播msg" + msg.what);
                switch (msg.what) {
                    case PCMRecorder.ERROR_PRMISSION_TYPE://说明没权限
                        ToastUtil.show(mContext, getString(R.string.permission_warn_mic), Toast.LENGTH_LONG);
                        // 关闭连接
                        cancelBroadcastTask();
                        // 停止录音
                        recorder.resolveStopRecord();
                        break;
                    case PCMRecorder.ERROR_SEND_TYPE:
                        ToastUtil.show(mContext, getString(R.string.permission_warn_net), Toast.LENGTH_LONG);
                        // 关闭连接
                        cancelBroadcastTask();
                        // 停止录音
                        recorder.resolveStopRecord();
                        break;
                    default:
                        // AudioRecord have Permission
                        Log.e("==有权限==", "有权限");
                        break;
                }
            }
        });
        recorder.startAudio(false);
    }

    /**
     * 取消广播
     */
    private void cancelBroadcastTask() {
        // Only sends the close request. The views and the recorder are reset when a 200
        // CloseBroadcastNetEvent arrives, so after a failed close the broadcasting state stays as
        // it was.
        showLoadingDialog(mContext, mContext.getResources().getString(R.string.load_wait));
        guangbo_state_brodcast_state.setText(R.string.brodcast_stop_ing);
        NetSession.getInstance().closeBroadcastTask(2, localIpAddress);
    }

    /**
     * Reply to the close request: a 200 resets the screen through reStartShowView, and any other
     * code only shows a toast, leaving the broadcast state and both flags untouched.
     */
    @Subscribe
    public void onEventMainThread(final CloseBroadcastNetEvent event) {

        if (event.getActivityId() == 2) {

            allView.post(new Runnable() {
                @Override
                public void run() {
                    closeLoadingDialog();
                    if (event.getResultCode() == 200) {
                        reStartShowView();
                    } else {
                        ToastUtil.show(mContext, R.string.show10);
                    }
                }
            });
        }
    }

    /**
     * 广播终端列表事件
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(final ZhongduanTaskEvent event) {
        // The task list is checked only while broadcasting. This device's task is the one whose
        // hashkey equals localIpAddressHasKey.
        if (isCheckStartBroadcast) {
            List<AllZoomTaskModel> allZoomTaskList = event.getEventData();
            if (allZoomTaskList.size() > 0) {
                boolean isHasCurTask = false;
                for (int m = 0; m < allZoomTaskList.size(); m++) {
                    // For a matching task, the server's volume replaces the seekbar value and the
                    // label.
                    if (!StringUtil.isEmpty(localIpAddressHasKey) && allZoomTaskList.get(m).getJs_task_hashkey().equals(localIpAddressHasKey)) {
                        isHasCurTask = true;
                        sb_broadcast_include_task_voice.setProgress(allZoomTaskList.get(m).getJs_task_volume());
                        text_broadcast_include_task_voice.setText(String.valueOf(allZoomTaskList.get(m).getJs_task_volume()));
                    }
                }
                // A non-empty list without this task resets the view locally, as an empty list
                // does, without sending a close request.
                if (!isHasCurTask) {   // 不存在该任务
                    reStartShowView();
                } else {
                    // The state text is filled only when it is empty, so the "broadcasting" text
                    // set by the start reply is not overwritten.
                    if (StringUtil.isEmpty(guangbo_state_brodcast_state.getText().toString().trim())) {
                        guangbo_state_brodcast_state.setText(R.string.brodcast_state_ing);
                    }
                    // The cached flag turns true here, on a task list that holds this task;
                    // onActivityResult and the terminal-state handler both read it.
                    AppDataCache.getInstance().putBoolean("isStartMultiBroadcast", true);
                }
            } else if (allZoomTaskList.size() == 0) {   // 全部结束
                reStartShowView();
            }
        }
    }

    /**
     * 重置view
     */
    private void reStartShowView() {
        // Returns the screen to its idle look but keeps the selection (builder and count). If a
        // recorder exists it stops, both flags go false, the volume goes back to 45, the timer and
        // ripple stop, and the button is blue again with the start label. No request is sent to
        // the server.
        if (recorder != null) {
            recorder.resolveStopRecord();
        }
        // 恢复标记
        isCheckStartBroadcast = false;
        guangbo_state_brodcast_state.setText("");
        broadcast_ll_voice_task.setVisibility(View.GONE);
        // 初始化音量
        sb_broadcast_include_task_voice.setProgress(45);
        text_broadcast_include_task_voice.setText("45");
        guangbo_state_brodcast_time.setVisibility(View.INVISIBLE);
        guangbo_zhongduan_address.setVisibility(View.INVISIBLE);
        guangbo_state_brodcast_state.setVisibility(View.GONE);
        // 皮肤更换
        guangbo_state_brodcast_image.setImageDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.guangboshi_but_icon_pre1) : getResources().getDrawable(R.drawable.guangboshi_but_icon_pre1));
        // The count label shows the "selected" text followed by the count kept from the last
        // selection.
        String str = mContext.getResources().getString(R.string.selected) + selectTerminalNum;
        guangbo_state_brodcast_num.setText(str);
        guangbo_state_brodcast_button.setText(R.string.start_broadcast);
        // 皮肤更换
        guangbo_state_brodcast_button.setBackgroundDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.button_frame_shape_blue) : getResources().getDrawable(R.drawable.button_frame_shape_blue));
        // 皮肤更换
        guangbo_state_brodcast_button.setTextColor(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getColor(R.color.click_nor_color) : ContextCompat.getColor(mContext, R.color.click_nor_color));
        // 计时器结束
        ChronometerUtil.getIntance().closeChronometer();
        RippleImageViewUtil.getIntance().stopWaveAnimation();
        // 存储广播标记
        AppDataCache.getInstance().putBoolean("isStartMultiBroadcast", false);

    }

    // 标记加/减状态 0为不变，2为加法，1为减法
    private int isAddOrRemoveTerminalType;

    // 选择终端页面返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only selector results with RESULT_OK are used; a cancelled selector changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GUANG_BO_SHI_RESQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The cached flag, not isCheckStartBroadcast, picks the branch, so until a task list
            // confirms the broadcast a result is taken as a plain new selection.
            if (!AppDataCache.getInstance().getBoolean("isStartMultiBroadcast")) {   // 未开启广播
                // Outside a broadcast the count and builder are replaced outright. A zero count
                // shows "select terminal" with a gray button and gray text; any other count shows
                // "selected" plus the count in the skin's blue.
                selectTerminalNum = data.getIntExtra("selectNum", 0);
                builder = data.getStringExtra("builder");
                guangbo_state_brodcast_num.setText(selectTerminalNum == 0 ? mContext.getResources().getString(R.string.select_terminal) : mContext.getResources().getString(R.string.selected) + selectTerminalNum);
                guangbo_state_brodcast_button.setBackgroundDrawable(selectTerminalNum == 0 ? getResources().getDrawable(R.drawable.button_frame_shape_gray) : SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.button_frame_shape_blue) : getResources().getDrawable(R.drawable.button_frame_shape_blue));
                // 皮肤更换
                guangbo_state_brodcast_button.setTextColor(selectTerminalNum == 0 ? ContextCompat.getColor(mContext, R.color.click_enable_gray) : SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getColor(R.color.click_nor_color) : ContextCompat.getColor(mContext, R.color.click_nor_color));
            } else if (AppDataCache.getInstance().getBoolean("isStartMultiBroadcast")) {
                // 广播过程中
                // The count is updated before the server confirms; each request records its own
                // direction (sendNextTerminalChange) so a failure can roll it back.
                selectTerminalNum = data.getIntExtra("selectNum", 0);
                // Both the "builder" extra and the field are dereferenced here, so neither may be
                // null. Each terminal the selection gained is added and each one it lost is
                // removed: "a,b" becoming "b,c,d" adds c and d and removes a.
                List<String> before = Arrays.asList(builder.split(","));
                List<String> after = Arrays.asList(data.getStringExtra("builder").split(","));
                builder = data.getStringExtra("builder");
                // Additions are queued before removals, each group in list order.
                for (String address : after) {
                    if (!before.contains(address)) {
                        terminalChanges.add(new String[]{address, "add"});
                    }
                }
                for (String address : before) {
                    if (!after.contains(address)) {
                        terminalChanges.add(new String[]{address, "remove"});
                    }
                }
                // Only the first queued change is sent now; each AddMultiBroadcastNetEvent reply
                // sends the next one.
                sendNextTerminalChange();
            }
        }
    }

    /**
     * Address and type of the add or remove request in flight; the reply handler reads them to
     * update the cached selectAddressList.
     */
    private String endPortAddressStr, typeStr;

    /**
     * Terminals of a selector result still to be added or removed, as {address, type}. They go out
     * one at a time, the next when a reply comes, so each reply meets its own request.
     */
    private List<String[]> terminalChanges = new ArrayList<>();

    /**
     * Takes the oldest queued change, records its direction for rollback (2 for add, 1 for remove)
     * and sends it. An empty queue ends the chain.
     */
    private void sendNextTerminalChange() {
        if (!terminalChanges.isEmpty()) {
            String[] change = terminalChanges.remove(0);
            isAddOrRemoveTerminalType = change[1].equals("add") ? 2 : 1;
            AddMultiBroadcastTask(change[0], change[1]);
        }
    }

    /**
     * Adds or removes one terminal address during a broadcast.
     */
    private void AddMultiBroadcastTask(String endPortAddress, String type) {
        // The AddMultiBroadcastNetEvent handler closes this dialog.
        showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
        endPortAddressStr = "";
        typeStr = "";
        endPortAddressStr = endPortAddress;
        typeStr = type;
        Log.e("==添加或删除广播==", type + "====" + endPortAddress);
        // The change is addressed to this device's task by localIpAddressHasKey, the same key the
        // task list is matched against.
        NetSession.getInstance().addMultiBroadcastTask(localIpAddressHasKey, endPortAddress, type);
    }

    /**
     * Handles every AddMultiBroadcastNetEvent, without an activity id check. On 200 the cached
     * selectAddressList gains or loses the address in flight; on any other code the count moves
     * back by one against the recorded direction. Either way the count label is refreshed and the
     * next queued change is sent.
     */
    @Subscribe
    public void onEventMainThread(final AddMultiBroadcastNetEvent event) {
        allView.post(new Runnable() {
            @Override
            public void run() {
                closeLoadingDialog();
                if (event.getResultCode() == 200) {     // 添加成功
                    String selectNumStr = mContext.getResources().getString(R.string.selected) + selectTerminalNum;
                    guangbo_state_brodcast_num.setText(selectNumStr);
                    ToastUtil.show(mContext, R.string.show30);
                    ArrayList<String> selectAddressList = AppDataCache.getInstance().getList("selectAddressList");
                    // 比对加减
                    if (typeStr.equals("add")) {
                        selectAddressList.add(endPortAddressStr);
                    } else if (typeStr.equals("remove")) {
                        // Removal compares whole addresses with equals.
                        if (selectAddressList != null && selectAddressList.size() > 0) {
                            for (int i = 0; i < selectAddressList.size(); i++) {
                                if (selectAddressList.get(i).equals(endPortAddressStr)) {
                                    selectAddressList.remove(i);
                                }
                            }
                        }
                    }
                    AppDataCache.getInstance().putList("selectAddressList", selectAddressList);
                } else if (event.getResultCode() == 500) {   // 逻辑还原
                    ToastUtil.show(mContext, R.string.show29);
                    if (isAddOrRemoveTerminalType == 1) {
                        // 不为零
                        if (selectTerminalNum > 0)
                            selectTerminalNum += 1;
                    } else if (isAddOrRemoveTerminalType == 2) {
                        selectTerminalNum -= 1;
                    }
                } else {
                    ToastUtil.show(mContext, R.string.show29);
                    if (isAddOrRemoveTerminalType == 1) {
                        // 不为零
                        if (selectTerminalNum > 0)
                            selectTerminalNum += 1;
                    } else if (isAddOrRemoveTerminalType == 2) {
                        selectTerminalNum -= 1;
                    }
                }
                String selectNumStr = mContext.getResources().getString(R.string.selected) + selectTerminalNum;
                guangbo_state_brodcast_num.setText(selectNumStr);
                // Sent whatever the reply code, so one failed change does not stop the ones still
                // queued.
                sendNextTerminalChange();
            }
        });
    }

    /**
     * 广播中添加终端
     *
     * @param event 新增的终端地址
     */
    @Subscribe
    public void onEventAsync(StartMultiBroadcastEvent event) {
        // Without a thread mode in @Subscribe, this runs on the posting thread; the method name
        // does not change that. The count and builder grow before the server answers, so a
        // failure response rolls the count back as an addition.
        String endPortAddressStr = event.getStr();
        isAddOrRemoveTerminalType = 2;
        selectTerminalNum++;
        // Appending here means a later selector result is diffed against a list that holds this
        // address, and the terminal-state handler watches it.
        builder = builder + "," + endPortAddressStr;
        // Goes straight to the request rather than through terminalChanges.
        AddMultiBroadcastTask(endPortAddressStr, "add");
    }

    /**
     * 网络状态改变
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(NetWorkStateChangeEvent event) {
        // On reconnect the IP and task key are recomputed from the current address. On disconnect
        // only the recorder stops; the flags and views stay as they are.
        if (event.getConnect()) {// 连接着
            localIpAddress = NetWorkUtil.getLocalIpAddress(mContext);
            localIpAddressHasKey = localIpAddress + ConfigUtil.LOCAL_BROADCAST_PORT_TALK;
        } else {     // 关闭连接
            if (recorder != null) {
                recorder.resolveStopRecord();
            }
        }
    }

    /**
     * 初始化对讲
     */
    private void initTalkVoice() {
        // Only releasing the thumb sends a volume change; the other two callbacks are empty.
        sb_broadcast_include_task_voice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 初始化
                updateseekBarProgress = 0;
                showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
                // The value saved here is what the UpdateMusicTalkVoiceNetEvent handler applies on
                // success; that handler also closes the dialog.
                updateseekBarProgress = seekBar.getProgress();
                NetSession.getInstance().updateMusicTalkVoice(localIpAddressHasKey, updateseekBarProgress);
            }
        });
    }

    /**
     * On 200 the seekbar and label take the sent value. On failure only a toast appears and the
     * seekbar stays where the user released it, until a task list that holds this task sets the
     * server's volume.
     */
    @Subscribe
    public void onEventMainThread(final UpdateMusicTalkVoiceNetEvent event) {
        allView.post(new Runnable() {
            @Override
            public void run() {
                closeLoadingDialog();
                if (event.getResultCode() == 200) {
                    sb_broadcast_include_task_voice.setProgress(updateseekBarProgress);
                    text_broadcast_include_task_voice.setText(String.valueOf(updateseekBarProgress));
                } else {
                    ToastUtil.show(mContext, getResources().getString(R.string.modify_task_volume_fail));
                }
            }
        });
    }

    /**
     * 计时器
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(final ChronometerEvent event) {
        // Writes the elapsed-time text reported through ChronometerUtil, whose timer starts on a
        // 200 start reply and closes in reStartShowView.
        allView.post(new Runnable() {
            @Override
            public void run() {
                guangbo_state_brodcast_time.setText(event.getChronometerTime());
            }
        });
    }

    /**
     * 终端在线状态更新
     *
     * @param event 更新终端列表消息
     */
    @Subscribe
    public void onEventMainThread(ZhongduanStateEvent event) {
        // Runs only when the cached flag is true. The cached and updated lists must share group
        // indexes up to parentList's size, and each cached terminal takes the online value of the
        // updated terminal with the same address in the same group.
        if (AppDataCache.getInstance().getBoolean("isStartMultiBroadcast")) {  // 是否开始广播
            List<List<AllZoomPortListModel>> updateGroupChildFormatList = event.getEventData();
            for (int groupId = 0; groupId < parentList.size(); groupId++) {
                for (int childId = 0; childId < groupChildFormatList.get(groupId).size(); childId++) {
                    for (int childId2 = 0; childId2 < updateGroupChildFormatList.get(groupId).size(); childId2++) {// 遍历数组
                        // 循环查找
                        if (groupChildFormatList.get(groupId).get(childId).getJs_endpoint_address().equals(updateGroupChildFormatList.get(groupId).get(childId2).getJs_endpoint_address())) {
                            // 刷新数据
                            groupChildFormatList.get(groupId).get(childId).setJs_endpoint_online(updateGroupChildFormatList.get(groupId).get(childId2).getJs_endpoint_online());
                        }
                    }
                    // 比较终端
                    if (builder != null) {
                        // Toasts come only on a change, because the curOffLine mark on the cached
                        // object remembers the last state reported. Example: a selected terminal
                        // with online 0 and curOffLine false toasts "offline" and sets the mark;
                        // later updates with online 0 stay silent until online becomes 1, which
                        // toasts once and clears it.
                        AllZoomPortListModel allZoomPortListModel = groupChildFormatList.get(groupId).get(childId);
                        // With several addresses, each comma-separated part is tested with
                        // contains against the terminal address; with one address, the whole
                        // builder is tested the same way.
                        if (builder.contains(",")) {// 多个终端
                            String[] split = builder.split(",");
                            for (int i = 0; i < split.length; i++) {
                                if (split[i].contains(allZoomPortListModel.getJs_endpoint_address())) {
                                    if (allZoomPortListModel.getJs_endpoint_online() == 1) { // 上线
                                        if (allZoomPortListModel.isCurOffLine()) {
                                            allZoomPortListModel.setCurOffLine(false);
                                            String str = allZoomPortListModel.getJs_endpoint_address() + mContext.getResources().getString(R.string.zhongduan_on_online);
                                            ToastUtil.show(mContext, str);
                                        }
                                    } else {
                                        if (!allZoomPortListModel.isCurOffLine()) {
                                            String str = allZoomPortListModel.getJs_endpoint_address() + mContext.getResources().getString(R.string.zhongduan_off_online);
                                            ToastUtil.show(mContext, str);
                                            allZoomPortListModel.setCurOffLine(true);
                                        }
                                    }
                                }
                            }
                        } else if (builder.contains(allZoomPortListModel.getJs_endpoint_address())) {    // 一个终端
                            if (allZoomPortListModel.getJs_endpoint_online() == 1) {
                                if (allZoomPortListModel.isCurOffLine()) {
                                    allZoomPortListModel.setCurOffLine(false);
                                    String str = allZoomPortListModel.getJs_endpoint_address() + mContext.getResources().getString(R.string.zhongduan_on_online);
                                    ToastUtil.show(mContext, str);
                                }
                            } else {
                                if (!allZoomPortListModel.isCurOffLine()) {
                                    String str = allZoomPortListModel.getJs_endpoint_address() + mContext.getResources().getString(R.string.zhongduan_off_online);
                                    ToastUtil.show(mContext, str);
                                    allZoomPortListModel.setCurOffLine(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 录音权限
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The framework result is handed to EasyPermissions with this fragment as the callback
        // target.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 调用EasyPermission的框架来判断是否有权限处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the microphone request continues, and the selector opens only when no broadcast is
        // running.
        if (requestCode == RECORDER_PERMISSION_CODE) {
            if (!isCheckStartBroadcast) {
                startActivityForResult(new Intent(mContext, CommonZhongduanSelectActivity.class), GUANG_BO_SHI_RESQUEST_CODE);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // An ordinary denial does nothing. Only when somePermissionPermanentlyDenied reports true
        // is the settings dialog shown, carrying RECORDER_PERMISSION_CODE.
        if (EasyPermissions.somePermissionPermanentlyDenied(this.getContext(), perms)) {
            new AppSettingsDialog.Builder(this.getActivity(), getString(R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel), null /* click listener */)
                    .setRequestCode(RECORDER_PERMISSION_CODE)
                    .build()
                    .show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handlers touch views, so event delivery stops once the view is destroyed.
        EventBus.getDefault().unregister(this);
        // A broadcast still running when the screen goes ends here: the microphone and stream,
        // the timer and the ripple stop.
        if (isCheckStartBroadcast) {
            reStartShowView();
        }
    }
}
