/*
 * Shows and edits the signed-in user's profile: account name, password, head image, skin choice,
 * about page and sign-out. onCreateView creates the CaptureHelper, registers with EventBus and
 * fills the views from AppDataCache and the GreenDao head record. Head-image changes run in two
 * stages: a dialog starts the album or camera through CaptureHelper and records the choice in
 * isClickCamera, then CaptureEvent callbacks crop and finally decode, show and persist the image
 * path. Account and password edits go through CommonUserInfoEditActivity, and onActivityResult
 * re-reads the cache for the field that changed. UpdateSkinEvent reloads the head image so the
 * fallback icon follows the active skin.
 */
package com.branevia.ipbroadcastitc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugull.cameratakedemo.CaptureHelper;
import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.activity.AboutActivity;
import com.branevia.ipbroadcastitc.activity.CommonUserInfoEditActivity;
import com.branevia.ipbroadcastitc.activity.LoginActivity;
import com.branevia.ipbroadcastitc.beans.UserHeadModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.event.CaptureEvent;
import com.branevia.ipbroadcastitc.event.UpdateSkinEvent;
import com.branevia.ipbroadcastitc.event.changeSkinFragmentEvent;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.branevia.ipbroadcastitc.utils.GreenDaoUtil;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;
import com.branevia.ipbroadcastitc.utils.UdpMessageUtil;
import com.branevia.ipbroadcastitc.utils.UdpPCMMessageUtil;
import com.branevia.ipbroadcastitc.widget.custom.CommonShowDialog;
import com.branevia.ipbroadcastitc.widget.custom.SelectPhotoDialog;

import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ren.solid.skinloader.base.SkinBaseFragment;
import ren.solid.skinloader.load.SkinManager;

/**
 * 设置
 */
public class SettingFragment extends SkinBaseFragment implements View.OnClickListener {

    /**
     * Request codes for the two editor launches; onActivityResult switches on them to know which
     * field to refresh.
     */
    private final static int UPDATE_ACCOUNT = 26;
    private final static int UPDATE_PASSWORD = 27;

    private final static int UPDATE_SKIN_CODE = 12;

    private Context mContext;

    private ImageView riv_head;
    private TextView setting_account_number;
    private EditText setting_password;
    /**
     * Path of the stored head image; it stays a field, so when the GreenDao query later returns
     * null the previous path is reused.
     */
    private String headSavePath;
    /**
     * Read once in initData and written into a new GreenDao head record when none exists yet.
     */
    private String user_server_ip, user_account;
    /**
     * Last head image decoded from a capture result, kept after the event handler returns.
     */
    Bitmap bitmap;
    private CaptureHelper captureHelper;
    /**
     * Set when the user picks a source in the photo dialog and read in CaptureEvent case 3: true
     * loads the image from the capture Uri, false from the album path.
     */
    private boolean isClickCamera = false;//是否是拍照

    /**
     * Built on each sign-out click and released right after show, so every click gets a fresh
     * dialog.
     */
    private CommonShowDialog mOutLoginDialog = null;
    /**
     * Built on first use and reused on later clicks.
     */
    private SelectPhotoDialog mSelectPhotoDialog = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        mContext = getActivity();
        // Created before EventBus registration so capture events arriving after registration
        // always find a helper.
        captureHelper = new CaptureHelper(getActivity());
        EventBus.getDefault().register(this);
        initView(view);
        // Runs after initView because it writes into the views that initView looks up.
        initData();
        return view;
    }

    private void initView(View view) {
        riv_head = (ImageView) view.findViewById(R.id.riv_head);
        setting_account_number = (TextView) view.findViewById(R.id.setting_account_number);
        setting_password = (EditText) view.findViewById(R.id.setting_password);

        view.findViewById(R.id.setting_account_number_txt).setOnClickListener(this);//修改用户名
        view.findViewById(R.id.rl_setting_password_txt).setOnClickListener(this);//修改密码点文字
        view.findViewById(R.id.setting_head_info_fl).setOnClickListener(this);//上传头像
        view.findViewById(R.id.rl_set_change_skin).setOnClickListener(this);//切换皮肤
        view.findViewById(R.id.setting_sign_out).setOnClickListener(this);//退出登录
        view.findViewById(R.id.setting_about).setOnClickListener(this);//关于
        setting_password.setOnClickListener(this);//修改密码编辑框
    }

    private void initData() {
        user_server_ip = AppDataCache.getInstance().getString("server_ip");
        user_account = AppDataCache.getInstance().getString("login_account");
        setting_account_number.setText(user_account);
        // The stored password is placed into the EditText as plain text from the cache.
        setting_password.setText(AppDataCache.getInstance().getString("login_password"));

        // A non-null record supplies the saved image path; with no record headSavePath keeps its
        // earlier value, which is null on first load.
        UserHeadModel userHeadModel = GreenDaoUtil.queryUserList();
        if (userHeadModel != null) {
            headSavePath = userHeadModel.getImagePath();
        }
        // Three outcomes: a path that decodes shows the photo, a path that fails to decode (file
        // gone or unreadable) and an empty path both show icon_head, taken from the external skin
        // when one is active and from the app's resources otherwise.
        if (!StringUtil.isEmpty(headSavePath)) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(headSavePath);
                if (bitmap != null) {
                    riv_head.setImageBitmap(bitmap);
                } else {
                    riv_head.setImageDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.icon_head) : getResources().getDrawable(R.drawable.icon_head));
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else {
            riv_head.setImageDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.icon_head) : getResources().getDrawable(R.drawable.icon_head));
        }
    }

    @Override
    public void onClick(View v) {
        // Built before the switch because the account and password cases both launch the same
        // editor activity with it.
        final Intent it = new Intent(mContext, CommonUserInfoEditActivity.class);
        switch (v.getId()) {
            //上传头像
            case R.id.setting_head_info_fl:
                if (mSelectPhotoDialog == null) {
                    mSelectPhotoDialog = new SelectPhotoDialog(mContext, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.tv_photo://选择照片
                                    isClickCamera = false;
                                    // isClickCamera is set before the capture starts so the later
                                    // CaptureEvent knows which source to read.
                                    captureHelper.selectFromAlbum();
                                    break;
                                case R.id.tv_camera:
                                    isClickCamera = true;
                                    captureHelper.openCamera();
                                    break;

                            }
                        }
                    });
                }
                mSelectPhotoDialog.show();

                break;
            //修改用户名
            case R.id.setting_account_number_txt:
                // The check compares the shown text with "admin"; when it matches, a toast appears
                // and the editor is not opened.
                if (setting_account_number.getText().equals("admin")) {
                    ToastUtil.show(mContext, R.string.user_is_admin);
                } else {
                    // Only the key matters to the editor here; the value sent is empty.
                    it.putExtra("setAccount", "");
                    startActivityForResult(it, UPDATE_ACCOUNT);
                }

                break;
            //修改密码
            case R.id.rl_setting_password_txt:
            // Tapping either the password label row or the password field opens the same password
            // editor.
            case R.id.setting_password:
                it.putExtra("setPassword", "");
                startActivityForResult(it, UPDATE_PASSWORD);
                break;

            //关于
            case R.id.setting_about:
                Intent intent = new Intent(mContext, AboutActivity.class);
                intent.putExtra("first", "");
                startActivity(intent);
                break;

            case R.id.rl_set_change_skin://切换皮肤
                // Code 1 is posted here; the skin page's back button posts 2 on the same event
                // type, and the subscriber is not in this class.
                EventBus.getDefault().post(new changeSkinFragmentEvent(1));
                break;

            //退出登录
            case R.id.setting_sign_out:
                if (mOutLoginDialog == null) {
                    mOutLoginDialog = new CommonShowDialog(getActivity(), getResources().getString(R.string.friendly_reminder), getResources().getString(R.string.show55), new CommonShowDialog.OnOkClickListener() {
                        @Override
                        public void onClick() {
                            // Cleared first; it is set back to true below only for a non-default
                            // account, so a default-account sign-out leaves it false.
                            AppDataCache.getInstance().putBoolean("isOutLogin", false);
                            // LoginActivity is started before this activity finishes and the rest
                            // are closed, so a screen remains to show after the shutdown.
                            Intent it = new Intent(mContext, LoginActivity.class);
                            it.putExtra("isOutLogin", true);
                            startActivity(it);//切换到登录界面
                            ToastUtil.show(mContext, R.string.show54, Toast.LENGTH_LONG);
                            // UDP message and PCM sockets are closed only for a non-default
                            // account; a default account keeps them open.
                            if (!AppDataCache.getInstance().getBoolean("isDefaultAccount")) {//是否是临时用户
                                UdpMessageUtil.getInstance().close();
                                UdpPCMMessageUtil.getInstance().close();
                                AppDataCache.getInstance().putBoolean("isOutLogin", true);
                            }
                            riv_head.clearAnimation();//清除旋转动画
                            getActivity().finish();//删除用户退出前的界面
                            //关闭所有的Activity
                            ActivityCollector.closeAllActivity();
                        }
                    });
                    mOutLoginDialog.setTextOK(getResources().getString(R.string.exit));
                    mOutLoginDialog.show();
                    // Dropping the reference right after show means the null check above always
                    // passes, so a new dialog is built on the next click.
                    mOutLoginDialog = null;
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits leave the fields untouched; on success the new value is read back from
        // AppDataCache, so the editor has to store it there before returning.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //修改用户名回调
                case UPDATE_ACCOUNT:
                    setting_account_number.setText(AppDataCache.getInstance().getString("login_account"));
                    break;
                //修改密码回调
                case UPDATE_PASSWORD:
                    setting_password.setText(AppDataCache.getInstance().getString("login_password"));
                    break;
            }
        }
    }

    @Subscribe
    public void onEventMainThread(CaptureEvent event) {
        // Cases 1 and 2 pass identical arguments to cropPhoto along with the intent the event
        // carries; case 3 loads the final image, shows it and saves its path. Any other value does
        // nothing.
        switch (event.getData()) {
            case 1:
                captureHelper.cropPhoto(event.getIntent(), 1, 1, 200, 200);
                break;

            case 2:
                captureHelper.cropPhoto(event.getIntent(), 1, 1, 200, 200);
                break;

            case 3:

                try {
                    UserHeadModel userHeadModel = null;
                    // The existing record decides whether to insert a new row or only update the
                    // path of the saved one.
                    UserHeadModel userHeadModelSave = GreenDaoUtil.queryUserList();

                    if (isClickCamera) {//拍照
                        Uri imageUri = captureHelper.getImageUri();
                        // try-with-resources closes the stream even when decoding fails; an
                        // IOException from opening the Uri reaches the outer catch, skipping the
                        // save below.
                        try (InputStream in = mContext.getContentResolver().openInputStream(imageUri)) {
                            bitmap = BitmapFactory.decodeStream(in);
                            riv_head.setImageBitmap(bitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                        // A new model is built in both branches but is stored only when no record
                        // existed; otherwise the saved record is updated.
                        userHeadModel = new UserHeadModel();
                        if (userHeadModelSave == null) {
                            userHeadModel.setUser_account(user_account);
                            userHeadModel.setUser_server_ip(user_server_ip);
                            // The Uri's path is stored, and initData later decodes that value as a
                            // file path.
                            userHeadModel.setImagePath(imageUri.getPath());
                            GreenDaoUtil.insertDataInfo(userHeadModel);
                        } else {
                            userHeadModelSave.setImagePath(imageUri.getPath());
                            GreenDaoUtil.updateInfo(userHeadModelSave);
                        }
                    } else {
                        // Album branch: the helper supplies a file path, decoded and saved the
                        // same way as the camera branch.
                        String imagePath = captureHelper.getImagePath();
                        try {
                            bitmap = BitmapFactory.decodeFile(imagePath);
                            riv_head.setImageBitmap(bitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                        userHeadModel = new UserHeadModel();
                        if (userHeadModelSave == null) {
                            userHeadModel.setUser_account(user_account);
                            userHeadModel.setUser_server_ip(user_server_ip);
                            userHeadModel.setImagePath(imagePath);
                            GreenDaoUtil.insertDataInfo(userHeadModel);
                        } else {
                            userHeadModelSave.setImagePath(imagePath);
                            GreenDaoUtil.updateInfo(userHeadModelSave);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    //更新皮肤
    @Subscribe
    public void onEventMainThread(UpdateSkinEvent event) {//更新皮肤
        // EventBus delivers @Subscribe handlers on the posting thread by default, so the view
        // update is handed to the UI thread here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Repeats initData's image logic so that, after a skin change, the fallback icon
                // is taken from the new skin.
                UserHeadModel userHeadModel = GreenDaoUtil.queryUserList();
                if (userHeadModel != null) {
                    headSavePath = userHeadModel.getImagePath();
                }
                if (!StringUtil.isEmpty(headSavePath)) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(headSavePath);
                        if (bitmap != null) {
                            riv_head.setImageBitmap(bitmap);
                        } else {
                            riv_head.setImageDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.icon_head) : getResources().getDrawable(R.drawable.icon_head));
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                } else {
                    riv_head.setImageDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.icon_head) : getResources().getDrawable(R.drawable.icon_head));
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView so the fragment stops receiving capture and skin
        // events once its view is gone.
        EventBus.getDefault().unregister(this);
    }
}
