/*
 * Abstract base for rules that pick an index from a list of AttributeValue. It answers true to
 * isEnabled and 0 to resolveIndex unless a subclass overrides them. Subclasses supply
 * defaultIndex. Each static factory returns one concrete rule built with a fixed pair of integers,
 * which is handed unchanged to the IndexResolver constructor.
 */
package abbi.io.abbisdk;

import java.util.List;

public abstract class ListRule extends IndexResolver {

    public ListRule(int minSdk, int maxSdk) {
        super(minSdk, maxSdk);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Integer resolveIndex(List<AttributeValue> list) {
        return 0;
    }

    /*
        String rules
     */
    public static ListRule newStringCheckRule() {
        return new StringCheckRule(1, 2);
    }

    public static ListRule newStringNegatedCheckRule() {
        return new StringNegatedCheckRule(1, 2);
    }

    /*
        Id rules
     */
    public static ListRule newIdCheckRule() {
        return new IdCheckRule(1, 1);
    }

    public static ListRule newIdNegatedCheckRule() {
        return new IdNegatedCheckRule(1, 0);
    }

    /*
        Pair rules
     */
    public static ListRule newPairNoneMatchRule() {
        return new PairNoneMatchRule(2, 0);
    }

    public static ListRule newPairAnyMatchRule() {
        return new PairAnyMatchRule(2, 1);
    }

    public static ListRule newPairNoneMatchAltRule() {
        return new PairNoneMatchAltRule(2, 2);
    }

    public static ListRule newPairAnyMatchAltRule() {
        return new PairAnyMatchAltRule(2, 2);
    }

}
