/*
 * Stand-in for Google Play Games' AchievementsClient (play-services-games can't be had here).
 * Steps and unlocks are kept per achievement id in the public maps steps and unlocked, with a
 * printed line on each change; the achievements screen is an intent.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.stub.SHOW_ACHIEVEMENTS";

    /** Steps added per achievement id. */
    public static final Map<String, Integer> steps = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
    /** Unlocked achievement ids (value true). */
    public static final Map<String, Boolean> unlocked = Collections.synchronizedMap(new LinkedHashMap<String, Boolean>());

    public void increment(String achievementId, int numSteps) {
        if (numSteps == 0) {
            return;
        }
        synchronized (steps) {
            int total = steps.containsKey(achievementId) ? steps.get(achievementId) + numSteps : numSteps;
            steps.put(achievementId, total);
            System.out.println("GAMES achievement " + achievementId + " steps " + total);
        }
    }

    public void unlock(String achievementId) {
        if (unlocked.put(achievementId, Boolean.TRUE) == null) {
            System.out.println("GAMES achievement " + achievementId + " unlocked");
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
