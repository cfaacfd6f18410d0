/*
 * Yields 1 when the named element state exists with its dismissed flag set. Missing arguments, an
 * unknown name or any exception yield 0.
 */
package abbi.io.abbisdk;

import java.util.List;

public class IsVisibleCondition extends RuleCondition {
    @Override
    public Integer evaluate(List<AttributeValue> args) {
        try
        {
            if (args.size() == 0 || args.get(0) == null || args.get(0).getKey() == null) return 0;
            ElementState rule = findRule(args.get(0).getKey());
            if ((rule == null) || !rule.isDismissedFlag()) return 0;
            return 1;
        }
        catch (Exception ex)
        {
            SdkLogger.error(ex.getMessage());
            return 0;
        }
    }
}
