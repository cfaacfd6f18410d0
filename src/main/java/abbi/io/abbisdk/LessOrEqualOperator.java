/*
 * Yields 1 when compareValues is zero or negative; unequal non-numeric strings always get -1
 * there, so they yield 1.
 */
package abbi.io.abbisdk;

public class LessOrEqualOperator extends BaseOperator {
    public LessOrEqualOperator(int nPrecedence, boolean bRTL) {
        super(nPrecedence, bRTL);
    }

    @Override
    public Integer evaluate(String left, String right) {
        return (compareValues(left, right) <= 0 ) ? 1 : 0;
    }


}
