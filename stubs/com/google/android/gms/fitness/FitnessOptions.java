// Stand-in for Google Fit's FitnessOptions: the data types and accesses that the app asks for,
// as the scopes that a sign-in with them grants.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.fitness.data.DataType;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final Set<String> scopes;

    private FitnessOptions(Set<String> scopes) {
        this.scopes = scopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    static String scope(DataType dataType, int access) {
        // Scopes here are the type's name plus .read or .write; Fit's real scopes are OAuth scope
        // URIs.
        return dataType.getName() + (access == ACCESS_WRITE ? ".write" : ".read");
    }

    @Override
    public Set<String> getImpliedScopes() {
        return scopes;
    }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();

        public Builder addDataType(DataType dataType, int access) {
            scopes.add(scope(dataType, access));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(scopes);
        }
    }
}
