// Stand-in for Google sign-in's GoogleSignInOptions: it keeps the extensions whose scopes the
// sign-in asks for; the ID token and the email are not asked of any server here.
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<>());

    final List<GoogleSignInOptionsExtension> extensions;

    private GoogleSignInOptions(List<GoogleSignInOptionsExtension> extensions) {
        this.extensions = extensions;
    }

    public static final class Builder {
        private final List<GoogleSignInOptionsExtension> extensions;

        public Builder(GoogleSignInOptions options) {
            extensions = new ArrayList<>(options.extensions);
        }

        /**
         * Ignores the client ID; Google's asks for an ID token with it.
         */
        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder addExtension(GoogleSignInOptionsExtension extension) {
            extensions.add(extension);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(extensions);
        }
    }
}
