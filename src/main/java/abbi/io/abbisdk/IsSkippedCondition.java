/*
 * Yields 1 when the named element exists with its focused flag set, and 0 otherwise, including on
 * missing arguments or errors.
 */
package abbi.io.abbisdk;

import java.util.List;

public class IsSkippedCondition extends RuleCondition {
    public IsSkippedCondition(int type) {
        super(type);
    }

    @Override
    public Integer evaluate(List<AttributeValue> args) {
        // In power mode the answer is 1 whatever the element's state, as it is for
        // IsNotSkippedCondition.
        if (PowerModeManager.getInstance().isActive())
            return 1;

        try
        {
            if (args.size() == 0 || args.get(0) == null || args.get(0).getKey() == null) return 0;
            ElementState rule = findRule(args.get(0).getKey());
            if ((rule == null) || !rule.isFocusedFlag()) return 0;
            return 1;
        }
        catch (Exception ex)
        {
            SdkLogger.error(ex.getMessage());
            return 0;
        }
    }
}
