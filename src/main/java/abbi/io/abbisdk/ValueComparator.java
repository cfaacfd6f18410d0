package abbi.io.abbisdk;

import java.util.List;

/**
 * Base class for resolving the value expected to be registered in a goal.
 */
public abstract class ValueComparator extends GoalValueProvider {
    /**
     * Passes 1 to the parent provider; its meaning is defined by GoalValueProvider.
     */
    public ValueComparator() {
        super(1);
    }

    /**
     * The factory method that creates the implementation
     * @return - JsonValueComparator instance
     */
    public static ValueComparator createInstance() {
        return new JsonValueComparator();
    }

    /**
     * Returns the static value expected to be registered into the goal; this base class always
     * returns 0.
     * @param fieldList - field list of the ConfigItem.
     * @return Integer - the expected value.
     */
    @Override
    public Integer getStaticValue(List fieldList) {
        return 0;
    }
}
