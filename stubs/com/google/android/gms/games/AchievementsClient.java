// Stand-in for Play Games' AchievementsClient. It keeps each account's
// unlocked achievements and steps in memory; the achievements screen's intent carries them
// (EXTRA_UNLOCKED: the unlocked ids, EXTRA_STEPS: id -> steps).
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps each account's unlocked ids and step totals in static maps for the process only, unlike
 * Play Games, which stores them server-side.
 */
public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_UNLOCKED = "unlocked";
    public static final String EXTRA_STEPS = "steps";

    private static final Map<String, Set<String>> unlocked = new HashMap<>();
    private static final Map<String, Map<String, Integer>> steps = new HashMap<>();

    private final String account;

    AchievementsClient(String account) {
        this.account = account;
    }

    public void unlock(String id) {
        synchronized (AchievementsClient.class) {
            Set<String> ids = unlocked.get(account);
            if (ids == null) {
                ids = new LinkedHashSet<>();
                unlocked.put(account, ids);
            }
            ids.add(id);
        }
    }

    public void increment(String id, int numSteps) {
        synchronized (AchievementsClient.class) {
            Map<String, Integer> counts = steps.get(account);
            if (counts == null) {
                counts = new LinkedHashMap<>();
                steps.put(account, counts);
            }
            Integer old = counts.get(id);
            // Steps add up without cap or unlocking, unlike Play Games, where reaching the total
            // unlocks the achievement.
            counts.put(id, (old == null ? 0 : old) + numSteps);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
        intent.putExtra(EXTRA_ACCOUNT, account);
        synchronized (AchievementsClient.class) {
            Set<String> ids = unlocked.get(account);
            intent.putStringArrayListExtra(EXTRA_UNLOCKED, ids == null ? new ArrayList<String>() : new ArrayList<>(ids));
            Bundle bundle = new Bundle();
            Map<String, Integer> counts = steps.get(account);
            if (counts != null) {
                for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                    bundle.putInt(entry.getKey(), entry.getValue());
                }
            }
            intent.putExtra(EXTRA_STEPS, bundle);
        }
        return Tasks.forResult(intent);
    }
}
