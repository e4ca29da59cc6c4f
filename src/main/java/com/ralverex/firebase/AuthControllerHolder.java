/*
 * Gives the app one shared AuthController, created on first request by handing Instantiator a
 * class name and a supplier that builds a NoOpAuthController, then caching the result in a static
 * field. The interface covers sign-in per provider, sign-out, wallet load and update, two
 * identifiers and activity-result forwarding. NoOpAuthController implements every method with an
 * empty body and returns empty strings from both getters.
 */
package com.ralverex.firebase;

import android.content.Intent;

import utils.Instantiator;

public class AuthControllerHolder {

    public interface AuthController {
        void signInWithGoogle();

        void signInWithFacebook();
        String getDeviceUdid();

        void signOutAll();
        void signInWithMail(String email, String password);

        void signInWithApple();

        void authenticateUser();

        void loadWalletValue(boolean registerInDB);
        void updateWalletValue(int walletValue, int purchaseValue, int spentValue);
        String getUserUid();
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static class NoOpAuthController implements AuthController {
        @Override
        public void signInWithGoogle(){}

        @Override
        public void signInWithFacebook(){}

        @Override
        public String getDeviceUdid() { return ""; }

        @Override
        public void signOutAll() {}

        @Override
        public void signInWithMail( String email, String password ){}

        @Override
        public void signInWithApple(){}

        @Override
        public void authenticateUser(){}

        @Override
        public void loadWalletValue(boolean registerInDB) {}

        @Override
        public void updateWalletValue(int walletValue, int purchaseValue, int spentValue){}

        @Override
        public String getUserUid(){return "";}

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data){}
    }

    /**
     * Null until the first getController call; from then on every call returns this same instance.
     */
    private static AuthController controller;

    private static AuthController createController() {
        // The value from Instantiator.create is cast, so whatever it returns must implement
        // AuthController.
        return (AuthController) Instantiator.create("com.ralverex.firebase.FirebaseAuthController", ()->new NoOpAuthController());
    }

    public static AuthController getController() {
        if( controller == null){
            controller = createController();
        }
        return controller;
    }
}
