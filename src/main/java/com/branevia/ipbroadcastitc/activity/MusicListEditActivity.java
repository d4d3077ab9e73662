/*
 * Lets the user rename a song sheet and change its cover image, then hands the result back to the
 * calling screen. The sheet model and the list of existing sheets arrive as intent extras, and
 * cover paths are kept in AppDataCache under a key built from sheet name + login account + task
 * id. A cover-only change is saved locally and the screen finishes at once. A name change is
 * checked, then sent through NetSession with activity id 3, and the screen waits for the matching
 * UpdateMusicSheetsNetEvent before it stores the cover under the new key and finishes. Pictures
 * come from SelectPhotoDialog and CaptureHelper, and their results return through
 * onActivityResult.
 */
package com.branevia.ipbroadcastitc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugull.cameratakedemo.CaptureHelper;
import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.clientorder.NetSession;
import com.branevia.ipbroadcastitc.event.sendevent.UpdateMusicSheetsNetEvent;
import com.branevia.ipbroadcastitc.event.updateMusicPathOrNameEvent;
import com.branevia.ipbroadcastitc.fragment.BoyinFragment;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;
import com.branevia.ipbroadcastitc.utils.UiUtil;
import com.branevia.ipbroadcastitc.widget.custom.CommonDialog;
import com.branevia.ipbroadcastitc.widget.custom.SelectPhotoDialog;
import com.umeng.message.PushAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ren.solid.skinloader.base.SkinBaseActivity;

public class MusicListEditActivity extends SkinBaseActivity implements View.OnClickListener{
    private ImageView ivBack;

    private RelativeLayout rlChangeMusicSheetsBg;
    private RelativeLayout music_list_edit_allView;
    private TextView music_list_top_edit_change_name;
    private TextView tvCompeletModify;
    private ImageView ivSongSheetsBg;
    private String imageCropPath;
    /**
     * Set true only by a crop result (request code 3) and reset on each new pick or failed crop;
     * together with isUpdateMusicName it picks the save path when complete is tapped.
     */
    private boolean isUpdateImage;
    /**
     * Set true whenever the name dialog confirms, even with unchanged text; the save path catches
     * that by comparing with the old name.
     */
    private boolean isUpdateMusicName;
/**
 * Cache slot that carries the chosen cover path from onClick into modifyMusicSheets; it is reset
 * to "" after either save path succeeds.
 */
public static final String MUSIC_SHEETS_BG_PATH = "music_sheets_bg_path";

    private CaptureHelper captureHelper;
    /**
     * Decides in onActivityResult whether the cropped picture is read through a content Uri or a
     * plain file path.
     */
    private boolean isClickCamera = false;
    private SongSheetsModel songSheetsModel;
    private String musicSheetsName;
    private Context context;
    /**
     * Replaced in initData by the "musicList" extra, so it can become null; it is only read for
     * the duplicate-name check.
     */
    private List<SongSheetsModel> mMusicData = new ArrayList<>();
    Bitmap bitmap;
    private SongSheetsModel songSheetsModelModify;
    /**
     * Filled by modifyMusicSheets and read again by the server reply handler, so that handler
     * relies on modifyMusicSheets having run first.
     */
    private String path;
    private String oldMusicSheetsName;
    private String oldMBGPath;
    private String oldUserName;
    private SelectPhotoDialog mSelectPhotoDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is requested only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//判断手机版本是否大于4.4
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_music_list_edit);
        captureHelper = new CaptureHelper(this);
        // Registration must stay in place until onDestroy, or the server reply for the rename
        // would never reach this screen.
        EventBus.getDefault().register(this);
        ActivityCollector.addActivity("MusicListEditActivity",this);
        context = this;
        PushAgent.getInstance(context).onAppStart();
        // initView must come first because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        // 判断语言是否改变，改变了切回登录界面
        String locale = AppDataCache.getInstance().getString("localeLanguage");
        // When the stored language differs from the current default, every activity is closed and
        // login is started; this method still goes on binding views afterwards.
        if (locale != null && !locale.equals(Locale.getDefault().toString())) {
            ActivityCollector.closeAllActivity();
            startActivity(new Intent(this, LoginActivity.class));
        }

        music_list_edit_allView = (RelativeLayout) findViewById(R.id.music_list_edit_allView);
        findViewById(R.id.music_list_top_edit_change_name_rl).setOnClickListener(this);
        rlChangeMusicSheetsBg = (RelativeLayout) findViewById(R.id.rl_music_list_top_edit_change_cover);
        music_list_top_edit_change_name = ((TextView) findViewById(R.id.music_list_top_edit_change_name));
        tvCompeletModify = (TextView) findViewById(R.id.tv_music_list_top_edit_bar_complete);
        ivSongSheetsBg = ((ImageView) findViewById(R.id.iv_music_list_top_edit_cover_img));
        ivBack = (ImageView) findViewById(R.id.music_list_edit_top_bar_back);
        ivBack.setOnClickListener(this);
        rlChangeMusicSheetsBg.setOnClickListener(this);
        tvCompeletModify.setOnClickListener(this);
    }

    private void initData() {
        // Unchecked cast from the intent extra; a missing extra gives null, which the duplicate
        // check tolerates.
        mMusicData = (List<SongSheetsModel>) getIntent().getSerializableExtra("musicList");
        //显示当前名字
        songSheetsModel = (SongSheetsModel) getIntent().getSerializableExtra(BoyinFragment.SONG_SHEETS_MODEL);
        // Without a model nothing is shown and the old name, account and cover path stay null.
        if (songSheetsModel != null) {
            oldMusicSheetsName = songSheetsModel.getJs_name();
            oldUserName = AppDataCache.getInstance().getString("login_account");
            // Cover key, e.g. name "Morning", account "admin", task id 5 gives "Morningadmin5".
            String cover_path = oldMusicSheetsName + oldUserName + songSheetsModel.getJs_task_id();
            //初始化播放列表封面
            oldMBGPath = AppDataCache.getInstance().getString(cover_path);

            music_list_top_edit_change_name.setText(oldMusicSheetsName);
            if (!StringUtil.isEmpty(oldMBGPath)) {
                try{
                    Bitmap bitmap = BitmapFactory.decodeFile(oldMBGPath);
                    ivSongSheetsBg.setImageBitmap(bitmap);
                } catch(OutOfMemoryError e){
                    e.printStackTrace();
                }
            } else {
                UiUtil.setBitmapToImageView(context, ivSongSheetsBg, R.drawable.defalt_music_image);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_list_edit_top_bar_back:
                finish();
                break;
            case R.id.tv_music_list_top_edit_bar_complete:
//            判断当前帐号是否是默认帐号
                if (!AppDataCache.getInstance().getBoolean("isDefaultAccount")) {
                    if (!(isUpdateImage || isUpdateMusicName)) {
                        ToastUtil.show(context, R.string.please_modify_info);
                        return;
                    } else if (isUpdateImage && !isUpdateMusicName) {
                        String userName = AppDataCache.getInstance().getString("login_account");
                        String cover_path = oldMusicSheetsName + userName + songSheetsModel.getJs_task_id();
                        AppDataCache.getInstance().putString(cover_path, imageCropPath);
                        Intent intent = new Intent(context, MusicListActivity.class);
                        // The same result code is used for both save paths; only the rename
                        // path attaches the modified model.
                        setResult(MusicListActivity.RESULTCODE,intent);
                        //设置该值为空
                        AppDataCache.getInstance().putString(MUSIC_SHEETS_BG_PATH, "");
                        // Posts the cover key with false, marking a cover-only change.
                        EventBus.getDefault().post(new updateMusicPathOrNameEvent(cover_path,false));
                        finish();
                        return;
                    } else {
                        // Reached when the name was edited, with or without a new cover.
                        musicSheetsName = music_list_top_edit_change_name.getText().toString().trim();

                        // The dialog may have been confirmed with the same text; that counts as no
                        // change.
                        if (oldMusicSheetsName.equals(musicSheetsName)) {
                            ToastUtil.show(context, R.string.please_modify_info);
                            return;
                        }
//                判断字符长度
                        if (musicSheetsName.length() != 0) {
                            if (checkAccountMark(musicSheetsName)) {
//                        判断播放列表中是否有相同的名字
                                if (mMusicData != null && mMusicData.size() > 0) {
                                    for (int i = 0; i < mMusicData.size(); i++) {
                                        if (mMusicData.get(i).getJs_name().equals(musicSheetsName)) {
                                            ToastUtil.show(context, getResources().getString(R.string.show63));
                                            return;
                                        }
                                    }
                                }
//                        判断是否更新图片
                                AppDataCache.getInstance().putString(MUSIC_SHEETS_BG_PATH, isUpdateImage ? imageCropPath : oldMBGPath);
                                // The outcome arrives later in onEventMainThread.
                                modifyMusicSheets(musicSheetsName);
                            } else { //包含特殊字符
                                ToastUtil.show(context, R.string.include_special_character);
                            }
                        }
                    }
                }
                break;
            case R.id.rl_music_list_top_edit_change_cover:   //更换封面操作
                // The dialog is built once and shown again on later taps.
                if (mSelectPhotoDialog == null) {
                    mSelectPhotoDialog = new SelectPhotoDialog(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.tv_photo:
                                    // Remembered so the crop result is later read as a file path.
                                    isClickCamera = false;
                                    captureHelper.selectFromAlbum();
                                    break;
                                case R.id.tv_camera:
                                    // Remembered so the crop result is later read through the
                                    // camera Uri.
                                    isClickCamera = true;
                                    captureHelper.openCamera();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
                mSelectPhotoDialog.show();
                break;
            case R.id.music_list_top_edit_change_name_rl:
               // The dialog starts with the name currently on screen; confirming writes the new
               // text back and marks the name as changed.
               final CommonDialog dialog =  new CommonDialog(context, getResources().getString(R.string.edit_song_sheets_name),music_list_top_edit_change_name.getText().toString().trim(),new CommonDialog.OnOkClickListener() {
                    @Override
                    public void refreshActivityUI(String string) {
                        music_list_top_edit_change_name.setText(string);
                        isUpdateMusicName = true;
                    }
                });
                dialog.show();
                // After 200 ms the keyboard is requested, on the timer's own thread rather than
                // the main thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dialog.showKeyboard();
                        // The single run ends the timer's thread.
                        timer.cancel();
                    }
                }, 200);
                break;
            default:
                break;
        }
    }

    /**
     * 修改播放列表
     *
     * @param musicSheetsName
     */
    private void modifyMusicSheets(String musicSheetsName) {
        // A fresh model copies every field from the original except name and cover path, so the
        // original keeps the old name and task id for building keys.
        songSheetsModelModify = new SongSheetsModel();
        songSheetsModelModify.setJs_task_id(songSheetsModel.getJs_task_id());   //任务id
        songSheetsModelModify.setJs_name(musicSheetsName);   //名称
        songSheetsModelModify.setJs_user_id(songSheetsModel.getJs_user_id());
        songSheetsModelModify.setJs_life_counts(songSheetsModel.getJs_life_counts());   //播放列表循环次数
        songSheetsModelModify.setJs_life_time(songSheetsModel.getJs_life_time());
        songSheetsModelModify.setJs_play_mode(songSheetsModel.getJs_play_mode());  //播放模式
        songSheetsModelModify.setJs_volume(songSheetsModel.getJs_volume());   //播放音量
        songSheetsModelModify.setJs_priority(songSheetsModel.getJs_priority());  //播放优先级
        songSheetsModelModify.setJs_task_type(songSheetsModel.getJs_task_type());   //任务类型
        //音频播放列表
        songSheetsModelModify.setJs_music_list(songSheetsModel.getJs_music_list());   //音频列表
        songSheetsModelModify.setJs_endpoint_list(songSheetsModel.getJs_endpoint_list());   //设备列表
        // A cached value of "" falls back to the old cover path; otherwise the cached choice is
        // used.
        path = TextUtils.isEmpty(AppDataCache.getInstance().getString(MUSIC_SHEETS_BG_PATH)) ? oldMBGPath : AppDataCache.getInstance().getString(MUSIC_SHEETS_BG_PATH);
        songSheetsModelModify.setSongSheetsBgPath(path);
        // 3 is the activity id that onEventMainThread filters on.
        NetSession.getInstance().updateMusicSheets(3, songSheetsModelModify);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public void onEventMainThread(final UpdateMusicSheetsNetEvent event) {
        // Replies meant for other screens carry other ids and are ignored.
        if (event.getActivityId() == 3) {
            //发送事件
            music_list_edit_allView.post(new Runnable() {
                @Override
                public void run() {
                    if (event.getResultCode() == 200) {
                        ToastUtil.show(context, R.string.modify_successed);
                        //将播放封面地址更改，对外展示
                        String userName = AppDataCache.getInstance().getString("login_account");
                        // The cover is stored under the new name, e.g. "Evening" + "admin" + 5
                        // gives "Eveningadmin5"; the entry under the old key is left as is.
                        String cover_path = musicSheetsName + userName + songSheetsModel.getJs_task_id();
                        AppDataCache.getInstance().putString(cover_path, path);
                        Intent intent = new Intent(context, MusicListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(BoyinFragment.SONG_SHEETS_MODEL, songSheetsModelModify);
                        intent.putExtras(bundle);
                        setResult(MusicListActivity.RESULTCODE,intent);
                        //设置该值为空
                        AppDataCache.getInstance().putString(MUSIC_SHEETS_BG_PATH, "");
                        // Event payload is account + task id + "," + new name, e.g.
                        // "admin5,Evening", with true marking a rename.
                        String cover_paths = userName + songSheetsModel.getJs_task_id() +","+musicSheetsName;
                        EventBus.getDefault().post(new updateMusicPathOrNameEvent(cover_paths,true));
                        finish();
                    } else {
                        // On failure the screen stays open and the flags are kept, so the user can
                        // tap complete again.
                        ToastUtil.show(context, R.string.modify_failed);
                    }
                }
            });
        }
    }

    /**
     * 账号的字符格式正则验证
     *
     * @param account
     * @return
     */
    public static boolean checkAccountMark(String account) {
        // Accepts one or more ASCII letters, digits or characters in U+4E00–U+9FA5; "Song1"
        // passes, while "Song 1", "Song-1" and "" fail.
        String regExpMark = "^[a-zA-Z0-9\\u4E00-\\u9FA5]+$"; // 英文字母和数字和汉字
        Pattern accountP = Pattern.compile(regExpMark);
        return Pattern.matches(regExpMark, account);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change no state.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Request code 1 checks data for null, while code 2 passes it on as it is.
                    if (data != null) {
                        captureHelper.cropPhoto(data, 1, 1, 200, 200);
                        // Any earlier crop is dropped, so only a later code-3 result counts as a
                        // cover change.
                        isUpdateImage = false;
                        imageCropPath = null;
                    }
                    break;
                case 2:
                    captureHelper.cropPhoto(data, 1, 1, 200, 200);
                    isUpdateImage = false;
                    imageCropPath = null;
                    break;
                case 3:
                    // Set before decoding, so the crop counts as a cover change even if the
                    // preview runs out of memory.
                    isUpdateImage = true;
                    // 显示图片或者上传图片
                    try {
                        if (isClickCamera) {
                            Uri imageUri = captureHelper.getImageUri();
                            // The stored cover path is the Uri's path component.
                            imageCropPath = imageUri.getPath();
                            // try-with-resources closes the stream; if it cannot be opened, the
                            // outer catch resets the cover state.
                            try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
                                bitmap = BitmapFactory.decodeStream(in);
                                ivSongSheetsBg.setImageBitmap(bitmap);
                            } catch(OutOfMemoryError e){
                                e.printStackTrace();
                            }
                        } else {
                            String imagePath = captureHelper.getImagePath();
                            imageCropPath = imagePath;
                            try{
                                bitmap = BitmapFactory.decodeFile(imagePath);
                                ivSongSheetsBg.setImageBitmap(bitmap);
                            }catch(OutOfMemoryError e){
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A crop that cannot be opened changes no cover.
                        isUpdateImage = false;
                        imageCropPath = null;
                    }
                default:
                    break;
            }
        }
    }
}
