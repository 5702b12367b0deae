/*
 * Checks that LocalLog appends each entry to a log file named by today's date in the Logs folder
 * under the app's storage path. While writing, it must delete an older dated log but keep
 * yesterday's log and a file that does not follow the Log_ naming.
 */
package com.app.local_log;

import com.app.trendis.TrendisApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LocalLogTest {

    @Test
    public void appendsToTodaysFileAndPrunesOlderOnes() throws Exception {
        File dir = new File(TrendisApp.storagePath + "Logs");
        dir.mkdirs();
        File old = new File(dir, "Log_2001-01-01.txt");
        // 86400000 ms is one day, so this file carries yesterday's date and must survive the
        // pruning.
        File yesterday = new File(dir, "Log_" + LocalLog.formatDate(System.currentTimeMillis() - 86400000L) + ".txt");
        File other = new File(dir, "notes.txt");
        assertTrue(old.createNewFile() && yesterday.createNewFile() && other.createNewFile());

        LocalLog.writeLog("Tag", "first", null);
        LocalLog.writeLog("Tag", "second", new IllegalStateException("boom"));

        File today = new File(dir, "Log_" + LocalLog.formatDate(System.currentTimeMillis()) + ".txt");
        String text = new String(Files.readAllBytes(today.toPath()), "UTF-8");
        // With no throwable the message is followed directly by the tag and a newline. With a
        // throwable, a colon and the exception's toString follow the tag.
        assertTrue(text.contains(" - firstTag\n"));
        assertTrue(text.contains(" - secondTag:java.lang.IllegalStateException: boom"));
        assertFalse(old.exists());
        assertTrue(yesterday.exists() && other.exists());
    }
}
