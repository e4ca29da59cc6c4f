// Stand-in for Google Sign-In's GoogleSignInOptions: the scopes a sign-in asks for (`DEFAULT_SIGN_IN` is the default sign-in), parcelable.
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleSignInOptions implements Parcelable {
    /**
     * Here DEFAULT_SIGN_IN asks for profile and email scopes; the library's default requests ID
     * and profile, adding email only through requestEmail().
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions("profile", "email");

    public static final Parcelable.Creator<GoogleSignInOptions> CREATOR = new Parcelable.Creator<GoogleSignInOptions>() {
        @Override
        public GoogleSignInOptions createFromParcel(Parcel in) {
            return new GoogleSignInOptions(in.createStringArray());
        }

        @Override
        public GoogleSignInOptions[] newArray(int size) {
            return new GoogleSignInOptions[size];
        }
    };

    private final List<Scope> scopes = new ArrayList<>();

    public GoogleSignInOptions(String... scopeUris) {
        for (String uri : scopeUris) {
            scopes.add(new Scope(uri));
        }
    }

    public List<Scope> getScopes() {
        return Collections.unmodifiableList(scopes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        String[] uris = new String[scopes.size()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = scopes.get(i).getScopeUri();
        }
        out.writeStringArray(uris);
    }
}
