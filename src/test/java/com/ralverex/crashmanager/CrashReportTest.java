/*
 * Checks CrashReports.txt in the application storage path. setUp resets the shadow bridge and
 * starts the launcher activity, and each test lays out log and save files and then triggers a
 * report through the native bridge. A sent report holds the message and its source, only the tail
 * of Log.txt, a "No file:" line for a missing log, and the current profile named in Players.xml. A
 * dummy exception with no logs and no current profile has no log text and no profile section.
 */
package com.ralverex.crashmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralverex.FriendsApplication;
import com.ralverex.FriendsActivity;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.ShadowBigFishNativeBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private File dir;

    @Before
    public void setUp() {
        ShadowBigFishNativeBridge.reset();
        Robolectric.buildActivity(FriendsActivity.class).setup();
        // The directory the app reports from; write and report resolve every name against it.
        dir = new File(FriendsApplication.getStoragePath());
    }

    private void write(String name, String text) throws Exception {
        File file = new File(dir, name);
        // Creates parent folders such as Saves when they are missing.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private String report() throws Exception {
        return Files.readString(new File(dir, "CrashReports.txt").toPath());
    }

    @Test
    public void sendReportHoldsMessageLogTailsAndProfile() throws Exception {
        // About 20 KB of filler puts OLDEST before the last 16 KB while NEWEST stays inside it.
        write("Log.txt", "OLDEST\n" + "x".repeat(20000) + "\nNEWEST\n");
        // Players.xml names bob as the current profile, so bob_profile.xml is the save added to
        // the report.
        write("Saves/Players.xml", "<Players><CurrentProfile Key=\"bob\"/></Players>");
        write("Saves/bob_profile.xml", "<Profile coins=\"7\"/>");
        BigFishNativeBridge.AppCenter_SendReport("boom", "in lua");
        // This report is read after idling the main looper, while the dummy exception below is
        // read without it.
        shadowOf(Looper.getMainLooper()).idle();
        String report = report();
        assertTrue(report.contains("boom\r\nin lua\r\n"));
        assertTrue(report.contains("NEWEST"));
        assertFalse(report.contains("OLDEST")); // only the last 16 KB of Log.txt
        assertTrue(report.contains("No file: LogJava.txt"));
        assertTrue(report.contains("-----bob_profile.xml\r\n-------\r\n<Profile coins=\"7\"/>"));
    }

    @Test
    public void dummyExceptionWithoutLogsOrCurrentProfile() throws Exception {
        write("Saves/Players.xml", "<Players/>");
        BigFishNativeBridge.SaveJavaDummyException();
        String report = report();
        assertTrue(report.startsWith("=====Error "));
        // "LUA CRASH" heads this report, and the Log.txt section then holds only its "No file"
        // line.
        assertTrue(report.contains("LUA CRASH\r\n-----Log.txt\r\n-------\r\nNo file: Log.txt"));
        assertTrue(report.contains("No file: LogJava.txt"));
        assertFalse(report.contains("profile"));
    }
}
