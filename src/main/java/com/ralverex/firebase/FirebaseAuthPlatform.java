/*
 * Carries out Google One Tap and Facebook sign-in, feeds the resulting provider token into
 * Firebase Auth on the app named "Catalog", then tells the controller which provider succeeded.
 * Each sign-in first checks connectivity through the native bridge and shows the long-operation
 * UI. The provider UI then runs as an activity, and its result comes back only through
 * onActivityResult, which sends request code 421 to the Google path and every other code to the
 * Facebook callback manager. The sign-in client, request, login button and callback manager are
 * built on first use and reused.
 */
package com.ralverex.firebase;

import android.content.Intent;
import android.content.IntentSender;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.widget.LoginButton;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import app.tasks.Task;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.firebase.auth.AuthProvider;
import app.firebase.auth.FirebaseAuthUtils;

import firebasebridge.AuthPlatform;

import com.google.firebase.FirebaseApp;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;

import logging.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FirebaseAuthPlatform implements AuthPlatform {

    /**
     * Receives registerUserInDbIfNeeded with the provider after a Firebase sign-in succeeds.
     */
    private final FirebaseAuthController controller;
    private final Logger log = Logger.getLogger("FirebaseAuthPlatform");
    /**
     * Created together with the login button, so it stays null until the first interactive
     * Facebook login; onActivityResult forwards to it only once it is set.
     */
    private CallbackManager facebookCallbackManager;
    private LoginButton facebookLoginButton;
    private SignInClient signInClient;

    //Request passed to SignInClient.beginSignIn(); built once and reused
    private BeginSignInRequest signInRequest;

    //Request code for the One Tap sign-in intent
    private final int oneTapRequestCode = 421;

    public FirebaseAuthPlatform(FirebaseAuthController controller) {
        this.controller = controller;
    }

    @Override
    public void signInWithGoogle() {

        if( !BigFishNativeBridge.IsInternetConnectionPresent()){
            BigFishNativeBridge.callGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
            return;
        }
        BigFishNativeBridge.ShowLongOperationUI();

        // Ensures the "Catalog" app is registered, because handleGoogleSignInIntent later looks it
        // up by name.
        FirestoreCatalog.initFirebase();

        // signOut can also create this client, so whichever method runs first builds it.
        if( signInClient == null){
            signInClient = Identity.getSignInClient(Cocos2dxActivity.S());
        }
        if( signInRequest == null) {

            String webClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

            // Asks for saved passwords as well as Google ID tokens; the ID token is issued for the
            // server client id set just above.
            signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                    .setSupported(true)
                    .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                    .setSupported(true)
                    .setServerClientId(webClientId)
                    // Show all accounts on the device.
                    .setFilterByAuthorizedAccounts(false)
                    .build())
                .build();
        }

        // Asynchronous: success launches the One Tap activity through startOneTapUi, and failure
        // hides the long-operation UI and shows the error as a toast.
        signInClient.beginSignIn(signInRequest)
            .addOnSuccessListener(this::startOneTapUi)
            .addOnFailureListener(e -> reportSignInError(e));
    }

    @Override
    public void signInWithFacebook() {

        if( !BigFishNativeBridge.IsInternetConnectionPresent()){
            BigFishNativeBridge.callGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
            return;
        }
        BigFishNativeBridge.ShowLongOperationUI();

        FirestoreCatalog.initFirebase();

        com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
        // A current, unexpired Facebook token goes straight to Firebase without showing any
        // Facebook UI.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        if( isLoggedIn){
            handleFacebookToken(accessToken);
            return;
        }

        // The button and its callback are registered once; later calls reuse them and only click
        // again.
        if( facebookLoginButton == null) {
            // Initialize Facebook Login button
            facebookLoginButton = new LoginButton(Cocos2dxActivity.S());

            facebookLoginButton.setReadPermissions("email", "public_profile");
            // Register a callback to respond to the user
            facebookCallbackManager = CallbackManager.Factory.create();
            // These callbacks run only after onActivityResult passes the Facebook activity result
            // to facebookCallbackManager.
            facebookLoginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    handleFacebookToken(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    log.info("onCancel");
                    BigFishNativeBridge.HideLongOperationUI();
                }

                @Override
                public void onError(FacebookException exception) {
                    BigFishNativeBridge.HideLongOperationUI();
                    log.error(exception.getLocalizedMessage());
                    FirebaseAuthUtils.showToast(exception.getLocalizedMessage());
                }
            });
        }
        // The button is used only to start the login flow; its outcome arrives later through
        // onActivityResult.
        facebookLoginButton.performClick();
    }

    @Override
    public void signOut() {

        // Each provider is signed out only when it reports a current session; the Firebase session
        // on the "Catalog" app is left as it is here.
        if( com.facebook.AccessToken.getCurrentAccessToken() != null ){
            LoginManager.getInstance().logOut();
        }

        if( GoogleSignIn.getLastSignedInAccount(Cocos2dxActivity.S()) != null ){
            if( signInClient == null){
                signInClient = Identity.getSignInClient(Cocos2dxActivity.S());
            }
            signInClient.signOut();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 421 marks the One Tap result started by startOneTapUi; any other code is
        // offered to the Facebook callback manager.
        if(requestCode == oneTapRequestCode) {
            handleGoogleSignInIntent(data);
        } else if(facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Turns the Facebook access token string into a Firebase credential and signs in on the
     * "Catalog" app, which signInWithFacebook registered beforehand.
     */
    private void handleFacebookToken(com.facebook.AccessToken token) {

        FirebaseApp app = FirebaseApp.getInstance("Catalog");
        FirebaseAuth auth = FirebaseAuth.getInstance(app);

        auth.signInWithCredential(FacebookAuthProvider.getCredential(token.getToken()))
            .addOnCompleteListener(task -> onFacebookSignInComplete(task));
    }

    private void handleGoogleSignInIntent(Intent data) {

        FirebaseApp app = FirebaseApp.getInstance("Catalog");
        FirebaseAuth auth = FirebaseAuth.getInstance(app);

        try {
            // Throws ApiException when the intent carries no sign-in credential; the catch shows
            // the message as a toast and hides the long-operation UI.
            SignInCredential credential = signInClient.getSignInCredentialFromIntent(data);
            String idToken = credential.getGoogleIdToken();

            // A saved-password credential has no Google ID token, so it leads to no Firebase
            // sign-in here.
            if (idToken !=  null) {
                // Got an ID token from Google. Use it to authenticate with Firebase
                auth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
                    .addOnCompleteListener(task -> onGoogleSignInComplete(task));
            }
        } catch ( com.google.android.gms.common.api.ApiException e ) {
            String msg = e.getLocalizedMessage();
            FirebaseAuthUtils.showToast(msg);
            BigFishNativeBridge.HideLongOperationUI();
        }
    }

    private void startOneTapUi( BeginSignInResult result ){

        try {
            // Launch the One Tap UI from the returned PendingIntent
            Cocos2dxActivity.S().startIntentSenderForResult(
                result.getPendingIntent().getIntentSender(), oneTapRequestCode,
                null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            log.error("Couldn't start One Tap UI: " + e.getLocalizedMessage());
            FirebaseAuthUtils.showToast(e.getLocalizedMessage());
            BigFishNativeBridge.HideLongOperationUI();
        }
    }

    /**
     * Failure path for beginSignIn: logs at info level, shows the message as a toast and hides the
     * long-operation UI.
     */
    private void reportSignInError(Exception e) {

        log.info(e.getLocalizedMessage());
        FirebaseAuthUtils.showToast(e.getLocalizedMessage());
        BigFishNativeBridge.HideLongOperationUI();
    }

    private void onFacebookSignInComplete(Task task) {

        // A true result from handleFailure is treated as failure: the Facebook session is dropped
        // so a retry starts fresh, and the long-operation UI is hidden.
        if( FirebaseAuthUtils.handleFailure(task, "HandleFacebookAccessToken. ")) {
            LoginManager.getInstance().logOut();
            BigFishNativeBridge.HideLongOperationUI();
        } else {
            log.info( "HandleFacebookAccessToken:success");
            FirebaseAuthUtils.showToast("Facebook log-in success!");
            // Facebook is logged out after a successful Firebase sign-in as well, so the next
            // signInWithFacebook finds no current token and runs the login flow again.
            controller.registerUserInDbIfNeeded(AuthProvider.Facebook);

            LoginManager.getInstance().logOut();
        }
    }

    private void onGoogleSignInComplete(Task task) {
        // A true result from handleFailure ends here; on success AuthProvider.Google is passed to
        // the controller.
        if (FirebaseAuthUtils.handleFailure(task, "HandleGoogleAccessToken. ")) {
            return;
        } else {
            log.info("HandleGoogleAccessToken:success");
            FirebaseAuthUtils.showToast("Google log-in success!");
            controller.registerUserInDbIfNeeded(AuthProvider.Google);
        }
    }

}
