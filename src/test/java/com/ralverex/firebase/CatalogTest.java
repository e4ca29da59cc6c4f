/*
 * Tests the game catalog entry points of the native bridge under Robolectric by checking the
 * callbacks the engine receives, which the shadow bridge records as strings. setUp clears that
 * record, starts the activity, keeps the current network info so tests can go offline and back,
 * and then calls FirestoreCatalog.initFirebase. Helpers reach the Firebase app named "Catalog":
 * its Storage files and this device's Firestore document in the "Android" collection. Each test
 * seeds remote or local data, calls an entry point, and then drains the main looper so that posted
 * work runs before the recorded calls are filtered and checked.
 */
package com.ralverex.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.FirebaseStorage;
import com.ralverex.FriendsActivity;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.ShadowBigFishNativeBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    /**
     * The exact strings the shadow records for the two catalog callbacks, in the form that
     * answers() returns them.
     */
    static final String LOADED = "nativeGameAppCallFunction(OnCatalogLoadedFromFirebase)";
    static final String FAILED = "nativeGameAppCallFunction(OnCatalogLoadingFailed)";
    ConnectivityManager cm;
    NetworkInfo online;

    @Before
    public void setUp() {
        // Cleared before the activity starts because the record is reached through static methods
        // and would otherwise carry calls over from earlier tests.
        ShadowBigFishNativeBridge.reset();
        Robolectric.buildActivity(FriendsActivity.class).setup();
        cm = (ConnectivityManager) FriendsApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that setOnline(true) can restore this network info after setOnline(false) has
        // replaced it with null.
        online = cm.getActiveNetworkInfo();
        FirestoreCatalog.initFirebase();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void setOnline(boolean on) {
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
    }

    static FirebaseApp app() {
        // FirebaseApp.getInstance throws IllegalStateException when no app has that name, so these
        // helpers rely on setUp having run first.
        return FirebaseApp.getInstance("Catalog");
    }

    static StorageReference file(String path) {
        return FirebaseStorage.getInstance(app()).getReference().child(path);
    }

    static DocumentReference doc() {
        return FirebaseFirestore.getInstance(app()).collection("Android")
            .document(utils.DeviceInfo.getDeviceId(FriendsApplication.getInstance()));
    }

    /** The catalog answers the engine got since the last reset. */
    static List<String> answers() {
        List<String> out = new ArrayList<>();
        // Keeps only calls that contain "Catalog", so both LOADED and FAILED are kept and all
        // other bridge calls are dropped.
        for (String call : ShadowBigFishNativeBridge.getCalls())
            if (call.contains("Catalog")) out.add(call);
        return out;
    }

    @Test
    public void loadGamesCatalog() throws Exception {
        // Storage holds "A.dat" in upper case, yet the check at the end reads a.dat, so a
        // downloaded file is expected under a lower-case name.
        file("Android/A.dat").putBytes("abc".getBytes());
        file("Android/b.dat").putBytes("xy".getBytes());
        File dir = new File(FriendsApplication.getInstance().getFilesDir(), "downloads");
        dir.mkdirs();
        // A local b.dat already exists with other bytes, and the test expects it to stay "zz"
        // after both loads rather than be replaced by the remote "xy".
        Files.write(new File(dir, "b.dat").toPath(), "zz".getBytes());
        FirebaseDatabase.getInstance(app()).getReference("Android").setValue(Map.of("g1", Map.of("k", "v")));
        doc().set(Map.of("g1", "3"));
        for (int i = 0; i < 2; i++) { // a reload replaces what the first load gave
            ShadowBigFishNativeBridge.reset();
            BigFishNativeBridge.Firestore_LoadGamesCatalog();
            idle();
            // Each pass must give exactly one LOADED and no FAILED.
            assertEquals(List.of(LOADED), answers());
        }
        assertEquals("abc", new String(Files.readAllBytes(new File(dir, "a.dat").toPath())));
        assertEquals("zz", new String(Files.readAllBytes(new File(dir, "b.dat").toPath())));
        List<String> games = new ArrayList<>(), user = new ArrayList<>();
        for (int i = 0; i < BigFishNativeBridge.Firestore_GetGamesDataCount(); i++)
            games.add(BigFishNativeBridge.Firestore_GetGamesDataElement(i));
        for (int i = 0; i < BigFishNativeBridge.Firestore_GetUserDataCount(); i++)
            user.add(BigFishNativeBridge.Firestore_GetUserDataElement(i));
        // The nested map {g1: {k: v}} is expected to flatten into key, inner key, inner value, in
        // that order.
        assertEquals(List.of("g1", "k", "v"), games);
        assertEquals(List.of("g1", "3"), user);
    }

    @Test
    public void failuresReportFailedOnce() {
        setOnline(false);
        BigFishNativeBridge.Firestore_LoadGamesCatalog();
        idle();
        assertEquals(List.of(FAILED), answers());
        // The connection drops after the load started: 0 hops fails the metadata reads,
        // 1 hop the downloads (the last failing step must not read as a finished load).
        for (int hops = 0; hops < 2; hops++) {
            // Each pass uploads a new file (f0, then f1), so every load has a download to do.
            file("Android/f" + hops).putBytes("f".getBytes());
            setOnline(true);
            ShadowBigFishNativeBridge.reset();
            BigFishNativeBridge.Firestore_LoadGamesCatalog();
            Handler main = new Handler(Looper.getMainLooper());
            Runnable r = () -> setOnline(false);
            // The wrapping makes the disconnect wait for a set number of main looper turns: with
            // hops 0 the posted task goes offline directly; with hops 1 it first posts again, so
            // offline comes one turn later.
            for (int h = 0; h < hops; h++) {
                Runnable next = r;
                r = () -> main.post(next);
            }
            main.post(r);
            idle();
            // Exactly one FAILED and no LOADED is expected, even when the failure comes in a later
            // step.
            assertEquals(List.of(FAILED), answers());
        }
    }

    @Test
    public void setUserDataKeepsOtherAliases() {
        String alias = BigFishNativeBridge.GetCurrentGameAlias();
        // The document holds a second alias so the test can show that writing the current alias
        // leaves it in place.
        doc().set(Map.of("other", "1", alias, "old"));
        BigFishNativeBridge.Firestore_SetUserData("5");
        idle();
        // getResult throws IllegalStateException on a task that has not completed, so this read
        // depends on idle() having let the write and the read finish.
        Map<String, Object> data = doc().get().getResult().getData();
        assertEquals(Map.of("other", "1", alias, "5"), data);
    }
}
