/*
 * Checks the language of the app's current resource configuration, reading the Locale from the
 * Context on each call so that a configuration change is seen at once.
 */
package com.branevia.ipbroadcastitc.utils;

import android.content.Context;

import java.util.Locale;

public class LanguageJudgeUtil {
    /**
     * 判断是否是英文 是则返回true 否则 false
     * @param mContext
     * @return
     */
    public static boolean isEnglishLanguage(Context mContext) {
        Locale locale = mContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Locale.getLanguage returns only the language code, so every English region (e.g. en_US,
        // en_GB) gives "en" and passes this suffix test.
        if (language.endsWith("en")) {
            return true;
        }
        else
            return false;

    }

    /**
     * 判断是否是法语
     * @param mContext
     * @return
     */
    public static boolean isFranchLanguage(Context mContext){
        Locale locale = mContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("fr")) {
            return true;
        } else
            return false;
    }

}
