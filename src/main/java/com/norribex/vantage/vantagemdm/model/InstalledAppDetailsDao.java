/*
 * Maps AppInfo3 entities to a six-column SQLite table through greenDAO, keyed by a Long _id that
 * SQLite assigns on insert. The column order in createTable, the Properties ordinals, the bind
 * indices and the cursor offsets must all agree: bindValues writes column N at index N+1, and
 * readEntity reads it at offset+N. After an insert, greenDAO calls updateKeyAfterInsert to copy
 * the new row id back into the entity, and later updates and deletes use that id.
 */
package com.norribex.vantage.vantagemdm.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "INSTALLED_APP_DETAILS", one row per AppInfo3. The description field is kept in
 * the STATUS column ("allowed"/"blocked") and the name field in APP_NAME, which is unique: it is
 * the key App_Setting_Page merges stored and freshly scanned apps by, so insertOrReplace of a
 * scanned app replaces the stored row of the same name.
 */
public class InstalledAppDetailsDao extends AbstractDao<AppInfo3, Long> {

    public static final String TABLENAME = "INSTALLED_APP_DETAILS";

    /**
     * Properties of entity AppInfo3.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 match the column positions, so adding or reordering a property means
         * changing createTable, both bindValues methods and both readEntity methods together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppName = new Property(1, String.class, "name", false, "APP_NAME");
        public final static Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property VersionName = new Property(3, String.class, "versionName", false, "VERSION_NAME");
        public final static Property IconUrl = new Property(4, String.class, "iconUrl", false, "ICON_URL");
        public final static Property Status = new Property(5, String.class, "description", false, "STATUS");
    }


    public InstalledAppDetailsDao(DaoConfig config) {
        super(config);
    }

    public InstalledAppDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is false, the statement fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because APP_NAME is UNIQUE, a plain insert of a second row with an existing name fails
        // with a constraint error, while insertOrReplace deletes the old row and writes the new
        // one. SQLite still allows several rows whose APP_NAME is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTALLED_APP_DETAILS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"APP_NAME\" TEXT UNIQUE ," + // 1: name
                "\"PACKAGE_NAME\" TEXT," + // 2: packageName
                "\"VERSION_NAME\" TEXT," + // 3: versionName
                "\"ICON_URL\" TEXT," + // 4: iconUrl
                "\"STATUS\" TEXT);"); // 5: description
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTALLED_APP_DETAILS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppInfo3 entity) {
        // Clearing first matters because the statement is reused: a null field is skipped below
        // and must read as NULL, not as the value bound for the previous entity.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so _id is NULL and SQLite picks the next row id on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }

        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(4, versionName);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(5, iconUrl);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppInfo3 entity) {
        // Makes the same bindings as the DatabaseStatement variant, but for the raw Android
        // statement type, so the two must be changed together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }

        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(4, versionName);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(5, iconUrl);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first selected column. The offset lets greenDAO read entities
        // that do not start at column 0 of a cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AppInfo3 readEntity(Cursor cursor, int offset) {
        AppInfo3 entity = new AppInfo3( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // packageName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // versionName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // iconUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // description
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppInfo3 entity, int offset) {
        // Overwrites every field, with null where the column is NULL, so a reused entity keeps
        // nothing from its previous row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVersionName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIconUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(AppInfo3 entity, long rowId) {
        // rowId is the id SQLite returned for the inserted row, which equals _id because that
        // column is INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppInfo3 entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AppInfo3 entity) {
        // An entity with a null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh entities in place by their id.
        return true;
    }

}
