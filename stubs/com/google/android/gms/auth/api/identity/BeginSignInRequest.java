// Stand-in for Google Identity Services' BeginSignInRequest: what One Tap may offer (passwords, Google ID tokens).
package com.google.android.gms.auth.api.identity;

public final class BeginSignInRequest {
    final PasswordRequestOptions passwordOptions;
    final GoogleIdTokenRequestOptions idTokenOptions;

    private BeginSignInRequest(PasswordRequestOptions passwordOptions, GoogleIdTokenRequestOptions idTokenOptions) {
        this.passwordOptions = passwordOptions;
        this.idTokenOptions = idTokenOptions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private PasswordRequestOptions passwordOptions = PasswordRequestOptions.builder().build();
        private GoogleIdTokenRequestOptions idTokenOptions = GoogleIdTokenRequestOptions.builder().build();

        public Builder setPasswordRequestOptions(PasswordRequestOptions options) {
            passwordOptions = options;
            return this;
        }

        public Builder setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions options) {
            idTokenOptions = options;
            return this;
        }

        public BeginSignInRequest build() {
            return new BeginSignInRequest(passwordOptions, idTokenOptions);
        }
    }

    public static final class PasswordRequestOptions {
        final boolean supported;

        private PasswordRequestOptions(boolean supported) {
            this.supported = supported;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private boolean supported;

            public Builder setSupported(boolean supported) {
                this.supported = supported;
                return this;
            }

            public PasswordRequestOptions build() {
                return new PasswordRequestOptions(supported);
            }
        }
    }

    public static final class GoogleIdTokenRequestOptions {
        final boolean supported;
        final String serverClientId;
        final boolean filterByAuthorizedAccounts;

        private GoogleIdTokenRequestOptions(boolean supported, String serverClientId, boolean filterByAuthorizedAccounts) {
            this.supported = supported;
            this.serverClientId = serverClientId;
            this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private boolean supported;
            private String serverClientId;
            private boolean filterByAuthorizedAccounts = true;

            public Builder setSupported(boolean supported) {
                this.supported = supported;
                return this;
            }

            public Builder setServerClientId(String serverClientId) {
                this.serverClientId = serverClientId;
                return this;
            }

            public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
                this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
                return this;
            }

            public GoogleIdTokenRequestOptions build() {
                return new GoogleIdTokenRequestOptions(supported, serverClientId, filterByAuthorizedAccounts);
            }
        }
    }
}
