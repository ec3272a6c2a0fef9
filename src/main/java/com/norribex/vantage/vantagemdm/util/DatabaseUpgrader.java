/*
 * migrate does all its work inside one transaction, in three passes over the given DAO classes: it
 * backs up each existing table into "<table>_TEMP", drops and recreates every table through the
 * DAO's static dropTable and createTable, then copies the shared columns back and drops the
 * backups. Any failure rolls back the whole transaction and surfaces as a RuntimeException, so the
 * caller never sees half-migrated tables. The singleton holds no state.
 */
package com.norribex.vantage.vantagemdm.util;

import android.database.Cursor;

import com.norribex.vantage.vantagemdm.MyApplication;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows of greenDAO tables across a schema change: each table is copied to a temporary
 * table, dropped and created anew by its DAO, and the columns the old and new tables share are
 * copied back.
 */
public class DatabaseUpgrader {

    private static DatabaseUpgrader instance;

    public static synchronized DatabaseUpgrader getInstance() {
        if (instance == null) {
            instance = new DatabaseUpgrader();
        }
        return instance;
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        db.beginTransaction();
        try {
            List<String> copied = new ArrayList<>();
            for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
                // DaoConfig supplies the DAO's table name, which names both the table and its
                // backup.
                String table = new DaoConfig(db, daoClass).tablename;
                if (tableExists(db, table)) {
                    // A backup left from an earlier run is removed before the new one is made.
                    db.execSQL("DROP TABLE IF EXISTS \"" + table + "_TEMP\"");
                    // CREATE TABLE AS SELECT copies the rows and column names but not keys or
                    // constraints, which is all the copy back needs.
                    db.execSQL("CREATE TABLE \"" + table + "_TEMP\" AS SELECT * FROM \"" + table + "\"");
                    // Tables that don't exist yet get no backup and are simply created empty in
                    // the next pass.
                    copied.add(table);
                }
            }
            for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
                // The generated static methods are called by reflection with a null target; true
                // makes the drop IF EXISTS, and false creates the table without IF NOT EXISTS,
                // since it was just dropped.
                daoClass.getMethod("dropTable", Database.class, boolean.class).invoke(null, db, true);
                daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, false);
            }
            for (String table : copied) {
                List<String> columns = getColumns(db, table);
                // Example: old columns (_id, NAME, AGE) and new columns (_id, NAME, EMAIL) give
                // _id and NAME in the new table's order; EMAIL gets its default and AGE is lost.
                columns.retainAll(getColumns(db, table + "_TEMP"));
                // When no column is shared, no rows are copied and the backup is still dropped.
                if (!columns.isEmpty()) {
                    String columnList = "\"" + android.text.TextUtils.join("\",\"", columns) + "\"";
                    db.execSQL("INSERT INTO \"" + table + "\" (" + columnList + ") SELECT " + columnList + " FROM \"" + table + "_TEMP\"");
                }
                db.execSQL("DROP TABLE \"" + table + "_TEMP\"");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).writeLog("[DatabaseUpgrader] inside migrate() Exception is :" + e.toString());
            // Rethrowing makes endTransaction below roll back, without setTransactionSuccessful,
            // the backups, drops and copies together.
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            // The table name is passed as a bound argument to the count over sqlite_master.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> getColumns(Database db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
