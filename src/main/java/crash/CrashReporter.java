package crash;

/**
 * A crash reporter that registers itself when started.
 */
public interface CrashReporter {
    /**
     * Registers the reporter; CrashReporterRegistry keeps whichever started last.
     */
    void start();
}
