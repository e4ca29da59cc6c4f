package app.util.base;

/**
 *     A {@link Supplier} supplies a value of type {@code T}.*/
public interface Supplier<T> {

    /**
     * The interface leaves open whether repeated calls return the same value.
     */
    T get();
}
