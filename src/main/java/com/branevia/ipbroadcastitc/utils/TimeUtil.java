package com.branevia.ipbroadcastitc.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats millisecond times for the play and recording labels, two digits per field as
 * ChronometerUtil does.
 */
public class TimeUtil {

    /**
     * mm:ss, with hh: in front from one hour on. For example, 65,400 ms gives 01:05 and
     * 3,725,000 ms gives 01:02:05.
     */
    public static String getMSTime(long ms) {
        int time = (int) (ms / 1000);
        DecimalFormat format = new DecimalFormat("00");
        String mmss = format.format(time % 3600 / 60) + ":" + format.format(time % 60);
        if (time >= 3600) {
            return format.format(time / 3600) + ":" + mmss;
        }
        return mmss;
    }

    /**
     * getMSTime followed by tenths of a second, for the recording timer that grows in 100 ms
     * steps: 65,400 ms gives 01:05.4.
     */
    public static String getMSSTime(long ms) {
        return getMSTime(ms) + "." + (ms % 1000 / 100);
    }

    /**
     * The current time as yyyyMMddHHmmss, digits only, so it is safe in a file name.
     */
    public static String getCurrentFileNameTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
