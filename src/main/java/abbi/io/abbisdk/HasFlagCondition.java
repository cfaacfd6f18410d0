/*
 * Rule condition that yields 1 when the named element state exists and has its enabled flag set,
 * and 0 otherwise.
 */
package abbi.io.abbisdk;

import java.util.List;

public class HasFlagCondition extends RuleCondition {

    public HasFlagCondition(int type) {
        super(type);
    }

    @Override
    public Integer evaluate(List<AttributeValue> args) {
        // Power mode returns 1 before any lookup, so every flag check passes while it is active.
        if (PowerModeManager.getInstance().isActive())
            return 1;

        try
        {
            if (args.size() == 0 || args.get(0) == null || args.get(0).getKey() == null) return 0;
            ElementState rule = findRule(args.get(0).getKey());
            if ((rule == null) || !rule.isEnabledFlag()) return 0;
            return 1;
        }
        catch (Exception ex)
        {
            // A failure during the lookup counts as 0, the same as an unknown element.
            SdkLogger.error(ex.getMessage());
            return 0;
        }
    }
}
