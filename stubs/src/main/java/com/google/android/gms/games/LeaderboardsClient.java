/*
 * Stand-in for Google Play Games' LeaderboardsClient (play-services-games can't be had here).
 * submitScore keeps the best score per leaderboard id in the public map scores and prints a line
 * when it changes; the screens are intents that carry the leaderboard ids.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.stub.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.stub.SHOW_ALL_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    public static final String EXTRA_LEADERBOARD_IDS = "leaderboardIds";

    /** Best score per leaderboard id. */
    public static final Map<String, Long> scores = Collections.synchronizedMap(new LinkedHashMap<String, Long>());

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Task.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    /** The ids carried are those of every leaderboard with a score. */
    public Task<Intent> getAllLeaderboardsIntent() {
        String[] ids;
        synchronized (scores) {
            ids = scores.keySet().toArray(new String[0]);
        }
        return Task.forResult(new Intent(ACTION_SHOW_ALL_LEADERBOARDS).putExtra(EXTRA_LEADERBOARD_IDS, ids));
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (scores) {
            Long best = scores.get(leaderboardId);
            if (best == null || score > best) {
                scores.put(leaderboardId, score);
                System.out.println("GAMES leaderboard " + leaderboardId + " best score " + score);
            }
        }
    }
}
