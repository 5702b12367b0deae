/*
 * Appends timestamped lines to a daily log file named Log_<date>.txt under the app's storage path,
 * then deletes every other Log_ file except today's and yesterday's. Any failure is reported to
 * logcat instead of being thrown.
 */
package com.app.local_log;

import android.text.format.Time;
import android.util.Log;

import com.app.storage.FunctionStack;
import com.app.trendis.TrendisApp;
import com.facebook.GraphRequest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LocalLog {

    public static String DATE_FORMAT = "dd MMM yyyy";
    /**
     * Set once when the class loads, from TrendisApp.storagePath at that moment.
     */
    private static String logDir = TrendisApp.storagePath + "Logs";

    public static void writeLog(String className, String message, Exception err) {
        String logTime, logText;
        logTime = currentTimestamp();
        String timestamp;
        try {
            FunctionStack.createAppDirectory();
            // Create a new directory if it isn't already there
            File dir = new File(logDir);
            if (!dir.exists()) dir.mkdirs();

            // Yesterday's file name comes from now minus 1000·60·60·24 = 86,400,000 ms, so a call
            // just after midnight keeps the file of the day that just ended.
            timestamp = formatDate(System.currentTimeMillis() - 1000L * 60L * 60L * 24L);
            String fnOld = "Log_" + timestamp + ".txt";
            timestamp = formatDate(System.currentTimeMillis() + 0);
            String fnNew = "Log_" + timestamp + ".txt";

            // Append to this file
            String filePath = dir + "/" + fnNew;

            // Open the file, create it if it doesn't exist
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(
                    filePath, true)));
            // The message and className are joined with no separator; an exception adds ":" and
            // its toString after the class name.
            logText = logTime + " - " + message;
            if (err != null) logText += className + ":" + err.toString();
            else logText += className;
            // Write/Append this text to the file
            out.println(logText);
            out.close();
            // Pruning runs after every write, so the directory never holds more than two matching
            // log files for long.
            removeStaleLogs(dir, fnNew, fnOld);
        } catch (Exception e) {
            Log.d(className, logTime + e.getMessage());
        }
    }

    /**
     * Formats the date in the device's local time zone; on failure it returns "", which turns the
     * file name into "Log_.txt".
     */
    public static String formatDate(Long milliSeconds) {
        try {
            Time time = new Time();
            time.set(milliSeconds);
            return time.format("%Y-%m-%d");
        } catch (Exception e) {
            return "";
        }
    }

    // Get the current timestamp
    public static String currentTimestamp() {
        Calendar cal = Calendar.getInstance();
        // hh is the hour on a 12-hour clock, and the pattern has no AM/PM field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        return sdf.format(cal.getTime());
    }

    // Remove logs other than today's and yesterday's
    private static void removeStaleLogs(final File logDir, String fnNew, String fnOld) {
        try {
            for (File item : logDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Only names that start with "Log_" and end with ".txt" are considered; other
                    // files in the directory are left alone.
                    return filename.matches("Log_.*\\.txt");
                }
            })) {
                String filename = item.getName();
                // Names are compared ignoring case; if listFiles returns null, the loop throws and
                // the catch below logs the error.
                if (item.exists() && !filename.equalsIgnoreCase(fnNew) && !filename.equalsIgnoreCase(fnOld)) {
                    System.err.println("Can't remove " + item.getAbsolutePath());
                    item.delete();
                } else {
                    System.err.println("Can't remove " + item.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            Log.d(GraphRequest.TAG, e.toString());
        }
    }
}
