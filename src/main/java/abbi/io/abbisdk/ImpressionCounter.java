/*
 * Mutable holder for an impression count, the last impression timestamp and a raw map of
 * per-promotion counts. ImpressionTracker reads and writes it through the static helpers, and each
 * setter returns the value now stored.
 */
package abbi.io.abbisdk;

import java.util.HashMap;
import java.util.Map;

public class ImpressionCounter {
    public long lastTimestamp;
    public int count;
    public Map countsByPromotion = new HashMap();

    public Map getCountsByPromotion() {
        return this.countsByPromotion;
    }

    public int getCount() {
        return this.count;
    }

    public static int setCount(ImpressionCounter counter, int count) {
        counter.count = count;
        return count;
    }

    public static long getLastTimestamp(ImpressionCounter counter) {
        return counter.lastTimestamp;
    }

    public static long setLastTimestamp(ImpressionCounter counter, long timestamp) {
        counter.lastTimestamp = timestamp;
        return timestamp;
    }

    public static int readCount(ImpressionCounter counter) {
        return counter.count;
    }

    /**
     * Adds in place and returns the new total; for example, a count of 4 plus 1 stores and returns
     * 5.
     */
    public static int addCount(ImpressionCounter counter, int value) {
        counter.count += value;
        return counter.count;
    }
}
