/*
 * Logical AND over numeric strings: each operand is parsed as a double and counts as true when
 * nonzero, yielding 1 or 0.
 */
package abbi.io.abbisdk;

public class AndOperator extends BaseOperator {
    public AndOperator(int nPrecedence, boolean bRTL) {
        super(nPrecedence, bRTL);
    }

    @Override
    public Integer evaluate(String left, String right) {
        try{
            double dLeft = Double.parseDouble(left);
            double dRight = Double.parseDouble(right);

            boolean bLeft = dLeft != 0;
            boolean bRight = dRight != 0;

            return (bLeft && bRight) ? 1 : 0;

        }
        catch (Exception ex)
        {
            // Any operand that does not parse as a number, such as "true" or null, makes the
            // result 0.
            return 0;
        }
    }
}
