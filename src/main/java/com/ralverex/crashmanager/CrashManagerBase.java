/*
 * Collects crash diagnostics for a reporter that registers itself with the crash registry when
 * started. Subclasses supply how errors and crashes are recorded, and breakpad setup is native.
 * The static helpers build report text from the tails of two log files in the app storage
 * directory and locate the active player's profile file by reading the saves index.
 */
package com.ralverex.crashmanager;

import com.ralverex.FriendsApplication;

import util.Strings;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import crash.CrashReporter;
import crash.CrashReporterRegistry;

public abstract class CrashManagerBase implements CrashReporter
{
    protected CrashManagerBase()
    {
    }

    protected abstract void recordError(String error);

    protected abstract void recordCrash(String text, String details);

    protected native void setUpBreakpad(String path);

    @Override
    public void start()
    {
        CrashReporterRegistry.register(this);
    }

    /**
     * Returns at most the last `bytes` characters of a storage log, so a huge log cannot swamp a
     * report. A negative `bytes` keeps the whole file. A missing file or a failed read yields a
     * short marker text instead of null, so callers can append without checks. For example, a
     * 5000-character log with bytes 1000 keeps characters 4000 to 4999.
     */
    private static StringBuilder readTail(String logName, int bytes)
    {
        String logPath = FriendsApplication.getStoragePath();
        File logFile = new File(logPath, logName);
        if (!logFile.exists())
        {
            return new StringBuilder("No file: " + logName);
        }
        StringBuilder result = Strings.readFile(logFile, true);
        if (result == null)
            return new StringBuilder("result == null");
        if (bytes >= 0 && result.length() > bytes)
            return new StringBuilder(result.substring(result.length() - bytes));
        return result;
    }

    /**
     * Each log is trimmed on its own, and a separator header marks where the second log begins.
     */
    protected static StringBuilder combinedLogs(int logBytes, int javaLogBytes)
    {
        return readTail("Log.txt", logBytes)
                .append("\r\n\r\n-----LogJava.txt\r\n-------\r\n")
                .append(readTail("LogJava.txt", javaLogBytes));
    }

    /**
     * Reads Players.xml and takes the Key attribute of the first CurrentProfile element, so Key
     * "slot1" resolves to Saves/slot1_profile.xml. Returns null when the index file, the element
     * or the profile file is missing. Any parse failure, or a missing Key attribute (a
     * NullPointerException), is caught and also gives null.
     */
    public static File findPlayersProfile()
    {
        String storagePath = FriendsApplication.getStoragePath();
        File savesDir = new File(storagePath + "/Saves/");
        File playersFile = new File(savesDir, "Players.xml");
        if (!playersFile.exists())
            return null;

        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(playersFile);
            doc.getDocumentElement().normalize();
            NodeList nodes = doc.getElementsByTagName("CurrentProfile");
            if (nodes == null || nodes.getLength() == 0)
                return null;
            String profileName = nodes.item(0).getAttributes().getNamedItem("Key").getTextContent();
            playersFile = new File(savesDir,  profileName + "_profile.xml");
            if (playersFile.exists())
                return playersFile;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
