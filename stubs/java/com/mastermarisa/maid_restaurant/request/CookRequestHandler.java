// Stand-in for Maid Restaurant's CookRequestHandler: the orders a maid has taken to cook, one queue per maid.
package com.mastermarisa.maid_restaurant.request;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mastermarisa.maid_restaurant.api.request.RequestHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CookRequestHandler extends RequestHandler {
    private static final Map<UUID, CookRequestHandler> HANDLERS = new ConcurrentHashMap<>();

    public static CookRequestHandler getOrCreate(EntityMaid maid) {
        return HANDLERS.computeIfAbsent(maid.m_20148_(), id -> new CookRequestHandler());
    }
}
