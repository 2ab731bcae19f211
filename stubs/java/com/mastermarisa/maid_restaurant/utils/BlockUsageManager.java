// Stand-in for Maid Restaurant's BlockUsageManager: which maids use which block (a table being served).
package com.mastermarisa.maid_restaurant.utils;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

public class BlockUsageManager {
    private static final Map<BlockPos, Set<UUID>> USERS = new ConcurrentHashMap<>();

    public static void addUser(BlockPos pos, UUID user) {
        USERS.computeIfAbsent(pos.m_7949_(), p -> ConcurrentHashMap.newKeySet()).add(user);
    }
}
