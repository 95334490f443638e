// Stand-in for the Google sign-in service. Nobody is signed in until the sign-in screen answers
// with an account: its answer carries the account's email in EXTRA_ACCOUNT, and that account is
// granted the scopes that the awaited client asked for and signed in, for its app, in memory.
// Until then an app gets a default account that is granted nothing.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.WeakHashMap;

public final class GoogleSignIn {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final int SIGN_IN_FAILED = 12500;
    private static final Map<Context, GoogleSignInAccount> signedIn = new WeakHashMap<>();
    static GoogleSignInClient awaited;

    public static GoogleSignInAccount getAccountForExtension(Context context, GoogleSignInOptionsExtension extension) {
        GoogleSignInAccount account = signedIn.get(context.getApplicationContext());
        return account != null ? account : new GoogleSignInAccount("no account signed in");
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        // A null account throws here; Google's gives false.
        return account.getGrantedScopes().containsAll(extension.getImpliedScopes());
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null || awaited == null) {
            return Task.forException(new ApiException(SIGN_IN_FAILED, "the sign-in answer carries no account"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email);
        for (GoogleSignInOptionsExtension extension : awaited.options.extensions) {
            account.getGrantedScopes().addAll(extension.getImpliedScopes());
        }
        signedIn.put(awaited.activity.getApplicationContext(), account);
        return Task.forResult(account);
    }
}
