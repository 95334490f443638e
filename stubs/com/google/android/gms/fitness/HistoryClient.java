// Small working replacement for Google Fit's history server: it keeps in memory, for each app and
// account, the data sets inserted, and refuses an insert from an account that was not granted
// write access to the data set's type.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class HistoryClient {
    private static final int NEEDS_OAUTH_PERMISSIONS = 5000;
    private static final Map<Context, Map<String, List<DataSet>>> history = new WeakHashMap<>();

    private final GoogleSignInAccount account;
    private final List<DataSet> dataSets;

    HistoryClient(Context context, GoogleSignInAccount account) {
        this.account = account;
        dataSets = history.computeIfAbsent(context.getApplicationContext(), app -> new HashMap<>())
                .computeIfAbsent(account.getEmail(), email -> new ArrayList<>());
    }

    public Task<Void> insertData(DataSet dataSet) {
        if (!account.getGrantedScopes().contains(FitnessOptions.scope(dataSet.getDataType(), FitnessOptions.ACCESS_WRITE))) {
            return Task.forException(new ApiException(NEEDS_OAUTH_PERMISSIONS, "no write access to " + dataSet.getDataType().getName()));
        }
        dataSets.add(dataSet);
        return Task.forResult(null);
    }

    /** The data sets inserted so far for this account. */
    public List<DataSet> getDataSets() {
        // Google Fit's HistoryClient has no such getter; the tests read the inserted sets here.
        return Collections.unmodifiableList(dataSets);
    }
}
