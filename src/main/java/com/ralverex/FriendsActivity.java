package com.ralverex;

import android.content.Intent;
import android.os.Bundle;

import app.notification.AppForegroundListener;
import app.ui.splash.LongOperationOverlay;
import app.ui.splash.Splash;

import com.ralverex.firebase.AuthControllerHolder;

import lifecycle.ActivityLifecycleListener;

import org.cocos2dx.lib.Cocos2dxActivity;

import registry.ControllerRegistry;

import services.ServiceLocator;

/**
 * The launcher: the engine's activity, handing its lifecycle to the registered listeners.
 */
public class FriendsActivity extends Cocos2dxActivity {
    private LongOperationOverlay longOperationOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        longOperationOverlay = new LongOperationOverlay();
        ServiceLocator.getInstance().getPurchaseManager().registerListener();
        ControllerRegistry.register(new AppForegroundListener());
        for (ActivityLifecycleListener listener : ControllerRegistry.getListeners()) {
            listener.onCreate(savedInstanceState);
        }
    }

    @Override
    public Splash V() {
        return longOperationOverlay;
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityLifecycleListener listener : ControllerRegistry.getListeners()) {
            listener.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityLifecycleListener listener : ControllerRegistry.getListeners()) {
            listener.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ActivityLifecycleListener listener : ControllerRegistry.getListeners()) {
            listener.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityLifecycleListener listener : ControllerRegistry.getListeners()) {
            listener.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ActivityLifecycleListener listener : ControllerRegistry.getListeners()) {
            listener.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityLifecycleListener listener : ControllerRegistry.getListeners()) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        AuthControllerHolder.getController().onActivityResult(requestCode, resultCode, data);
    }
}
