/*
 * Client handlers that act on maids only while the open-maid key is bound. The end-of-tick handler
 * turns a key press, made while aiming at a maid with no screen open, into a packet carrying that
 * maid's entity id. The interact handler cancels main-hand right clicks on the player's own maid.
 * Both handlers read the binding on every call, so rebinding takes effect at once.
 */
package com.briderio.tlmsenju.client;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.network.MaidGuiOpenC2SPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 【按键处理】按设置的按键打开女仆界面
 * <p>
 * - 按键未绑定时整个功能不启用：两处处理器都直接返回，原版右键照常工作
 * - 按键已绑定时：按下按键且准星对准女仆 → 发 MaidGuiOpenC2SPacket 请求打开界面；
 *   主手右键自己的女仆 → 取消事件并返回 SUCCESS，阻止原版交互发包
 */
@Mod.EventBusSubscriber(modid = SenjuMod.MOD_ID, value = Dist.CLIENT)
public final class SenjuMaidGuiKeyHandler {

    private SenjuMaidGuiKeyHandler() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in two phases; acting only at END handles a press once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        // 按键未绑定时整个功能不启用
        if (!SenjuMaidGuiKeyBinding.isKeyBound()) return;
        if (!SenjuMaidGuiKeyBinding.OPEN_MAID_GUI.m_90859_()) return;

        Entity picked = mc.f_91076_;
        if (picked instanceof EntityMaid maid) {
            SenjuMod.LOGGER.info("[TLM senju][KEY-OPEN] 按键触发：准星女仆 id={} → 发包请求打开GUI",
                maid.m_19879_());
            // Only the numeric entity id is sent in the packet.
            MaidGuiOpenC2SPacket.send(maid.m_19879_());
        } else {
            SenjuMod.LOGGER.info("[TLM senju][KEY-OPEN] 按键按下但准星未对准女仆（crosshairPickEntity={}）",
                picked == null ? "null" : picked.getClass().getSimpleName());
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!event.getEntity().m_9236_().m_5776_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getTarget() instanceof EntityMaid maid)) return;

        // 按键未绑定 → 本功能整个关闭 → 放行原版右键流程
        if (!SenjuMaidGuiKeyBinding.isKeyBound()) return;

        // Right clicks on maids the player does not own fall through to the normal interaction.
        if (!maid.m_21830_(event.getEntity())) return;

        // 取消事件并返回 SUCCESS，阻止原版发送交互包
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        SenjuMod.LOGGER.info("[TLM senju][KEY-OPEN] 按键模式下拦截右键女仆 id={}（cancel+SUCCESS，阻止原版发包）",
            maid.m_19879_());
    }
}
