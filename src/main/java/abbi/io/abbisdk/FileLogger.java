/*
 * Buffers log entries in memory and writes them to a text file in the app's files directory. log()
 * posts each entry to a background worker, which appends it to the entries array. When the array
 * fills, or the app goes to the background while debug logging is on, saveAllEntries hands the
 * array to a LogWriterTask and starts a fresh one. The static fileLock is shared with
 * LogWriterTask so that writing, clearing and exporting do not overlap. exportLog copies at most
 * the last maxLogSize bytes into a separate file.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Logger object that writes logs to file storage
 */

public class FileLogger implements BroadcastListener {
    /**
     * Static with one permit, so every FileLogger instance and every LogWriterTask share one lock
     * on the log file.
     */
    public static Semaphore fileLock;

    public static String logFileName = "WMLogger.txt";

    public int maxEntries = 200;
    public AtomicInteger entryCount = new AtomicInteger(0);
    public long maxLogSize = 5000000L; // size in bytes
    /**
     * Created lazily on the first log() call.
     */
    public BackgroundWorker worker = null;

    public String[] entries;

    static {
        fileLock = new Semaphore(1);
    }

    public FileLogger() {
        entries = new String[maxEntries];
        // Each new FileLogger registers here for foreground and background broadcasts.
        BroadcastRegistry.getInstance().register(this, "walkme.sdk.IS_APP_FOREGROUND");
    }

    public static Semaphore getFileLock() {
        return fileLock;
    }

    public static String[] getEntries(FileLogger fileLogger) {
        return fileLogger.entries;
    }

    public static String getLogFileName() {
        return logFileName;
    }

    public static AtomicInteger getEntryCount(FileLogger fileLogger) {
        return fileLogger.entryCount;
    }

    public static int getMaxEntries(FileLogger fileLogger) {
        return fileLogger.maxEntries;
    }

    public static void flushEntries(FileLogger fileLogger) {
        fileLogger.saveAllEntries();
    }

    public void log(LogEntry entry) {
        if (worker == null) {
            worker = new BackgroundWorker("FileLogger");
        }
        worker.post(new EntryAppender(this,entry));
    }

    public final void copyTail(File source, File target) {
        RandomAccessFile raf = null;
        FileOutputStream fileOutputStream = null;

        try {
            raf = new RandomAccessFile(source, "r");
            // Only the tail is kept: with the 5,000,000-byte limit, a 7,000,000-byte file is read
            // from byte 2,000,000, and a smaller file is copied whole.
            long fromPos = (raf.length()-maxLogSize>0) ? raf.length()-maxLogSize : 0;
            raf.seek(fromPos);
            fileOutputStream = new FileOutputStream(target);
            int bytesRead;
            byte[] buffer = new byte[1024];
            while ((bytesRead = raf.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            Log.e("WalkMe","Problem on copying log file: " + e.getMessage());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onBroadcast(String intent, Bundle extras) {
        // flush entries to file on app minimize
        if(intent.equals("walkme.sdk.IS_APP_FOREGROUND")){
            // A missing extra defaults to foreground, so no flush happens.
            boolean isForeground = extras.getBoolean("walkme.sdk.IS_APP_FOREGROUND", true);

            if (!isForeground) {
                if (SdkLogger.debugEnabled) {
                    try {
                        saveAllEntries();
                    } catch (Exception e) {
                        Log.e("WalkMe","Problem on saveAllEntries: " + e.getMessage());
                    }
                }
            }
        }
    }

    public void clearLog() {
        try {
            fileLock.acquire();
            // The file path needs the current activity; when there is none, both the file and the
            // buffer stay as they are.
            Context context = ActivityTracker2.getInstance().getCurrentActivity();
            if (context != null) {
                File file = new File(context.getFilesDir(), logFileName);
                file.delete();
                entries = new String[maxEntries];
                entryCount.set(0);
            }

        } catch (Exception e) {
            Log.e("WalkMe","Problem on getting log file: " + e.getMessage());
        } finally {
            fileLock.release();
        }

    }

    public File exportLog() {
        File fileNew = null;
        File file = null;
        try {
            // The buffered entries go to a LogWriterTask first, and that task takes the same lock
            // for its write.
            saveAllEntries();
            fileLock.acquire();
            Context context = ActivityTracker2.getInstance().getCurrentActivity();
            if (context != null) {
                file = new File(context.getFilesDir(), logFileName);
                fileNew = new File(context.getFilesDir(), "copy_"+logFileName);
                copyTail(file, fileNew);
            }
        } catch (Exception e) {
            Log.e("WalkMe","Problem on getting log file: " + e.getMessage());
        } finally {
            fileLock.release();
        }
        // Null when there is no current activity; otherwise the copy file, even if copyTail logged
        // an error.
        return fileNew;
    }


    public final void saveAllEntries(){
        LogWriterTask task = new LogWriterTask();
        // AsyncTask.execute takes varargs of String[], so the buffer is wrapped as the single
        // parameter.
        String[][] entryList = new String[1][1];
        entryList[0] = entries;
        task.execute(entryList);
        // A new array replaces the old one instead of clearing it, so the task keeps sole use of
        // the array it was given.
        entries = new String[maxEntries];
        entryCount.set(0);
    }

}
