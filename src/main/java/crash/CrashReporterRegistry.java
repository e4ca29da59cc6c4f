package crash;

/**
 * Holds the crash reporter that was started last.
 */
public final class CrashReporterRegistry {
    /**
     * volatile: a reporter registered on one thread is visible to others.
     */
    private static volatile CrashReporter reporter;

    private CrashReporterRegistry() {
    }

    public static void register(CrashReporter crashReporter) {
        reporter = crashReporter;
    }

    /** The registered reporter, or null before one is started. */
    public static CrashReporter getReporter() {
        return reporter;
    }
}
