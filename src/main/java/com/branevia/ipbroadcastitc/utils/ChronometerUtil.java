/*
 * A singleton stopwatch that posts the time elapsed since startChronometer as an "HH:MM:SS"
 * ChronometerEvent on the default EventBus once a second, from a java.util.Timer thread.
 * startChronometer first calls closeChronometer, so each start resets the count to zero.
 */
package com.branevia.ipbroadcastitc.utils;

import android.os.SystemClock;

import com.branevia.ipbroadcastitc.event.ChronometerEvent;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ChronometerUtil {
    private static ChronometerUtil util;
    private Timer ChronometerTimer;
    private long baseTimer;
    private StringBuilder builder;

    public static ChronometerUtil getIntance() {
        if (util == null)
            util = new ChronometerUtil();
        return util;
    }

    public void startChronometer() {
        closeChronometer();

        // 创建builder
        if (null == builder)
            builder = new StringBuilder();

        // 获取手机上电毫秒数
        baseTimer = SystemClock.elapsedRealtime();

        if (ChronometerTimer == null)
            ChronometerTimer = new Timer();

        // 每秒执行一次
        ChronometerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Whole seconds since baseTimer are split into hours, minutes and seconds. For
                // example, 3725 s gives 3725/3600 = 1, 3725%3600/60 = 2 and 3725%60 = 5, posted as
                // "01:02:05". Hours are not capped at 24.
                int time = (int)((SystemClock.elapsedRealtime() - baseTimer) / 1000);
                String hh = new DecimalFormat("00").format(time / 3600);
                String mm = new DecimalFormat("00").format(time % 3600 / 60);
                String ss = new DecimalFormat("00").format(time % 60);
                if (null != builder && builder.length() > 0) {
                    builder.delete(0, builder.length());
                }
                builder.append(hh).append(":").append(mm).append(":").append(ss);
                EventBus.getDefault().post(new ChronometerEvent(builder.toString()));
            }
        },0,1000);
    }

    // 关闭计时器
    public void closeChronometer() {
        // Cancelling and nulling the timer makes the next start build a new Timer, since a
        // cancelled Timer accepts no new tasks.
        if (null != ChronometerTimer) {
            ChronometerTimer.cancel();
            ChronometerTimer = null;
        }
        if (null != builder)
            builder = null;
    }
}
