// Stand-in for Google sign-in's GoogleSignInClient: it makes the intent that starts the sign-in
// screen and remembers itself as the client whose answer is awaited.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public final class GoogleSignInClient {
    final Activity activity;
    final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.awaited = this;
        return new Intent("sign in with Google");
    }
}
