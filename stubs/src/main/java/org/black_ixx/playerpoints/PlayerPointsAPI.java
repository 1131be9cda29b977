/*
 * Points live only in an in-memory map; unknown players read 0.
 */
package org.black_ixx.playerpoints;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for PlayerPoints' API: points kept in memory.
 */
public class PlayerPointsAPI {
    private final Map<UUID, Integer> points = new ConcurrentHashMap<>();

    public boolean give(UUID playerId, int amount) {
        points.merge(playerId, amount, Integer::sum);
        return true;
    }

    public int look(UUID playerId) {
        return points.getOrDefault(playerId, 0);
    }
}
