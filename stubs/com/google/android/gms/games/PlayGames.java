// Stand-in for Google Play Games Services v2 (com.google.android.gms.games.PlayGames). Google's servers
// can't be reached from here: the clients answer for this device's player through real Tasks.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private PlayGames() {
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }
}
