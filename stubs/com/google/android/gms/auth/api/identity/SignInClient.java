// Stand-in for Google Identity Services' One Tap SignInClient: offers the device's Google accounts (AccountManager type "com.google") through a PendingIntent and reads the chosen account and ID token back from the result intent.
package com.google.android.gms.auth.api.identity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.tasks.Task;
import app.tasks.Tasks;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInStore;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class SignInClient {
    /** Action of the One Tap screen intent; extras: account names offered, the server client id. */
    public static final String ACTION_SIGN_IN = "identity.action.SIGN_IN";
    public static final String EXTRA_ACCOUNTS = "identity.extra.ACCOUNTS";
    public static final String EXTRA_SERVER_CLIENT_ID = "identity.extra.SERVER_CLIENT_ID";
    /** Result intent extras: the chosen account name and the Google ID token issued for it. */
    public static final String EXTRA_ACCOUNT = "identity.extra.ACCOUNT";
    public static final String EXTRA_ID_TOKEN = "identity.extra.ID_TOKEN";

    private static final int CANCELED = 16;

    private final Context context;

    SignInClient(Context context) {
        this.context = context;
    }

    /** Fails with ApiException (16) when no account can be offered; the stand-in holds no saved passwords. */
    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        ArrayList<String> offered = new ArrayList<>();
        if (request.idTokenOptions.supported) {
            GoogleSignInAccount authorized = GoogleSignIn.getLastSignedInAccount(context);
            for (String name : googleAccounts()) {
                if (!request.idTokenOptions.filterByAuthorizedAccounts
                        || (authorized != null && name.equals(authorized.getEmail()))) {
                    offered.add(name);
                }
            }
        }
        if (offered.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CANCELED, "No Google account on this device to sign in with")));
        }
        Intent screen = new Intent(ACTION_SIGN_IN)
            .setPackage(context.getPackageName())
            .putStringArrayListExtra(EXTRA_ACCOUNTS, offered)
            .putExtra(EXTRA_SERVER_CLIENT_ID, request.idTokenOptions.serverClientId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, screen,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return Tasks.forResult(new BeginSignInResult(pendingIntent));
    }

    /** The chosen account must be a Google account on the device; with an ID token it becomes the signed-in account. */
    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (account == null || !googleAccounts().contains(account)) {
            throw new ApiException(new Status(CANCELED, "Sign-in canceled"));
        }
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken != null) {
            SignInStore.save(context, new GoogleSignInAccount(account, idToken), GoogleSignInOptions.DEFAULT_SIGN_IN);
        }
        return new SignInCredential(idToken);
    }

    /**
     * Clears the account at once and returns nothing, whereas the real signOut() returns a
     * Task<Void>.
     */
    public void signOut() {
        SignInStore.signOut(context);
    }

    private List<String> googleAccounts() {
        List<String> names = new ArrayList<>();
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            names.add(account.name);
        }
        return names;
    }
}
