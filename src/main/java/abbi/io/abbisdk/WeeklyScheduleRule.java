/*
 * Decides whether the current local hour is active in a 168-character weekly schedule, returning 1
 * if it is and 0 otherwise. The rule reports itself as required. A missing value, a null string, a
 * wrong length or any exception gives 0.
 */
package abbi.io.abbisdk;

import java.util.Calendar;
import java.util.List;

public class WeeklyScheduleRule extends RuleBase {
	public WeeklyScheduleRule(int priority) {
		super(priority);
	}

	@Override
	public boolean isRequired() {
		return true;
	}

	@Override
	public Integer defaultIndex(List<AttributeValue> values) {
		try {
			if (values.size() > 0) {
				String innerExp = values.get(0).getValue();

				// one character per hour of the week, '1' marks an active hour
				if (innerExp != null && innerExp.length() == 168) {
					Calendar calendar = Calendar.getInstance();

					int weekday = calendar.get(Calendar.DAY_OF_WEEK);
					int hour = calendar.get(Calendar.HOUR_OF_DAY);

					SdkLogger.debug("innerExp - " + innerExp);
					SdkLogger.debug("weekday*24 - " + ((weekday - 1) * 24));
					SdkLogger.debug("hour - " + hour);
					SdkLogger.debug("(exp.charAt((weekday*24)+hour))) - " + (innerExp.charAt(((weekday - 1) * 24) + hour)));
					// Calendar numbers Sunday as 1, so the position is (weekday-1)*24+hour:
					// Tuesday (3) at 14:00 gives 2*24+14 = 62.
					return innerExp.charAt(((weekday - 1) * 24) + hour) == '1' ? 1 : 0;
				}
			}
		} catch (Exception e) {
			SdkLogger.error(e.getMessage());
		}
		return 0;
	}
}
