/*
 * Base for the expression operators: each holds a fixed precedence and a flag, and subclasses
 * implement evaluate to return 1 or 0 from two string operands. Shared helpers compare values,
 * strip quotes, and recognise bracketed lists and dotted version strings.
 */
package abbi.io.abbisdk;

public abstract class BaseOperator {
    public final int precedence;
    public final boolean caseSensitive;

    public BaseOperator(int nPrecedence, boolean bRTL) {
        this.precedence = nPrecedence;
        this.caseSensitive = bRTL;
    }

    public int getPrecedence(){
        return precedence;
    }

    public abstract Integer evaluate(String arg1, String arg2);

    // Compares numerically first, then as dotted version strings, then by plain equality
    public Integer compareValues(String item1, String item2) {
        int iResult = -1;
        try {
            double d1 = Double.parseDouble(item1);
            double d2 = Double.parseDouble(item2);

            // The argument order is reversed, so the result is positive when item2 is the larger:
            // ("3","5") gives 1.
            iResult = Double.compare(d2, d1);

            return iResult;
        } catch (Exception ex) {
            try {
                // Quoted numbers reach this point: "'5'" against "'7'" unquote to one-part
                // versions and are compared as integers.
                item1 = unquote(item1);
                item2 = unquote(item2);

                if (isVersionString(item1) && isVersionString(item2)) {

                    String[] parts1 = item1.split("\\.");
                    String[] parts2 = item2.split("\\.");
                    int parts = Math.max(parts1.length, parts2.length);

                    for (int i = 0; i < parts; i++) {
                        // Missing parts count as 0, so "1.2" against "1.2.0" (which fails to parse
                        // as a double) gives 0.
                        int part2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
                        int part1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;

                        if (part2 < part1) return -1;
                        if (part2 > part1) return 1;
                    }

                    return 0;
                }
            } catch (Exception ignored) {
            }
        }

        // Reached only for operands that are neither numbers nor versions, or when the version
        // parse fails: equal strings give 0, and anything else gives -1, including a null item1.
        return (item1 != null && item1.equals(item2)) ? 0 : iResult;
    }

    public String unquote(String s) {
        s = s.trim();

        // The value is trimmed first; strings of two characters or fewer keep their quotes, so
        // "''" is returned unchanged, and mismatched quotes are never stripped.
        if (s.length() > 2) {
            if (s.startsWith("'") && s.endsWith("'")
                    || s.startsWith("\"") && s.endsWith("\"")) {
                return s.substring(1, s.length() - 1);
            }
        }
        return s;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isBracketedList(String s) {
        return s != null && s.length() >= 2 && s.startsWith("[") && s.endsWith("]");
    }

    public boolean isVersionString(String s) {
        return s.matches("[0-9]+(\\.[0-9]+)*");
    }

}
