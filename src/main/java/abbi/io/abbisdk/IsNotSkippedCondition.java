/*
 * Yields 0 only when the named element exists with its focused flag set, and 1 otherwise.
 */
package abbi.io.abbisdk;

import java.util.List;

public class IsNotSkippedCondition extends RuleCondition {
    public IsNotSkippedCondition(int type) {
        super(type);
    }

    @Override
    public Integer evaluate(List<AttributeValue> args) {
        // Power mode gives 1 without a lookup, so in that mode this condition and
        // IsSkippedCondition both pass.
        if (PowerModeManager.getInstance().isActive())
            return 1;

        try
        {
            if (args.size() == 0 || args.get(0) == null || args.get(0).getKey() == null) return 1;
            ElementState rule = findRule(args.get(0).getKey());
            if ((rule == null) || !rule.isFocusedFlag()) return 1;
            return 0;
        }
        catch (Exception ex)
        {
            SdkLogger.error(ex.getMessage());
            return 1;
        }
    }
}
