/*
 * Maps UserHeadModel objects to rows of the USER_HEAD_MODEL table for greenDAO. bindValues writes
 * an entity's four fields into an insert or update statement, and readKey and both readEntity
 * forms turn a cursor row back into an entity. The column order must agree everywhere it appears:
 * the Properties ordinal, the CREATE TABLE order, the statement index minus one, and the cursor
 * offset. The id is the key. A null id lets SQLite assign one, which updateKeyAfterInsert then
 * writes back onto the entity.
 */
package com.branevia.ipbroadcastitc.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "USER_HEAD_MODEL".
 */
public class UserHeadModelDao extends AbstractDao<UserHeadModel, Long> {

    public static final String TABLENAME = "USER_HEAD_MODEL";

    /**
     * Properties of entity UserHeadModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The last two arguments mark the primary key and give the column name. The id column is
         * _id, the name Android cursor adapters expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_account = new Property(1, String.class, "user_account", false, "USER_ACCOUNT");
        public final static Property User_server_ip = new Property(2, String.class, "user_server_ip", false, "USER_SERVER_IP");
        public final static Property ImagePath = new Property(3, String.class, "imagePath", false, "IMAGE_PATH");
    }


    public UserHeadModelDao(DaoConfig config) {
        super(config);
    }
    
    public UserHeadModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left alone; with false, creating it a second
        // time fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_HEAD_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ACCOUNT\" TEXT," + // 1: user_account
                "\"USER_SERVER_IP\" TEXT," + // 2: user_server_ip
                "\"IMAGE_PATH\" TEXT);"); // 3: imagePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_HEAD_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserHeadModel entity) {
        // Null fields are skipped below, so clearing first makes each of them bind as SQL NULL
        // instead of keeping a value from the entity bound before.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement indexes start at 1, so id is index 1, matching property ordinal 0.
            stmt.bindLong(1, id);
        }
 
        String user_account = entity.getUser_account();
        if (user_account != null) {
            stmt.bindString(2, user_account);
        }
 
        String user_server_ip = entity.getUser_server_ip();
        if (user_server_ip != null) {
            stmt.bindString(3, user_server_ip);
        }
 
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(4, imagePath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserHeadModel entity) {
        // The same binding as above, for a raw Android SQLiteStatement. The two methods must stay
        // in step whenever a column changes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user_account = entity.getUser_account();
        if (user_account != null) {
            stmt.bindString(2, user_account);
        }
 
        String user_server_ip = entity.getUser_server_ip();
        if (user_server_ip != null) {
            stmt.bindString(3, user_server_ip);
        }
 
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(4, imagePath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. It is 0 for a plain query and
        // larger when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserHeadModel readEntity(Cursor cursor, int offset) {
        UserHeadModel entity = new UserHeadModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_account
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_server_ip
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // imagePath
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserHeadModel entity, int offset) {
        // Refills an existing entity from the row, so every field, null ones included, is
        // overwritten.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_account(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_server_ip(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImagePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserHeadModel entity, long rowId) {
        // rowId is the id SQLite gave the new row. For example, it is 7 when a null id is inserted
        // and ids 1 to 6 have been used before.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserHeadModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserHeadModel entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls for this entity type.
        return true;
    }
    
}
