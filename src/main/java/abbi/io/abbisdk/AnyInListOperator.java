/*
 * Yields 1 when any listed index picks a "true" entry from the right-hand comma-separated flags,
 * else 0; for example, "0,2" over "false,false,true" gives 1.
 */
package abbi.io.abbisdk;

public class AnyInListOperator extends BaseOperator {
    public AnyInListOperator(int nPrecedence, boolean bRTL) {
        super(nPrecedence, bRTL);
    }

    @Override
    public Integer evaluate(String left, String right) {
        try {
            left = unquote(left);

            right = unquote(right);

            String[] allRight = right.split(",");

            // left holds comma-separated indexes into the right-hand list of flags
            String[] allLeft = left.split(",");

            for (String strIndex : allLeft) {
                // Indexes are parsed strictly: " 2" or an index out of range throws, is logged,
                // and yields 0.
                String strVal = allRight[Integer.parseInt(strIndex)];
                if (strVal.equals("true")){
                    return 1;
                }
            }

        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return 0;
    }
}
