/*
 * Lets the user name a new song sheet and optionally pick a cover image before moving on to the
 * song selection screen. onCreate sets up the window, the capture helper and the click handlers,
 * and reads the existing sheets passed in the launching intent. Tapping the cover area opens a
 * dialog that starts either the album or the camera. Their results come back through
 * onActivityResult, which sends them to cropping, then loads the cropped image into the cover view
 * and records its path. Tapping next validates the name, starts the selection screen with it and
 * saves the cover path in the app cache.
 */
package com.branevia.ipbroadcastitc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugull.cameratakedemo.CaptureHelper;
import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.branevia.ipbroadcastitc.utils.ToastUtil;
import com.branevia.ipbroadcastitc.widget.custom.SelectPhotoDialog;
import com.umeng.message.PushAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import ren.solid.skinloader.base.SkinBaseActivity;

/**
 * <br/><b>类名</b>：CreateMusicListActivity
 * <br/><b>功能</b>：创建歌单页面。
 */

public class CreateMusicListActivity extends SkinBaseActivity implements View.OnClickListener {
    // 声明组件
    private ImageView ivBack;
    private ImageView ivMusicSheetsBg;
    private RelativeLayout rlSetMusicSheetsBg;
    private EditText create_list_name_et;
    private Context context;        // 上下文对象
    private SelectPhotoDialog mSelectPhotoDialog = null;
    /**
     * Set by the dialog just before the album or camera is launched; the crop result handler reads
     * it to decide whether the cropped image comes from the helper's URI or from its file path.
     */
    private boolean isClickCamera = false;
    Bitmap bitmap;
    public static String MUSIC_SHEETS_NAME = "music_sheets_name";
    public static final String MUSIC_SHEETS_BG_PATH = "music_sheets_bg_path";
    /**
     * Replaced in initView by the list sent in the launching intent, and used only for the
     * duplicate-name check.
     */
    private List<SongSheetsModel> musicListData = new ArrayList<>();
    /**
     * Stays null until a crop result is read, and is reset to null whenever a new crop starts or
     * loading fails, so the value saved on next belongs only to the latest finished crop.
     */
    private String imageCropPath;                   // 歌单封面图路径
    private CaptureHelper captureHelper;    // 封装好的拍照调用系统相机或调用图库的一个工具类


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_create_music_list);
        captureHelper = new CaptureHelper(this);
        // Registered under this key so the language check can close it together with every other
        // collected activity.
        ActivityCollector.addActivity("CreateMusicListActivity", this);
        // 初始化推送服务
        context = CreateMusicListActivity.this;
        PushAgent.getInstance(context).onAppStart();
        initView();
    }

    /**
     * 初始化组件。
     */
    private void initView() {
        String beforeLanguage = AppDataCache.getInstance().getString("localeLanguage");
        // With no stored language nothing is compared. If the stored value differs from the
        // current locale string, all collected activities are closed and login is started, but the
        // rest of initView still runs for this instance.
        if (beforeLanguage != null) {
            // 语言不同重启App
            if (!beforeLanguage.equals(Locale.getDefault().toString())) {
                ActivityCollector.closeAllActivity();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }
        ivBack = findViewById(R.id.music_list_top_bar_back);
        ivMusicSheetsBg = findViewById(R.id.create_list_cover_image);
        rlSetMusicSheetsBg = findViewById(R.id.rl_set_music_sheets_bg);
        create_list_name_et = findViewById(R.id.create_list_name_et);
        TextView create_list_top_bar_next = findViewById(R.id.create_list_top_bar_next);

        ivBack.setOnClickListener(this);
        rlSetMusicSheetsBg.setOnClickListener(this);
        create_list_top_bar_next.setOnClickListener(this);
        // The unchecked cast expects a serializable list of song sheet models under this key.
        musicListData = (List<SongSheetsModel>) getIntent().getSerializableExtra("musicListData");
    }

    /**
     * 判断是否含有特殊字符
     *
     * @return true为不包含，false为包含
     */
    public static boolean checkAccountMark(String str) {
        // Accepts one or more ASCII letters, digits or CJK ideographs from U+4E00 to U+9FA5. For
        // example "Rock歌单1" matches, "a b" fails on the space, and an empty string fails because +
        // needs at least one character.
        String regEx = "^[a-zA-Z0-9\\u4e00-\\u9fa5]+$";
        Pattern.compile(regEx);
        return Pattern.matches(regEx, str);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_list_top_bar_back:      // 返回箭头事件监听
                finish();
                break;
            case R.id.create_list_top_bar_next:     // 下一步事件监听
                // Trimming first means a name made only of spaces counts as empty and is rejected
                // below.
                String musicSheetsName = create_list_name_et.getText().toString().trim();
                // 判断歌单名称是否为空
                if (TextUtils.isEmpty(musicSheetsName)) {
                    ToastUtil.show(context, getResources().getString(R.string.show67));
                    return;
                }
                if (musicSheetsName.length() != 0) {

                    boolean isValidName = checkAccountMark(musicSheetsName);
                    if (isValidName) {
                        // Length counts characters, so each ideograph counts as one: "歌单一二三四五六"
                        // (8) passes while "abcdefghi" (9) is rejected.
                        if (musicSheetsName.length() > 8) {
                            ToastUtil.show(context, getResources().getString(R.string.show58));
                            return;
                        }
                        if (musicListData.size() > 0) {
                            for (int i = 0; i < musicListData.size(); i++) {
                                // The comparison is exact and case-sensitive, so "Rock" is refused
                                // only when a sheet named exactly "Rock" exists, not "rock".
                                if (musicListData.get(i).getJs_name().equals(musicSheetsName)) {
                                    ToastUtil.show(context, getResources().getString(R.string.show57));
                                    return;
                                }
                            }
                        }
                        Intent intent = new Intent(context, CreateMusicSelectActivity.class);
                        intent.putExtra(MUSIC_SHEETS_NAME, musicSheetsName);
                        startActivity(intent);
                        // The cover path is saved after the next screen is started and may be null
                        // when no crop has finished.
                        AppDataCache.getInstance().putString(MUSIC_SHEETS_BG_PATH, imageCropPath);
                    } else {
                        ToastUtil.show(context, R.string.name_has_special_word);
                    }
                }
                break;
            case R.id.rl_set_music_sheets_bg:       // 设置封面背景事件监听
                // 如果对话框未初始化则进行创建
                if (mSelectPhotoDialog == null) {
                    // Created on the first tap and reused afterwards, so the same listener handles
                    // every later choice.
                    mSelectPhotoDialog = new SelectPhotoDialog(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.tv_photo:
                                    isClickCamera = false;
                                    captureHelper.selectFromAlbum();            // 选择图库
                                    break;
                                case R.id.tv_camera:
                                    isClickCamera = true;
                                    captureHelper.openCamera();                 // 打开系统相机进行拍照
                                    break;
                            }
                        }
                    });
                }
                // 显示自定义的对话框
                mSelectPhotoDialog.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled results are ignored, leaving the earlier cover image and path in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 裁剪返回的图片
                case 1:
                    if (null != data) {
                        // Both launch results are handed to cropPhoto with the same arguments; the
                        // cropped image is then read in case 3.
                        captureHelper.cropPhoto(data, 1, 1, 200, 200);
                        imageCropPath = null;
                    }
                    break;
                // 裁剪返回的图片
                case 2:
                    captureHelper.cropPhoto(data, 1, 1, 200, 200);
                    imageCropPath = null;
                    break;
                // 获取裁剪后的图片
                case 3:
                        try {
                            if (isClickCamera) {
                                Uri imageUri = captureHelper.getImageUri();
                                // The path is kept even if decoding below runs out of memory; a
                                // crop that cannot be opened leaves no path (see the catch below).
                                imageCropPath = imageUri.getPath();
                                try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
                                    // decodeStream returns null for data it cannot decode, and
                                    // setImageBitmap with null clears the view, while the path set
                                    // above is still kept.
                                    bitmap = BitmapFactory.decodeStream(in);
                                    ivMusicSheetsBg.setImageBitmap(bitmap);
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // In the album branch the path comes straight from the helper and
                                // is recorded before decoding.
                                String imagePath = captureHelper.getImagePath();
                                imageCropPath = imagePath;
                                try {
                                    // decodeFile returns null instead of throwing for a missing or
                                    // undecodable file, so the path stays set and the view is
                                    // cleared.
                                    bitmap = BitmapFactory.decodeFile(imagePath);
                                    ivMusicSheetsBg.setImageBitmap(bitmap);
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            imageCropPath = null;
                        }
                    break;
            }
        }
    }

    /**
     * Adds no cleanup of its own beyond the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
