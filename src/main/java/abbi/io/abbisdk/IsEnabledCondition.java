/*
 * Yields 1 only when the named element state exists and its consumeTouch call returns true.
 * Missing arguments, an unknown name or any exception yield 0.
 */
package abbi.io.abbisdk;

import java.util.List;

public class IsEnabledCondition extends RuleCondition {
    @Override
    public Integer evaluate(List<AttributeValue> args) {
        try
        {
            if (args.size() == 0 || args.get(0) == null || args.get(0).getKey() == null) return 0;
            ElementState rule = findRule(args.get(0).getKey());
            // consumeTouch is called on every evaluation that finds the element.
            if ((rule == null) || !rule.consumeTouch()) return 0;
            return 1;
        }
        catch (Exception ex)
        {
            SdkLogger.error(ex.getMessage());
            return 0;
        }
    }
}
