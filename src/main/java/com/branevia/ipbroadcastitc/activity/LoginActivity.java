/*
 * Presents a login form for account, password and server address, prefills the last values from
 * AppDataCache, and sends the login either to NetSession or, for a built-in default account,
 * straight to HomeActivity. NetSession's reply arrives as a LoginNetEvent over EventBus and is
 * turned into a Message for the Handler. On code 200 the Handler stores the token, version, theme,
 * user id and server address, then opens HomeActivity. Focus listeners and text watchers keep the
 * clear buttons and the avatar in step with the fields, and a PopupWindow lists saved server
 * addresses under the address field. onCreate registers the network receiver and EventBus and
 * onDestroy unregisters both, so the two must stay paired.
 */
package com.branevia.ipbroadcastitc.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.adapter.LoginPopuListAdapter;
import com.branevia.ipbroadcastitc.beans.LogindataModel;
import com.branevia.ipbroadcastitc.beans.UserHeadModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.clientorder.NetSession;
import com.branevia.ipbroadcastitc.event.sendevent.LoginNetEvent;
import com.branevia.ipbroadcastitc.interfaces.IAdapterClickListener;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.branevia.ipbroadcastitc.utils.GreenDaoUtil;
import com.branevia.ipbroadcastitc.utils.GsonUtil;
import com.branevia.ipbroadcastitc.utils.LayoutUtil;
import com.branevia.ipbroadcastitc.utils.NetWorkUtil;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import ren.solid.library.utils.FileUtils;
import ren.solid.skinloader.load.SkinManager;

/**
 * A login screen that offers login via account, password and server address.
 */
public class LoginActivity extends BaseFragmentActivity implements IAdapterClickListener, View.OnTouchListener, View.OnClickListener {

    //保存用户账号
    private String login_account_str;
    //用户头像
    private ImageView login_avatar;
    /**
     * Assigned to this in onCreate and used for toasts, intents and the network helpers, so
     * nothing that reads it may run before onCreate sets it.
     */
    private Context mContext;
    private EditText login_account;
    private EditText login_password;
    /**
     * Despite its name this is the single-line server address field; its text is validated by
     * attemptLogin and sent to NetSession.login.
     */
    private EditText login_service_list;
    //用户保存的服务器IP
    private String user_server_ip;
    //用户保存的账号
    private String uer_login_account;
    /**
     * Row around the address field; its measured width sets the width of the address popup so the
     * list lines up with the row.
     */
    private View rl_login_service_list;
    //IP地址PopuWindow列表
    private PopupWindow popu;
    // 登录账号 删除按钮 密码删除按钮 IP地址删除按钮
    private ImageView login_user_del_image, login_pwd_del_image, login_ip_del_image;
    //IP PopuWindow是否展示
    private boolean isPopuShow = false;
    /**
     * Arrow next to the address field, rotated 0→180 when the popup opens and 180→360 when it
     * closes; 360 looks the same as 0, so each open starts from the rest position.
     */
    private ImageView login_service_list_select;
    /**
     * Saved avatar record read once in initView; the account and address watchers compare its
     * account and server address with the fields before showing its image.
     */
    private UserHeadModel userHeadModelSave;
    private String head_path;
    /**
     * Logo row shown or hidden at the end of initView according to the cached service_theme.
     */
    private LinearLayout ll_login_logo;
    private ImageView image_login_logo;
    /**
     * Password visibility state used only by the eye toggle in initViewSl; false means the
     * password is masked.
     */
    private boolean isShowPassword = false;
    private ImageView image_isShow_password;

    /**
     * Created as a field initializer on the main thread, so handleMessage runs on the UI thread;
     * onEventMainThread is its only sender and puts the result code in what and the login JSON in
     * obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch so the loading dialog opened by the sign-in click closes for
            // every result code, failures included.
            closeLoadingDialog();
            switch (msg.what) {
                //登陆成功
                case 200:
                    AppDataCache.getInstance().putBoolean("isOutLogin", false);
                    // Runs only on a successful login and starts its own thread, so the network
                    // call does not block this handler.
                    cancelBroadcastTask();
                    String loginStr = (String) msg.obj;
                    LogindataModel logindataModel = GsonUtil.getInstance().loginJson(loginStr);
                    //保存登录信息
                    try {
                        // PARA carries a nested JSON string; getString throws JSONException when a
                        // key is absent, so a missing theme also skips saving user_id, and both
                        // keep their old cached values.
                        String para = logindataModel.getPARA();
                        if (!TextUtils.isEmpty(para)) {
                            JSONObject jsonObject = new JSONObject(para);
                            String service_theme = jsonObject.getString("theme");
                            String service_user_id = jsonObject.getString("user_id");
                            //业务类型
                            AppDataCache.getInstance().putString("service_theme", service_theme);
                            AppDataCache.getInstance().putString("userId", service_user_id);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Credentials come from the fields as they read when the reply is handled;
                    // initView and the account watcher read these same keys back on the next
                    // start.
                    AppDataCache.getInstance().putString("login_account", login_account.getText().toString());
                    AppDataCache.getInstance().putString("login_password", login_password.getText().toString());
                    AppDataCache.getInstance().putString("loginToken", logindataModel.getTOKEN());
                    AppDataCache.getInstance().putString("version", logindataModel.getVERSION());
                    //服务器
                    AppDataCache.getInstance().putString("server_ip", login_service_list.getText().toString());
                    //保存本地MAC地址
                    AppDataCache.getInstance().putString("local_mac", NetWorkUtil.getLocalMacAddress(mContext));
                    //保存IP地址
                    AppDataCache.saveDataToList(login_service_list.getText().toString());
                    startActivity(new Intent(mContext,HomeActivity.class));
                    // Empties the stored selectAddressList and resets isStartMultiBroadcast, so no
                    // selection or broadcast flag from an earlier session stays in the cache.
                    ArrayList<String> saveSelectAddressList = AppDataCache.getInstance().getList("selectAddressList");
                    saveSelectAddressList.clear();
                    AppDataCache.getInstance().putList("selectAddressList", saveSelectAddressList);
                    AppDataCache.getInstance().putBoolean("isStartMultiBroadcast", false);
                    // Saves the current default locale string, for example en_US, next to the
                    // other session values.
                    AppDataCache.getInstance().putString("localeLanguage", Locale.getDefault().toString());
                    ToastUtil.show(mContext, R.string.login_success);
                    // Finishing after startActivity takes the login screen off the back stack, so
                    // Back in HomeActivity does not return here.
                    finish();
                    break;
                //账号或密码错误
                case 401:
                    ToastUtil.show(mContext, R.string.password_or_account_miss);
                    break;
                //没有APP权限
                case 403:
                    ToastUtil.show(mContext, R.string.app_no_registered);
                    break;
                // Any code other than 200, 401 or 403 ends up here and shows the generic load_fail
                // message.
                default:
                    ToastUtil.show(mContext, R.string.load_fail);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Everything that touches the window or theme has to come before setContentView: setTheme
        // only affects views inflated after it.
        super.onCreate(savedInstanceState);
        //全屏显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        initTheme();
        setContentView(R.layout.activity_login);
        mContext = this;
        // Paired with unregisterReceiverNetwork in onDestroy; the sign-in click reads the
        // isHasNetwork flag from AppDataCache before any login attempt.
        NetWorkUtil.registerReceiverNetwork(mContext);
        EventBus.getDefault().register(this);
        // Registers this activity in ActivityCollector under the key LoginActivity.
        ActivityCollector.addActivity("LoginActivity", this);
        // Must follow setContentView, because initView looks up every widget with findViewById on
        // the inflated layout.
        initView();

    }

    /**
     * 初始化资源
     */
    private void initTheme() {
        // With no external skin loaded, the default AppTheme is used.
        String skinPath = SkinManager.getInstance().getSkinPath();
        if (TextUtils.isEmpty(skinPath)) {
            setTheme(R.style.AppTheme);
        } else {
            String fileName = FileUtils.getFileName(skinPath);
            // The containment test is reversed: the literal must contain the file name, so
            // "skin_green_release.skin" selects the green theme. A name matching none of the four
            // literals sets no theme here.
            if ("skin_green_release.skin".contains(fileName)) {
                setTheme(R.style.AppTheme_green);
            } else if ("skin_red_release.skin".contains(fileName)) {
                setTheme(R.style.AppTheme_red);
            } else if ("skin_orange_release.skin".contains(fileName)) {
                setTheme(R.style.AppTheme_orange);
            } else if ("skin_purple_release.skin".contains(fileName)) {
                setTheme(R.style.AppTheme_purple);
            }
        }

    }

    private void initView() {
        // The touch listener on the root view lets a tap anywhere outside the popup close it
        // through onTouch.
        View login_all_view = findViewById(R.id.login_all_view);
        login_all_view.setVerticalScrollBarEnabled(false);
        login_all_view.setOnTouchListener(this);
        rl_login_service_list = findViewById(R.id.rl_login_service_list);
        //删除按钮
        login_user_del_image = (ImageView) findViewById(R.id.login_user_del_image);
        login_pwd_del_image = (ImageView) findViewById(R.id.login_pwd_del_image);
        login_ip_del_image = (ImageView) findViewById(R.id.login_ip_del_image);
        //获取用户头像
        login_avatar = (ImageView) findViewById(R.id.login_avatar);
        //登录账号
        login_account = (EditText) findViewById(R.id.login_account);
        //登录密码
        login_password = (EditText) findViewById(R.id.login_password);
        ll_login_logo = (LinearLayout) findViewById(R.id.ll_login_logo);
        image_login_logo = (ImageView) findViewById(R.id.image_login_logo);
        //点击监听
        login_user_del_image.setOnClickListener(this);
        login_pwd_del_image.setOnClickListener(this);
        login_ip_del_image.setOnClickListener(this);

        //提取本地保存的数据
        //本地保存的账号
        uer_login_account = AppDataCache.getInstance().getString("login_account");
        //本地保存的IP
        user_server_ip = AppDataCache.getInstance().getString("server_ip");
        //获取保存的用户头像路径
        userHeadModelSave = GreenDaoUtil.queryUserList();
        if (userHeadModelSave != null) {
            head_path = userHeadModelSave.getImagePath();
        }

        // decodeFile returns null for a missing or unreadable file, which falls back to the
        // default icon. An OutOfMemoryError is caught and only printed, leaving whatever image the
        // layout set.
        if (!StringUtil.isEmpty(head_path)) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(head_path);
                if (bitmap != null) {
                    login_avatar.setImageBitmap(bitmap);
                } else {
                    // The default head icon comes from the external skin when one is active,
                    // otherwise from the app's own resources; the same choice repeats wherever the
                    // avatar is reset.
                    login_avatar.setImageDrawable(SkinManager.getInstance()
                            .isExternalSkin() ? SkinManager.getInstance()
                            .getDrawable(R.drawable.icon_head)
                             : getResources()
                                .getDrawable(R.drawable.icon_head));
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

        } else {
            login_avatar.setImageDrawable(SkinManager.getInstance()
                    .isExternalSkin() ? SkinManager.getInstance()
                    .getDrawable(R.drawable.icon_head)
                    : getResources()
                    .getDrawable(R.drawable.icon_head));
        }
        //软键盘下一步按钮
        login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id sent for the Enter key, so pressing Enter in the
                // password field runs the same checks and requests as tapping the button.
                if (id == EditorInfo.IME_NULL) {
                    // The same as a tap on the login button.
                    findViewById(R.id.sign_in_button).performClick();
                    return true;
                }
                return false;
            }
        });

        login_service_list = (EditText) findViewById(R.id.login_service_list);

        // Reads the same cache key as uer_login_account and moves the cursor to the end of the
        // restored text.
        login_account_str = AppDataCache.getInstance().getString("login_account");
        if (!StringUtil.isEmpty(login_account_str)) {
            // These prefills run before the text watchers are attached further down, so they do
            // not trigger the password clearing or the avatar lookups.
            login_account.setText(login_account_str);
            //设置光标
            login_account.setSelection(login_account_str.length());
        }
        login_password.setText(AppDataCache.getInstance().getString("login_password"));

        // Prefills the address with the first saved entry, or clears the field when the saved list
        // is empty.
        if (AppDataCache.getInstance().getList("saveServiceIP").size() > 0) {
            login_service_list.setText(AppDataCache.getInstance().getList("saveServiceIP").get(0));
        } else {
            login_service_list.setText("");
        }
        //服务器列表
        login_service_list_select = (ImageView) findViewById(R.id.login_service_list_select);
        // The flag is flipped before showServiceSelectIp because that method reads isPopuShow to
        // choose between building the popup and dismissing it.
        login_service_list_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPopuShow) {
                    ObjectAnimator.ofFloat(login_service_list_select, "rotation", 180, 360).setDuration(250).start();
                    isPopuShow = false;
                } else {
                    ObjectAnimator.ofFloat(login_service_list_select, "rotation", 0, 180).setDuration(250).start();
                    isPopuShow = true;
                }
                showServiceSelectIp();

            }
        });

        //登陆按钮
        Button sign_in_button = (Button) findViewById(R.id.sign_in_button);
        sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops with a no-connection toast when the cached isHasNetwork flag is false,
                // before the local address is read or any field is checked.
                if (!AppDataCache.getInstance().getBoolean("isHasNetwork")) {
                    ToastUtil.show(mContext, R.string.no_connect);
                    return;
                }
                // The local address is cached before validation, so it is updated even when
                // attemptLogin then rejects the input.
                String local_ip = NetWorkUtil.getLocalIpAddress(mContext);
                AppDataCache.getInstance().putString("local_ip", local_ip);
                if (!attemptLogin()) {
                    return;
                }
                // The dialog stays up until the Handler closes it when a reply arrives, or until
                // onDestroy closes it.
                showLoadingDialog(mContext, mContext.getResources().getString(R.string.load_login));
                AppDataCache.getInstance().putString("server_ip", login_service_list.getText().toString());
                // The built-in default account skips NetSession and the Handler completely: no
                // token, version or theme is stored, isDefaultAccount is set to true and
                // HomeActivity opens at once.
                if (login_account.getText().toString().equals("0000") && login_password.getText().toString().equals("123456")) {
                    AppDataCache.getInstance().putString("login_account", login_account.getText().toString());
                    AppDataCache.getInstance().putString("login_password", login_password.getText().toString());
                    AppDataCache.getInstance().putString("server_ip", login_service_list.getText().toString());
                    AppDataCache.getInstance().putBoolean("isDefaultAccount", true);
                    ToastUtil.show(mContext, R.string.login_success);
                    startActivity(new Intent(mContext,HomeActivity.class));
                    finish();
                } else {
                    // Normal accounts clear isDefaultAccount and hand the three field values to
                    // NetSession.login; the result comes back later through onEventMainThread.
                    AppDataCache.getInstance().putBoolean("isDefaultAccount", false);
                    NetSession.getInstance().login(login_account.getText().toString(), login_password.getText().toString(), login_service_list.getText().toString());
                }


            }
        });
        //账号输入
        login_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus matters here: the focused field's clear button becomes
                // INVISIBLE or VISIBLE, keeping its space, while the other two become GONE, so at
                // most one shows.
                if (hasFocus) {
                    login_user_del_image.setVisibility(login_account.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                    login_pwd_del_image.setVisibility(View.GONE);
                    login_ip_del_image.setVisibility(View.GONE);

                }
            }
        });
        //密码输入
        login_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    login_pwd_del_image.setVisibility(login_password.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                    login_user_del_image.setVisibility(View.GONE);
                    login_ip_del_image.setVisibility(View.GONE);

                }
            }
        });
        //IP地址输入
        login_service_list.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    login_ip_del_image.setVisibility(login_service_list.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                    login_user_del_image.setVisibility(View.GONE);
                    login_pwd_del_image.setVisibility(View.GONE);
                }
            }
        });

        //账号输入数据改变监听
        login_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button needs both text and focus, so text restored while another field
                // has focus keeps the button hidden.
                login_user_del_image.setVisibility(s.length() > 0 && login_account.isFocused() ? View.VISIBLE : View.INVISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {
                //如果改变的账号不是之前的账号 则清空密码
                if (!StringUtil.isEmpty(login_account.getText().toString()) && !login_account.getText().toString().equals(uer_login_account)) {
                    login_password.setText("");
                }
                //如果改变的账号是之前的账号 则填入保存的密码
                if (!StringUtil.isEmpty(login_account.getText().toString()) && login_account.getText().toString().equals(uer_login_account)) {
                    login_password.setText(AppDataCache.getInstance().getString("login_password"));
                }

                // An empty account always resets the avatar to the default icon.
                if (s.length() == 0) {
                    //获取用户头像
                    login_avatar.setImageDrawable(SkinManager.getInstance()
                            .isExternalSkin() ? SkinManager.getInstance()
                            .getDrawable(R.drawable.icon_head)
                            : getResources()
                            .getDrawable(R.drawable.icon_head));
                } else {
                    //获取用户设置的头像 有则显示 没有则使用默认头像
                    if (!TextUtils.isEmpty(login_service_list.getText().toString()) && userHeadModelSave != null) {
                        String head_path = userHeadModelSave.getImagePath();
                        //查询到的账号是输入的当前账号 同时ip也一样
                        if (s.toString().equals(userHeadModelSave.getUser_account()) && login_service_list.getText().toString().equals(userHeadModelSave.getUser_server_ip())) {
                            //查询本地数据库 获取用户头像
                            if (!StringUtil.isEmpty(head_path)) {
                                try {
                                    // Same decoding as in initView: a null bitmap falls back to
                                    // the default icon and an OutOfMemoryError is only printed.
                                    Bitmap bitmap = BitmapFactory.decodeFile(head_path);
                                    if (bitmap != null) {
                                        login_avatar.setImageBitmap(bitmap);
                                    } else {
                                        login_avatar.setImageDrawable(SkinManager.getInstance()
                                                .isExternalSkin() ? SkinManager.getInstance()
                                                .getDrawable(R.drawable.icon_head)
                                                : getResources()
                                                .getDrawable(R.drawable.icon_head));
                                    }
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }

                            } else {
                                //让头像显示默认头像；
                                login_avatar.setImageDrawable(SkinManager.getInstance()
                                        .isExternalSkin() ? SkinManager.getInstance()
                                        .getDrawable(R.drawable.icon_head)
                                        : getResources()
                                        .getDrawable(R.drawable.icon_head));
                            }
                        } else {
                            //让头像显示默认头像；
                            login_avatar.setImageDrawable(SkinManager.getInstance()
                                    .isExternalSkin() ? SkinManager.getInstance()
                                    .getDrawable(R.drawable.icon_head)
                                    : getResources()
                                    .getDrawable(R.drawable.icon_head));
                        }
                    }
                }

            }

        });

        //密码输入改变监听
        login_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the account field: the password clear button shows only while the field
                // has text and focus.
                login_pwd_del_image.setVisibility(s.length() > 0 && login_password.isFocused() ? View.VISIBLE : View.INVISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //IP地址输入框监听
        login_service_list.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule for the address clear button.
                login_ip_del_image.setVisibility(s.length() > 0 && login_service_list.isFocused() ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the account watcher with the roles swapped: an empty address resets the
                // avatar, while a non-empty one is checked against the saved record only when the
                // account field has text.
                if (s.length() == 0) {
                    //让头像显示默认头像；
                    login_avatar.setImageDrawable(SkinManager.getInstance()
                            .isExternalSkin() ? SkinManager.getInstance()
                            .getDrawable(R.drawable.icon_head)
                            : getResources()
                            .getDrawable(R.drawable.icon_head));
                } else {
                    //更换用户头像
                    String user_server_ip = userHeadModelSave == null ? "" : userHeadModelSave.getUser_server_ip();
                    // With no saved record all three values become "", so a non-empty address
                    // never matches and the default icon is shown.
                    String user_account_update = userHeadModelSave == null ? "" : userHeadModelSave.getUser_account();
                    String head_path = userHeadModelSave == null ? "" : userHeadModelSave.getImagePath();
                    if (!TextUtils.isEmpty(login_account.getText().toString())) {
                        if (s.toString().equals(user_server_ip) && login_account.getText().toString().equals(user_account_update)) {
                            if (!StringUtil.isEmpty(head_path)) {
                                Bitmap bitmap = BitmapFactory.decodeFile(head_path);
                                if (bitmap != null) {
                                    login_avatar.setImageBitmap(bitmap);
                                } else {
                                    //让头像显示默认头像；
                                    login_avatar.setImageDrawable(SkinManager.getInstance()
                                            .isExternalSkin() ? SkinManager.getInstance()
                                            .getDrawable(R.drawable.icon_head)
                                            : getResources()
                                            .getDrawable(R.drawable.icon_head));
                                }

                            } else {
                                //让头像显示默认头像；
                                login_avatar.setImageDrawable(SkinManager.getInstance()
                                        .isExternalSkin() ? SkinManager.getInstance()
                                        .getDrawable(R.drawable.icon_head)
                                        : getResources()
                                        .getDrawable(R.drawable.icon_head));
                            }
                        } else {
                            //让头像显示默认头像；
                            login_avatar.setImageDrawable(SkinManager.getInstance()
                                    .isExternalSkin() ? SkinManager.getInstance()
                                    .getDrawable(R.drawable.icon_head)
                                    : getResources()
                                    .getDrawable(R.drawable.icon_head));
                        }
                    }


                }
            }
        });

        // service_theme was cached by the Handler on an earlier successful login, so the logo
        // reflects the previous session's theme.
        String service_theme = AppDataCache.getInstance().getString("service_theme");
        Log.e("=service_theme=", service_theme);
        if (StringUtil.isEmpty(service_theme)) {
            ll_login_logo.setVisibility(View.GONE);
        } else {
            // Values 0 and 2 hide the logo row; 1, 3, 4 and 5 each show a different logo image;
            // any other value leaves the row as the layout defines it.
            switch (service_theme) {
                case "0":
                case "2":
                    //默认或者其他
                    ll_login_logo.setVisibility(View.GONE);
                    break;
                case "1":
                    ll_login_logo.setVisibility(View.VISIBLE);
                    image_login_logo.setImageResource(R.drawable.icon_crx);
                    break;
                case "3":
                    ll_login_logo.setVisibility(View.VISIBLE);
                    image_login_logo.setImageResource(R.drawable.icon_3a);
                    break;
                case "4":
                    ll_login_logo.setVisibility(View.VISIBLE);
                    image_login_logo.setImageResource(R.drawable.icon_ls);
                    break;
                case "5":
                    ll_login_logo.setVisibility(View.VISIBLE);
                    image_login_logo.setImageResource(R.drawable.icon_itc);
                    break;
                default:
                    break;
            }
        }


    }


    /**
     * 初始化另一版本的登录视图
     */
    private void initViewSl() {
        //页面布局
        View login_all_view = findViewById(R.id.login_all_view);
        // A second layout setup using the same view ids; unlike initView, it wires no clear
        // buttons, focus listeners or text watchers, and it adds a show/hide password toggle.
        login_all_view.setVerticalScrollBarEnabled(false);
        login_all_view.setOnTouchListener(this);
        rl_login_service_list = findViewById(R.id.rl_login_service_list);

        //获取用户头像
        login_avatar = (ImageView) findViewById(R.id.login_avatar);
        //登录账号
        login_account = (EditText) findViewById(R.id.login_account);
        //登录密码
        login_password = (EditText) findViewById(R.id.login_password);
        image_isShow_password = (ImageView) findViewById(R.id.image_isShow_password);


        image_isShow_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between the masking and plain transformation methods and swaps the eye
                // icon, flipping isShowPassword each time.
                if (isShowPassword) {
                    login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    image_isShow_password.setImageResource(R.drawable.icon_chakan_);
                    isShowPassword = false;
                } else {
                    login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    image_isShow_password.setImageResource(R.drawable.icon_xianshi_);
                    isShowPassword = true;
                }

            }
        });
        //获取本地账号
        String user_server_ip = AppDataCache.getInstance().getString("server_ip");
        String user_account = AppDataCache.getInstance().getString("login_account");
        String head_path = AppDataCache.getInstance().getString(user_server_ip + user_account);
        if (!StringUtil.isEmpty(head_path)) {
            Bitmap bitmap = BitmapFactory.decodeFile(head_path);
            login_avatar.setImageBitmap(bitmap);
            // Only a custom avatar gets the fixed 200 by 200 size; otherwise the logo_hei drawable
            // is shown at its layout size.
            LayoutUtil.SetLayoutWidth(login_avatar, 200);
            LayoutUtil.SetLayoutHeight(login_avatar, 200);
        } else {
            login_avatar.setImageResource(R.drawable.logo_hei);
        }
        //软键盘下一步按钮
        login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_NULL) {
                    // The same as a tap on the login button.
                    findViewById(R.id.sign_in_button).performClick();
                    return true;
                }
                return false;
            }
        });

        // From here on the prefill, address dropdown and sign-in steps repeat initView's logic
        // unchanged.
        login_service_list = (EditText) findViewById(R.id.login_service_list);

        login_account_str = AppDataCache.getInstance().getString("login_account");
        if (!StringUtil.isEmpty(login_account_str)) {
            login_account.setText(login_account_str);
            //设置光标
            login_account.setSelection(login_account_str.length());
        }
        login_password.setText(AppDataCache.getInstance().getString("login_password"));

        if (AppDataCache.getInstance().getList("saveServiceIP").size() > 0) {
            login_service_list.setText(AppDataCache.getInstance().getList("saveServiceIP").get(0));
        } else {
            login_service_list.setText("");
        }
        //服务器列表
        login_service_list_select = (ImageView) findViewById(R.id.login_service_list_select);
        login_service_list_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPopuShow) {
                    ObjectAnimator.ofFloat(login_service_list_select, "rotation", 180, 360).setDuration(250).start();
                    isPopuShow = false;
                } else {
                    ObjectAnimator.ofFloat(login_service_list_select, "rotation", 0, 180).setDuration(250).start();
                    isPopuShow = true;
                }
                showServiceSelectIp();

            }
        });

        //登陆按钮
        Button sign_in_button = (Button) findViewById(R.id.sign_in_button);
        // Same login flow as the sign-in listener in initView: a network check, validation, then
        // the default-account shortcut or NetSession.login.
        sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppDataCache.getInstance().getBoolean("isHasNetwork")) {
                    ToastUtil.show(mContext, R.string.no_connect);
                    return;
                }
                String local_ip = NetWorkUtil.getLocalIpAddress(mContext);
                AppDataCache.getInstance().putString("local_ip", local_ip);
                if (!attemptLogin()) {
                    return;
                }
                showLoadingDialog(mContext, getResources().getString(R.string.load_login));
                AppDataCache.getInstance().putString("server_ip", login_service_list.getText().toString());
                if (login_account.getText().toString().equals("0000") && login_password.getText().toString().equals("123456")) {
                    AppDataCache.getInstance().putString("login_account", login_account.getText().toString());
                    AppDataCache.getInstance().putString("login_password", login_password.getText().toString());
                    AppDataCache.getInstance().putString("server_ip", login_service_list.getText().toString());
                    AppDataCache.getInstance().putBoolean("isDefaultAccount", true);
                    ToastUtil.show(mContext, R.string.login_success);
                    startActivity(new Intent(mContext,HomeActivity.class));
                    finish();
                } else {
                    AppDataCache.getInstance().putBoolean("isDefaultAccount", false);
                    NetSession.getInstance().login(login_account.getText().toString(), login_password.getText().toString(), login_service_list.getText().toString());
                }


            }
        });


    }


    /**
     * 登录的EventBus回调
     */
    @Subscribe
    public void onEventMainThread(LoginNetEvent event) {

        // @Subscribe with no threadMode uses EventBus's default posting mode, so this runs on
        // whatever thread posted the event; passing it through the Handler moves the result
        // handling onto the UI thread.
        Message message = handler.obtainMessage();
        message.what = event.getCommonInfo();
        message.obj = event.getLoginJson();
        handler.sendMessage(message);

    }

    //尝试登录
    private boolean attemptLogin() {
        // Each check runs even after an earlier one fails, so several toasts can appear. Focus
        // goes to the last failing field, with address over account over password; for example, an
        // empty account and password with a valid address give two toasts and focus the account
        // field.
        boolean cancel = false;
        boolean result = false;
        String account = login_account.getText().toString();
        String password = login_password.getText().toString();
        String serviceIp = login_service_list.getText().toString();
        View focusView = null;
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(mContext, R.string.input_password, Toast.LENGTH_SHORT);
            focusView = login_password;
            cancel = true;
        }
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(mContext, R.string.input_account, Toast.LENGTH_SHORT);
            focusView = login_account;
            cancel = true;
        }

        if (TextUtils.isEmpty(serviceIp)) {
            ToastUtil.show(mContext, R.string.input_ips, Toast.LENGTH_SHORT);
            focusView = login_service_list;
            cancel = true;
        }else if (!NetWorkUtil.ipCheck(serviceIp)) {//ip地址是否合法
            ToastUtil.show(mContext, R.string.input_ok_ip, Toast.LENGTH_SHORT);
            focusView = login_service_list;
            cancel = true;
        }
        if (cancel) {
            // focusView is set whenever cancel is true, so this call has a view to focus.
            focusView.requestFocus();

        } else {
            result = true;
        }
        return result;
    }


    /**
     * 展示服务器地址选择
     */
    private void showServiceSelectIp() {
        // Reads the saved address list from the cache; with a null or empty list it only shows
        // input_ips2 and returns without creating or dismissing a popup.
        ArrayList<String> saveServiceIP = AppDataCache.getInstance().getList("saveServiceIP");
        if (saveServiceIP == null || saveServiceIP.size() == 0) {
            ToastUtil.show(mContext, R.string.input_ips2);
            return;
        }
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); //创建LayoutParams对象
        linearParams.gravity = Gravity.CENTER_HORIZONTAL;
        // A new ListView and adapter are built on every call, even when the call only closes the
        // popup; the adapter reports deletions to adapterClick.
        final ListView listView = new ListView(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.setElevation(9);
        }
        listView.setPadding(1, 1, 1, 1);
        listView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.login_service_frame_shape));
        listView.setDividerHeight(0);
        listView.setLayoutParams(linearParams);
        LoginPopuListAdapter adapter = new LoginPopuListAdapter(mContext, saveServiceIP);
        listView.setAdapter(adapter);
        adapter.setAdapterClickListener(this);
        if (isPopuShow) {
            // Each opening creates a new PopupWindow in the popu field; it is shown 5 pixels below
            // the address field, and outside touches are allowed.
            popu = new PopupWindow(listView, rl_login_service_list.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
            popu.setOutsideTouchable(true);
            popu.showAsDropDown(login_service_list, 0, 5);
            popu.update();
        } else {
            // The closing path dismisses whatever popup popu still holds, if it is showing.
            if (popu != null && popu.isShowing()) {
                popu.dismiss();
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The chosen entry is read again from the cache by position, written into the
                // field with the cursor at its end, and then the arrow and flag are reset and the
                // popup closed.
                login_service_list.setText(AppDataCache.getInstance().getList("saveServiceIP").get(position));
                login_service_list.setSelection(AppDataCache.getInstance().getList("saveServiceIP").get(position).length());
                ObjectAnimator.ofFloat(login_service_list_select, "rotation", 180, 360).setDuration(250).start();
                isPopuShow = false;
                popu.dismiss();
            }
        });
    }


    //popu中LISTVIEW中的删除监听
    @Override
    public void adapterClick(View view, int position) {
        // Called by the adapter's delete action. When the cached list is already empty the popup
        // closes; otherwise an empty address field is refilled with the first saved entry. The row
        // is then removed from the static AppDataCache.saveServiceIP list.
        if (AppDataCache.getInstance().getList("saveServiceIP").size() == 0) {
            ObjectAnimator.ofFloat(login_service_list_select, "rotation", 180, 360).setDuration(250).start();
            popu.dismiss();
        } else {
            if (StringUtil.isEmpty(login_service_list.getText().toString())) {
                login_service_list.setText(AppDataCache.getInstance().getList("saveServiceIP").get(0));
                login_service_list.setSelection(AppDataCache.getInstance().getList("saveServiceIP").get(0).length());
            }
        }
        if (AppDataCache.saveServiceIP.size() > 0) {
            AppDataCache.saveServiceIP.remove(position);
        }


    }


    /**
     * 取消正在进行的广播讲话
     */
    private void cancelBroadcastTask() {
        // The broadcast cancel request runs on a new thread with the current local address, so the
        // Handler is not blocked by network work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetSession.getInstance().closeBroadcastTask(3, NetWorkUtil.getLocalIpAddress(mContext));

            }
        }).start();
    }


    //页面任意位置点击监听，关闭ipPopu显示
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false lets the touch continue to the normal view handling; popu is nulled
        // here, so the next open always builds a new window.
        if (popu != null && popu.isShowing()) {//如果popu正在显示，触摸其他地方将其销毁
            popu.dismiss();
            popu = null;
            ObjectAnimator.ofFloat(login_service_list_select, "rotation", 180, 360).setDuration(250).start();
            isPopuShow = false;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Clearing the account also clears the password, since a password makes no sense without
        // its account.
        switch (view.getId()) {
            //删除账号
            case R.id.login_user_del_image:
                login_account.setText("");
                login_password.setText("");

                break;
            //删除密码
            case R.id.login_pwd_del_image:
                login_password.setText("");
                break;
            //删除IP
            case R.id.login_ip_del_image:
                login_service_list.setText("");
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press, with no key repeat, ends the whole process with System.exit(1).
        // Returning true for every key means no key event here reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            System.exit(1);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate registered: the network receiver and EventBus. It also closes any
        // loading dialog left open, for example by the default-account path, which finishes right
        // after showing it.
        super.onDestroy();
        NetWorkUtil.unregisterReceiverNetwork(mContext);
        login_avatar.clearAnimation();
        EventBus.getDefault().unregister(this);
        closeLoadingDialog();
    }
}
