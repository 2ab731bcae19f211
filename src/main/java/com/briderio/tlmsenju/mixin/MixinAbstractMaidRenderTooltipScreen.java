/*
 * Hides the maid container screen's own tooltip while the item filter panel is open and the mouse
 * is over that panel or the task list, by cancelling renderTooltip at its start; tooltips the mod
 * draws itself are let through.
 */
package com.briderio.tlmsenju.mixin;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.briderio.tlmsenju.client.gui.SenjuItemFilterButton;
import com.briderio.tlmsenju.client.gui.SenjuItemFilterHitTest;
import com.briderio.tlmsenju.client.gui.SenjuOverrideTaskListUI;
import com.briderio.tlmsenju.client.gui.event.SenjuTooltipEvents;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbstractMaidContainerGui.class, remap = false)
public abstract class MixinAbstractMaidRenderTooltipScreen {

    /**
     * With require = 0, a missing renderTooltip target does not fail mixin application.
     */
    @Inject(method = "renderTooltip(Lnet/minecraft/client/gui/GuiGraphics;II)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void tlm_senju$cancelTooltipInsideFilterPanel(GuiGraphics graphics, int mx, int my, CallbackInfo ci) {
        // Any error is swallowed, so the original tooltip still renders.
        try {
            // 自绘提示时不拦截
            if (Boolean.TRUE.equals(SenjuTooltipEvents.OWN_TOOLTIP_DRAWING.get())) {
                return;
            }
            // With the panel closed, the original tooltip is always kept.
            if (!SenjuItemFilterButton.isPanelOpen()) return;

            // The cast through Object is needed because the mixin class is not a subtype at
            // compile time.
            AbstractMaidContainerGui<?> self = (AbstractMaidContainerGui<?>)(Object)this;

            // 2px 容差
            boolean inSmallPanel = SenjuItemFilterHitTest.isInPanelWithTolerance(mx, my, 2);
            // The task list test takes the screen's left and top, so it is given the container
            // origin.
            boolean inTaskListArea = SenjuOverrideTaskListUI.isMouseInTaskListArea(mx, my, self.getGuiLeft(), self.getGuiTop());

            // 二者任一为真，取消原提示
            if (inSmallPanel || inTaskListArea) { ci.cancel(); }
        } catch (Throwable ignored) { }
    }
}
