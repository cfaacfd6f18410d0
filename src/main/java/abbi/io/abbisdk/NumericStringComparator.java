/*
 * Orders strings that hold decimal integers by their numeric value, so "9" comes before "10".
 * compare casts both arguments to String and hands them to compareNumeric.
 */
package abbi.io.abbisdk;

import java.util.Comparator;

public class NumericStringComparator implements Comparator
{
    // Compares two strings by their integer values
    public int compareNumeric(String tenant1, String tenant2)
    {
        // parseInt throws NumberFormatException for empty, non-numeric or out-of-range text, so
        // such input makes the comparison fail.
        int Num1 = Integer.parseInt(tenant1);

        int Num2 = Integer.parseInt(tenant2);

        if (Num1 == Num2)
        {
            return 0;
        } else if (Num1 > Num2)
        {
            return 1;
        } else
        {
            return -1;
        }
    }

    public int compare(Object o1 , Object o2)
    {
        String tenant1 = (String) o1;
        String tenant2 = (String) o2;
        return compareNumeric(tenant1, tenant2);
    }
}
