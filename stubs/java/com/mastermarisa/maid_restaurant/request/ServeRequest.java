// Stand-in for Maid Restaurant's ServeRequest: a cooked dish to bring to the ordering tables, and the maid who provides it.
package com.mastermarisa.maid_restaurant.request;

import com.mastermarisa.maid_restaurant.api.request.IRequest;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public class ServeRequest implements IRequest {
    public ItemStack toServe;
    public List<BlockPos> targets;
    public UUID provider;

    public ServeRequest(ItemStack toServe, List<BlockPos> targets, UUID provider) {
        this.toServe = toServe;
        this.targets = targets;
        this.provider = provider;
    }
}
