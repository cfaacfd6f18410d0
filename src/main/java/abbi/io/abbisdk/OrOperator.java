/*
 * Logical OR over numeric strings: nonzero doubles count as true, yielding 1 or 0.
 */
package abbi.io.abbisdk;

public class OrOperator extends BaseOperator {
    public OrOperator(int nPrecedence, boolean isRTL) {
        super(nPrecedence, isRTL);
    }

    @Override
    public Integer evaluate(String left, String right) {
        try{
            double dLeft = Double.parseDouble(left);
            double dRight = Double.parseDouble(right);

            boolean bLeft = dLeft != 0;
            boolean bRight = dRight != 0;

            return (bLeft || bRight) ? 1 : 0;

        }
        catch (Exception ex)
        {
            // An operand that does not parse yields 0 even when the other is nonzero, for example
            // ("1","x").
            return 0;
        }
    }
}
