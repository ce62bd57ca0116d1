/*
 * Checks, under Robolectric, that LogUtil.writeToFile adds each text as one line of
 * .timer/info.log under external storage, prefixed with the date and time, and that a call made
 * while debug is off writes nothing.
 */
package com.dorrobex.tcsuperplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.uzkit.UZUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void writeToFileAppendsTimeStampedLinesUntilDebugIsOff() throws Exception {
        LogUtil.logd("a log line");
        LogUtil.writeToFile("first");
        LogUtil.writeToFile("second");
        LogUtil.setDebug(false);
        LogUtil.writeToFile("third");
        LogUtil.setDebug(true);
        List<String> lines = Files.readAllLines(new File(UZUtility.getExternaStoragePath() + ".timer/info.log").toPath());
        assertEquals(2, lines.size());
        // The parts of the time are joined by hyphens, not colons, and a colon separates the time
        // from the text.
        assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d:first"));
        assertTrue(lines.get(1).endsWith(":second"));
    }
}
