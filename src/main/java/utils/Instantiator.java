package utils;

import app.util.base.Supplier;

public final class Instantiator {

    private Instantiator() {
    }

    /**
     * Makes the named class through its no-argument constructor; when the class is missing or
     * can't be made, returns the fallback's value instead.
     */
    public static Object create(String className, Supplier<?> fallback) {
        try {
            // LinkageError covers a class that fails to load or initialize. The fallback runs only
            // on failure, and its value is returned as is.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            return fallback.get();
        }
    }
}
