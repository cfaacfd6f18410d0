/*
 * Builds a fresh token-to-operator map on each call, pairing every operator symbol with its
 * precedence; lookups ignore case.
 */
package abbi.io.abbisdk;

import java.util.Map;
import java.util.TreeMap;

public abstract class OperatorTable {
    public static Map getOperators(){

        // Case-insensitive ordering lets "contains" or "Contains" find the CONTAINS entry.
        Map retMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);

        // CONTAINS is the only entry constructed with the flag set to true.
        retMap.put("CONTAINS", new ContainsOperator(30, true));
        retMap.put("&&", new AndOperator(4, false));
        retMap.put("||", new OrOperator(2, false));
        retMap.put(">", new GreaterThanOperator(10, false));
        retMap.put(">=", new GreaterOrEqualOperator(10, false));
        retMap.put("<", new LessThanOperator(10, false));
        retMap.put("<=", new LessOrEqualOperator(10, false));
        retMap.put("=", new EqualsOperator(7, false));
        retMap.put("==", new DoubleEqualsOperator(7, false));
        retMap.put("!=", new NotEqualOperator(7, false));
        retMap.put("<>", new AltNotEqualOperator(7, false));
        retMap.put("|>", new AnyInListOperator(10, false));

        return retMap;
    }

}
