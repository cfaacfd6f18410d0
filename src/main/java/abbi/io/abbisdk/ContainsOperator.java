/*
 * Membership test: for two plain strings, yields 1 when the second contains the first as a
 * substring; when either side is a bracketed list, yields 1 only when every element of the first
 * equals some element of the second.
 */
package abbi.io.abbisdk;

public class ContainsOperator extends BaseOperator {
    public ContainsOperator(int nPrecedence, boolean bRTL) {
        super(nPrecedence, bRTL);
    }

    @Override
    public Integer evaluate(String arg1, String arg2) {
        try {
            arg1 = unquote(arg1);
            arg2 = unquote(arg2);

            if (!isBracketedList(arg1) && !isBracketedList(arg2)) {
                return arg2.contains(arg1) ? 1 : 0;
            }

            // Elements are unquoted, which also trims them, so "[a, b]" against "[b,c,a]" yields
            // 1; "[]" becomes one empty element.
            String[] allText1 = isBracketedList(arg1)
                    ? arg1.substring(1, arg1.length() - 1).split(",")
                    : new String[]{arg1};

            String[] allText2 = isBracketedList(arg2)
                    ? arg2.substring(1, arg2.length() - 1).split(",")
                    : new String[]{arg2};
            boolean bFound;

            for (String text1 : allText1) {
                String unquotedArg1 = unquote(text1);

                bFound = false;
                for (String text2 : allText2) {
                    String unquotedArg2 = unquote(text2);

                    if (unquotedArg2.equals(unquotedArg1)) {
                        bFound = true;
                        break;
                    }
                }

                if (!bFound) {
                    return 0;
                }
            }

            return 1;

        } catch (Exception e) {
            // Null operands land here and yield 0.
            SdkLogger.error(e.getMessage());
        }
        return 0;
    }
}
