/*
 * Builds the launcher activity once and checks its start-up wiring: the overlay type, the activity
 * held by the engine activity class, and the lifecycle listeners in ControllerRegistry. Among
 * those listeners must be the service locator's purchase manager and at least one
 * AppForegroundListener.
 */
package com.ralverex;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.notification.AppForegroundListener;
import app.ui.splash.LongOperationOverlay;

import lifecycle.ActivityLifecycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import registry.ControllerRegistry;

import services.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStartsWithOverlayAndLifecycleListeners() {
        FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();

        assertTrue(activity.V() instanceof LongOperationOverlay);
        assertSame(activity, org.cocos2dx.lib.Cocos2dxActivity.S());
        assertTrue(ControllerRegistry.getListeners().contains(ServiceLocator.getInstance().getPurchaseManager()));
        // The loop ORs the type check over every registered listener, so any one match passes.
        boolean foreground = false;
        for (ActivityLifecycleListener listener : ControllerRegistry.getListeners()) {
            foreground |= listener instanceof AppForegroundListener;
        }
        assertTrue(foreground);
    }
}
