/*
 * Gives Room the update statement for promotion rows. It binds a KeyValueItem's uid, key, value
 * and extra to uid, promotion_id, revision_id and content, with null fields bound as SQL NULL.
 */
package abbi.io.abbisdk;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public class PromotionUpdateAdapter extends EntityDeletionOrUpdateAdapter{

    public PromotionUpdateAdapter(final PromotionDao __db, final RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        // The row is found by uid and uid is rewritten with the same value, so only the other
        // three columns can change.
        return "UPDATE OR ABORT `Promotion` SET `uid` = ?,`promotion_id` = ?,`revision_id` = ?,`content` = ? WHERE `uid` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, Object value) {
        bindValues(stmt, (KeyValueItem) value);
    }

    public void bindValues(SupportSQLiteStatement stmt, KeyValueItem entity) {
        stmt.bindLong(1, entity.uid);
        if (entity.getKey() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, entity.getKey());
        }
        if (entity.getValue() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, entity.getValue());
        }
        if (entity.getExtra() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, entity.getExtra());
        }
        // Parameter 5 is the WHERE uid; binding the same uid as parameter 1 leaves the row's key
        // unchanged.
        stmt.bindLong(5, entity.uid);
    }
}
