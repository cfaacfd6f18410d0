/*
 * Base for schedule rules, which are always enabled and resolve to index 0, with factories for a
 * time-range rule at priority 2 and a weekly rule at priority 1.
 */
package abbi.io.abbisdk;

import java.util.List;

public abstract class RuleBase extends IndexResolver {
	public RuleBase(int priority) {
		super(priority);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public static RuleBase createTimeRangeRule() {
		return new TimeRangeRule(2);
	}

	public static RuleBase createWeeklyScheduleRule() {
		return new WeeklyScheduleRule(1);
	}

	@Override
	public Integer resolveIndex(List<AttributeValue> values) {
		return 0;
	}
}
