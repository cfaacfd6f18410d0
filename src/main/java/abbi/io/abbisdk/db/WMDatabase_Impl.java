/*
 * Concrete Room database for schema version 1 with the single `Promotion` table. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops, opens and validates the schema, and
 * createInvalidationTracker lets Room observe `Promotion`; Room calls both while the database is
 * built, before any query runs. clearAllTables empties the table and keyValueItemDao lazily makes
 * the one PromotionDao that all callers share.
 */
package abbi.io.abbisdk.db;

import abbi.io.abbisdk.PromotionDao;
import abbi.io.abbisdk.PromotionStore;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Written out the way Room's annotation processor writes a database implementation (room 2.2),
 * like PromotionDao and its adapters. Schema version 1: the `Promotion` table holds the
 * KeyValueItem rows (uid, promotion_id, revision_id, content).
 */
public final class WMDatabase_Impl extends WMDatabase {
    /**
     * volatile so a PromotionDao published by one thread inside the lock is seen fully by threads
     * that read the field without locking.
     */
    private volatile PromotionDao _promotionDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // uid 0 is bound as NULL by the insert adapter, so SQLite assigns the row id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Promotion` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `promotion_id` TEXT, `revision_id` TEXT, `content` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The row with id 42 records the schema's identity hash; on later opens Room
                // compares it with the hash passed at the end of this constructor and refuses to
                // open the database if they differ.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a14bf7919a000f3453a956e3187714ae')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used for a destructive migration: the table is dropped, every registered
                // callback is told, and createAllTables then rebuilds the empty schema.
                _db.execSQL("DROP TABLE IF EXISTS `Promotion`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is kept for Room's use before the invalidation tracker is set
                // up on it and before the callbacks see it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Room's full-text-search sync triggers are dropped before a migration runs; with
                // no FTS table here, onPostMigrate has nothing to restore.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected shape: uid INTEGER NOT NULL as primary-key column 1, the three TEXT
                // columns nullable with no key position, no foreign keys or indices.
                // TableInfo.read reads the real table and the two must be equal; a file whose
                // `content` column is missing, for example, gives a false result whose message
                // shows both shapes, and the open fails.
                final HashMap<String, TableInfo.Column> _columnsPromotion = new HashMap<String, TableInfo.Column>(4);
                _columnsPromotion.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPromotion.put("promotion_id", new TableInfo.Column("promotion_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPromotion.put("revision_id", new TableInfo.Column("revision_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPromotion.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPromotion = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPromotion = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPromotion = new TableInfo("Promotion", _columnsPromotion, _foreignKeysPromotion, _indicesPromotion);
                final TableInfo _existingPromotion = TableInfo.read(_db, "Promotion");
                if (! _infoPromotion.equals(_existingPromotion)) {
                    return new RoomOpenHelper.ValidationResult(false, "Promotion(abbi.io.abbisdk.KeyValueItem).\n"
                            + " Expected:\n" + _infoPromotion + "\n"
                            + " Found:\n" + _existingPromotion);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "a14bf7919a000f3453a956e3187714ae", "a14bf7919a000f3453a956e3187714ae");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only `Promotion` is observed; no FTS shadow tables or views map onto it, so both maps
        // are empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Promotion");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Promotion`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally even if the delete failed: the WAL is checkpointed into the main
            // file, then VACUUM shrinks it; SQLite refuses VACUUM inside a transaction, hence the
            // check for a caller's outer transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public PromotionStore keyValueItemDao() {
        // Once set, no lock is taken; the second null test under the lock keeps two first callers
        // from making two PromotionDao objects.
        if (_promotionDao != null) {
            return _promotionDao;
        } else {
            synchronized(this) {
                if(_promotionDao == null) {
                    _promotionDao = new PromotionDao(this);
                }
                return _promotionDao;
            }
        }
    }
}
