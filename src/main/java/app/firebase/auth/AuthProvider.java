/*
 * Sign-in providers, each carrying the lowercase name that AuthSession persists and later parses
 * back with fromProviderName.
 */
package app.firebase.auth;

public enum AuthProvider {
  None("none"),
  Google("google"),
  Facebook("facebook"),
  Mail("mail");

  private final String providerName;

  AuthProvider(String providerName) {
    this.providerName = providerName;
  }

  /**
   * Matching is exact and case-sensitive, so null, "Google" or any unknown name all fall back to
   * None.
   */
  public static AuthProvider fromProviderName(String providerName) {
    if (providerName == null) {
      return AuthProvider.None;
    }
    if (providerName.equals(AuthProvider.Google.getProviderName())) {
      return AuthProvider.Google;
    }
    if (providerName.equals(AuthProvider.Facebook.getProviderName())) {
      return AuthProvider.Facebook;
    }
    if (providerName.equals(AuthProvider.Mail.getProviderName())) {
      return AuthProvider.Mail;
    }
    return AuthProvider.None;
  }

  public String getProviderName() {
    return providerName;
  }
};
