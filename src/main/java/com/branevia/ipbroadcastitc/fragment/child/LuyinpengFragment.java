/*
 * Records microphone audio to MP3 files, plays back the newest recording or any row of the
 * recordings list, and asks a server to play a chosen file on terminals picked in another screen.
 * Recording runs from resolveRecord through clickStartAudio (pause and resume) to the delete or
 * complete dialogs; a Timer feeds mTimerHandler, which advances the elapsed-time label. One
 * AudioPlayer serves both the top player and the list rows, and its handler sends progress either
 * to the row in luyinpengHolder or to the top seek bar, chosen by isClickList. A send goes from
 * onSendClick to the terminal selector, then onActivityResult sends a start request keyed by
 * hasKey. EventBus replies are relayed through handler to set the title, start JPlayMain and later
 * handle the stop. The flags isStart, isPlay, isPause, isStop and isPlayTaskSuccess are the shared
 * state these paths read and write.
 */
package com.branevia.ipbroadcastitc.fragment.child;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.branevia.ipbroadcastitc.utils.ConfigUtil;
import com.czt.mp3recorder.MP3Recorder;
import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.activity.CommonZhongduanSelectActivity;
import com.branevia.ipbroadcastitc.adapter.LuyinpengListAdapter;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.clientorder.NetSession;
import com.branevia.ipbroadcastitc.event.BoyinshiEditReStateEvent;
import com.branevia.ipbroadcastitc.event.LuyinpengEditEvent;
import com.branevia.ipbroadcastitc.event.sendevent.SetPlayerNameNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.StartPlayerNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.StopPlayerNetEvent;
import com.branevia.ipbroadcastitc.fragment.base.Basev4Fragment;
import com.branevia.ipbroadcastitc.permissions.AppSettingsDialog;
import com.branevia.ipbroadcastitc.permissions.EasyPermissions;
import com.branevia.ipbroadcastitc.utils.CaoZuoMp3Utils;
import com.branevia.ipbroadcastitc.utils.FileUtil;
import com.branevia.ipbroadcastitc.utils.JPlayMain;
import com.branevia.ipbroadcastitc.utils.NetWorkUtil;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.TimeUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;
import com.branevia.ipbroadcastitc.utils.TypeUtil;
import com.branevia.ipbroadcastitc.utils.UdpPCMMessageUtil;
import com.branevia.ipbroadcastitc.widget.custom.CommonDialog;
import com.branevia.ipbroadcastitc.widget.custom.CommonShowDialog;
import com.branevia.waveview.AudioPlayer;
import com.branevia.waveview.FileUtils;
import com.branevia.waveview.WaveSurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is its own click listener for the four control buttons, seek bar listener for the
 * top player and receiver of EasyPermissions callbacks for the microphone request.
 */
public class LuyinpengFragment extends Basev4Fragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener, EasyPermissions.PermissionCallbacks {

    private WaveSurfaceView luyinpeng_record_audio_wave;
    /**
     * Passed to EasyPermissions when RECORD_AUDIO is requested, and to the settings dialog shown
     * after a permanent denial.
     */
    private static final int RECORDER_PERMISSION_CODE = 666;
    /**
     * Request code for the terminal selector; onActivityResult acts only on this code together
     * with RESULT_OK.
     */
    private static final int SELECTRESQUESTCODE = 3;

    /**
     * Folder name that getAppPath appends to the storage root.
     */
    public static final String NAME = "audioWave";
    /**
     * SD_PATH, DATA_PATH and SD_STATE are static finals, so they are read once when the class
     * loads; getAppPath chooses by the state seen at that moment and does not see later mounts.
     */
    private static final String SD_PATH = Environment
            .getExternalStorageDirectory().getPath();
    private static final String DATA_PATH = Environment.getDataDirectory()
            .getPath();
    private static final String SD_STATE = Environment.getExternalStorageState();
    private AudioPlayer audioPlayer;
    private MP3Recorder mRecorder;
    private ImageView luyinpeng_record_audio_start;
    private ImageView luyinpeng_record_audio_play;
    /**
     * True from the moment resolveRecord starts the recorder until resolveStopRecord; while true,
     * the start button pauses or resumes instead of starting, and onTouch reports it to the
     * adapter.
     */
    private boolean isStart = false;
    /**
     * Whether the shared player was last started rather than paused or stopped; clickPlayAudio and
     * the row callbacks use it to choose between pauseAndStart and a fresh playUrl.
     */
    private boolean isPlay = false;
    /**
     * Set while a recording is paused; clickStartAudio flips it on each press, and
     * resolveStopRecord clears it.
     */
    private boolean isPause = false;
    /**
     * Set by onStopClick on the current row so the next play click on that row starts the file
     * again with playUrl instead of toggling pause.
     */
    private boolean isStop = false;
    /**
     * Whether the server play task is running: set after the title is set successfully, cleared
     * after a successful stop. stopMusic sends nothing while it is false.
     */
    private boolean isPlayTaskSuccess = false;
    /**
     * Playback position and duration in milliseconds, as reported by AudioPlayer messages 1 and 2;
     * the seek bars work in whole seconds, so both are divided by 1000 before use.
     */
    private long startTime;
    private long endTime;
    private TextView luyinpeng_record_audio_time_show;
    private TextView luyinpeng_record_audio_delete;
    private TextView luyinpeng_record_audio_complete;
    private TextView luyinpeng_luyinpeng_record_none;
    private RecyclerView luyinpeng_record_audio_list;
    private Context mContext;
    /**
     * Index into the file-name array from FileUtil.getFileNames; case 2 of handler and sendMp3Data
     * use it to rebuild the selected file's path.
     */
    private int clickPosition;
    /**
     * Starts as the recordings folder; resolveRecord replaces it with the new recording's full
     * path, which play, delete, complete and resolveError then use.
     */
    private String filePath;
    /**
     * Static, so every instance shares it. LuyinpengEditEvent toggles it: when true, the next
     * event puts the adapter into edit mode and sets it false; when false, the next event leaves
     * edit mode.
     */
    public static boolean isEdit = true;
    private LuyinpengListAdapter luyinpengListAdapter;
    private SeekBar luyinpeng_record_audio_show_sb;
    private TextView luyinpeng_record_audio_time_start_time;
    private TextView luyinpeng_record_audio_time_end_time;
    /**
     * The row last played, sought or sent. handler, reListState and the AudioPlayer callbacks
     * redraw it, so they need a row action to have happened first.
     */
    private LuyinpengListAdapter.LuyinpengViewHolder luyinpengHolder;
    /**
     * True when playback was started from a list row, false for the top player or after a send. It
     * routes AudioPlayer progress and decides whether a row's stop button stops local playback or
     * the server task.
     */
    private boolean isClickList;
    /**
     * Title of the row being sent; setMusicName sends it once the start request succeeds.
     */
    private String itemMusicName;
    /**
     * Key of the current server play task, built as local IP, a colon and a port from integers;
     * null until the first start request.
     */
    private String hasKey;
    /**
     * Port numbers that createRandom fills; hasKey takes the entry at index.
     */
    private ArrayList<Integer> integers;
    /**
     * Position in integers for the next hasKey; it advances only after a name-set reply with code
     * 200.
     */
    private int index;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_luyinpeng_fail, container, false);
        mContext = getActivity();
        // Paired with unregister in onDestroyView.
        EventBus.getDefault().register(this);
        // initView must run before initListView, because initListView attaches a TextWatcher to
        // the time label that initView looks up. initData then fills integers before any send can
        // reach onActivityResult.
        initView(view);
        initListView(view);
        initData();
        return view;
    }

    /**
     * The player is built here, and its Handler is created on the main thread, so every message
     * below updates views on that thread. What 1 carries the position, 2 the duration and 0 the
     * end of playback; -28 resets the recording UI.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        audioPlayer = new AudioPlayer(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case -28:
                        // -28 clears isStart before resolveStopRecord, which clears it again and
                        // also stops the recorder, the player and the timer.
                        if (isStart)
                            isStart = false;
                        resolveStopRecord();
                        break;
                    case 0:
                        // End of playback resets either the row in luyinpengHolder or the top play
                        // icon. isPlay is cleared so the next click starts the file again with
                        // playUrl.
                        if (isClickList) {
                            luyinpengHolder.luyinpeng_item_start_time.setText(getString(R.string.luyinpeng_base_time));
                            luyinpengHolder.luyinpeng_item_show_sb.setProgress(0);
                            luyinpengHolder.luyinpeng_item_play.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.luyinshi_play));
                        } else {
                            luyinpeng_record_audio_play.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.renwuqi_contorl_star));
                        }
                        isPlay = false;
                        break;
                    case 1:
                        // msg.obj is the position in milliseconds as an Integer; 65000, for
                        // example, shows as TimeUtil.getMSTime(65000) and sets the bar to 65.
                        startTime = (Integer) msg.obj;

                        if (isClickList) {
                            luyinpengHolder.luyinpeng_item_start_time.setText(TimeUtil.getMSTime(startTime));
                            luyinpengHolder.luyinpeng_item_show_sb.setProgress((int) (startTime / 1000));
                        } else {
                            luyinpeng_record_audio_time_start_time.setText(TimeUtil.getMSTime(startTime));
                            luyinpeng_record_audio_show_sb.setProgress((int) (startTime / 1000));
                        }

                        break;
                    case 2:
                        // Only the top seek bar takes the duration; rows are left alone here. An
                        // endTime of 125400 gives a max of 125 seconds.
                        endTime = (Integer) msg.obj;
                        if (!isClickList) {
                            luyinpeng_record_audio_time_start_time.setText(TimeUtil.getMSTime(startTime));
                            luyinpeng_record_audio_time_end_time.setText(TimeUtil.getMSTime(endTime));
                            luyinpeng_record_audio_show_sb.setMax((int) (endTime / 1000));
                        }

                        break;
                }
            }
        });
    }

    /**
     * Finds the recorder widgets, makes this fragment the listener for the four buttons and the
     * seek bar, and then hides everything except the start button through initStartAudio.
     */
    private void initView(View view) {
        luyinpeng_record_audio_time_show = (TextView) view.findViewById(R.id.luyinpeng_record_audio_time_show);
        luyinpeng_record_audio_show_sb = (SeekBar) view.findViewById(R.id.luyinpeng_record_audio_show_sb);
        luyinpeng_record_audio_time_start_time = (TextView) view.findViewById(R.id.luyinpeng_record_audio_time_start_time);
        luyinpeng_record_audio_time_end_time = (TextView) view.findViewById(R.id.luyinpeng_record_audio_time_end_time);
        luyinpeng_record_audio_wave = (WaveSurfaceView) view.findViewById(R.id.luyinpeng_record_audio_wave);
        luyinpeng_record_audio_start = (ImageView) view.findViewById(R.id.luyinpeng_record_audio_start);
        luyinpeng_record_audio_play = (ImageView) view.findViewById(R.id.luyinpeng_record_audio_play);
        luyinpeng_record_audio_delete = (TextView) view.findViewById(R.id.luyinpeng_record_audio_delete);
        luyinpeng_record_audio_complete = (TextView) view.findViewById(R.id.luyinpeng_record_audio_complete);
        luyinpeng_record_audio_start.setOnClickListener(this);
        luyinpeng_record_audio_play.setOnClickListener(this);
        luyinpeng_record_audio_delete.setOnClickListener(this);
        luyinpeng_record_audio_complete.setOnClickListener(this);
        luyinpeng_record_audio_show_sb.setOnSeekBarChangeListener(this);
        initStartAudio();
    }

    //加载数据
    private void initListView(View view) {
        // The list starts with its empty label hidden; the item count check at the end of this
        // method decides which of the two is shown.
        luyinpeng_record_audio_list = (RecyclerView) view.findViewById(R.id.luyinpeng_record_audio_list);
        luyinpeng_luyinpeng_record_none = (TextView) view.findViewById(R.id.luyinpeng_luyinpeng_record_none);
        luyinpeng_luyinpeng_record_none.setVisibility(View.GONE);
        luyinpeng_record_audio_list.setLayoutManager(new LinearLayoutManager(getContext()));
        //设置Item添加和移除的动画
        luyinpeng_record_audio_list.setItemAnimator(new DefaultItemAnimator());
        luyinpengListAdapter = new LuyinpengListAdapter(getContext(), false);
        luyinpeng_record_audio_list.setAdapter(luyinpengListAdapter);
        //textview监听事件
        luyinpeng_record_audio_time_show.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //Adapter数据添加监听事件
        luyinpengListAdapter.setOnItemClickLitener(new LuyinpengListAdapter.OnItemClickListener() {
                  // -1 so that the first click on any row counts as a click on a different row.
                  private int oldPosition=-1;
            // On same-row clicks this picks which icon follows pauseAndStart, since that call both
            // pauses and resumes.
            private boolean isPuase = false;

            @Override
                       public void onSendClick(LuyinpengListAdapter.LuyinpengViewHolder holder, String itemName, int position) {
                Log.e("pds","准备并选择终端");
                // resolveRecord disables the list while recording, and only delete or complete
                // enables it again, so sends are ignored during a recording.
                if (luyinpeng_record_audio_list.isEnabled()){
                    startActivityForResult(new Intent(mContext, CommonZhongduanSelectActivity.class), SELECTRESQUESTCODE);
                    AppDataCache.getInstance().putBoolean("isFormLuyinpengFragment",true);

                    // These are saved for later: the title goes out after the start succeeds, and
                    // case 2 of handler uses the holder and position to find the file and show the
                    // row's bar.
                    luyinpengHolder = holder;
                    itemMusicName = itemName;
                    clickPosition = position;
                    // The row's stop button then stops this send (onStopClick).
                    oldPosition = position;
                    // After a send, the row's stop button goes to stopMusic instead of stopping
                    // local playback.
                    isClickList = false;
                }


            }

            @Override
            public void onPlayClick(LuyinpengListAdapter.LuyinpengViewHolder holder, String filePath, int position) {
                // For a different row, the old row is redrawn and this file starts fresh. For the
                // same row, playback pauses or resumes, unless isStop is set, which forces a fresh
                // playUrl; that fresh start clears it.
                if (oldPosition!=position){
                    isPlay=false;
                    isPuase =true;
                    // Lets the adapter redraw the previously active row before the new file
                    // starts.
                    luyinpengListAdapter.notifyItemChanged(oldPosition);
                }else {
                    isPlay = !isStop;
                }


                isClickList = true;
                luyinpengHolder = holder;
                oldPosition=position;
                Log.e("pds","--"+audioPlayer.isPlaying());
                if (isPlay) {
                    audioPlayer.pauseAndStart();
                    if (isPuase){
                        holder.luyinpeng_item_play.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.luyinshi_play));
                        isPuase=false;
                    }else {
                        holder.luyinpeng_item_play.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.luyinshi_pause));
                        isPuase=true;
                    }
                    isPlay = false;
                } else {
                    audioPlayer.playUrl(filePath);
                    holder.luyinpeng_item_play.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.luyinshi_pause));
                    isPlay = true;
                    isStop = false;
                }

            }

            @Override
            public void onStopClick(int position) {
                if (oldPosition == position){
                    isStop = true;
                // If the row was playing locally, the player is stopped and the row is reset.
                // Otherwise the last action on it was a send, so the server is asked to stop
                // hasKey.
                if (isClickList) {
                    reListState();
                } else {
                    stopMusic(hasKey);
                }
                }
            }

            @Override
            public void onSeekBarClick(SeekBar seekBar,final int progress, boolean fromUser,int position,LuyinpengListAdapter.LuyinpengViewHolder holder,String filePath ) {
                // Only drags by the user act; progress changes made in code by the player's
                // message 1 are ignored here.
                if (fromUser) {
                    // Another row is playing, so it is redrawn and stopped. reListState runs
                    // before luyinpengHolder is reassigned below, so it resets the old row.
                    if (oldPosition!=position&&audioPlayer.isPlaying()){
                          isPlay=false;
                       luyinpengListAdapter.notifyItemChanged(oldPosition);
                        reListState();
                    }

                    isClickList = true;
                    luyinpengHolder = holder;
                    oldPosition=position;
                    // Idle player: start this file. Playing with isPlay set: toggle pause.
                    // Otherwise: start this file again. Each branch sets the icon to match.
                    if (!audioPlayer.isPlaying()) {
                        audioPlayer.playUrl(filePath);
                        holder.luyinpeng_item_play.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.luyinshi_pause));
                        isPlay = true;
                    } else if (isPlay) {
                        audioPlayer.pauseAndStart();
                        holder.luyinpeng_item_play.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.luyinshi_play));

                        isPlay = false;
                    } else {
                        audioPlayer.playUrl(filePath);
                        holder.luyinpeng_item_play.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.luyinshi_pause));
                        isPlay = true;
                    }


                    // The seek runs 300 ms after the play call above so that a newly started file
                    // is under way; then the row shows the pause icon whichever branch ran.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            audioPlayer.seekTo(progress);
                            holder.luyinpeng_item_play.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.luyinshi_pause));
                        }
                    },300);
                }
            }

            @Override
            public boolean onTouch() {
                // Reports whether a recording is active to the adapter's touch handling.
                return isStart;
            }

        });


        //判断此时是否有录音列表数据，无图片显示
        if (luyinpengListAdapter.getItemCount() <= 0) {
            luyinpeng_luyinpeng_record_none.setVisibility(View.VISIBLE);
            luyinpeng_record_audio_list.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "<root>/audioWave/" with trailing separator, where root is the external storage path
     * if storage was mounted at class load and the data directory otherwise.
     */
    public static String getAppPath() {
        StringBuilder sb = new StringBuilder();
        // 判断是否存在SD卡
        if (SD_STATE.equals(Environment.MEDIA_MOUNTED)) {
            sb.append(SD_PATH);
        } else {
            sb.append(DATA_PATH);
        }
        sb.append(File.separator).append(NAME).append(File.separator);
        return sb.toString();
    }

    /**
     * filePath starts as the recordings folder, and createRandom fills the port list before any
     * send can need it.
     */
    private void initData() {
        filePath = FileUtils.getAppPath();
        createRandom();
    }
    /**
     * Stops the shared player, clears isPlay and resets the row in luyinpengHolder to zero time,
     * an empty bar and the play icon.
     */
    private void reListState() {
        audioPlayer.stop();
        isPlay = false;

                luyinpengHolder.luyinpeng_item_start_time.setText(getString(R.string.luyinpeng_base_time));
                luyinpengHolder.luyinpeng_item_show_sb.setProgress(0);
                luyinpengHolder.luyinpeng_item_play.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.luyinshi_play));
    }

    /**
     * The edit toggle stops any playback before the adapter enters edit mode; leaving edit mode
     * does not touch the player.
     */
    @Subscribe
    public void onEventMainThread(LuyinpengEditEvent event) {
        //点击时候的状态显示
        if (isEdit) {
            luyinpengListAdapter.setIsEditListData(true);
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                reListState();
            }
            isEdit = false;
        } else {
            luyinpengListAdapter.setIsEditListData(false);
            isEdit = true;
        }
    }

    @Subscribe
    public void onEventMainThread(BoyinshiEditReStateEvent event) {
        // Sent when recording starts, is deleted or completes; the list or its empty label is
        // shown by the adapter's current item count.
        if (luyinpengListAdapter != null) {
            //删除item后需要更新当前的白图
            if (luyinpengListAdapter.getItemCount() > 0) {
                luyinpeng_luyinpeng_record_none.setVisibility(View.GONE);
                luyinpeng_record_audio_list.setVisibility(View.VISIBLE);
            } else {
                luyinpeng_luyinpeng_record_none.setVisibility(View.VISIBLE);
                luyinpeng_record_audio_list.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds the values in ascending order, so index 0 gives 51201; the loop bound is exclusive, so
     * 65535 itself is never added.
     */
    private void createRandom(){
        integers = new ArrayList<>();
        int max = 65535;
        int min = 51201;
        for (int i = min; i < max; i++) {
            integers.add(i);
        }
    }


    /**
     * Bytes read per packet by sendMp3Frames: the decoder's framesize plus 4.
     */
    int frame_size;
    Header  header;
    /**
     * Keeps sendMp3Frames from sleeping before its first packet.
     */
    boolean isFirst = true;
    /*
    发送mp3
     */
    private void sendMp3Data(String localIp) {
        // File reads, sleeps and UDP sends run on a new thread so the main thread is not blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetWorkUtil.getLocalIpByte(localIp);

                    String appPath = FileUtils.getAppPath();
                    String[] fileNames = FileUtil.getFileNames(appPath);
                    // The path comes from the folder listing at clickPosition, the row chosen in
                    // onSendClick.
                    String clickFilePath = appPath + fileNames[clickPosition];

                    Bitstream bitIntstream = new Bitstream(new FileInputStream(clickFilePath));
                    try {
                        bitIntstream.readFrame();
                    } catch (BitstreamException e) {
                        e.printStackTrace();
                    }
                    // Reads the whole file into ms, sized by File.length.
                    InputStream is = new FileInputStream(clickFilePath);
                    byte[] ms = new byte[(int) new File(clickFilePath).length()];
                    is.read(ms);
                    is.close();
                    String s = TypeUtil.byte2hex(ms);
                    // The first 4 bytes as 8 hex characters. Splitting the hex string on them
                    // gives an empty first piece, so [1] is the hex up to the next place those
                    // bytes occur.
                    String substring = s.substring(0, 8);
                    String chunkRestHex = s.split(substring)[1];


                    // Byte length of the first chunk. If the leading 4 bytes occur again 418 bytes
                    // in, the pieces are 8 + 828 hex characters, so peekLength is 418. cnt is
                    // integer division, so a trailing part shorter than one chunk is not sent.
                    int peekLength = (substring.length() + chunkRestHex.length()) / 2;
                    int cnt=ms.length/peekLength;
                    Log.e("pds",cnt+"  总帧长 and 总长 "+ms.length);

                    // Each packet is a 20-byte prefix followed by one chunk.
                    byte[] bb = new byte[peekLength+20];

                    for (int i = 0; i < cnt; i++) {
                            // Paces the chunks 200 ms apart.
                            Thread.sleep(200);

                        System.arraycopy(ms,i*peekLength,bb,20,peekLength);
                        System.arraycopy(header,0,bb,0,20);

                        // Goes to the server IP stored in AppDataCache on the configured PCM UDP
                        // port.
                        UdpPCMMessageUtil.getInstance().send(AppDataCache.getInstance().getString("server_ip"), ConfigUtil.SERVICE_PCM_PORT_UDP, bb,5120, true);

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs after the loop ends or an exception is caught, asking the server to stop
                // the task for hasKey.
                stopMusic(hasKey);
            }
        }).start();

    }

    /*
    发送mp3 方式2
     */
    private void sendMp3Frames(String localIp) {
        new Thread(new Runnable() {
            @Override
            public void run() {


                NetWorkUtil.getLocalIpByte(localIp);

                try {
                    // Always streams the fixed file test2.mp3 from the CaoZuoMp3Utils folder, not
                    // the selected row.
                    String clickFilePath = CaoZuoMp3Utils.getAppPath()+"test2.mp3";
                    FileInputStream mBis = new FileInputStream(clickFilePath);
                    // available() on a fresh FileInputStream is used as the file size; nothing is
                    // sent for an empty file.
                    int file_size = mBis.available();



                    if (file_size>0){
                        Bitstream m_bitstream = new Bitstream(mBis);

                        // The first frame header supplies the timing values and the first frame
                        // size.
                        header = m_bitstream.readFrame();
                        //检测mp3格式是否可变比特率也就是：vbr
                        boolean vbr = header.vbr();

                        //获取毫秒秒数
                        float total_ms;
                        // For a 44.1 kHz Layer III stream, a frame lasts about 26 ms; the loop
                        // sleeps this long before each packet after the first.
                        float ms_per_frame = header.ms_per_frame();//获取一帧的毫秒数

                        // For variable bitrate, total_ms is multiplied by the per-frame time; for
                        // constant bitrate it is used as returned.
                        if (vbr) {
                            total_ms = header.total_ms(file_size - m_bitstream.header_pos()) * ms_per_frame;
                        } else {
                            total_ms = header.total_ms(file_size - m_bitstream.header_pos());
                        }

                        //获取总帧数
                        int m_frames = header.max_number_of_frames(file_size);
                        frame_size = header.framesize + 4;

                        // Moves the raw stream past the header position that the Bitstream
                        // reported before frames are copied out.
                        mBis.skip(m_bitstream.header_pos());

                        while (true) {
                            if (!isFirst) {
                                Thread.sleep((long) ms_per_frame);
                            }
                            // Fresh buffers each time; the packet's first 20 bytes stay zero and
                            // the frame is copied after them.
                            byte[] data = new byte[frame_size];
                            byte[] packet = new byte[frame_size+20];

                            int read = mBis.read(data, 0, data.length);

                            // End of file closes both streams and ends the thread.
                            if (read < 0) {
                                mBis.close();
                                m_bitstream.close();
                                return;
                            }
                            System.arraycopy(data, 0, packet, 20, data.length);

                            Log.e("pds", data.length+"====" + frame_size+"sendData:::"+Arrays.toString(packet));

                            UdpPCMMessageUtil.getInstance().send("172.16.9.211", 5120, packet,5124, true);
                            // The next header sets the size of the next read.
                            header = m_bitstream.readFrame();
                            frame_size = header.framesize + 4;
                            isFirst = false;

                            m_bitstream.close();
                        }

                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (BitstreamException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * Runs when the terminal selector returns. Its "builder" extra is passed on unchanged in the
     * start request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECTRESQUESTCODE && resultCode == Activity.RESULT_OK) {
            String builder = data.getStringExtra("builder");
            String localIpAddress = NetWorkUtil.getLocalIpAddress(mContext);
            // No request is sent without a local IP. The key is that IP, a colon and the port at
            // index, for example the IP followed by ":51201" while index is 0.
            if (!StringUtil.isEmpty(localIpAddress)) {
                String login_account_str = AppDataCache.getInstance().getString("login_account");

                hasKey = localIpAddress + ":" + String.valueOf(integers.get(index));

                NetSession.getInstance().startPlayerRequest(getResources().getString(R.string.show35),
                        login_account_str, hasKey,builder);
            }
        }

    }


    /*************************************
     *发送终端播放命令*
     **********************************/
    @Subscribe
    public void onEventMainThread(StartPlayerNetEvent event) {
        // The EventBus subscribers only relay the result code; handler does the work on the main
        // thread. Start replies use what 1, name replies 2 and stop replies 3.
        Message message = handler.obtainMessage();
        message.what = 1;
        message.arg1 = event.getResultCode();
        handler.sendMessage(message);

    }

    /**
     * Carries out the send chain: start reply, then setMusicName, then the name reply, which marks
     * the task running, advances index, shows the row's bar and starts JPlayMain, then later the
     * stop reply. Each step treats result code 200 as success.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 1:
                    // A successful start leads to the name request; its reply comes back as
                    // SetPlayerNameNetEvent and reaches case 2.
                    if (msg.arg1 == 200) {
                        setMusicName(hasKey, itemMusicName);
                    } else {
                        ToastUtil.show(mContext, R.string.show33);
                        isPlayTaskSuccess = false;
                    }

                    break;
                case 2:
                    if (msg.arg1 == 200) {

                        // index moves on so the next start builds its key from the next number in
                        // integers. 14333 is the last index of the 14334 entries createRandom
                        // builds (51201 through 65534); index stays there.
                        if (index < 14333) {
                            index++;
                        }
                        // Shows the sent row's seek bar, if a row and adapter exist.
                        if (luyinpengListAdapter != null && luyinpengHolder != null) {
                            luyinpengListAdapter.setSeekBarShow(luyinpengHolder, true,true);
                        }

                        isPlayTaskSuccess = true;
                        try {
                            // BuilPlay starts the timer itself once the chosen file is buffered.
                            JPlayMain.BuilPlay(FileUtils.getAppPath() + FileUtil.getFileNames(FileUtils.getAppPath())[clickPosition]);
                        } catch (SocketException e) {
                            e.printStackTrace();
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(mContext, R.string.show33);
                        isPlayTaskSuccess = false;
                    }
                    break;
                case 3:
                    // A successful stop hides the row's bar and clears isPlayTaskSuccess. A failed
                    // stop sets it to true, so stopMusic will send the stop request again.
                    if (msg.arg1 == 200) {
                        if (luyinpengListAdapter != null && luyinpengHolder != null) {
                            luyinpengListAdapter.setSeekBarShow(luyinpengHolder, false,false);
                        }

                        isPlayTaskSuccess = false;

                    } else {
                        ToastUtil.show(mContext, R.string.show34);
                        isPlayTaskSuccess = true;
                    }
                    break;
            }
        }
    };



    /*************************************
     * 设置播放名称 *
     **********************************/
    private void setMusicName(String js_hashkey, String js_screen_title) {
        NetSession.getInstance().setPlalyerName(js_hashkey, js_screen_title);
    }

    @Subscribe
    public void onEventMainThread(SetPlayerNameNetEvent event) {
        Message message = handler.obtainMessage();
        message.what = 2;
        message.arg1 = event.getResultCode();
        handler.sendMessage(message);
    }


    /*
    停止播放
     */
    private void stopMusic(String js_hashkey) {
        if (!isPlayTaskSuccess || js_hashkey == null) {
            ToastUtil.show(mContext, R.string.show34);
        } else {
            NetSession.getInstance().stopPlayerRequest(js_hashkey);
        }
    }


    @Subscribe
    public void onEventMainThread(StopPlayerNetEvent event) {
        Message message = handler.obtainMessage();
        message.what = 3;
        message.arg1 = event.getResultCode();
        handler.sendMessage(message);
    }



    /**
     * Starts a recording session: it leaves list edit mode or refreshes the list, stops any list
     * playback, makes the folder, creates the recorder on a new timestamped file and switches the
     * controls to recording mode.
     */
    @SuppressLint("HandlerLeak")
    private void resolveRecord() {
        filePath = FileUtils.getAppPath();
        Log.e("pds", "音频保存路径：" + filePath);
        if (!isEdit) {
            luyinpengListAdapter.setIsEditListData(false);
        } else {
            luyinpengListAdapter.notifyDataSetChange();
        }

        if (audioPlayer != null && audioPlayer.isPlaying()) {
            reListState();
        }

        File file = new File(filePath);
        // If the folder is missing and cannot be created, only a toast appears and nothing is
        // recorded.
        if (!file.exists() && !file.mkdirs()) {
            Toast.makeText(getActivity(), R.string.show36, Toast.LENGTH_SHORT).show();
        } else {
            // The name comes from TimeUtil.getCurrentFileNameTime plus "_re.mp3", so each session
            // writes a new file that the list picks up later.
            filePath = FileUtils.getAppPath() + TimeUtil.getCurrentFileNameTime() + "_re.mp3";
            //设置输出文件路径
            mRecorder = new MP3Recorder(new File(filePath));
            // A recorder message with what 22 shows the microphone warning and undoes the session
            // through resolveError.
            mRecorder.setErrorHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 22) {
                        ToastUtil.show(mContext, getString(R.string.permission_warn_mic), Toast.LENGTH_LONG);
                        resolveError();
                    }
                }
            });
            try {
                // The recorder draws its waveform into the wave view. If start throws, the session
                // is rolled back and none of the UI changes below happen.
                mRecorder.start(luyinpeng_record_audio_wave);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "录音出现异常", Toast.LENGTH_SHORT).show();
                resolveError();
                return;
            }
            luyinpeng_record_audio_start.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.luyinshi_control_stop));
            // Slides the start button 150 px right over 200 ms; reAduioUi slides it back.
            ObjectAnimator.ofFloat(luyinpeng_record_audio_start, "translationX", 0, 150).setDuration(200).start();
            alphaVisibleAnimator(luyinpeng_record_audio_play);
            luyinpeng_record_audio_play.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.luyinshi_control_mstar));
            // Playback of the file being written is blocked until clickStartAudio pauses the
            // recording.
            luyinpeng_record_audio_play.setEnabled(false);
            isStart = true;
            startTimer();
            // Disabling the list makes onSendClick ignore rows until delete or complete enables it
            // again.
            luyinpeng_record_audio_list.setEnabled(false);
        }
    }

    /**
     * resolveStopRecord resets the UI first; the half-written file at filePath is then deleted.
     */
    private void resolveError() {
        resolveStopRecord();
        luyinpeng_record_audio_play.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.luyinshi_control_mstar));
        FileUtil.deleteFile(filePath);
        if (mRecorder != null && mRecorder.isRecording())
            mRecorder.stopAudio();
    }

    /**
     * Pauses before stopping the recorder, stops the player, cancels the timer and restores the
     * idle controls. It does not enable the list again; the delete and complete handlers do that.
     */
    private void resolveStopRecord() {
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.pauseAudio();
            mRecorder.stopAudio();
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        recyTimer();
        reAduioUi();

        isStart = false;
        isPause = false;
    }

    /**
     * timerLong goes back to 0 only when a timer existed; the label always returns to the initial
     * recorder-time text.
     */
    private void recyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            timerLong = 0;
            mTimer = null;
        }
        luyinpeng_record_audio_time_show.setText(getString(R.string.luyinpeng_recorder_time));
    }


    /**
     * Plays only when filePath is set and names something that exists; otherwise a toast shows.
     */
    private void resolvePlayRecord() {
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists())
            clickPlayAudio();
        else
            Toast.makeText(getActivity(), R.string.show37, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // While recording, the start button pauses or resumes. Otherwise it records at once if
            // the microphone permission is held, or asks for it, and onPermissionsGranted then
            // starts the recording.
            case R.id.luyinpeng_record_audio_start:
                if (isStart) {
                    clickStartAudio();
                } else {
                    if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.RECORD_AUDIO)) {
                        EventBus.getDefault().post(new BoyinshiEditReStateEvent(true));
                        resolveRecord();
                    } else {
                        EasyPermissions.requestPermissions(this, getString(R.string.rationale_recording),
                                RECORDER_PERMISSION_CODE, Manifest.permission.RECORD_AUDIO);
                    }
                }
                break;
            case R.id.luyinpeng_record_audio_play:
                // The top play button always drives the top player, so AudioPlayer progress goes
                // to the top seek bar.
                isClickList = false;
                resolvePlayRecord();
                break;
            case R.id.luyinpeng_record_audio_delete:
                // After confirmation, the current recording file is deleted, the session is reset,
                // and the list and start button are enabled again.
                new CommonShowDialog(getContext(), getResources().getString(R.string.friendly_reminder),
                        getResources().getString(R.string.show38), new CommonShowDialog.OnOkClickListener() {
                    @Override
                    public void onClick() {
                        EventBus.getDefault().post(new BoyinshiEditReStateEvent(false));
                        FileUtil.deleteFile(filePath);
                        resolveStopRecord();
                        luyinpeng_record_audio_list.setEnabled(true);
                        luyinpeng_record_audio_start.setEnabled(true);
                    }
                }
                ).show();
                break;
            case R.id.luyinpeng_record_audio_complete:

                // The string the dialog returns is stored in AppDataCache under the recording's
                // file name, and then the list is refreshed and enabled again.
                new CommonDialog(getContext(), getString(R.string.save_audio), "", new CommonDialog.OnOkClickListener() {
                    @Override
                    public void refreshActivityUI(String string) {
                        Log.e("pds","完成音频:"+filePath);
                        AppDataCache.getInstance().putString(StringUtil.getfilename(filePath), string);
                        resolveStopRecord();
                        luyinpengListAdapter.notifyDataSetChange();
                        luyinpeng_record_audio_list.setEnabled(true);
                        luyinpeng_record_audio_start.setEnabled(true);
                        EventBus.getDefault().post(new BoyinshiEditReStateEvent(false));
                    }
                }).show();
                break;


        }

    }

    //初始化
    private void initStartAudio() {
        // Idle state: only the start button and the elapsed-time label are visible.
        luyinpeng_record_audio_play.setVisibility(View.INVISIBLE);
        luyinpeng_record_audio_delete.setVisibility(View.INVISIBLE);
        luyinpeng_record_audio_complete.setVisibility(View.INVISIBLE);
        seekBarInVisible();
    }

    //开始播放
    private void clickPlayAudio() {
        if (isPlay) {
            if (audioPlayer.pauseAndStart()) {
                luyinpeng_record_audio_play.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.renwuqi_contorl_star));
            } else {
                luyinpeng_record_audio_play.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.renwuqi_contorl_sus));
            }
        } else {
            audioPlayer.playUrl(filePath);
            luyinpeng_record_audio_play.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.renwuqi_contorl_sus));
            isPlay = true;
        }
    }

    //暂停或继续录音
    private void clickStartAudio() {
        if (isPause) {
            mRecorder.reStartAudio();
            startTimer();
            luyinpeng_record_audio_start.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.luyinshi_control_stop));
            luyinpeng_record_audio_play.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.luyinshi_control_mstar));
            luyinpeng_record_audio_play.setEnabled(false);
            seekBarInVisible();
            alphaInVisibleAnimator(luyinpeng_record_audio_delete, luyinpeng_record_audio_complete);
            isPause = false;
        } else {
            mRecorder.pauseAudio();
            luyinpeng_record_audio_show_sb.setMax((int) (timerLong / 1000));
            // Only cancelled here, not nulled; resuming replaces it through startTimer.
            mTimer.cancel();
            luyinpeng_record_audio_start.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.luyinshi_control_star));
            luyinpeng_record_audio_play.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.renwuqi_contorl_star));
            luyinpeng_record_audio_play.setEnabled(true);
            seekBarVisible();
            luyinpeng_record_audio_time_start_time.setText(getString(R.string.luyinpeng_base_time));
            luyinpeng_record_audio_show_sb.setProgress(0);
            alphaVisibleAnimator(luyinpeng_record_audio_delete, luyinpeng_record_audio_complete);
            isPause = true;
        }
        // Either way, the end label shows the file's current length as AudioPlayer reads it.
        luyinpeng_record_audio_time_end_time.setText(TimeUtil.getMSTime(AudioPlayer.getDurationLocation(getContext(), filePath)));
    }


    /**
     * Back to idle: the playback controls hide at once, and the start button slides back from 150
     * px and shows the start icon.
     */
    private void reAduioUi() {
        seekBarInVisible();
        alphaInVisibleAnimator(luyinpeng_record_audio_play, luyinpeng_record_audio_delete,
                luyinpeng_record_audio_complete);
        ObjectAnimator.ofFloat(luyinpeng_record_audio_start, "translationX", 150, 0).setDuration(200).
                start();
        luyinpeng_record_audio_start.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.luyinshi_control_star));
    }


    /**
     * The seek bar and its two time labels take the place of the elapsed-time label, and
     * seekBarInVisible does the reverse.
     */
    private void seekBarVisible() {
        luyinpeng_record_audio_show_sb.setVisibility(View.VISIBLE);
        luyinpeng_record_audio_time_start_time.setVisibility(View.VISIBLE);
        luyinpeng_record_audio_time_end_time.setVisibility(View.VISIBLE);
        luyinpeng_record_audio_time_show.setVisibility(View.INVISIBLE);
    }

    private void seekBarInVisible() {
        luyinpeng_record_audio_show_sb.setVisibility(View.INVISIBLE);
        luyinpeng_record_audio_time_start_time.setVisibility(View.INVISIBLE);
        luyinpeng_record_audio_time_end_time.setVisibility(View.INVISIBLE);
        luyinpeng_record_audio_time_show.setVisibility(View.VISIBLE);
    }

    //透明度动画
    private void alphaVisibleAnimator(final View... view) {
        for (final View aView : view) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(aView, "alpha", 0.3F, 1.0F);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    aView.setVisibility(View.VISIBLE);
                }
            });
            alphaAnimator.setDuration(100).start();
        }

    }

    /**
     * Hides each view at once, without animation.
     */
    private void alphaInVisibleAnimator(View... view) {
        for (View view1 : view) {
            view1.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaced by each startTimer and cancelled on pause, in recyTimer and in onDestroy.
     */
    private Timer mTimer;
    /**
     * Elapsed recording time in milliseconds; each timer tick adds 100.
     */
    private long timerLong = 0;

    /**
     * Timer ticks come from a background thread, and this main-thread handler updates the label;
     * after 35 ticks, for example, it shows TimeUtil.getMSSTime(3500).
     */
    @SuppressLint("HandlerLeak")
    private Handler mTimerHandler = new android.os.Handler() {
        public void handleMessage(android.os.Message msg) {
            timerLong = timerLong + 100;
            luyinpeng_record_audio_time_show.setText(TimeUtil.getMSSTime(timerLong));

        }
    };

    /**
     * Ticks start at once and repeat every 100 ms, matching the 100 added per message.
     */
    private void startTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.sendMessage(new Message());
            }
        }, 0, 100);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the result and calls onPermissionsGranted or onPermissionsDenied
        // on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Runs for any granted request; RECORDER_PERMISSION_CODE is the only code this class
        // requests.
        resolveRecord();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A settings dialog is offered only after a permanent denial; a plain denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(getContext(), perms)) {
            new AppSettingsDialog.Builder(getActivity(), getString(R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(RECORDER_PERMISSION_CODE)
                    .build()
                    .show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops delivery of EventBus events once the views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared player when the fragment is destroyed.
        if (audioPlayer != null)
        audioPlayer.recycle();
        // A recording still running ends here: the microphone and the time shown stop.
        if (mRecorder != null && mRecorder.isRecording())
            mRecorder.stopAudio();
        // Stops the elapsed-time ticks so no more messages reach mTimerHandler.
        if (mTimer != null)
            mTimer.cancel();
    }

    /**
     * A drag on the top seek bar starts the current recording if the player is idle and seeks 300
     * ms later; if it is already playing, it seeks at once. Either way the pause icon shows.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        if (fromUser) {

            if (!audioPlayer.isPlaying()) {
                isClickList = false;
                resolvePlayRecord();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audioPlayer.seekTo(progress);
                        luyinpeng_record_audio_play.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.renwuqi_contorl_sus));
                    }
                },300);
            } else {
                audioPlayer.seekTo(progress);
                luyinpeng_record_audio_play.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.renwuqi_contorl_sus));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
