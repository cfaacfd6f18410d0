/*
 * Keeps key/value rows in a Room database named "walkme", with each value encrypted through an
 * ActivityHelper and a version string stored beside it. Reads refuse to run on the main thread,
 * while writes move themselves to ThreadPools when called there. Every operation goes through a
 * lazily opened, cached database.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.db.WMDatabase;

import android.app.Activity;
import android.os.Looper;

import androidx.room.Room;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WalkMeDataStore {

	/**
	 * Built with whichever activity is current when the store is created, and used to encrypt and
	 * decrypt payloads.
	 */
	public final ActivityHelper helper = new ActivityHelper(ActivityTracker2.getInstance().getCurrentActivity());
	public WMDatabase database;

	public static class CleanSavedRunnable implements Runnable {
		private final WalkMeDataStore owner;
		private final Set<String> promotions;

		public CleanSavedRunnable(WalkMeDataStore owner, Set<String> promotions) {
			this.owner = owner;
			this.promotions = promotions;
		}

		@Override
		public void run() {
			owner.cleanAsync(this.promotions);
		}
	}

	public String loadValue(final String key) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			SdkLogger.error("Tried to get data from db on main thread");
			return null;
		}

		String ret = null;
		WMDatabase db = getDatabase();

		if (db != null) {
			// Database actions here
			try {
				List<KeyValueItem> searchResultList = db.keyValueItemDao().findByKey(key);

				KeyValueItem searchResult = null;
				// Only the first match is used; the payload lives in the extra column and is
				// decrypted before it is returned.
				if (searchResultList.size() > 0) {
					searchResult = searchResultList.get(0);
				}

				if (searchResult != null) {
					ret = this.helper.decrypt(searchResult.getExtra());
				}
			} catch (Exception e) {
				SdkLogger.error(e.getMessage());
			}
		}

		return ret;
	}

	public final WMDatabase getDatabase() {
		// Stays null when no activity is current or the build fails, so the next call tries again.
		if (this.database == null) {
			try {
				Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
				if (currentActivity != null) {
					this.database = Room.databaseBuilder(currentActivity, WMDatabase.class, "walkme").build();
				}
			} catch (Exception e) {
				SdkLogger.error(e.getMessage());
			}
		}

		return this.database;
	}

	synchronized public void save(final String key, final String version, final String value) {
		// On the main thread the write is queued and this returns before it runs; on other threads
		// it runs inline.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ThreadPools.executeParallel(new Runnable() {
				@Override
				public void run() {
					WalkMeDataStore.this.saveNow(key, version, value);
				}
			});
		} else {
			this.saveNow(key, version, value);
		}
	}

	public void clean(final Set<String> promotions) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ThreadPools.executeParallel(new CleanSavedRunnable(this, promotions));
		} else {
			this.cleanAsync(promotions);
		}
	}

	public final void saveNow(String key, String version, String value) {
		try {
			WMDatabase db = getDatabase();
			String encrypted = helper.encrypt(value);
			// A null encryption result or a missing database skips the write without logging.
			if(encrypted == null || db == null){
				return;
			}

			// Database actions here
			List<KeyValueItem> searchResultList = db.keyValueItemDao().findByKey(key);

			KeyValueItem searchResult = null;
			if (searchResultList.size() > 0) {
				searchResult = searchResultList.get(0);
			}

			// Inserts a new row when the key is absent, or else overwrites the first match; a null
			// version is stored as "-1".
			if (searchResult == null) {
				db.keyValueItemDao().insert(new KeyValueItem(key, version == null ? "-1" : version, encrypted));
			} else {
				searchResult.setValue(version == null ? "-1" : version);
				searchResult.setExtra(encrypted);

				db.keyValueItemDao().update(searchResult);
			}
		} catch (Exception e) {
			SdkLogger.error(e.getMessage());
		}
	}

	public final void cleanAsync(final Set<String> promotions) {
		// The work is always queued on the pool, whichever thread calls this, and the DAO gets a
		// list copy of the set.
		ThreadPools.executeParallel(new Runnable() {
			@Override
			public void run() {
				try {
					WMDatabase db = getDatabase();
					if (db != null) {
						db.keyValueItemDao().cleanSaved(new ArrayList<>(promotions));
					}
				} catch (Exception e) {
					SdkLogger.error("failed to cleanSavedPromotions " + e.getMessage());
				}
			}
		});
	}

	public boolean needsUpdate(String key, String version) {
		boolean ret = true;
		// The answer is true on the main thread, without a database, or when no row exists.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			SdkLogger.error("Tried to get data from db on main thread");
			return true;
		}

		WMDatabase db = getDatabase();
		if (db == null) {
			return true;
		}
		// Database actions here
		List<KeyValueItem> searchResultList = db.keyValueItemDao().findByKey(key);

		KeyValueItem searchResult = null;
		if (searchResultList.size() > 0) {
			searchResult = searchResultList.get(0);
		}

		if (searchResult != null) {
			String currentVal = searchResult.getValue();
			// Stored "3" with version "3" or "-1" gives false, with "4" gives true, and a stored
			// "-1" always gives true.
			if (currentVal != null && !currentVal.equals("-1") &&
					(currentVal.equals(version) || version.equals("-1"))) {
				ret = false;
			}
		}

		return ret;
	}

}
