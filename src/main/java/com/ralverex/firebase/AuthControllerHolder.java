package com.ralverex.firebase;

import android.content.Intent;

import utils.Instantiator;

/**
 * Holds a single lazily created AuthController, falling back to a no-op one when the Firebase
 * controller class cannot be instantiated.
 */
public class AuthControllerHolder {

    public interface AuthController {
        void signIn();

        void signInWithFacebook();
        String getUserId();

        void signOutAll();
        void setAuthInfo(String name, String email);

        void checkSignedIn();

        void cancelSignIn();

        void setLogEnabled(boolean enabled);
        void onGameEvent(int type, int arg1, int arg2);
        String getProjectId();
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Does nothing and returns empty strings, so callers work unchanged without Firebase.
     */
    public static class NoOpAuthController implements AuthController {
        @Override
        public void signIn(){}

        @Override
        public void signInWithFacebook(){}

        @Override
        public String getUserId() { return ""; }

        @Override
        public void signOutAll() {}

        @Override
        public void setAuthInfo( String native_word, String unique_string_for_apple_id ){}

        @Override
        public void checkSignedIn(){}

        @Override
        public void cancelSignIn(){}

        @Override
        public void setLogEnabled(boolean enabled) {}

        @Override
        public void onGameEvent(int type, int arg1, int arg2){}

        @Override
        public String getProjectId(){return "";}

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data){}
    }

    private static AuthController controller;

    private static AuthController createController() {
        return (AuthController) Instantiator.create("com.ralverex.firebase.FirebaseAuthController", ()->new NoOpAuthController());
    }

    /**
     * Not synchronized; the first call creates the instance and later calls reuse it.
     */
    public static AuthController getController() {
        if( controller == null){
            controller = createController();
        }
        return controller;
    }
}
