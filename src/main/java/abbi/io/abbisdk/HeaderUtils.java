/*
 * Looks up a header by name in a raw header map, the form HttpURLConnection returns.
 */
package abbi.io.abbisdk;

import java.util.List;
import java.util.Map;

/**
 * Reads response headers as HttpURLConnection.getHeaderFields gives them (name to list of values).
 */
public class HeaderUtils {

    /**
     * First value of the header with that name, matched ignoring case (header names are
     * case-insensitive); null when the map is null or has no such header.
     */
    public static String getHeader(Map headers, String name) {
        // A null name also gives null rather than matching the null status key.
        if (headers == null || name == null) {
            return null;
        }
        // A linear scan, because a map keyed by exact strings cannot be looked up
        // case-insensitively; the first matching key wins.
        for (Object entryObject : headers.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            // The status line is stored under a null key.
            if (entry.getKey() == null || !name.equalsIgnoreCase(entry.getKey().toString())) {
                continue;
            }
            Object value = entry.getValue();
            if (value instanceof List) {
                List values = (List) value;
                // An empty value list or a null first value gives null; for example, Content-Type
                // with values ["text/html", "x"] returns "text/html".
                return values.isEmpty() || values.get(0) == null ? null : values.get(0).toString();
            }
            // A non-list value is tolerated and returned as text.
            return value != null ? value.toString() : null;
        }
        return null;
    }
}
