// Stand-in for the analytics and remote-options SDK: records events and purchases, holds options.
package analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class OptionsProvider {
    private static final String TAG = "OptionsProvider";
    private static OptionsProvider instance;

    private final List<String> events = new ArrayList<>();
    private final Map<String, String> options = new HashMap<>();

    private OptionsProvider() {
    }

    public static synchronized OptionsProvider getInstance() {
        if (instance == null) {
            instance = new OptionsProvider();
        }
        return instance;
    }

    /** Recorded as {@code name {key=value, ...}}, with " timed" when timed. */
    public synchronized void logEvent(String name, Map<String, String> params, boolean timed) {
        record(name + " " + (params == null ? "{}" : new TreeMap<>(params)) + (timed ? " timed" : ""));
    }

    /** Recorded as {@code purchase sku currency amount}. */
    public synchronized void logPurchase(String sku, String currency, double amount) {
        record(String.format(Locale.US, "purchase %s %s %.2f", sku, currency, amount));
    }

    /** The remote option's value, "" when none is held. */
    public synchronized String getOptions(String name) {
        String value = options.get(name);
        return value == null ? "" : value;
    }

    /** For runs: the remote option's value. */
    public synchronized void setOptions(String name, String value) {
        options.put(name, value);
    }

    /** For runs: the events and purchases recorded so far, oldest first. */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private void record(String entry) {
        events.add(entry);
        Log.i(TAG, entry);
        System.out.println("[analytics] " + entry);
    }
}
