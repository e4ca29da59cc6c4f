/*
 * Drives the sign-in API client, its service client and the revoke-access call in-process, after
 * an account is stored with SignInStore. Revoking completes the call with status 0 and removes the
 * stored account. signIn reports the stored account with status 0, and after storage is cleared it
 * reports a null account with status 4. A callback that does not take account results throws and
 * leaves the call without a result. A client built on a StatusResultCallback fails the call with
 * status 8. A raw status transaction reaches its call, and SignInResponse survives a parcel round
 * trip.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInService;
import com.google.android.gms.auth.api.signin.internal.SignInStore;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInCallTest {
    private Context app;
    private SignInApiClient client;
    private SignInServiceClient service;
    private RevokeAccessCall call;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SignInStore.save(app, new GoogleSignInAccount("a@b.c", "tok"), GoogleSignInOptions.DEFAULT_SIGN_IN);
        client = new SignInApiClient(new SignInService(app), GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The cast exposes signIn so tests can call the service directly instead of going through
        // a call.
        service = (SignInServiceClient) client.getService();
        // The call is built on an empty anonymous client and run by hand through call.run.
        call = new RevokeAccessCall(new GoogleApiClient() { });
    }

    @Test
    public void revokeAccessCompletesCallWithServiceStatus() {
        call.run(client);
        assertEquals(0, ((Status) call.getResult()).getStatusCode());
        assertNull(SignInStorage.getInstance(app).getSavedAccount());
    }

    @Test
    public void signInReturnsSavedAccountThenSignInRequired() {
        Object[] got = new Object[2];
        // got keeps the last account and status given to onAccountResult; the second signIn
        // overwrites both.
        UnsupportedSignInCallback callbacks = new UnsupportedSignInCallback() {
            @Override
            public void onAccountResult(GoogleSignInAccount account, Status status) {
                got[0] = account;
                got[1] = status;
            }
        };
        service.signIn(callbacks, GoogleSignInOptions.DEFAULT_SIGN_IN);
        assertEquals("tok", ((GoogleSignInAccount) got[0]).getIdToken());
        assertEquals(0, ((Status) got[1]).getStatusCode());

        SignInStore.clear(app);
        service.signIn(callbacks, GoogleSignInOptions.DEFAULT_SIGN_IN);
        assertNull(got[0]);
        // A null account with status 4 is what signIn reports once the stored sign-in is gone.
        assertEquals(4, ((Status) got[1]).getStatusCode());
    }

    @Test
    public void callbackNotAskedForThrowsAndLeavesCallOpen() {
        try {
            // RevokeAccessCallbacks does not take account results, so the reply throws
            // UnsupportedOperationException and the call never gets a result.
            service.signIn(new RevokeAccessCallbacks(call), GoogleSignInOptions.DEFAULT_SIGN_IN);
            fail("no UnsupportedOperationException");
        } catch (UnsupportedOperationException expected) {
            assertNull(call.getResult());
        }
    }

    @Test
    public void unreachableServiceFailsCallWithInternalError() {
        // Here a StatusResultCallback stands where a service binder is expected, so the call
        // cannot reach a service and ends with status 8.
        call.run(new SignInApiClient(new StatusResultCallback(call), GoogleSignInOptions.DEFAULT_SIGN_IN));
        assertEquals(8, ((Status) call.getResult()).getStatusCode());
    }

    @Test
    public void statusResultCallbackHandsOnStatusToItsCall() throws Exception {
        Status status = new Status(7, "net");
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
        // A 1 ahead of the Status fields marks a non-null parcelable argument, the usual layout
        // for such an argument.
        data.writeInt(1);
        status.writeToParcel(data, 0);
        // Transaction code 102 carries the status; the call's message "net" shows the callback
        // forwarded it.
        new StatusResultCallback(call).transact(102, data, Parcel.obtain(), 0);
        assertEquals("net", ((Status) call.getResult()).getStatusMessage());
    }

    @Test
    public void signInResponseRoundTripsThroughCreator() {
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        // The loop runs once with extras and once with null, so both a present and an absent
        // bundle must round-trip.
        for (Bundle in : new Bundle[] {extras, null}) {
            Parcel p = Parcel.obtain();
            new SignInResponse(3, 5, in).writeToParcel(p, 0);
            p.setDataPosition(0);
            SignInResponse out = SignInResponse.CREATOR.createFromParcel(p);
            assertEquals(3, out.versionCode);
            assertEquals(5, out.getStatusCode());
            // Extras (private) come back when the read response writes the same bytes again.
            Parcel again = Parcel.obtain();
            out.writeToParcel(again, 0);
            // Equal bytes show that versionCode, status code and extras, null or not, all came
            // back unchanged.
            assertArrayEquals(p.marshall(), again.marshall());
        }
    }
}
