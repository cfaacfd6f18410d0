/*
 * Equality operator yielding 1 when compareValues returns 0 for the two operands, otherwise 0.
 */
package abbi.io.abbisdk;

public class DoubleEqualsOperator extends BaseOperator {
    public DoubleEqualsOperator(int nPrecedence, boolean bRTL) {
        super(nPrecedence, bRTL);
    }
    @Override
    public Integer evaluate(String left, String right) {
        return (compareValues(left, right) == 0) ? 1 : 0;
    }
}
