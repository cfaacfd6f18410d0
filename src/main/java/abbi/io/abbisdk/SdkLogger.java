/*
 * Acts as a central static logger. Each level method builds a tag and calls logMessage, which
 * returns at once unless debugEnabled is set. logMessage finds the first stack frame outside this
 * class, puts that frame's method name in front of the message and appends its class name to the
 * tag. It then writes to Logcat, the optional LogListener and the FileLogger. debugEnabled and
 * logListener are shared mutable statics, so a change affects every later call.
 */
package abbi.io.abbisdk;

import android.util.Log;

import java.io.File;

/**
 * Static logger that writes only while debugEnabled is set; each message is tagged with the
 * calling class and method and is also sent to the listener and the file log.
 */
public abstract class SdkLogger {
    // debug logging is off by default
    public static boolean debugEnabled = false;

    /**
     * Optional. When it is null, only Logcat and the file receive messages.
     */
    public static LogListener logListener;

    /**
     * Created once when the class loads, and shared by logging, flushLogs and getLogDirectory.
     */
    public static FileLogger fileLogger = new FileLogger();

    public static void error(String message, Object... args) {
        // The numbers are the android.util.Log priorities: 6 ERROR, 5 WARN, 4 INFO, 3 DEBUG, 2
        // VERBOSE.
        logMessage("WalkMeSDK: ", 6, message, args);
    }

    /**
     * The category variants put the constant's name and a colon after the prefix, so the caller's
     * class name follows it in the tag.
     */
    public static void error(LogCategory category, String message, Object... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("WalkMeSDK: ");
        sb.append(category);
        sb.append(": ");
        logMessage(sb.toString(), 6, message, args);
    }

    public static void warn(String message, Object... args) {
        logMessage("WalkMeSDK: ", 5, message, args);
    }

    public static void info(String message, Object... args) {
        logMessage("WalkMeSDK: ", 4, message, args);
    }

    public static void info(LogCategory category, String message, Object... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("WalkMeSDK: ");
        sb.append(category);
        sb.append(": ");
        logMessage(sb.toString(), 4, message, args);
    }

    public static void verbose(String message, Object... args) {
        logMessage("WalkMeSDK: ", 2, message, args);
    }

    public static void verbose(LogCategory category, String message, Object... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("WalkMeSDK: ");
        sb.append(category);
        sb.append(": ");
        logMessage(sb.toString(), 2, message, args);
    }

    public static void debug(String message, Object... args) {
        logMessage("WalkMeSDK: ", 3, message, args);
    }

    public static void debug(LogCategory category, String message, Object... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("WalkMeSDK: ");
        sb.append(category);
        sb.append(": ");
        logMessage(sb.toString(), 3, message, args);
    }

    /**
     * Stack traces go to standard error through printStackTrace, not to Logcat, the listener or
     * the file log.
     */
    public static void logThrowable(Throwable e) {
        if (debugEnabled) {
            e.printStackTrace();
        }
    }

    public static void logException(Exception e) {
        if (debugEnabled) {
            e.printStackTrace();
        }
    }

    public enum LogCategory {
        FIND_ELEMENT("FIND_ELEMENT"),
        NETWORK("NETWORK"),
        SEGMENTATION("SEGMENTATION"),
        SWT("SWT");

        /**
         * The name argument is not stored, so log output uses the enum's toString.
         */
        LogCategory(String _name) {}
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    // appends information to the message
    public static void logMessage(String tag, int priority, String msg, Object... args) {
        // skip if WalkMe debug is set to false
        if (msg == null || !debugEnabled) return;
        // Any failure during formatting or output is written straight to Log.e, so logging never
        // throws to the caller.
        try {
            String myTag = tag;
            String line;
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            StackTraceElement caller=null;
            // get calling method
            if (traces.length > 2) {
                // Starts at index 2 to skip the getStackTrace and logMessage frames, then skips
                // every frame from this logger's own class.
                for (int i = 2; i < traces.length; i++) {
                    // getCanonicalName is compared with getClassName, and the two agree for this
                    // top-level class. A frame from a nested class of SdkLogger would therefore
                    // count as the caller.
                    if (!traces[i].getClassName().equals(SdkLogger.class.getCanonicalName())) {
                        caller = traces[i];
                        break;
                    }
                }
                if (caller == null) {
                    // If every frame belongs to the logger, nothing is logged.
                    return;
                }
                // Say the caller is method run in class x.Foo: the tag becomes the prefix plus
                // x.Foo, and the line becomes run(): followed by the message.
                myTag += caller.getClassName();
                line = caller.getMethodName()+"(): "+msg;
            } else {
                // The caller is unknown only when the stack has two or fewer frames, and then the
                // tag stays the bare prefix.
                line = "noMethodFound() " + msg;
            }
            if (args != null && args.length > 0) {
                // String.format runs only when args are given, so a message with a '%' and no args
                // is printed as is.
                Log.println(priority, myTag, String.format(line, args));
            }
            else {
                Log.println(priority, myTag, line);
            }
            if (logListener != null) {
                // The listener receives the unformatted line.
                logListener.onLog(priority, myTag, line);
            }
            // log to file
            fileLogger.log(new LogEntry(priority, myTag + ": " + (args != null && args.length > 0 ? String.format(line, args) : line), System.currentTimeMillis()));
        } catch (Exception e) {
            // Uses the original tag, so this fallback does not depend on the caller lookup having
            // succeeded.
            Log.e(tag, "Failed to show log.\npriority: " + priority + ".\nmsg: " + msg + ".\nerror: " + e.getMessage());
        }
    }

    /**
     * Receives every logged line while debugEnabled is set, together with the Log priority number
     * and the full tag.
     */
    public interface LogListener {
        abstract void onLog(int priority, String tag, String msg);
    }

    /**
     * Only the file log is cleared.
     */
    public static void flushLogs() {
        fileLogger.clearLog();
    }

    /**
     * The returned File is whatever exportLog gives back.
     */
    public static File getLogDirectory() {
        return fileLogger.exportLog();
    }
}
