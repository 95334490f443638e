// Stand-in for Google sign-in's GoogleSignInOptionsExtension: options, such as Fit's, whose
// scopes an account is granted when it signs in with them.
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public interface GoogleSignInOptionsExtension {
    Set<String> getImpliedScopes();
}
