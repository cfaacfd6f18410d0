/*
 * Gives Room the insert statement for promotion rows and binds a KeyValueItem to it. The binding
 * order is uid, then key, value and extra as promotion_id, revision_id and content, and null
 * fields are bound as SQL NULL.
 */
package abbi.io.abbisdk;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public class PromotionInsertionAdapter extends EntityInsertionAdapter {

    public PromotionInsertionAdapter(final PromotionDao __db, final RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        // nullif turns a uid of 0 into NULL, which for an integer primary key lets SQLite choose
        // the id. OR ABORT makes a conflicting row fail the statement.
        return "INSERT OR ABORT INTO `Promotion` (`uid`,`promotion_id`,`revision_id`,`content`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, Object value) {
        bindValues(stmt,(KeyValueItem) value);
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
    }
}
