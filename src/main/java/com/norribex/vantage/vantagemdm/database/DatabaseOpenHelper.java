/*
 * Opens the greenDAO database through the generated development helper and replaces its upgrade
 * step with a migration of the installed-app table. When the stored schema version differs from
 * the new one, onUpgrade logs that it was entered and passes the database and
 * InstalledAppDetailsDao to DatabaseUpgrader. The parent's onUpgrade is never called, and an
 * exception is logged but not rethrown.
 */
package com.norribex.vantage.vantagemdm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.model.DaoMaster;
import com.norribex.vantage.vantagemdm.model.InstalledAppDetailsDao;
import com.norribex.vantage.vantagemdm.util.DatabaseUpgrader;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import org.greenrobot.greendao.database.Database;

public class DatabaseOpenHelper extends DaoMaster.DevOpenHelper {
    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).writeLog("[MySQLiteOpenHelper] inside onUpgrade() ");
            DatabaseUpgrader.getInstance().migrate(db,  InstalledAppDetailsDao.class);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).writeLog("[MySQLiteOpenHelper] inside onUpgrade() Exception is :" + e.toString());
        }
    }
}
