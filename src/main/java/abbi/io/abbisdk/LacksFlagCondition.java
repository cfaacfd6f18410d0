/*
 * Yields 0 only when the named element exists with its enabled flag set, and 1 otherwise.
 */
package abbi.io.abbisdk;

import java.util.List;

public class LacksFlagCondition extends RuleCondition {

    public LacksFlagCondition(int inParameter) {
        super(inParameter);
    }

    @Override
    public Integer evaluate(List<AttributeValue> args) {
        // Power mode returns 1 here, and HasFlagCondition also returns 1 in that mode, so both
        // checks pass together.
        if (PowerModeManager.getInstance().isActive())
            return 1;

        try
        {
            if (args.size() == 0 || args.get(0) == null || args.get(0).getKey() == null) return 1;
            ElementState rule = findRule(args.get(0).getKey());
            if ((rule == null) || !rule.isEnabledFlag()) return 1;
            return 0;
        }
        catch (Exception ex)
        {
            SdkLogger.error(ex.getMessage());
            return 1;
        }
    }
}
