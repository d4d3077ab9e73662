/*
 * Holds the greenDAO DAOs for one database session, and UserHeadModel is the only entity mapped.
 * The constructor copies the shared DaoConfig for UserHeadModelDao and gives the copy its own
 * identity scope of the requested type. It then builds the DAO on that copy and registers it, so
 * lookups by entity class reach this DAO.
 */
package com.branevia.ipbroadcastitc.beans;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DaoSession，即所有实体类Model的操作入口，本工程中只有 UserHeadModel 一个 Model，管理的数据表，整个类是面向数据库的，尽量用数据库的名称来取名。
   拥有的 getUserHeadModelDao() 方法为获取各个 Model 的 Dao
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userHeadModelDaoConfig;

    private final UserHeadModelDao userHeadModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
                daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions built from the
        // same config map. If the map had no entry for UserHeadModelDao, get() would return null
        // and this line would throw.
        userHeadModelDaoConfig = daoConfigMap.get(UserHeadModelDao.class).clone();
        userHeadModelDaoConfig.initIdentityScope(type);

        userHeadModelDao = new UserHeadModelDao(userHeadModelDaoConfig, this);

        registerDao(UserHeadModel.class, userHeadModelDao);
    }

    /**
     * Drops cached entities, so later loads read from the database again instead of returning the
     * cached objects.
     */
    public void clear() {
        userHeadModelDaoConfig.clearIdentityScope();
    }

    public UserHeadModelDao getUserHeadModelDao() {
        return userHeadModelDao;
    }

}
