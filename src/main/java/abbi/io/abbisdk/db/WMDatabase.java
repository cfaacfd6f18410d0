/*
 * Abstract Room database whose only data access is the PromotionStore returned by keyValueItemDao;
 * Room supplies the concrete class.
 */
package abbi.io.abbisdk.db;

import abbi.io.abbisdk.PromotionStore;

import androidx.room.RoomDatabase;

/**
 * The Room database "walkme" behind WalkMeDataStore: one table, `Promotion`, read and written
 * through the PromotionStore data access. Room.databaseBuilder builds WMDatabase_Impl, which
 * Room finds by name in this package.
 */
public abstract class WMDatabase extends RoomDatabase {

    public abstract PromotionStore keyValueItemDao();
}
