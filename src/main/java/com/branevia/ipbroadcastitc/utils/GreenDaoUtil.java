/*
 * Wraps the greenDAO session from IpBroadcastApplication.getDaoInstant() to insert, update and
 * delete entities and to read or clear the stored user head record. Each call fetches the session
 * afresh.
 */
package com.branevia.ipbroadcastitc.utils;

import android.database.sqlite.SQLiteCantOpenDatabaseException;

import com.branevia.ipbroadcastitc.application.IpBroadcastApplication;
import com.branevia.ipbroadcastitc.beans.DaoSession;
import com.branevia.ipbroadcastitc.beans.UserHeadModel;
import com.branevia.ipbroadcastitc.beans.UserHeadModelDao;

public class GreenDaoUtil {

    /**
     * 添加
     * @param object
     */
    public static void insertDataInfo(Object object) {
        // insert and update pick the DAO from the object's entity class, so the object must be a
        // type the session manages.
        DaoSession daoSession = IpBroadcastApplication.getDaoInstant();
        daoSession.insert(object);
    }

    /**
     * 删除
     * @param userHeadModel
     */
    public static void deleteInfo(UserHeadModel userHeadModel) {
        DaoSession daoSession = IpBroadcastApplication.getDaoInstant();
        daoSession.delete(userHeadModel);
    }

    /**
     * 删除全部头像信息
     */
    public static void deleteAllHeadInfo() {
        DaoSession daoSession = IpBroadcastApplication.getDaoInstant();
        UserHeadModelDao userHeadModelDao = daoSession.getUserHeadModelDao();
        if (userHeadModelDao != null) {
            userHeadModelDao.deleteAll();
        }
    }

    /**
     * 修改
     * @param object
     */
    public static void updateInfo(Object  object) {
        DaoSession daoSession = IpBroadcastApplication.getDaoInstant();
        daoSession.update(object);
    }

    //查询
    public static UserHeadModel queryUserList() {
        //数据库无法打开时返回null
        try {
            DaoSession daoSession = IpBroadcastApplication.getDaoInstant();
            UserHeadModelDao userHeadModelDao = daoSession.getUserHeadModelDao();
            // unique() returns null when no row exists and throws if there is more than one. Only
            // a database that cannot be opened is caught here, and that case also yields null.
            return userHeadModelDao.queryBuilder().unique();
        }catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
            return null;
        }
    }


}
