/*
 * Tests the price and connection-message entry points of the bridge against the default Firebase
 * Realtime Database, plus the lookup of remote options. run clears the shadow bridge's record,
 * invokes one entry point, drains the main looper, and returns the calls recorded, so each check
 * sees only the callbacks from that one call.
 */
package com.ralverex.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import analytics.OptionsProvider;

import com.google.firebase.database.FirebaseDatabase;
import com.ralverex.FriendsActivity;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.ShadowBigFishNativeBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PricesTest {
    @Before
    public void setUp() {
        ShadowBigFishNativeBridge.reset();
        Robolectric.buildActivity(FriendsActivity.class).setup();
    }

    static List<String> run(Runnable entry) {
        ShadowBigFishNativeBridge.reset();
        entry.run();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowBigFishNativeBridge.getCalls();
    }

    @Test
    public void loadF2PPrices() {
        // "a" is stored as a number and "b" as a string, which lets the test tell numeric prices
        // apart from other values.
        FirebaseDatabase.getInstance().getReference().setValue(Map.of("a", 3, "b", "x"));
        assertEquals(List.of("nativeGameAppCallFunction(OnPricesLoadedFromDatabase)"),
            run(BigFishNativeBridge::Firebase_LoadF2PDatabasePrices));
        assertEquals(3, BigFishNativeBridge.Firebase_GetF2PPrice("a"));
        // A non-numeric value gives 0, as does a key that is absent (checked next).
        assertEquals(0, BigFishNativeBridge.Firebase_GetF2PPrice("b"));
        assertEquals(0, BigFishNativeBridge.Firebase_GetF2PPrice("zz"));
    }

    @Test
    public void databaseMessageInfoConnection() {
        // The message is closed by the ")" that each expected string adds at its end.
        String head = "nativeGameAppCallFunctionWithString(ResponseDatabaseMessageInfoConnection, DATABASE :: FIREBASE : ";
        assertEquals(List.of(head + "Connected, but the price table is empty)"),
            run(BigFishNativeBridge::Firebase_RequestDatabaseMessageInfoConnection));
        FirebaseDatabase.getInstance().getReference().setValue(Map.of("a", 3));
        assertEquals(List.of(head + "Connected. The price table exist)"),
            run(BigFishNativeBridge::Firebase_RequestDatabaseMessageInfoConnection));
        ConnectivityManager cm = (ConnectivityManager) FriendsApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info makes the next request report the offline message.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(List.of(head + "Not connected, but the price table gave an error. Client is offline.)"),
            run(BigFishNativeBridge::Firebase_RequestDatabaseMessageInfoConnection));
        // The URL comes back from a plain call and needs no request to the database first.
        assertEquals("DATABASE :: FIREBASE : URL -> https://friends-placeholder-default-rtdb.firebaseio.com",
            BigFishNativeBridge.Firebase_GetDatabaseMessageURL());
    }

    @Test
    public void getOptions() {
        // The value is set on the analytics stub's singleton, and the bridge is expected to return
        // it unchanged.
        OptionsProvider.getInstance().setOptions("i7_option", "42");
        assertEquals("42", BigFishNativeBridge.Firebase_GetOptions("i7_option"));
    }
}
