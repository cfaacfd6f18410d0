/*
 * Yields 0 only when the named element exists with its dismissed flag set. Missing arguments, an
 * unknown name or an exception all yield 1.
 */
package abbi.io.abbisdk;

import java.util.List;

public class IsHiddenCondition extends RuleCondition {
    @Override
    public Integer evaluate(List<AttributeValue> args) {
        try
        {
            if (args.size() == 0 || args.get(0) == null || args.get(0).getKey() == null) return 1;
            ElementState rule = findRule(args.get(0).getKey());
            if ((rule == null) || !rule.isDismissedFlag()) return 1;
            return 0;
        }
        catch (Exception ex)
        {
            SdkLogger.error(ex.getMessage());
            return 1;
        }
    }
}
