package util;

import java.util.ArrayList;
import java.util.Collection;

public final class Streams {

    private Streams() {
    }

    /**
     * A stream over a copy of the collection; null gives an empty stream.
     */
    public static <T> Stream<T> of(Collection<? extends T> items) {
        // Because it copies, later changes to the collection leave the stream as it was.
        return new Stream<>(items == null ? new ArrayList<T>() : new ArrayList<T>(items));
    }
}
