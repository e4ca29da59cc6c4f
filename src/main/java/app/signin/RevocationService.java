/*
 * Binder interface for revoking sign-in access and signing out, implemented by
 * RevocationServiceImpl.
 */
package app.signin;

import android.os.IInterface;

public interface RevocationService extends IInterface {
    void revokeAccess();

    void signOut();
}
