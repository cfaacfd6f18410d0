/*
 * Condition subclass whose resolve wraps its matches in a DeferredIndex: each match's value is
 * resolved at once, while the index choice waits until the DeferredIndex is resolved. Subclasses
 * supply resolveIndex; defaultIndex returns 0 unless overridden.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;
import java.util.List;

public abstract class IndexResolver extends Condition {

    public abstract Integer resolveIndex(List<AttributeValue> values);

    public Integer defaultIndex(List<AttributeValue> items) {
        return 0;
    }

    public IndexResolver(int type) {
        super(type);
    }

    public IndexResolver(int type, int priority) {
        super(type, priority);
    }

    @Override
    public AttributeValue resolve(List matches) {
        // The enabled flag is read now and stored, so a later change does not alter which branch
        // the DeferredIndex takes.
        boolean enabled = isEnabled();
        List values = new ArrayList();
        for (Object match : matches) {
            AttributeValue value = (AttributeValue) match;
            values.add(value.resolve());
        }
        return new DeferredIndex(this, enabled, matches, values);
    }
}
