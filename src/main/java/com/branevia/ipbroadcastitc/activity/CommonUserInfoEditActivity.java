/*
 * Lets the logged-in user change either the account name or the password, chosen by the setAccount
 * or setPassword intent extra. The confirm button validates the input, shows a loading dialog and
 * sends the request through NetSession. The reply arrives as an EventBus event, which the
 * subscriber methods turn into a Handler message: what is 1 for account and 2 for password, and
 * arg1 holds the result code. On code 200 the handler clears the cached credentials, flags a
 * logout, starts LoginActivity and finishes. The account checked at click time is kept in a field
 * so the success path can save it.
 */
package com.branevia.ipbroadcastitc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.beans.UserHeadModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.clientorder.NetSession;
import com.branevia.ipbroadcastitc.event.sendevent.UpdateAccountNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.UpdatePwdNetEvent;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.branevia.ipbroadcastitc.utils.GreenDaoUtil;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.greendao.DaoException;

public class CommonUserInfoEditActivity extends BaseFragmentActivity {

    private TextView tv_common_back_has_img;
    private TextView tv_common_title;
    private TextView tv_common_sure;
    private EditText edt_user_account;
    private LinearLayout ll_user_account;
    private LinearLayout ll_user_password;

    private String user_account = "";//当前登录账号
    /**
     * Set by initData; it stays true when neither extra is given.
     */
    private boolean isEditAccount = true;//当前是否是修改用户名，否则密码
    private EditText edt_old_password;
    private EditText edt_new_password;
    private EditText edt_sure_password;
    /**
     * Filled by checkAccount and read again by the handler on success, to write the new name into
     * the stored user record.
     */
    private String account = null;
    private String password_sure = null;
    private Context mContext;

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, the main thread. All result handling and UI work happens there, and every outcome
     * first closes the loading dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    closeLoadingDialog();
                    // 200 means success. The cached login account and password are blanked and the
                    // result is RESULT_OK. LoginActivity is started, and the activity registered
                    // as HomeActivity is closed before this one finishes.
                    if (msg.arg1 == 200) {
                        ToastUtil.show(mContext, R.string.show16);
                        setResult(RESULT_OK);
                        AppDataCache.getInstance().putString("login_account", "");
                        AppDataCache.getInstance().putString("login_password", "");
                        startActivity(new Intent(mContext, LoginActivity.class));
                        ActivityCollector.closeHomeActivity("HomeActivity");
                        // As at log-out, the session's push thread ends with the next push.
                        AppDataCache.getInstance().putBoolean("isOutLogin", true);
                        // The saved user record gets the new account name. A DaoException is only
                        // printed, so the flow still reaches finish().
                        UserHeadModel mSaveUserHeadModel = GreenDaoUtil.queryUserList();
                        //更新保存的用户账号
                        if (mSaveUserHeadModel != null) {
                            try {
                                mSaveUserHeadModel.setUser_account(account);
                                GreenDaoUtil.updateInfo(mSaveUserHeadModel);
                            } catch (DaoException e) {
                                e.printStackTrace();
                            }
                        }
                        finish();
                    } else if (msg.arg1 == 502) {
                        ToastUtil.show(mContext, R.string.user_is_had);
                    } else {
                        ToastUtil.show(mContext, R.string.show15);
                    }
                    break;
                case 2:
                    closeLoadingDialog();
                    // Same success flow as the account case, with no new name to store in the user
                    // record.
                    if (msg.arg1 == 200) {
                        ToastUtil.show(mContext, R.string.show18);
                        setResult(RESULT_OK);
                        AppDataCache.getInstance().putString("login_account", "");
                        AppDataCache.getInstance().putString("login_password", "");
                        startActivity(new Intent(mContext, LoginActivity.class));
                        ActivityCollector.closeHomeActivity("HomeActivity");
                        // As at log-out, the session's push thread ends with the next push.
                        AppDataCache.getInstance().putBoolean("isOutLogin", true);
                        UserHeadModel mSaveUserHeadModel = GreenDaoUtil.queryUserList();
                        if (mSaveUserHeadModel != null) {
                            GreenDaoUtil.updateInfo(mSaveUserHeadModel);
                        }
                        finish();
                    } else {
                        ToastUtil.show(mContext, R.string.show17);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        }
        setContentView(R.layout.activity_common_userinfo_edit);
        // Registered before any request can be sent, so the reply events reach the subscribers
        // below; onDestroy unregisters.
        EventBus.getDefault().register(this);
        ActivityCollector.addActivity("CommonUserInfoEditActivity", this);
        mContext = this;

        initView();
        initData();
    }

    private void initView() {
        //判断当前语言是否切换
        String locale = AppDataCache.getInstance().getString("localeLanguage");
        // On a mismatch all tracked activities close and login starts; the binding below still
        // runs.
        if (locale != null) {
            if (!locale.equals(Locale.getDefault().toString())) {//当前语言和系统变化了
                ActivityCollector.closeAllActivity();
                Log.e("==判断语言切换==", "判断语言切换");
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }
        tv_common_back_has_img = findViewById(R.id.tv_common_back_has_img);
        tv_common_title = findViewById(R.id.tv_common_title);
        tv_common_sure = findViewById(R.id.tv_common_sure);
        ll_user_account = findViewById(R.id.ll_user_account);
        edt_user_account = findViewById(R.id.edt_user_account);
        ll_user_password = findViewById(R.id.ll_user_password);
        edt_old_password = findViewById(R.id.edt_old_password);
        edt_new_password = findViewById(R.id.edt_new_password);
        edt_sure_password = findViewById(R.id.edt_sure_password);
    }


    private void initData() {
        tv_common_back_has_img.setText(R.string.setting);
        tv_common_sure.setText(R.string.sure);
        if (getIntent().hasExtra("setAccount")) {//设置用户名
            tv_common_title.setText(R.string.edit_account_number);
            ll_user_account.setVisibility(View.VISIBLE);
            ll_user_password.setVisibility(View.GONE);

            user_account = AppDataCache.getInstance().getString("login_account");
            edt_user_account.setText(user_account);
            // Puts the cursor after the prefilled name.
            edt_user_account.setSelection(user_account.length());
            isEditAccount = true;
        }
        if (getIntent().hasExtra("setPassword")) {//设置密码
            tv_common_title.setText(R.string.edit_password);
            ll_user_account.setVisibility(View.GONE);
            ll_user_password.setVisibility(View.VISIBLE);

            isEditAccount = false;
        }

        /**
         * 确认修改
         */
        tv_common_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the isDefaultAccount flag is set, the click does nothing at all and shows
                // no toast.
                if (!AppDataCache.getInstance().getBoolean("isDefaultAccount")) {
                    if (isEditAccount) {//修改用户名
                        if (checkAccount()) {
                            showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
                            NetSession.getInstance().updateAccount(account);

                        }
                    } else {//修改密码
                        if (checkPassword()) {
                            showLoadingDialog(mContext, getResources().getString(R.string.load_wait));
                            // Once checkPassword has passed, the confirm field equals the new
                            // password, both trimmed, so this is the value sent.
                            password_sure = edt_sure_password.getText().
                                    toString().trim();

                            NetSession.getInstance().updatePassword(password_sure);

                        }
                    }
                }
            }
        });

        tv_common_back_has_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    // 访问修改用户名
    @Subscribe
    public void onEventMainThread(UpdateAccountNetEvent event) {
        Message message = handler.obtainMessage();
        message.what = 1;
        message.arg1 = event.getResultCode();
        handler.sendMessage(message);
    }

    // 访问修改密码
    @Subscribe
    public void onEventMainThread(UpdatePwdNetEvent event) {
        Message message = handler.obtainMessage();
        message.what = 2;
        message.arg1 = event.getResultCode();
        handler.sendMessage(message);
    }

    /**
     * Trims the input, then removes every space character inside it. For example, " ab cd "
     * becomes "abcd", length 4, which passes. The result must be 4 to 20 characters inclusive and
     * differ from the name shown at start. The first failing check shows its toast and returns
     * false.
     */
    private boolean checkAccount() {
        boolean isOk = false;
        account = edt_user_account.getText().toString().trim();
        account = account.replaceAll(" ", "");
        if (StringUtil.isEmpty(account)) {
            ToastUtil.show(mContext, R.string.show59);
        } else if (account.length() < 4 || account.length() > 20) {
            ToastUtil.show(mContext, R.string.user_account_xianzhi);
        } else if (account.equals(user_account)) {
            ToastUtil.show(mContext, R.string.show19);
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * Checks run in order and stop at the first failure. The old password must be present and
     * equal to the cached login_password. The new and confirm fields must both be present. The
     * confirm value must differ from the old one and equal the new one. Its length must be 4 to
     * 19, since a 20-character password fails the >= 20 test. Only leading and trailing spaces are
     * trimmed.
     */
    private boolean checkPassword() {
        boolean isOk = false;
        String password_old = edt_old_password.getText().toString().trim();
        String password_new = edt_new_password.getText().toString().trim();
        String password_new_sure = edt_sure_password.getText().toString().trim();
        if (StringUtil.isEmpty(password_old)) {
            ToastUtil.show(mContext, R.string.show20);
        } else if (!password_old.equals(AppDataCache.getInstance().
                getString("login_password"))) {//原始密码输入错误
            ToastUtil.show(mContext, R.string.show21);
        } else if (StringUtil.isEmpty(password_new)) {
            ToastUtil.show(mContext, R.string.show22);
        } else if (StringUtil.isEmpty(password_new_sure)) {
            ToastUtil.show(mContext, R.string.show23);
        } else if (password_old.equals(password_new_sure)) {
            ToastUtil.show(mContext, R.string.show66);

        } else if (!password_new_sure.equals(password_new)) {
            ToastUtil.show(mContext, R.string.show24);
        } else if (password_new_sure.length() < 4) {
            ToastUtil.show(mContext, R.string.show60);
        } else if (password_new_sure.length() >= 20) {
            ToastUtil.show(mContext, R.string.show61);
        } else {
            isOk = true;
        }
        return isOk;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus keeps no reference to the destroyed activity and delivers no
        // further results to it.
        EventBus.getDefault().unregister(this);
    }
}
