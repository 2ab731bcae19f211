/*
 * Repaints the preferred-item slot widgets of a maid GUI at the head of renderTooltip, and lets a
 * hovered slot draw its own tooltip in place of the original one. Two injections, one on the
 * mapped name and one on m_280072_, both call tlm_senju$drawOverlay. A true result cancels the
 * original method and a false one lets it run. Depth testing is turned off around each redraw and
 * then restored, and the carried stack is painted last so it stays above the redrawn slots.
 */
package com.briderio.tlmsenju.mixin.client;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;

import net.minecraft.client.gui.GuiGraphics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 在女仆 GUI 的 renderTooltip 开头重绘我们负责的选槽 widget，
 * 鼠标悬停在其中一个上时由它画 tooltip，并取消原有的 tooltip 绘制。
 */
@Mixin(value = AbstractMaidContainerGui.class, remap = false)
public abstract class MixinMaidContainerTooltip {

    private static final Logger TLM_SENJU_LOG = LoggerFactory.getLogger("TLM_senju_TooltipGuard");

    /**
     * Shared by every GUI instance, this holds the System.nanoTime of the last diagnostic line;
     * volatile makes the throttle check read the latest write.
     */
    private static volatile long tlm_senju$lastDiagNs = 0L;

    // 同时挂在映射名和 SRG 名上，哪个能匹配就用哪个。
    @Inject(method = "renderTooltip(Lnet/minecraft/client/gui/GuiGraphics;II)V",
            at = @At("HEAD"), cancellable = true, remap = true, require = 1)
    private void tlm_senju$overlayAtTooltipHead(GuiGraphics graphics, int mouseX, int mouseY, CallbackInfo ci) {
        if (tlm_senju$drawOverlay(graphics, mouseX, mouseY)) {
            ci.cancel();
        }
    }

    /**
     * require = 0 lets mixin application go on when no method of this name exists, while the
     * mapped-name injection above demands a match.
     */
    @Inject(method = "m_280072_(Lnet/minecraft/client/gui/GuiGraphics;II)V",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void tlm_senju$overlayAtTooltipHeadSrg(GuiGraphics graphics, int mouseX, int mouseY, CallbackInfo ci) {
        if (tlm_senju$drawOverlay(graphics, mouseX, mouseY)) {
            ci.cancel();
        }
    }

    /**
     * Returns true only when a hovered slot was found and its tooltip drawn. It returns false when
     * the task list is closed, no slot is hovered, or anything throws, so the original tooltip
     * path stays in charge.
     */
    private boolean tlm_senju$drawOverlay(GuiGraphics graphics, int mouseX, int mouseY) {
        try {
            @SuppressWarnings("unchecked")
            AbstractMaidContainerGui<?> self = (AbstractMaidContainerGui<?>) (Object) this;

            if (!self.isTaskListOpen()) return false;

            // —— 1. 重绘可见的 slot，并找出鼠标悬停的那个 ——
            java.util.List<com.briderio.tlmsenju.client.gui.override.SenjuPreferredItemSlot> slots =
                    new java.util.ArrayList<>();
            com.briderio.tlmsenju.client.gui.override.SenjuPreferredItemSlot hit = null;
            // Only SenjuPreferredItemSlot children with f_93624_ set and at or above -1000 on both
            // axes are collected. When several report m_5953_ for the mouse, hit ends as the last
            // one in child order.
            for (net.minecraft.client.gui.components.events.GuiEventListener child : self.m_6702_()) {
                if (!(child instanceof com.briderio.tlmsenju.client.gui.override.SenjuPreferredItemSlot)) continue;
                com.briderio.tlmsenju.client.gui.override.SenjuPreferredItemSlot slot =
                        (com.briderio.tlmsenju.client.gui.override.SenjuPreferredItemSlot) child;
                if (!slot.f_93624_                               // visible
                        || slot.m_252754_() < -1000 || slot.m_252907_() < -1000) continue;
                slots.add(slot);
                if (slot.m_5953_(mouseX, mouseY)) hit = slot;
            }
            if (!slots.isEmpty()) {
                float partialTick = net.minecraft.client.Minecraft.m_91087_().getPartialTick();
                // The prior depth-test state is captured so the finally block re-enables it only
                // if it was on, even when a slot draw throws.
                boolean depthWasOn = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
                org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
                try {
                    for (com.briderio.tlmsenju.client.gui.override.SenjuPreferredItemSlot slot : slots) {
                        // Each slot is drawn in its own try, so one failing slot does not stop the
                        // rest.
                        try { slot.m_88315_(graphics, mouseX, mouseY, partialTick); } catch (Throwable ignored) {}
                    }
                } finally {
                    if (depthWasOn) org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
                }
                // 在重绘的 slot 之上再补画一次光标上拖拽中的物品。
                net.minecraft.world.item.ItemStack carried = tlm_senju$getCarried();
                // Drawn only when m_41619_ reports the carried stack as non-empty; the 8-pixel
                // offset on both axes puts mouse (100, 50) at (92, 42).
                if (!carried.m_41619_()) {
                    try {
                        graphics.m_280480_(carried, mouseX - 8, mouseY - 8);
                        graphics.m_280370_(net.minecraft.client.Minecraft.m_91087_().f_91062_,
                                carried, mouseX - 8, mouseY - 8);
                    } catch (Throwable ignored) {}
                }
            }

            // 诊断日志，每秒最多一条
            long now = System.nanoTime();
            // With 1_000_000_000 ns per second, a call 0.4 s after the last log is skipped, while
            // one 1.2 s after writes a line and resets the timestamp.
            if (now - tlm_senju$lastDiagNs > 1_000_000_000L) {
                tlm_senju$lastDiagNs = now;
                TLM_SENJU_LOG.info("[TOOLTIP_GUARD] screen={} redrawSlots={} mouse=({},{}) hit={}",
                        self.getClass().getSimpleName(), slots.size(),
                        mouseX, mouseY, (hit == null ? "null" : hit.getTaskId().m_135815_()));
            }
            if (hit == null) {
                return false; // 交给原有的 tooltip 绘制
            }

            // —— 2. 接管 tooltip，并取消原有绘制 ——
            boolean depthOnForTip = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
            org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
            try {
                // Drawn with depth testing off and the prior state restored in finally, as in the
                // slot redraw above.
                hit.renderHoverTooltip(graphics, mouseX, mouseY);
            } finally {
                if (depthOnForTip) org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
            }
            // true makes both injection callbacks cancel the original renderTooltip.
            return true;
        } catch (Throwable t) {
            TLM_SENJU_LOG.warn("[TOOLTIP_GUARD] fail: {}", t.toString());
            return false;
        }
    }

    /**
     * Falls back to the static f_41583_ stack when the player or its f_36096_ is null, so the
     * caller never gets null.
     */
    private static net.minecraft.world.item.ItemStack tlm_senju$getCarried() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.f_36096_ != null) {
            return mc.f_91074_.f_36096_.m_142621_();
        }
        return net.minecraft.world.item.ItemStack.f_41583_;
    }
}
