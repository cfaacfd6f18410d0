/*
 * Base for the one-argument conditions that look up an element state by name and answer 1 or 0.
 * Static factories build each concrete condition, passing 1 or 0 as the type to the flag and skip
 * variants. Every lookup goes through the ElementStateManager singleton.
 */
package abbi.io.abbisdk;

import java.util.List;

public abstract class RuleCondition extends BaseCondition {
    public RuleCondition() { super(1); }
    public RuleCondition(int type) { super(1, type); }

    public static RuleCondition createIsTrue() { return new IsTrueCondition(); }
    public static RuleCondition createIsFalse() { return new IsFalseCondition(); }
    public static RuleCondition createIsVisible() { return new IsVisibleCondition(); }
    public static RuleCondition createIsHidden() { return new IsHiddenCondition(); }
    public static RuleCondition createHasFlag() { return new HasFlagCondition(1); }
    public static RuleCondition createLacksFlag() { return new LacksFlagCondition(0); }
    public static RuleCondition createIsEnabled() { return new IsEnabledCondition(); }
    public static RuleCondition createIsSkipped() { return new IsSkippedCondition(1); }
    public static RuleCondition createIsNotSkipped() { return new IsNotSkippedCondition(0); }

    /**
     * Returns whatever the manager holds for the name; the subclasses treat a null result as an
     * unknown element.
     */
    public ElementState findRule(String name) {
        ElementStateManager lib = ElementStateManager.getInstance();
        return lib.getElement(name);
    }

    @Override
    public Integer resolveIndex(List<AttributeValue> args) { return 0; }

    @Override
    public boolean isRequired() { return true; }
}
