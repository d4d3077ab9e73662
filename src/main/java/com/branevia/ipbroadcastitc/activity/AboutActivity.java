/*
 * Shows an about screen in one of two modes picked by intent extras: an about panel with a themed
 * logo and the app version, or a usage-instructions panel. onCreate goes fullscreen, inflates the
 * layout, registers the activity with ActivityCollector and reports app start to the push agent.
 * It then calls initView, which first sends the user to LoginActivity if the saved language no
 * longer matches the system locale, and then binds the views and sets the click handlers. The logo
 * is chosen after initView because it needs the image view that initView binds.
 */
package com.branevia.ipbroadcastitc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.branevia.ipbroadcastitc.utils.AppUtil;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.umeng.message.PushAgent;

import java.util.Locale;

import ren.solid.skinloader.base.SkinBaseActivity;

public class AboutActivity extends SkinBaseActivity {

    private Context mContext;
    private TextView tv_common_back_has_img;
    private TextView tv_common_title;
    /**
     * ll_about and ll_about_instruct are the two panels; when either mode extra is present,
     * initView leaves one visible and the other gone.
     */
    private LinearLayout ll_about;
    private ImageView riv_about_img;
    private TextView tv_version;
    private TextView tv_instruct;
    private LinearLayout ll_about_instruct;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN is only added on API 19 (KitKat) and above; older devices keep the
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        }

        setContentView(R.layout.activity_about);

        // Registered under this key so ActivityCollector can track it alongside the app's other
        // screens.
        ActivityCollector.addActivity("AboutActivity", this);
        mContext = this;
        PushAgent.getInstance(mContext).onAppStart();
        // Must run before the logo switch below, which writes to riv_about_img, and only initView
        // binds that view.
        initView();
        String service_theme = AppDataCache.getInstance().getString("service_theme");
        // An empty theme falls back to logo_ip. In the switch, "0" and "2" also map to logo_ip,
        // and any value outside "0" to "5" leaves the image the layout sets.
        if (StringUtil.isEmpty(service_theme)) {
            riv_about_img.setImageResource(R.drawable.logo_ip);
        }else {
            switch (service_theme){
                case "0":
                    riv_about_img.setImageResource(R.drawable.logo_ip);
                    break;
                case "1":
                    riv_about_img.setImageResource(R.drawable.icon_crx);
                    break;
                case "2":
                    riv_about_img.setImageResource(R.drawable.logo_ip);
                    break;
                case "3":
                    riv_about_img.setImageResource(R.drawable.icon_3a);
                    break;
                case "4":
                    riv_about_img.setImageResource(R.drawable.icon_ls);
                    break;
                case "5":
                    riv_about_img.setImageResource(R.drawable.icon_itc);
                    break;
            }
        }

    }


    /**
     * Extras "first" and "second" pick the mode. The "second" block runs last, so it wins if both
     * are present. With neither, panel visibility and titles stay as the layout defines them.
     */
    private void initView() {
        //判断当前语言是否切换
        String locale = AppDataCache.getInstance().getString("localeLanguage");
        if (locale != null) {
            // For example, a stored "zh_CN" against a default of "en_US" differs, so all tracked
            // activities are closed and login is started. The method does not return, so the
            // binding below still runs.
            if (!locale.equals(Locale.getDefault().toString())) {//当前语言和系统变化了
                ActivityCollector.closeAllActivity();
                Intent intent = new Intent(AboutActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        }
        tv_common_back_has_img = findViewById(R.id.tv_common_back_has_img);
        tv_common_title = findViewById(R.id.tv_common_title);
        ll_about = findViewById(R.id.ll_about);
        riv_about_img = findViewById(R.id.riv_about_img);
        tv_version = findViewById(R.id.tv_version);
        tv_instruct = findViewById(R.id.tv_instruct);//使用说明
        ll_about_instruct = findViewById(R.id.ll_about_instruct);//使用说明内容

        if (getIntent().hasExtra("first")) {
            tv_common_back_has_img.setText(R.string.setting);//第一次进入关于
            tv_common_title.setText(R.string.about);
            ll_about.setVisibility(View.VISIBLE);
            ll_about_instruct.setVisibility(View.GONE);
            // The version text comes from AppUtil.getAppInfo and is set only in the about mode.
            tv_version.setText(AppUtil.getAppInfo(mContext));

        }
        if (getIntent().hasExtra("second")) {//第二次进入使用说明
            tv_common_back_has_img.setText(R.string.about);
            tv_common_title.setText(R.string.about_instruct);
            ll_about.setVisibility(View.GONE);
            ll_about_instruct.setVisibility(View.VISIBLE);
        }
        //使用说明
        tv_instruct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到使用说明
                Intent it = new Intent(mContext, AboutActivity.class);
                it.putExtra("second", "");
                startActivity(it);
            }
        });

        tv_common_back_has_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
    /**
     * Variant of initView that always shows the about headings and version. It checks the locale
     * with StringUtil.isEmpty rather than a null test, and it neither sets panel visibility nor
     * wires the instructions link.
     */
    private void initViewSl(){
        //判断当前语言是否切换
        String locale = AppDataCache.getInstance().getString("localeLanguage");
        if (!StringUtil.isEmpty(locale)) {
            if (!locale.equals(Locale.getDefault().toString())) {//当前语言和系统变化了
                ActivityCollector.closeAllActivity();
                Intent intent = new Intent(AboutActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        }
        tv_common_back_has_img = (TextView) findViewById(R.id.tv_common_back_has_img);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        ll_about = (LinearLayout) findViewById(R.id.ll_about);
        riv_about_img = (ImageView) findViewById(R.id.riv_about_img);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_instruct = (TextView) findViewById(R.id.tv_instruct);//使用说明
        ll_about_instruct = (LinearLayout) findViewById(R.id.ll_about_instruct);//使用说明内容

        tv_common_back_has_img.setText(R.string.setting);//第一次进入关于
        tv_common_title.setText(R.string.about);
        tv_version.setText(AppUtil.getAppInfo(mContext));

        tv_common_back_has_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
