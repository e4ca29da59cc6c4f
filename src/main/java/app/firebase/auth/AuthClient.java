/*
 * Contract for an auth back end that hooks into sign-in, sign-out, auto-login saving and
 * user-document batch writes.
 */
package app.firebase.auth;

import app.tasks.OnFailureListener;
import com.google.firebase.firestore.WriteBatch;

import util.Stream;

public interface AuthClient {

  void runAfterSignIn(Runnable updateAuthState);

  void onSignOut();

  void saveAutoLoginInfo(AuthProvider provider);

  void applyToUserDocument(OnFailureListener onFailureListener,
      Stream.ResultCallback<WriteBatch> listener);
}
