/*
 * Negating operator: resolveIndex turns a first list entry of 0 into 1 and any other value into 0.
 */
package abbi.io.abbisdk;

import java.util.List;

public class NotOperator extends IndexResolver {
    public NotOperator(int i) {
        super(i);
    }

    @Override // abbi.io.abbisdk.IndexResolver
    public Integer resolveIndex(List list) {
        // An empty list, or a first entry that is not an Integer, throws.
        return ((Integer) list.get(0)).intValue() == 0 ? 1 : 0;
    }
}
