// Stand-in for Play Games' LeaderboardsClient. It keeps each account's best
// score per leaderboard in memory; the leaderboards screen's intent carries them (EXTRA_SCORES:
// leaderboard id -> best score).
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each account's best scores in a static map for the process only, unlike Play Games'
 * server-side leaderboards.
 */
public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_SCORES = "scores";

    private static final Map<String, Map<String, Long>> best = new HashMap<>();

    private final String account;

    LeaderboardsClient(String account) {
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (LeaderboardsClient.class) {
            Map<String, Long> scores = best.get(account);
            if (scores == null) {
                scores = new LinkedHashMap<>();
                best.put(account, scores);
            }
            Long old = scores.get(leaderboardId);
            // Higher always wins here; Play Games leaderboards may rank lower scores first.
            if (old == null || score > old) {
                scores.put(leaderboardId, score);
            }
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARDS);
        intent.putExtra(EXTRA_ACCOUNT, account);
        Bundle bundle = new Bundle();
        synchronized (LeaderboardsClient.class) {
            Map<String, Long> scores = best.get(account);
            if (scores != null) {
                for (Map.Entry<String, Long> entry : scores.entrySet()) {
                    bundle.putLong(entry.getKey(), entry.getValue());
                }
            }
        }
        intent.putExtra(EXTRA_SCORES, bundle);
        return Tasks.forResult(intent);
    }
}
