package abbi.io.abbisdk;

import java.util.List;

/**
 * Base of the element rule conditions: always enabled, so the lazy result comes from evaluate on
 * the raw argument nodes, 1 for true and 0 for false.
 */
public abstract class BaseCondition extends IndexResolver {

    public BaseCondition(int type) {
        super(type);
    }

    public BaseCondition(int type, int priority) {
        super(type, priority);
    }

    public abstract Integer evaluate(List<AttributeValue> args);

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Integer defaultIndex(List<AttributeValue> args) {
        return evaluate(args);
    }
}
