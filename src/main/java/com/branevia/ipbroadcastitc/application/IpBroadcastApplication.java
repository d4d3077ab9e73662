/*
 * Sets up process-wide state when the Android application starts. It stores itself and its
 * application context in static fields, opens the local SQLite database through greenDAO and keeps
 * one DaoSession, starts crash reporting, and registers for push messages on a background thread.
 * The static getters getInstance, getContext and getDaoInstant pass that state to the rest of the
 * app, so they only return usable values after onCreate has run. Before then getInstance throws,
 * while the other two return null.
 */
package com.branevia.ipbroadcastitc.application;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.branevia.ipbroadcastitc.beans.DaoMaster;
import com.branevia.ipbroadcastitc.beans.DaoSession;
import com.tencent.bugly.Bugly;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import ren.solid.skinloader.application.SkinBaseApplication;

public class IpBroadcastApplication extends SkinBaseApplication{
    private static IpBroadcastApplication sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        // mContext must be set before the push agent is fetched below, because it is the argument
        // passed to PushAgent.getInstance.
        mContext = getApplicationContext();
        setupDatabase();
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        final PushAgent mPushAgent = PushAgent.getInstance(mContext);
        //注册推送服务
        new Thread(new Runnable() {
            @Override
            public void run() {
                mPushAgent.register(new IUmengRegisterCallback() {
                    @Override
                    public void onSuccess(String deviceToken) {
                        //注册成功会返回device token
                    }

                    @Override
                    public void onFailure(String s, String s1) {

                    }
                });
            }
        }).start();

        mPushAgent.setDebugMode(false);
    }

    /**
     * Throws IllegalStateException instead of returning null when called before onCreate has
     * stored the instance.
     */
    public static IpBroadcastApplication getInstance() {
        if (null == sApplication) {
            throw new IllegalStateException("Application is not created.");
        }
        return sApplication;
    }

    private static Context mContext;

    public static Context getContext(){
        return mContext;
    }


    /**
     * Builds the session from a writable database, which the open helper creates on first use. The
     * session is kept in a static field so getDaoInstant can return it.
     */
    private void setupDatabase() {
        //创建数据库db
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,"paperless.db",null);
        //获取读写数据库
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    private static DaoSession daoSession;

    public static DaoSession getDaoInstant(){
        return daoSession;
    }
}
