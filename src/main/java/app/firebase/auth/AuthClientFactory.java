/*
 * Always builds a ContentProviderAuthClient that wraps the given controller.
 */
package app.firebase.auth;

import com.ralverex.firebase.FirebaseAuthController;

public final class AuthClientFactory {
  public static AuthClient create(FirebaseAuthController controller) {
    return new ContentProviderAuthClient(controller);
  }
}
