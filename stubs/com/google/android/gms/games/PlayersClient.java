// Stand-in for the Play Games players client (com.google.android.gms.games.PlayersClient): this
// device's player, made once and kept in the app's preferences.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class PlayersClient {
    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Player> getCurrentPlayer() {
        SharedPreferences preferences = activity.getSharedPreferences("play_games", 0);
        String playerId = preferences.getString("player_id", null);
        if (playerId == null) {
            playerId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
            preferences.edit().putString("player_id", playerId).apply();
        }
        return Tasks.forResult(new Player(playerId, "Player" + playerId.substring(0, 4)));
    }
}
