/*
 * Implements CrashManagerBase's two recording hooks; both go through writeReport, which builds one
 * text block and appends it to the report file.
 */
package com.ralverex.crashmanager;

import com.ralverex.FriendsApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import logging.Logger;

import util.Strings;

/**
 * Appends every error and crash report, with the tails of the game's logs and the current
 * player's profile, to CrashReports.txt in the storage folder.
 */
public class CrashManager extends CrashManagerBase {
    private static final String REPORT_FILE = "CrashReports.txt";
    /**
     * Byte budgets handed to combinedLogs: 16384 and 8192.
     */
    private static final int LOG_BYTES = 16 * 1024;
    private static final int JAVA_LOG_BYTES = 8 * 1024;

    private final Logger logger = Logger.getLogger("CrashManager");

    @Override
    protected void recordError(String error) {
        writeReport("Error", error, null);
    }

    @Override
    protected void recordCrash(String text, String details) {
        writeReport("Crash", text, details);
    }

    /**
     * Synchronized so two reports from this instance are not interleaved in the file.
     */
    private synchronized void writeReport(String kind, String message, String details) {
        // Each report starts with "=====", the kind and the current date, with CRLF line endings
        // throughout.
        StringBuilder report = new StringBuilder("=====").append(kind).append(' ').append(new Date()).append("\r\n")
                .append(message).append("\r\n");
        // Errors pass null details, so their report has no details line.
        if (details != null) report.append(details).append("\r\n");
        report.append("-----Log.txt\r\n-------\r\n").append(combinedLogs(LOG_BYTES, JAVA_LOG_BYTES)).append("\r\n");
        File profile = findPlayersProfile();
        if (profile != null) {
            // An unreadable profile still gets its header, with an empty body.
            StringBuilder content = Strings.readFile(profile, true);
            report.append("-----").append(profile.getName()).append("\r\n-------\r\n")
                    .append(content == null ? "" : content).append("\r\n");
        }
        File file = new File(FriendsApplication.getStoragePath(), REPORT_FILE);
        // Opened in append mode, so earlier reports are kept; the stream is UTF-8 and closed by
        // try-with-resources.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            out.write(report.toString());
        } catch (IOException e) {
            // A write failure is only logged, so reporting never throws.
            logger.error("Can't write " + file, e);
        }
    }
}
