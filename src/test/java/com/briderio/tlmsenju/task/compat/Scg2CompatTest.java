/*
 * Tests the gun attack task of scg2_maid_compat, set as main, and how she picks her weapon. A
 * diamond sword sits in slot 0 and a GunItem in slot 1. After 20 ticks her main hand must hold the
 * gun when the mod is loaded, and nothing otherwise.
 */
package com.briderio.tlmsenju.task.compat;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.briderio.tlmsenju.task.SupportRotationTest;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

import top.ribs.scguns.item.GunItem;

/** The gun attack task: with scg2_maid_compat loaded she takes the gun from her inventory over a better sword; without it nothing is equipped. */
class Scg2CompatTest {
    static final ResourceLocation GUN_ATTACK = new ResourceLocation("scg2_maid_compat", "gun_attack");

    @Test
    void gunAttackArmsHerWithTheGunOnlyWithScg2() {
        Main.Game g = Main.boot();
        EntityMaid maid = SupportRotationTest.maidOn(g, 7300);
        // The GunItem is built here and never looked up, so assertSame compares her held item
        // against this exact instance.
        Item gun = new GunItem(new Item.Properties());
        // The sword sits in the earlier slot, so ending up with the gun means she preferred it,
        // not that she took the first slot.
        maid.getMaidInv().setStackInSlot(0, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("diamond_sword"))));
        maid.getMaidInv().setStackInSlot(1, new ItemStack(gun));
        SupportRotationTest.toggle(maid, GUN_ATTACK, 2);
        g.tick(20);
        assertSame(ModList.get().isLoaded("scg2_maid_compat") ? gun : Items.f_41852_, maid.m_21205_().m_41720_());
        maid.m_146870_();
    }
}
