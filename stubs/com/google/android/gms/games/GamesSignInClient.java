// Stand-in for the Play Games sign-in client (com.google.android.gms.games.GamesSignInClient): each
// request for server-side access answers a fresh auth code.
package com.google.android.gms.games;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GamesSignInClient {
    private final Activity activity;

    GamesSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        Log.i("PlayGames", "requestServerSideAccess clientId=" + serverClientId + " forceRefresh=" + forceRefreshToken + " for " + activity);
        return Tasks.forResult("4/" + UUID.randomUUID());
    }
}
