package app.firebase.auth;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.firestore.h0_2;

import util.Stream;

public interface AuthClient {

  void runAfterSignIn(Runnable updateAuthState);

  void onSignOut();

  void saveAutoLoginInfo(AuthProvider provider);

  void applyToUserDocument(OnFailureListener onFailureListener,
      Stream.ResultCallback<h0_2> listener);
}
