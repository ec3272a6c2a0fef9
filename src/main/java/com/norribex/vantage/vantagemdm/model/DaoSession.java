/*
 * Per-session holder for the two DAOs. The constructor copies each DAO config out of the master's
 * map, gives each copy the requested identity scope, builds the DAOs on those copies and registers
 * them against their entity classes. The getters return these same instances for the whole life of
 * the session.
 */
package com.norribex.vantage.vantagemdm.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig installedAppDetailsDaoConfig;
    private final DaoConfig rawLogModelDaoConfig;

    private final InstalledAppDetailsDao installedAppDetailsDao;
    private final RawLogModelDao rawLogModelDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>,
                              DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned before initIdentityScope, so the identity cache belongs to this
        // session and is not shared through the master's map. DaoMaster's constructor registers
        // both DAO classes, so get finds an entry when the session is created through newSession.
        installedAppDetailsDaoConfig = daoConfigMap.get(InstalledAppDetailsDao.class).clone();
        installedAppDetailsDaoConfig.initIdentityScope(type);

        rawLogModelDaoConfig = daoConfigMap.get(RawLogModelDao.class).clone();
        rawLogModelDaoConfig.initIdentityScope(type);

        installedAppDetailsDao = new InstalledAppDetailsDao(installedAppDetailsDaoConfig, this);
        rawLogModelDao = new RawLogModelDao(rawLogModelDaoConfig, this);

        // Maps each entity class to its DAO so that the generic session methods can find it:
        // AppInfo3 to InstalledAppDetailsDao and RawLogEntry to RawLogModelDao.
        registerDao(AppInfo3.class, installedAppDetailsDao);
        registerDao(RawLogEntry.class, rawLogModelDao);
    }

    public InstalledAppDetailsDao getInstalledAppDetailsDao() {
        return installedAppDetailsDao;
    }

    public RawLogModelDao getRawLogModelDao() {
        return rawLogModelDao;
    }

}
