/*
 * Checks that a farming maid switches to the attack task when a hostile appears near her owner,
 * holds the best of her swords, kills it and then farms again. It reuses SupportRotationTest's
 * helpers to place the maid, lay wheat and set task toggles. It polls with tickUntil under tick
 * limits instead of waiting a fixed time.
 */
package com.briderio.tlmsenju.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

/** A hostile near the owner: the farming maid switches to the attack task with her best sword, fights, then farms again. */
class CombatAutomationTest {
    static final ResourceLocation ATTACK = new ResourceLocation("touhou_little_maid", "attack");

    /**
     * Looks up an item in the item registry by its id; an id with no namespace, such as
     * "iron_hoe", falls under minecraft.
     */
    static Item item(String id) {
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
    }

    @Test
    void hostileNearOwnerSwitchesToAttackWithBestSwordThenBack() {
        Main.Game g = Main.boot();
        EntityMaid maid = SupportRotationTest.maidOn(g, 5080);
        g.player().m_6034_(5088.5, 65, 10.5);
        SupportRotationTest.wheat(g, 5080, 7);
        ItemStack hoe = new ItemStack(item("iron_hoe"));
        hoe.m_41663_(Enchantments.f_44987_, 3);
        maid.getMaidInv().setStackInSlot(0, hoe);
        // The iron, diamond and wooden swords sit in slots 1 to 3, not in order of strength, so
        // holding the diamond one shows she ranks them rather than taking the first sword found.
        maid.getMaidInv().setStackInSlot(1, new ItemStack(item("iron_sword")));
        maid.getMaidInv().setStackInSlot(2, new ItemStack(item("diamond_sword")));
        maid.getMaidInv().setStackInSlot(3, new ItemStack(item("wooden_sword")));
        // The attack task gets toggle state 2 and FARM gets state 1, each followed by 20 ticks,
        // before FARM is checked as her current task.
        SupportRotationTest.toggle(maid, ATTACK, 2);
        g.tick(20);
        SupportRotationTest.toggle(maid, SupportRotationTest.FARM, 1);
        g.tick(20);
        assertEquals(SupportRotationTest.FARM, maid.getTask().getUid());
        assertSame(item("iron_hoe"), maid.m_21205_().m_41720_());

        Monster zombie = new Monster(g.level());
        zombie.m_6034_(5085.5, 65, 14.5);
        g.level().m_7967_(zombie);
        // Waits up to 40 ticks for the switch; the assertion after it reports the failure if the
        // limit runs out.
        SupportRotationTest.tickUntil(g, 40, () -> maid.getTask().getUid().equals(ATTACK));
        assertEquals(ATTACK, maid.getTask().getUid(), "threat near the owner: attack task");
        assertSame(item("diamond_sword"), maid.m_21205_().m_41720_(), "her best sword in hand");

        SupportRotationTest.tickUntil(g, 600, () -> !zombie.m_6084_());
        assertFalse(zombie.m_6084_(), "she fought the hostile down");
        SupportRotationTest.tickUntil(g, 200, () -> maid.getTask().getUid().equals(SupportRotationTest.FARM));
        assertEquals(SupportRotationTest.FARM, maid.getTask().getUid(), "after the fight she farms again");
        maid.m_146870_();
    }
}
