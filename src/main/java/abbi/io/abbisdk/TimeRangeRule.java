/*
 * Yields index 1 when the current time lies within an inclusive range given as two
 * epoch-millisecond strings, and 0 otherwise.
 */
package abbi.io.abbisdk;

import java.util.List;

public class TimeRangeRule extends RuleBase {
	public TimeRangeRule(int priority) {
		super(priority);
	}

	@Override
	public Integer defaultIndex(List<AttributeValue> values) {
		try {
			// Fewer than two values, a null bound or an unparsable number all end in 0.
			if (values.size() > 1) {
				String start = values.get(0).getValue();
				String end = values.get(1).getValue();

				if (start != null && end != null) {
					long curTime = System.currentTimeMillis();

					if (curTime >= Long.parseLong(start) && curTime <= Long.parseLong(end)) {
						return 1;
					} else {
						return 0;
					}
				}
			}
		} catch (Exception e) {
			SdkLogger.error(e.getMessage());
		}
		return 0;
	}
}
