/*
 * Yields 1 when compareValues is nonzero; the logic matches the angle-bracket not-equal operator.
 */
package abbi.io.abbisdk;

public class NotEqualOperator extends BaseOperator {
    public NotEqualOperator(int nPrecedence, boolean bRTL) {
        super(nPrecedence, bRTL);
    }
    @Override
    public Integer evaluate(String left, String right) {
        return (compareValues(left, right) != 0) ? 1 : 0;
    }

}
