// Stand-in for Google sign-in's GoogleSignInAccount: an email and the scopes granted to it.
package com.google.android.gms.auth.api.signin;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignInAccount {
    private final String email;
    private final Set<String> grantedScopes = new HashSet<>();

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Strings, unlike Google's Scope objects.
     */
    public Set<String> getGrantedScopes() {
        return grantedScopes;
    }
}
