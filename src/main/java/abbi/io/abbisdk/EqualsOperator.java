/*
 * Yields 1 when compareValues finds the operands equal, else 0; the logic matches the
 * double-equals form.
 */
package abbi.io.abbisdk;

public class EqualsOperator extends BaseOperator {
    public EqualsOperator(int nPrecedence, boolean bRTL) {
        super(nPrecedence, bRTL);
    }
    @Override
    public Integer evaluate(String left, String right) {
        return (compareValues(left, right) == 0) ? 1 : 0;
    }
}
