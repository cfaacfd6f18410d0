/*
 * Time and session rules for when a stored promotion state may show again. classifyPeriod chooses
 * the rule: time checks read the record's stored time from PromoStorage, and session checks read
 * its session counter. expiryDate gives the future time that a "maybe" answer waits for, and
 * isMaybeDue later compares that time with the clock.
 */
package abbi.io.abbisdk;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public abstract class PeriodUtils {

    public static Long expiryDate() {
        AppConfig sdkData = ActivityTracker2.getInstance().getSdkData();
        // Uses the configured interval for "days", otherwise a random 1-5 days
        int nextMaybeDays = sdkData != null && sdkData.getMaybeFrequencyType() != null && sdkData.getMaybeFrequencyType().equals("days") ? sdkData.getMaybeFrequencyInterval() : new Random().nextInt(5) + 1;

        long now = new Date().getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(now));
        // Adds calendar days in the default time zone, so a day may not be exactly 24 hours across
        // a clock change, unlike the fixed millisecond sizes in isPeriodPassed.
        calendar.add(Calendar.DATE, nextMaybeDays);

        Date secondDate = calendar.getTime();
        return secondDate.getTime();
    }

    public static boolean isPeriodPassed(Long timeStamp, int number, String periodType) {
        long now = new Date().getTime();
        long timeToCheck = 0;

        // An unknown type leaves timeToCheck at 0, so the result is true, and a null type throws.
        // Months count as 30 days; for example, 2 "weeks" adds 1,209,600,000 ms.
        switch (periodType) {
            case "days":
                timeToCheck = timeStamp + (number * 86400000L);
                break;
            case "weeks":
                timeToCheck = timeStamp + (number * 604800000L);
                break;
            case "months":
                timeToCheck = timeStamp + (number * 2592000000L);
                break;
        }

        return !(now < timeToCheck);
    }

    public static boolean isMaybeDue(String id) {
        StateTimeRecord stateTimeRecord = PromoStorage.getInstance().getPromotions().get(id);
        Long time = stateTimeRecord != null ? stateTimeRecord.getTime() : null;
        String state = stateTimeRecord != null ? stateTimeRecord.getState() : null;
        long now = new Date().getTime();
        return !((time == null) || (state == null) || !state.equals("abbi://maybe") || now < time);
    }

    public static boolean checkPeriodPassed(String id, int number, String periodType) {
        try {
            if (classifyPeriod(periodType).equals("time")) {
                StateTimeRecord stateTimeRecord = PromoStorage.getInstance().getPromotions().get(id);
                Long time = stateTimeRecord != null ? stateTimeRecord.getTime() : null;
                // A missing record counts as time 0, so its period has always passed.
                Long timeStamp = time != null ? time : 0L;
                return isPeriodPassed(timeStamp, number, periodType);
            } else if (classifyPeriod(periodType).equals("session")) {
                Integer value = PromoStorage.getInstance().getSessionCounters().get(id);
                // Not passed only while a counter exists and is at most number: with number 3, a
                // counter of 2 gives false, while a counter of 4 or no counter gives true.
                return !(value != null && value <= number);
            }
        } catch (Exception e) {
            SdkLogger.error("Failed to check if period passed " + e.getMessage());
        }
        // Any other classification, and any exception such as a null periodType, ends here as
        // passed.
        return true;
    }

    public static String classifyPeriod(String periodType) {
        switch (periodType) {
            case "days":
            case "weeks":
            case "months":
                return "time";
            case "sessions":
                return "session";
            default:
                return periodType;
        }
    }
}
