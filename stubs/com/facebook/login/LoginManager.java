// Stand-in for the Facebook SDK's LoginManager: opens the login screen for result, turns its answer into the current AccessToken, logs out.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public final class LoginManager {
    public static final int REQUEST_CODE = 64206;
    /** Login screen intent; extra: the read permissions asked for. */
    public static final String ACTION_LOGIN = "facebook.action.LOGIN";
    public static final String EXTRA_PERMISSIONS = "facebook.extra.PERMISSIONS";
    /** Result extras: the access token, its expiry (epoch ms, none = never), or an error message. */
    public static final String EXTRA_ACCESS_TOKEN = "facebook.extra.ACCESS_TOKEN";
    public static final String EXTRA_EXPIRES = "facebook.extra.EXPIRES";
    public static final String EXTRA_ERROR = "facebook.extra.ERROR";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logIn(Activity activity, String[] permissions) {
        Intent screen = new Intent(ACTION_LOGIN)
            .setPackage(activity.getPackageName())
            .putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(screen, REQUEST_CODE);
    }

    /** RESULT_CANCELED cancels; RESULT_OK with a token signs in; anything else is an error. */
    public boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED && (data == null || !data.hasExtra(EXTRA_ERROR))) {
            callback.onCancel();
            return true;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode != Activity.RESULT_OK || token == null) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            callback.onError(new FacebookException(error != null ? error : "Facebook login failed"));
            return true;
        }
        AccessToken accessToken = new AccessToken(token, data.getLongExtra(EXTRA_EXPIRES, Long.MAX_VALUE));
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }

    /**
     * Clears only the in-memory token; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
