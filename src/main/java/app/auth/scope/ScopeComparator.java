/*
 * Orders Google Play services scopes by comparing their scope URI strings in natural string order,
 * through one shared stateless instance.
 */
package app.auth.scope;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

/**
 * Sorts scopes by their scope URI.
 */
public final class ScopeComparator implements Comparator<Scope> {
    public static final ScopeComparator INSTANCE = new ScopeComparator();

    private ScopeComparator() {
    }

    @Override
    public final int compare(Scope scope1, Scope scope2) {
        return scope1.getScopeUri().compareTo(scope2.getScopeUri());
    }
}
