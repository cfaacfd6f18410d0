/*
 * Maps KeyValueItem key, value and extra to the promotion_id, revision_id and content columns.
 * Each write opens its own transaction, which commits only if the statement finishes without
 * throwing. Every method first asserts that it is not called inside a suspending transaction. The
 * two adapters built in the constructor hold the insert and update SQL and the binding order.
 */
package abbi.io.abbisdk;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data access for the promotion table: insert runs the insert adapter, update the update
 * adapter, and cleanSaved deletes the rows whose ids are not in the list.
 */
public final class PromotionDao implements PromotionStore {
    public final RoomDatabase database;
    public final EntityInsertionAdapter insertionAdapter;
    public final EntityDeletionOrUpdateAdapter updateAdapter;

    public PromotionDao(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new PromotionInsertionAdapter(this, database);
        updateAdapter = new PromotionUpdateAdapter(this, database);
    }

    /**
     * Collections.emptyList is shared and immutable, so adding to the returned list throws.
     */
    public static List getEmptyList() {
        return Collections.emptyList();
    }

    @Override
    public List findByKey(String forKey) {
        // Because of LIMIT 1 the returned list holds zero or one item.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM promotion WHERE promotion_id = ? LIMIT 1", 1);
        // A null key binds NULL, and promotion_id = NULL is never true in SQL, so the result is
        // then empty.
        if (forKey == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, forKey);
        }
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List items;
        try {
            // Column indexes are looked up by name once, before iterating, and the lookup throws
            // if a column is absent.
            int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
            int promotionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "promotion_id");
            int revisionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "revision_id");
            int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String promotionId = cursor.isNull(promotionIdIndex) ? null : cursor.getString(promotionIdIndex);
                String revisionId = cursor.isNull(revisionIdIndex) ? null : cursor.getString(revisionIdIndex);
                String content = cursor.isNull(contentIndex) ? null : cursor.getString(contentIndex);
                KeyValueItem item = new KeyValueItem(promotionId, revisionId, content);
                // uid is assigned after construction because the constructor takes only the three
                // text columns.
                item.uid = cursor.getInt(uidIndex);
                items.add(item);
            }
        } finally {
            // The cursor is closed and the pooled query released even if mapping a row throws.
            cursor.close();
            query.release();
        }
        return items;
    }

    @Override
    public void update(KeyValueItem entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The update is keyed by the item's uid; an item whose uid matches no row changes
            // nothing.
            updateAdapter.handle(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void cleanSaved(List doNotDelete) {
        database.assertNotSuspendingTransaction();
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("DELETE FROM promotion WHERE promotion_id NOT IN (");
        // One placeholder per id, so ["a","b"] gives NOT IN (?,?). With an empty list the clause
        // is NOT IN (), which SQLite treats as excluding nothing, so every row is deleted.
        StringUtil.appendPlaceholders(builder, doNotDelete.size());
        String sql = builder.append(")").toString();
        SupportSQLiteStatement statement = database.compileStatement(sql);
        int index = 1;
        for (String promotionId : (List<String>) doNotDelete) {
            if (promotionId == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, promotionId);
            }
            index++;
        }
        // The statement is compiled and bound before the transaction begins; only its execution
        // runs inside it.
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insert(KeyValueItem entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // A constraint conflict makes the INSERT OR ABORT throw, so setTransactionSuccessful
            // is skipped and the transaction rolls back.
            insertionAdapter.insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

}
