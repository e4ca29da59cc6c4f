/*
 * Builds the launcher activity and idles the main looper. It prints the activity and overlay class
 * names, plus the game version and device info from the native bridge. It then starts Firebase
 * user authentication and prints the engine calls the shadow bridge recorded. Nothing is asserted;
 * the output is for reading.
 */
package com.ralverex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralverex.bigfish.BigFishNativeBridge;

import org.cocos2dx.lib.ShadowBigFishNativeBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: builds the launcher activity under Robolectric and makes one engine call.
 * Run with: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        // Idling runs the start-up work posted to the main looper before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + activity.getClass().getName() + ", overlay " + activity.V().getClass().getSimpleName());
        System.out.println("GetGameVersion() -> " + BigFishNativeBridge.GetGameVersion());
        System.out.println("GetDeviceInfo() -> " + BigFishNativeBridge.GetDeviceInfo());
        BigFishNativeBridge.Firebase_AuthenticateUser();
        // The looper is idled again so work posted by authentication has run before the recorded
        // calls are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("The engine received: " + ShadowBigFishNativeBridge.getCalls());
    }
}
