/*
 * Log record holding a level code, a message and a millisecond timestamp. toString formats the
 * timestamp as a local date and time.
 */
package abbi.io.abbisdk;

import android.text.format.DateFormat;

import java.util.Calendar;

public class LogEntry {
    public int code;
    public String message;
    public long timestamp;

    public LogEntry(int code, String message, long timestamp) {
        this.code = code;
        this.message = message;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        // Code 6 inserts "ERROR:" before the message. Other codes leave that slot empty, giving
        // "<date> :  message" with two spaces.
        return String.format("%s : %s %s", DateFormat.format("dd-MM-yyyy HH:mm:ss", c).toString(), code == 6 ? "ERROR:" : "", message);
    }
}
