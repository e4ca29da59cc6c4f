package logging;

import android.util.Log;

/**
 * A tagged logger over android.util.Log. The boolean-taking methods write only when their flag is
 * true, so a caller can switch a message off at the call site.
 */
public final class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Each call makes a new Logger; nothing is cached per tag.
     */
    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void info(boolean enabled, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    /**
     * Writes at debug level, the same as debug(boolean, String).
     */
    public void log(boolean enabled, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public void debug(boolean enabled, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    public void error(String message, Exception e) {
        Log.e(tag, message, e);
    }

    /**
     * The exception's own text is appended to the message, which callers end with ": ".
     */
    public void logException(String message, Exception e) {
        // Example: "Load failed: " with an IOException gives "Load failed: java.io.IOException: "
        // followed by the exception's message; a null message shows as "null".
        Log.e(tag, message + e, e);
    }
}
