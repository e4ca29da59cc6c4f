/*
 * Runs the app's Firebase sign-in and wallet code end to end through the native bridge's static
 * entry points, under Robolectric shadows for accounts, packages, connectivity and content
 * providers. setUp clears the Facebook session and the static auth controller, starts the launcher
 * activity, sets the game's wallet to 7 and seeds "!TWEAKS" with a 50 registration bonus and a 20
 * start wallet. It then resets the recorded engine calls. Tests check recorded engine calls and
 * documents in the Users collection of the "Catalog" Firebase app for sign-in, errors, sign-out
 * and the wallet listener.
 */
package com.ralverex.firebase;

import static com.ralverex.bigfish.BigFishNativeBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.*;
import com.ralverex.FriendsActivity;
import com.ralverex.firebase.auth.FriendlyContentProvider;
import com.facebook.login.LoginManager;
import com.google.firebase.FirebaseApp;
import com.google.android.gms.auth.api.identity.SignInClient;
import java.util.*;
import org.cocos2dx.lib.ShadowBigFishNativeBridge;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AuthWalletTest {
    /**
     * The call a first registration sends the game; a known user gets g_LoginCallback without an
     * argument.
     */
    private static final String FIRST = "nativeGameAppCallFunctionWithString(g_LoginCallback, is_first_registration)";
    private FriendsActivity activity;

    @Before
    public void setUp() throws Exception {
        LoginManager.getInstance().logOut();
        // The static auth controller is reached by reflection; setAccessible allows the write
        // whatever the field's visibility.
        java.lang.reflect.Field held = AuthControllerHolder.class.getDeclaredField("controller");
        held.setAccessible(true);
        held.set(null, null); // a new Application is a new process: no controller yet
        activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        // The app reads this as the game's current wallet value.
        getPlatform().putRuntimeValue("GameApp_GetWalletValue", "7");
        FirestoreCatalog.initFirebase();
        Map<String, Object> tweaks = new HashMap<>();
        tweaks.put("registrationBonus", 50);
        tweaks.put("startWalletValue", 20);
        doc("!TWEAKS").set(tweaks);
        idle();
        // The reset comes last, so start-up and seeding calls stay out of the tests' lists.
        ShadowBigFishNativeBridge.reset();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    private static List<String> calls() { return ShadowBigFishNativeBridge.getCalls(); }
    private static String game(String f, String arg) { return "nativeGameAppCallFunctionWithString(" + f + ", " + arg + ")"; }
    /**
     * User documents live in Users of the "Catalog" app; ids such as uid + "/devices/" + a device
     * id name nested documents.
     */
    private static DocumentReference doc(String id) {
        return FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog")).collection("Users").document(id);
    }
    /**
     * The read task's result is taken directly, without idling or awaiting.
     */
    private static Map<String, Object> data(String path) { return doc(path).get().getResult().getData(); }
    private void offline() {
        // With no active network the app reports NO_CONNECTION, as signInErrorsReachTheGame shows.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
    private static String idIn(ContentProvider p) {
        // The id is column 1 of the first row of the provider's users table.
        try (Cursor c = p.query(FriendlyContentProvider.getUsersUri(p.getContext()), null, null, null, null)) {
            c.moveToFirst();
            return c.getString(1);
        }
    }
    private String signInByMail() {
        Firebase_AuthenticateViaMail("a@b.cd", "secret1");
        idle();
        return Firebase_GetUsersUID();
    }

    /** Another game's package and provider, holding its own id, signed as this app is unless by another signer. */
    private ContentProvider otherGame(String pkg, String id, String signer) {
        ProviderInfo info = new ProviderInfo();
        info.authority = pkg + ".FriendlyContentProvider";
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.providers = new ProviderInfo[] {info};
        // This app gets the same signature as the other game; a non-null signer then replaces only
        // the other game's.
        pi.signatures = new Signature[] {new Signature("01")};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = pi.signatures;
        if (signer != null) pi.signatures = new Signature[] {new Signature(signer)};
        shadowOf(activity.getPackageManager()).installPackage(pi);
        ContentProvider p = new FriendlyContentProvider();
        // Each provider reads preferences named after its package, so the installed games keep
        // separate ids.
        p.attachInfo(new ContextWrapper(activity.getApplication()) {
            @Override public SharedPreferences getSharedPreferences(String name, int mode) {
                return super.getSharedPreferences(pkg, mode);
            }
        }, info);
        // Registering under the authority lets resolver queries for that package reach this
        // provider.
        ShadowContentResolver.registerProviderInternal(info.authority, p);
        ContentValues v = new ContentValues();
        v.put("name", id);
        p.insert(null, v);
        return p;
    }

    @Test
    public void mailRegistersNewUserWithBonusThenSignsInKnownUser() {
        assertEquals("None", Firebase_GetUsersUID());
        String uid = signInByMail();
        assertTrue(calls().contains(FIRST));
        assertEquals(FirebaseAuth.getInstance(FirebaseApp.getInstance("Catalog")).getCurrentUser().getUid(), uid);
        // 57 is the game's wallet of 7 plus the registration bonus of 50.
        assertEquals(57L, data(uid).get("gems"));
        assertEquals("Android", data(uid + "/devices/" + GetDeviceUDID()).get("platform"));
        // The app's own provider now holds the new uid.
        assertEquals(uid, idIn(Robolectric.setupContentProvider(FriendlyContentProvider.class)));
        ShadowBigFishNativeBridge.reset();
        signInByMail();
        // Signing in the same account again counts as a known user, so the game gets plain
        // g_LoginCallback.
        assertTrue(calls().contains("nativeGameAppCallFunction(g_LoginCallback)"));
    }

    @Test
    public void signInErrorsReachTheGame() {
        signInByMail();
        ShadowBigFishNativeBridge.reset();
        Firebase_AuthenticateViaMail("a@b.cd", "wrong12");
        Firebase_AuthenticateViaMail("a@b", "secret1");
        idle();
        offline();
        Firebase_AuthenticateViaMail("a@b.cd", "secret1");
        Firebase_AuthenticateViaGoogle();
        Firebase_AuthenticateViaFacebook();
        Firestore_GetDBWalletValue(false);
        Firebase_SignOutCurrentUser();
        idle();
        String noConnection = game("g_LoginErrorWithCode", "NO_CONNECTION");
        // A wrong password gives 17009 and a malformed address 17008, both while online. Then each
        // of the five calls made offline reports NO_CONNECTION, in call order.
        assertEquals(Arrays.asList(game("g_LoginErrorWithCode", "17009"), game("g_LoginErrorWithCode", "17008"),
            noConnection, noConnection, noConnection, noConnection, noConnection), calls());
    }

    @Test
    public void googleOneTapSignsInAndSignOutEndsTheGoogleSession() {
        Firebase_AuthenticateViaGoogle();
        idle();
        // With no Google account on the device, the app shows a toast and the overlay is not
        // showing.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.V().isShowing());
        shadowOf(AccountManager.get(activity)).addAccount(new Account("a@b.c", "com.google"));
        Firebase_AuthenticateViaGoogle();
        idle();
        // The Google flow starts under request code 421, and its result is fed back under that
        // same code.
        assertEquals(421, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity).callOnActivityResult(421, Activity.RESULT_OK,
            new Intent().putExtra(SignInClient.EXTRA_ACCOUNT, "a@b.c").putExtra(SignInClient.EXTRA_ID_TOKEN, "t"));
        idle();
        assertTrue(calls().contains(FIRST));
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));
        Firebase_SignOutCurrentUser();
        idle();
        // Sign-out also clears the last signed-in Google account.
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertTrue(calls().contains("nativeGameAppCallFunction(g_signOutCurrentUser)"));
    }

    @Test
    public void facebookButtonCancelSignInAndCurrentToken() {
        Firebase_AuthenticateViaFacebook();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, started.intent.getAction());
        // Cancelling the Facebook login leaves the overlay hidden.
        shadowOf(activity).callOnActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(activity.V().isShowing());
        Firebase_AuthenticateViaFacebook();
        idle();
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
            Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb"));
        idle();
        assertTrue(calls().contains(FIRST));
        // With a current token that never expires, the next Facebook call signs in without
        // starting the login activity.
        AccessToken.setCurrentAccessToken(new AccessToken("fb", Long.MAX_VALUE));
        ShadowBigFishNativeBridge.reset();
        Firebase_AuthenticateViaFacebook();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(calls().contains("nativeGameAppCallFunction(g_LoginCallback)"));
    }

    @Test
    public void authenticateUserTakesSharedIdListensAndSignOutClearsMatchingGames() {
        Firebase_AuthenticateViaApple();
        idle();
        assertNotNull(FirebaseApp.getInstance("Catalog"));
        // With no other game installed, the callback gets 0 and the game then receives the start
        // wallet 20 and bonus 50.
        Firebase_AuthenticateUser();
        idle();
        assertEquals(Arrays.asList(game("g_AuthenticateUserCallback", "0"), game("GetWalletValue", "20"),
            game("g_setRegistrationBonus", "50")), calls());
        // Of these five games, the assertions below show u4 becomes the uid; u1, u2, u3 and u5
        // keep their ids through sign-out.
        ContentProvider[] others = {otherGame("com.ffsvideogames.full", "u1", null), otherGame("com.ffsvideogames.amazon.f2p", "u2", null),
            otherGame("org.other.f2p", "u3", null), otherGame("com.ffsvideogames.copy.f2p", "u5", "02"),
            otherGame("com.ffsvideogames.game.f2p", "u4", null)};
        ShadowBigFishNativeBridge.reset();
        Firebase_AuthenticateUser();
        idle();
        // With these games installed, the callback gets 1 and the app takes u4 as its uid.
        assertEquals(game("g_AuthenticateUserCallback", "1"), calls().get(0));
        assertEquals("u4", Firebase_GetUsersUID());
        assertNotNull(data("u4/devices/" + GetDeviceUDID()));
        assertEquals(57L, data("u4").get("gems"));
        // A remote change to gems reaches the game through the wallet listener as
        // nativeGameAppSetWalletValue.
        doc("u4").set(Collections.singletonMap("gems", 333), SetOptions.merge());
        assertTrue(calls().contains("nativeGameAppSetWalletValue(333)"));
        Firebase_SignOutCurrentUser();
        idle();
        // Sign-out keeps u4's document and adds a deleted field; u4's provider then returns an
        // empty id.
        assertNotNull(data("u4").get("deleted"));
        assertEquals("None", Firebase_GetUsersUID());
        assertEquals("u1u2u3u5", idIn(others[0]) + idIn(others[1]) + idIn(others[2]) + idIn(others[3]) + idIn(others[4]));
        assertTrue(calls().contains("nativeGameAppCallFunction(g_signOutCurrentUser)"));
    }

    @Test
    public void signingInAgainKeepsOneWalletListener() {
        String uid = signInByMail();
        // Authenticating again after mail sign-in must not add a second listener, so one remote
        // change yields exactly one wallet call.
        Firebase_AuthenticateUser();
        idle();
        ShadowBigFishNativeBridge.reset();
        doc(uid).set(Collections.singletonMap("gems", 333), SetOptions.merge());
        idle();
        assertEquals(1, Collections.frequency(calls(), "nativeGameAppSetWalletValue(333)"));
    }

    @Test
    public void walletReadUpdateAndRemoteDeletion() {
        String uid = signInByMail();
        ShadowBigFishNativeBridge.reset();
        Firestore_GetDBWalletValue(false);
        idle();
        // Reading the wallet sends the stored 57 to the game, then calls g_proceedPurchasingHelp.
        assertEquals(Arrays.asList("nativeGameAppSetWalletValue(57)", "nativeGameAppCallFunction(g_proceedPurchasingHelp)"), calls());
        // The first update sets gems 100, purchased 3, spent 5; the second sets 90, 0, 10. The
        // result is gems 90, purchasedAll 3 and spentAll 15: gems is replaced while the other two
        // accumulate.
        Firestore_UpdateDBWalletValue(100, 3, 5);
        idle();
        Firestore_UpdateDBWalletValue(90, 0, 10);
        idle();
        Map<String, Object> wallet = data(uid);
        assertEquals(Arrays.asList(90L, 3L, 15L), Arrays.asList(wallet.get("gems"), wallet.get("purchasedAll"), wallet.get("spentAll")));
        // A remote deleted field signs the user out locally and tells the game through
        // g_signOutCurrentUser.
        doc(uid).set(Collections.singletonMap("deleted", 1), SetOptions.merge());
        idle();
        assertEquals("None", Firebase_GetUsersUID());
        assertTrue(calls().contains("nativeGameAppCallFunction(g_signOutCurrentUser)"));
    }
}
