/*
 * Runnable posted by FileLogger.log that stores one entry's text in the logger's buffer at the
 * next free slot, then flushes the buffer to file once it is full.
 */
package abbi.io.abbisdk;

public class EntryAppender implements Runnable {
    public final FileLogger fileLogger;
    public final LogEntry entry;

    public EntryAppender(FileLogger fileLogger, LogEntry entry){
        this.fileLogger = fileLogger;
        this.entry = entry;
    }

    @Override
    public void run() {
        try {
            FileLogger.getEntries(fileLogger)[FileLogger.getEntryCount(fileLogger).getAndIncrement()] = entry.toString();
            // The flush runs when the count reaches maxEntries, so with 200 slots the 200th entry
            // triggers it.
            if (FileLogger.getEntryCount(fileLogger).get() == FileLogger.getMaxEntries(fileLogger)) {
                FileLogger.flushEntries(fileLogger);
            }
        } catch (Exception e){
            SdkLogger.error(e.getMessage());
        }
    }
}
