// Stand-in for the Facebook SDK's LoginButton: a Button whose click opens the Facebook login screen for result.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private String[] permissions = new String[0];

    public LoginButton(Context context) {
        super(context);
        setOnClickListener(v -> LoginManager.getInstance().logIn((Activity) getContext(), permissions));
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = permissions.clone();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LoginManager.REQUEST_CODE,
            (resultCode, data) -> LoginManager.getInstance().onActivityResult(resultCode, data, callback));
    }
}
