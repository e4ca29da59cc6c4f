// Stand-in for Firebase Auth: an in-memory auth server per app (email accounts, provider users, the signed-in user).
package com.google.firebase.auth;

import android.util.Patterns;

import app.tasks.Task;
import app.tasks.Tasks;

import com.google.firebase.FirebaseNetworkException;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private final FirebaseApp app;
    private final Map<String, FirebaseUser> emailUsers = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> providerUsers = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        return app.get(FirebaseAuth.class, FirebaseAuth::new);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // A null or malformed email fails the task here; the library throws
        // IllegalArgumentException for an empty email or password before any call.
        Exception error = checkCall(email);
        if (error != null)
            return Tasks.forException(error);
        FirebaseUser user = emailUsers.get(email.toLowerCase());
        if (user == null)
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user with this email address."));
        if (!passwords.get(email.toLowerCase()).equals(password))
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is wrong for this email address."));
        return signedIn(user);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // As with sign-in, the library would throw for an empty email or password instead of
        // failing the task.
        Exception error = checkCall(email);
        if (error != null)
            return Tasks.forException(error);
        if (emailUsers.containsKey(email.toLowerCase()))
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "This email address is taken by another account."));
        if (password == null || password.length() < 6)
            return Tasks.forException(new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The password needs at least 6 characters."));
        FirebaseUser user = newUser();
        emailUsers.put(email.toLowerCase(), user);
        passwords.put(email.toLowerCase(), password);
        return signedIn(user);
    }

    /** Signs in the provider's user the credential names, making that user on first sign-in. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (!app.isOnline())
            return Tasks.forException(new FirebaseNetworkException("No network connection."));
        if (credential.token == null || credential.token.isEmpty())
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The credential holds no token."));
        String key = credential.provider + ":" + credential.token;
        FirebaseUser user = providerUsers.get(key);
        if (user == null) {
            user = newUser();
            providerUsers.put(key, user);
        }
        return signedIn(user);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    /** The listener is told now and after each change of the signed-in user. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        // The stub calls the listener at once on the calling thread; the library posts its
        // callbacks to the main thread.
        listener.onAuthStateChanged(this);
    }

    private Exception checkCall(String email) {
        if (!app.isOnline())
            return new FirebaseNetworkException("No network connection.");
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches())
            return new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is malformed.");
        return null;
    }

    private static FirebaseUser newUser() {
        return new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28));
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult(user));
    }

    private void setCurrentUser(FirebaseUser user) {
        if (user == currentUser)
            return;
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners))
            listener.onAuthStateChanged(this);
    }
}
