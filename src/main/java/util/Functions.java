/*
 * Holds BiCallback, a two-argument callback returning nothing.
 */
package util;

public final class Functions {

    private Functions() {
    }

    public interface BiCallback<A, B> {
        void apply(A first, B second);
    }
}
