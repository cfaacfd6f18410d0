/*
 * Yields 1 when compareValues is non-negative, that is, the right operand is at least the left:
 * ("5","5") gives 1.
 */
package abbi.io.abbisdk;

public class GreaterOrEqualOperator extends BaseOperator {
    public GreaterOrEqualOperator(int nPrecedence, boolean bRTL) {
        super(nPrecedence, bRTL);
    }

    @Override
    public Integer evaluate(String left, String right) {
        return (compareValues(left, right) >= 0) ? 1 : 0;
    }
}
