/*
 * greenDAO entry point for schema version 2, which has two tables: installed-app details and raw
 * log entries. createAllTables and dropAllTables call the two per-DAO DDL methods in the same
 * fixed order. The constructor registers both DAO classes so that newSession can hand the shared
 * config map to a DaoSession. DevOpenHelper opens the database at the same version and creates the
 * tables when the database is first created.
 */
package com.norribex.vantage.vantagemdm.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    public static void createAllTables(Database db, boolean ifNotExists) {
        InstalledAppDetailsDao.createTable(db, ifNotExists);
        RawLogModelDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        InstalledAppDetailsDao.dropTable(db, ifExists);
        RawLogModelDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        // The schema version 2 passed here has to match the version in DevOpenHelper and the one
        // in its log line.
        super(db, 2);
        registerDaoClass(InstalledAppDetailsDao.class);
        registerDaoClass(RawLogModelDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(this.db, type, this.daoConfigMap);
    }

    public abstract static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 2);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 2");
            // false means the tables are created without IF NOT EXISTS. This is safe because
            // onCreate only runs for a newly created database file.
            DaoMaster.createAllTables(db, false);
        }
    }
}
