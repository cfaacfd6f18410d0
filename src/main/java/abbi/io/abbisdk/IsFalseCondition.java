/*
 * Inverse of the shown-flag check: yields 0 only when the named element exists with its shown flag
 * set, and 1 otherwise.
 */
package abbi.io.abbisdk;

import java.util.List;

public class IsFalseCondition extends RuleCondition {
    @Override
    public Integer evaluate(List<AttributeValue> args) {
        try
        {
            if (args.size() == 0 || args.get(0) == null || args.get(0).getKey() == null) return 1;
            ElementState rule = findRule(args.get(0).getKey());
            if ((rule == null) || !rule.isShownFlag()) return 1;
            return 0;
        }
        catch (Exception ex)
        {
            // An error falls back to 1, matching the result for missing input.
            SdkLogger.error(ex.getMessage());
            return 1;
        }
    }
}
