/*
 * Holds a resolver, a flag, the matched items and their resolved values, and picks an index only
 * when resolve() is called: the resolver's default index over the raw items when the flag is set,
 * otherwise its computed index over the values.
 */
package abbi.io.abbisdk;

import java.util.List;

public class DeferredIndex extends AttributeValue {

    public final IndexResolver resolver;
    public final boolean useSourceList;
    public final List sourceItems;
    public final List valueItems;

    public DeferredIndex(IndexResolver resolver, boolean useSourceList, List sourceItems, List valueItems) {
        super();
        this.resolver = resolver;
        this.useSourceList = useSourceList;
        this.sourceItems = sourceItems;
        this.valueItems = valueItems;
    }

    @Override
    public Integer resolve() {
        return useSourceList ? resolver.defaultIndex(sourceItems) : resolver.resolveIndex(valueItems);
    }
}
