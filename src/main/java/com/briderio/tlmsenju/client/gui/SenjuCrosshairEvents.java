/*
 * Forge client event handlers that drive the crosshair assignment mode held in
 * SenjuCrosshairManager. Opening a screen that isn't a maid container GUI, or closing any screen,
 * ends the mode. While the mode is active, a left or right click on a maid GUI ends it. A click on
 * the bound task's preferred slot or on a container slot is consumed and sends the server a
 * message that clears or sets that task's item preference. Input runs at HIGHEST priority so it
 * can cancel clicks before other listeners act; rendering runs at LOWEST so the crosshair is drawn
 * after the screen's own content.
 */
package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.client.gui.override.SenjuPreferredItemSlot;
import com.briderio.tlmsenju.network.SenjuItemPreferenceMessage;
import com.briderio.tlmsenju.network.SenjuNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/**
 * 十字分配模式鼠标事件拦截，配合 ScreenEvent.MouseButtonPressed 进行。
 * <ul>
 *   <li>LMB / RMB：
 *     <ul>
 *       <li>命中已绑定的本任务 {@link SenjuPreferredItemSlot} → 清空该任务的物品偏好 → {@code exit()}，拦截点击</li>
 *       <li>命中容器槽位 → 非空时把该物品（数量 1）写入服务端 → {@code exit()}，拦截点击</li>
 *       <li>其他区域 → {@code exit()}，不拦截</li>
 *     </ul>
 *   </li>
 *   <li>其他按键 → 忽略</li>
 *   <li>非 {@link AbstractMaidContainerGui} 打开或界面关闭 → {@code exit()}</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "tlm_senju", value = Dist.CLIENT)
public final class SenjuCrosshairEvents {

    private SenjuCrosshairEvents() {}

    /**
     * Z translation given to drawCrosshair, which lifts the crosshair above GUI content drawn at
     * lower depth.
     */
    private static final int CURSOR_Z = 950;

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // Only non-maid screens end the mode; opening another AbstractMaidContainerGui leaves it
        // active.
        if (!(event.getNewScreen() instanceof AbstractMaidContainerGui)) {
            SenjuCrosshairManager.exit();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onScreenClosing(ScreenEvent.Closing event) {
        SenjuCrosshairManager.exit();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseButtonPre(ScreenEvent.MouseButtonPressed.Pre event) {
        // When the mode is inactive, the event is left untouched, so normal clicks behave as
        // usual.
        if (!SenjuCrosshairManager.isActive()) return;
        int btn = event.getButton();
        // Middle and other buttons pass straight through and keep the mode active.
        if (btn != GLFW.GLFW_MOUSE_BUTTON_LEFT && btn != GLFW.GLFW_MOUSE_BUTTON_RIGHT) return;

        if (!(event.getScreen() instanceof AbstractMaidContainerGui<?> gui)) {
            SenjuCrosshairManager.exit();
            return;
        }
        int mx = (int) event.getMouseX();
        int my = (int) event.getMouseY();
        EntityMaid boundMaid = SenjuCrosshairManager.getBoundMaid();
        ResourceLocation boundTaskId = SenjuCrosshairManager.getBoundTaskId();
        // getBoundMaid may already have called exit() because the maid is gone or its id changed.
        // Calling exit() again only resets the fields.
        if (boundMaid == null || boundTaskId == null) {
            SenjuCrosshairManager.exit();
            return;
        }

        // GUI 内、可见的本任务 SenjuPreferredItemSlot → 清除该任务的物品偏好
        SenjuPreferredItemSlot hit = hitSlotWidget(gui, mx, my);
        // The widget must belong to the same task and maid id; a preferred slot of another task
        // falls through to the container slot scan. An empty stack is sent as the preference.
        if (hit != null && SenjuCrosshairManager.isBound(hit.getTaskId(), hit.getMaidUnsafe())) {
            SenjuNetwork.CHANNEL.sendToServer(new SenjuItemPreferenceMessage(
                boundMaid.m_19879_(), boundTaskId, ItemStack.f_41583_));
            SenjuCrosshairManager.exit();
            playClickSound(0.4F, 0.8F);
            event.setCanceled(true);
            return;
        }

        // 其余区域：查 menu 槽位
        AbstractContainerMenu menu = gui.m_6262_();
        if (menu != null) {
            for (Slot slot : menu.f_38839_) {
                if (slot == null) continue;
                // Slot positions are relative to the GUI's top-left and hit-tested as 16x16 with
                // an exclusive upper edge. For example, guiLeft 100 and slot x 8 cover mx 108 to
                // 123.
                int sx = gui.getGuiLeft() + slot.f_40220_;
                int sy = gui.getGuiTop() + slot.f_40221_;
                if (mx >= sx && mx < sx + 16 && my >= sy && my < sy + 16) {
                    // 命中槽位：非空时写入该物品作为偏好
                    if (slot.m_6657_()) {
                        ItemStack item = slot.m_7993_().m_41777_();
                        item.m_41764_(1);
                        SenjuNetwork.CHANNEL.sendToServer(new SenjuItemPreferenceMessage(
                            boundMaid.m_19879_(), boundTaskId, item));
                        playClickSound(0.55F, 1.2F);
                    }
                    // An empty slot still consumes the click and ends the mode, so the container
                    // never sees this click.
                    SenjuCrosshairManager.exit();
                    event.setCanceled(true);
                    return;
                }
            }
        }

        // 空表区域：退出即可
        SenjuCrosshairManager.exit();
        // 不取消事件
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderPost(ScreenEvent.Render.Post event) {
        if (!SenjuCrosshairManager.isActive()) return;
        GuiGraphics g = event.getGuiGraphics();
        if (g == null) return;
        int mx = event.getMouseX();
        int my = event.getMouseY();
        // The depth test is turned off so nothing already drawn can hide the crosshair. It is
        // re-enabled only if it was on before.
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        SenjuCrosshairManager.drawCrosshair(g, mx, my, CURSOR_Z, 0.80F);
        if (depth) GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    /** 在 Screen 的子组件中查找命中的可见 SenjuPreferredItemSlot。 */
    @Nullable
    private static SenjuPreferredItemSlot hitSlotWidget(AbstractMaidContainerGui<?> gui, int mx, int my) {
        for (GuiEventListener ch : gui.m_6702_()) {
            if (ch instanceof SenjuPreferredItemSlot s && s.f_93624_ && s.m_5953_(mx, my)) return s;
        }
        return null;
    }

    private static void playClickSound(float vol, float pitch) {
        Minecraft mc = Minecraft.m_91087_();
        // The sound needs both a local player and a level; without them the call is skipped.
        if (mc != null && mc.f_91074_ != null && mc.f_91073_ != null) {
            mc.f_91074_.m_5496_(SoundEvents.f_12490_.m_203334_(), vol, pitch);
        }
    }
}
