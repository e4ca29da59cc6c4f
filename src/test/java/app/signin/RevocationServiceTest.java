/*
 * Tests the bound revocation service by sending raw binder transactions to the binder returned by
 * its onBind. The calling package is set on the shadow package manager. setUp saves an account and
 * options, so each test starts from a stored sign-in, and the assertions read the "google_sign_in"
 * preferences to see what was cleared. Code 2 clears everything. Code 1 clears everything only
 * while an account is saved. Code 3 is not handled. A caller that is not Google Play services gets
 * a SecurityException for either code.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RevocationServiceTest {
    private Context app;
    private SharedPreferences prefs;
    private IBinder binder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same preferences file that SignInStore.save writes to, as the later reads of
        // "idToken" and "scopes" show.
        prefs = app.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
        SignInStore.save(app, new GoogleSignInAccount("a@b.c", "tok"), new GoogleSignInOptions("profile", "email"));
        // The service is created through Robolectric's lifecycle and only its binder is kept, so
        // every test reaches it the way a remote caller would.
        binder = Robolectric.buildService(RevocationBoundService.class).create().get().onBind(new Intent());
    }

    private void callerIs(String pkg) {
        // Calls through a local binder run in-process, so the calling uid is the test's own;
        // mapping that uid to pkg decides which package the service sees.
        shadowOf(app.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), pkg);
    }

    /** Sends a transaction from the current caller; returns onTransact's answer, rethrowing a failure. */
    private boolean transact(int code) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The interface token is written before any arguments; the codes used here send nothing
        // after it.
        data.writeInterfaceToken("com.google.android.gms.auth.api.signin.internal.IRevocationService");
        boolean handled = binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        // readException rethrows an exception the service wrote into the reply, such as the
        // SecurityException; an unhandled code leaves the reply unread.
        if (handled) {
            reply.readException();
        }
        return handled;
    }

    @Test
    public void revokeFromPlayServicesClearsSavedSignIn() throws Exception {
        callerIs("com.google.android.gms");
        assertTrue(transact(2));
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void signOutRevokesWhenAccountSavedElseOnlySignsOut() throws Exception {
        callerIs("com.google.android.gms");
        assertTrue(transact(1));
        assertTrue(prefs.getAll().isEmpty());

        // Only scopes are saved now and there is no account, so code 1 must leave this key in
        // place.
        prefs.edit().putString("scopes", "profile").commit();
        assertTrue(transact(1));
        assertEquals("profile", prefs.getString("scopes", null));
    }

    @Test
    public void otherCallerIsRefusedBeforeAnythingIsTouched() throws Exception {
        callerIs("com.other.app");
        for (int code : new int[] {1, 2}) {
            try {
                transact(code);
                fail("no SecurityException for " + code);
            } catch (SecurityException expected) {
                assertTrue(expected.getMessage().contains("is not Google Play services"));
            }
        }
        // The account is still stored after both refusals, so the caller check comes before any
        // clearing.
        assertEquals("a@b.c", SignInStorage.getInstance(app).getSavedAccount().getEmail());
    }

    @Test
    public void unknownCodeIsLeftToBaseHandler() throws Exception {
        callerIs("com.google.android.gms");
        // false means onTransact left code 3 to the base handler; the untouched idToken shows
        // nothing was cleared.
        assertFalse(transact(3));
        assertEquals("tok", prefs.getString("idToken", null));
    }
}
