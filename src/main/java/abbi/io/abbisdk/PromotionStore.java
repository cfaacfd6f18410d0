package abbi.io.abbisdk;

import java.util.List;

public interface PromotionStore {
    List findByKey (String key);
    void add(KeyValueItem object);
    void addAll(List list);
    void remove(KeyValueItem object);
}
