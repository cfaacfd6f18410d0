/*
 * Storage contract for key-value items: look up by key, insert, update and clean a list.
 */
package abbi.io.abbisdk;

import java.util.List;

public interface PromotionStore {
    List findByKey (String key);
    void update(KeyValueItem object);
    void cleanSaved(List list);
    void insert(KeyValueItem object);
}
