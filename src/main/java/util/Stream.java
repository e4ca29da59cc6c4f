package util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An eager, immutable sequence: each filter makes a new Stream over the kept elements.
 */
public final class Stream<T> {

    public interface Predicate<T> {
        boolean test(T value);
    }

    public interface ResultCallback<T> {
        void apply(T result);
    }

    public interface Applier<T, V> {
        void apply(T target, V value);
    }

    private final List<T> items;

    /**
     * Streams.of passes a fresh copy, so later changes to the source collection don't reach the
     * stream.
     */
    Stream(List<T> items) {
        this.items = items;
    }

    /**
     * Leaves this stream unchanged. The predicate runs once per element, in order.
     */
    public Stream<T> filter(Predicate<? super T> predicate) {
        List<T> kept = new ArrayList<>();
        for (T item : items) {
            if (predicate.test(item)) {
                kept.add(item);
            }
        }
        return new Stream<>(kept);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int count() {
        return items.size();
    }

    /**
     * The first element, or null when the stream is empty.
     */
    public T first() {
        return items.isEmpty() ? null : items.get(0);
    }

    public List<T> toList() {
        // A read-only view of this stream's list, not a copy.
        return Collections.unmodifiableList(items);
    }
}
