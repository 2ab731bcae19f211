// Stand-in for Maid Restaurant's WorldCookRequestPool: a level's orders to cook that no maid has taken yet.
package com.mastermarisa.maid_restaurant.request.world;

import com.mastermarisa.maid_restaurant.api.request.IRequest;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerLevel;

public class WorldCookRequestPool {
    private static final Map<ServerLevel, WorldCookRequestPool> POOLS = new WeakHashMap<>();
    public final List<IRequest> requests = new CopyOnWriteArrayList<>();

    public static synchronized WorldCookRequestPool get(ServerLevel level) {
        return POOLS.computeIfAbsent(level, l -> new WorldCookRequestPool());
    }
}
