/*
 * Static guards that throw IllegalArgumentException, NullPointerException or IllegalStateException
 * when a condition fails. The checkNotNull forms return the reference so they can be used inline.
 */
package app.util.base;

import java.util.Locale;

public class Preconditions {

    public static void checkArgument(boolean value, String message, Object... errorMessageArgs) {
        if (!value) {
            // Formats with the default locale, unlike the Locale.US template form of checkNotNull.
            throw new IllegalArgumentException(String.format(message, errorMessageArgs));
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf turns a null message into the text "null".
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String errorMessageTemplate,
                                          Object... errorMessageArgs) {
        if (reference == null) {
            throw new NullPointerException(String.format(Locale.US, errorMessageTemplate, errorMessageArgs));
        }
        return reference;
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
