/*
 * Keeps the signed-in user id and provider in memory and mirrors them in a private
 * SharedPreferences file, so they survive restarts. The constructor reads the file once, and every
 * change through saveUser, saveCurrentUser or clear rewrites both keys.
 */
package app.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralverex.firebase.FirestoreCatalog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import com.google.firebase.FirebaseApp;

import util.Strings;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AuthSession {
  private String cachedUserId;
  private AuthProvider provider;

  public AuthSession() {
    loadPreferences();
  }

  /**
   * Initializes Firebase first, then reads the user from the app instance named "Catalog". It
   * returns null when nobody is signed in, and saveCurrentUser then stores that null as the cached
   * id.
   */
  private String currentFirebaseUserId() {
    FirestoreCatalog.initFirebase();
    FirebaseAuth auth = FirebaseAuth.getInstance(FirebaseApp.getInstance("Catalog"));
    FirebaseUser currentUser = auth.getCurrentUser();

    return currentUser != null ? currentUser.getUid() : null;
  }

  private void loadPreferences() {
    SharedPreferences sp =
        Cocos2dxActivity.getContext()
            .getSharedPreferences("AuthUserInfo_class", Context.MODE_PRIVATE);
    final String providerName = sp.getString("_provider", null);

    cachedUserId = sp.getString("_cachedUserId", null);
    // A missing or unrecognized provider name loads as None.
    provider = AuthProvider.fromProviderName(providerName);
  }

  private void savePreferences() {
    SharedPreferences.Editor editor =
        Cocos2dxActivity.getContext()
            .getSharedPreferences("AuthUserInfo_class", Context.MODE_PRIVATE).edit();
    editor.putString("_cachedUserId", cachedUserId);
    editor.putString("_provider", provider.getProviderName());
    // commit writes synchronously, so the values are on disk before the caller continues.
    editor.commit();
  }

  public void clear() {
    cachedUserId = null;
    provider = AuthProvider.None;
    savePreferences();
  }

  public String getCachedUserId() {
    return cachedUserId;
  }

  public boolean isUserIdEmpty() {
    return Strings.isNullOrEmpty(cachedUserId);
  }

  public void saveCurrentUser(AuthProvider provider) {
    saveUser(currentFirebaseUserId(), provider);
  }

  public void saveUser(String userId, AuthProvider provider) {
    this.cachedUserId = userId;
    this.provider = provider;
    savePreferences();
  }
}
