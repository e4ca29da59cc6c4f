/*
 * Runs the game engine's activity and forwards each lifecycle callback, after the superclass call,
 * to every listener in ControllerRegistry through one dispatch loop. onCreate also builds the
 * long-operation overlay that V() returns and registers the purchase listener. Activity results
 * also reach the auth controller.
 */
package com.ralverex;

import android.content.Intent;
import android.os.Bundle;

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
    /**
     * Lets one loop serve every callback: each lambda picks which listener method to call.
     */
    private interface LifecycleCall {
        void on(ActivityLifecycleListener listener);
    }

    private LongOperationOverlay longOperationOverlay;

    /**
     * Listeners are called in the order getListeners returns them, on the calling thread.
     */
    private static void dispatch(LifecycleCall call) {
        for (ActivityLifecycleListener listener : ControllerRegistry.getListeners()) {
            call.on(listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, which runs on the UI thread as the overlay requires; until then V()
        // returns null.
        longOperationOverlay = new LongOperationOverlay();
        ServiceLocator.getInstance().getPurchaseManager().registerListener();
        // savedInstanceState is null on a first launch and is passed on unchanged.
        dispatch(listener -> listener.onCreate(savedInstanceState));
    }

    @Override
    public Splash V() {
        return longOperationOverlay;
    }

    @Override
    protected void onStart() {
        super.onStart();
        dispatch(listener -> listener.onStart());
    }

    @Override
    protected void onResume() {
        super.onResume();
        dispatch(listener -> listener.onResume());
    }

    @Override
    protected void onPause() {
        super.onPause();
        dispatch(listener -> listener.onPause());
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatch(listener -> listener.onStop());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dispatch(listener -> listener.onDestroy());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatch(listener -> listener.onActivityResult(requestCode, resultCode, data));
        // The auth controller sees the result only after every registry listener has.
        AuthControllerHolder.getController().onActivityResult(requestCode, resultCode, data);
    }
}
