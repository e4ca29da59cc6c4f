/*
 * Static entry points that look up the registered crash reporter and forward errors and crash
 * reports to it when it is a CrashManagerBase.
 */
package com.ralverex.crashmanager;

import crash.CrashReporterRegistry;

import logging.Logger;

/**
 * Hands errors and crash reports to the registered crash manager.
 */
public final class CrashReporter {
    private CrashReporter() {
    }

    public static void saveException(String error) {
        CrashManagerBase manager = getManager();
        if (manager != null) manager.recordError(error);
    }

    public static void sendReport(String text, String details) {
        CrashManagerBase manager = getManager();
        if (manager != null) manager.recordCrash(text, details);
    }

    /**
     * Returns null when no reporter is registered or it is of another kind; both callers then drop
     * the report.
     */
    private static CrashManagerBase getManager() {
        crash.CrashReporter reporter = CrashReporterRegistry.getReporter();
        if (reporter instanceof CrashManagerBase) return (CrashManagerBase) reporter;
        Logger.warn("CrashReporter", "No crash manager started");
        return null;
    }
}
