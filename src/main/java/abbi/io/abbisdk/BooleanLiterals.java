/*
 * Builds a new case-insensitive lookup of the two boolean words on each call, so "true", "True"
 * and "TRUE" all map to 1.
 */
package abbi.io.abbisdk;

import java.util.Map;
import java.util.TreeMap;

public abstract class BooleanLiterals {

    public static Map<String, Integer> booleanValues() {
        Map<String, Integer> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        result.put("TRUE", 1);
        result.put("FALSE", 0);
        return result;
    }
}
