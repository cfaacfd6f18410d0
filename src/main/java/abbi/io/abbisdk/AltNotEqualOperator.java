/*
 * Binary operator yielding 1 when compareValues reports the two operands unequal, otherwise 0.
 */
package abbi.io.abbisdk;

public class AltNotEqualOperator extends BaseOperator {
    public AltNotEqualOperator(int nPrecedence, boolean bRTL) {
        super(nPrecedence, bRTL);
    }

    @Override
    public Integer evaluate(String left, String right) {
        return (compareValues(left, right) != 0) ? 1 : 0;
    }


}
