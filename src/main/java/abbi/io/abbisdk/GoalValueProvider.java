/*
 * Maps the IndexResolver hooks onto goal-specific ones: isEnabled asks isDynamic, isRequired asks
 * requiresExtraction, resolveIndex calls getStaticValue and defaultIndex calls getDynamicValue.
 * Subclasses supply the two value methods and may override the flags.
 */
package abbi.io.abbisdk;

import java.util.List;

/**
 * Condition whose value comes from the goals: a dynamic provider answers from the raw argument
 * nodes (getDynamicValue), a static one from the resolved argument values (getStaticValue).
 */
public abstract class GoalValueProvider extends IndexResolver {

    public GoalValueProvider(int type) {
        super(type);
    }

    public abstract Integer getStaticValue(List fieldList);

    public abstract Integer getDynamicValue(List fieldList);

    /**
     * False by default, which also makes isEnabled false unless a subclass overrides it.
     */
    public boolean isDynamic() {
        return false;
    }

    public boolean requiresExtraction() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return isDynamic();
    }

    @Override
    public boolean isRequired() {
        return requiresExtraction();
    }

    @Override
    public Integer resolveIndex(List<AttributeValue> values) {
        return getStaticValue(values);
    }

    @Override
    public Integer defaultIndex(List<AttributeValue> items) {
        return getDynamicValue(items);
    }
}
