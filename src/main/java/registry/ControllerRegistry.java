/*
 * Keeps one process-wide, ordered list of lifecycle listeners with no duplicates; register adds to
 * it, and getListeners hands out a copy to iterate over.
 */
package registry;

import java.util.ArrayList;
import java.util.List;

import lifecycle.ActivityLifecycleListener;

/**
 * The lifecycle listeners FriendsActivity hands its lifecycle to, in registration order.
 */
public final class ControllerRegistry {
    private static final List<ActivityLifecycleListener> listeners = new ArrayList<>();

    private ControllerRegistry() {
    }

    public static void register(ActivityLifecycleListener listener) {
        // Duplicates are found with equals, so registering the same listener twice keeps only its
        // first position.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static List<ActivityLifecycleListener> getListeners() {
        // A copy, so a caller looping over it is not affected by registrations made during the
        // loop.
        return new ArrayList<>(listeners);
    }
}
