/*
 * Decides list membership by reading the list file line by line on every evaluation. defaultIndex
 * checks the arguments and turns the lookup into 1 or 0, while resolveIndex always gives 0. The
 * allow flag alone decides whether a hit or a miss yields 1.
 */
package abbi.io.abbisdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

/**
 * IN_LIST(value, listName) and !IN_LIST(value, listName): whether the value is a line of the list
 * downloaded from __ctx__.lists into files/lists/<listName>.txt (ListDownloadTask). A list that
 * was not downloaded counts as empty; missing arguments give 0 for both rules.
 */
public class ListMatchRule extends IndexResolver {
    /**
     * True for IN_LIST, false for !IN_LIST.
     */
    public final boolean allow;

    public ListMatchRule(boolean allow) {
        super(2);
        this.allow = allow;
    }

    public static ListMatchRule createAllowRule() {
        return new ListMatchRule(true);
    }

    public static ListMatchRule createDenyRule() {
        return new ListMatchRule(false);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Integer resolveIndex(List<AttributeValue> values) {
        return 0;
    }

    @Override
    public Integer defaultIndex(List<AttributeValue> attributes) {
        // Fewer than two arguments, or a null value or list name, returns 0 before any file is
        // opened.
        if (attributes.size() < 2 || attributes.get(0).getValue() == null || attributes.get(1).getValue() == null) {
            return 0;
        }
        boolean found = isListed(attributes.get(0).getValue().trim(), attributes.get(1).getValue());
        // found == allow picks the result: an allow rule with a listed value gives 1, and a deny
        // rule with an unlisted value also gives 1; the other two cases give 0.
        return found == allow ? 1 : 0;
    }

    public final boolean isListed(String value, String listName) {
        BufferedReader reader = null;
        try {
            Context context = ABBI.getApp();
            // Without an app context the file is null and the value counts as unlisted.
            File file = context != null ? new File(context.getFilesDir(), String.format("lists/%s.txt", listName)) : null;
            if (file == null || !file.exists()) {
                return false;
            }
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.defaultCharset()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Both sides are trimmed (the value by the caller), so "  abc " matches a line
                // "abc"; the comparison is case-sensitive.
                if (line.trim().equals(value)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Read errors are logged and fall through to false, the same result as a missing list.
            SdkLogger.error("failed to read list " + listName + " " + e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
