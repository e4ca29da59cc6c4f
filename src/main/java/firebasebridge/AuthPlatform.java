package firebasebridge;

import android.content.Intent;

/**
 * Sign-in providers behind the auth controller: Google, Facebook, sign-out and their activity results.
 */
public interface AuthPlatform {
    void signInWithGoogle();

    void signInWithFacebook();

    void signOut();

    /**
     * Sign-in results arrive here as activity results, passed as received.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
