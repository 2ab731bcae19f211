/*
 * Provides a square slot in the maid GUI that shows and edits a per-task preferred item stored in
 * the maid's TaskPriorityData. Each frame, readVirtual reads the preference straight from the
 * maid, so the slot reflects a change only after that data changes. The click handler never edits
 * local state; it sends a SenjuItemPreferenceMessage to the server instead. A left or right click
 * with an item on the cursor registers a single-count copy, a click with an empty cursor clears an
 * existing preference, and a 250 ms cooldown throttles both. renderHoverTooltip draws a custom
 * tooltip box and is left for the caller to invoke.
 */
package com.briderio.tlmsenju.client.gui.override;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.client.gui.SenjuOverrideLayout;
import com.briderio.tlmsenju.network.SenjuItemPreferenceMessage;
import com.briderio.tlmsenju.network.SenjuNetwork;
import com.briderio.tlmsenju.task.TaskPriorityData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

public class SenjuPreferredItemSlot extends AbstractWidget {

    private static final int COLOR_BG = 0xFF9C8F75;
    private static final int COLOR_BORDER = 0xFF544C3B;
    /**
     * Width of the frame drawn outside the slot's bounds, so the widget area stays size by size
     * while the frame extends 1 px on each side.
     */
    private static final int BORDER_OUT_PAD = 1;

    /**
     * Minimum gap between handled clicks, kept in nanoseconds so it can be added to
     * System.nanoTime() values.
     */
    private static final long COOLDOWN_NS = TimeUnit.MILLISECONDS.toNanos(250L);

    private final @NotNull EntityMaid maid;
    private final @NotNull ResourceLocation taskId;

    /**
     * System.nanoTime() value before which clicks are consumed without effect; the initial 0 lets
     * the first click through.
     */
    private long registerCooldownUntil = 0L;

    /**
     * Edge length used for both the widget's width and height and for centring the item icon.
     */
    private final int size;

    /**
     * Plain RGB values without an alpha byte, passed to TextColor.m_131266_ for the tooltip line
     * styles, unlike the ARGB fill colours above.
     */
    private static final int COLOR_TITLE_CYAN = 0x00E5FF;
    private static final int COLOR_VALUE_WHITE = 0xFFFFFF;
    private static final int COLOR_HINT_GRAY = 0xA0A0A0;

    public SenjuPreferredItemSlot(int x, int y, int size,
                                  @NotNull EntityMaid maid,
                                  @NotNull ResourceLocation taskId) {

        super(x, y, size, size, Component.m_237119_());
        this.size = size;
        this.maid = maid;
        this.taskId = taskId;
    }

    public @NotNull ResourceLocation getTaskId() { return taskId; }

    public @NotNull EntityMaid getMaidUnsafe() { return maid; }

    /**
     * Falls back to TaskPriorityData.EMPTY when the maid has no data under the key, and maps a
     * null preference to the empty stack so callers can test the result with m_41619_ without a
     * null check.
     */
    private @NotNull ItemStack readVirtual() {
        TaskPriorityData data = maid.getOrCreateData(
                SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY, TaskPriorityData.EMPTY);
        ItemStack s = data.getPreferredItem(taskId);
        return s == null ? ItemStack.f_41583_ : s;
    }

    @Override
    public void m_87963_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Depth testing is off while the slot is drawn. The finally block turns it back on only if
        // it was on before. The item branch turns it off again after the item, so the finally block alone
        // decides the final state.
        final boolean depthWasOn = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
        org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);

        try {
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(0.0F, 0.0F, SenjuOverrideLayout.PREF_SLOT_Z);

            int x = m_252754_();
            int y = m_252907_();

            // The border is drawn first and the background over it, leaving a 1 px frame: with x =
            // 10 and size = 18 the border spans 9..29 and the fill spans 10..28.
            graphics.m_280509_(x - BORDER_OUT_PAD,
                    y - BORDER_OUT_PAD,
                    x + size + BORDER_OUT_PAD,
                    y + size + BORDER_OUT_PAD,
                    COLOR_BORDER);

            graphics.m_280509_(x, y, x + size, y + size, COLOR_BG);

            graphics.m_280262_();

            ItemStack virt = readVirtual();
            if (!virt.m_41619_()) {

                // Saves the depth function and write mask so they can be put back after the item.
                // Depth testing is then enabled with GL_ALWAYS and writes turned off, so the item
                // passes every depth test and writes no depth values.
                int oldDepthFunc = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL11.GL_DEPTH_FUNC);
                boolean oldDepthMask = org.lwjgl.opengl.GL11.glGetBoolean(org.lwjgl.opengl.GL11.GL_DEPTH_WRITEMASK);
                org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
                org.lwjgl.opengl.GL11.glDepthFunc(org.lwjgl.opengl.GL11.GL_ALWAYS);
                org.lwjgl.opengl.GL11.glDepthMask(false);
                graphics.m_280168_().m_85836_();
                // The outer call already applied PREF_SLOT_Z, so this adds only PREF_ITEM_Z -
                // PREF_SLOT_Z = 1.
                graphics.m_280168_().m_85837_(0.0, 0.0, SenjuOverrideLayout.PREF_ITEM_Z - SenjuOverrideLayout.PREF_SLOT_Z);
                // Centres a 16 px icon in the slot: a size of 18 gives an offset of 1 px on each
                // axis.
                graphics.m_280203_(virt, x + (size - 16) / 2, y + (size - 16) / 2);
                graphics.m_280168_().m_85849_();
                org.lwjgl.opengl.GL11.glDepthMask(oldDepthMask);
                org.lwjgl.opengl.GL11.glDepthFunc(oldDepthFunc);
                org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
            }

            graphics.m_280168_().m_85849_();
        } finally {
            if (depthWasOn) {
                org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
            }
        }
    }

    /**
     * Does not check the mouse position or hover state itself, and mouseX and mouseY are unused,
     * so the caller decides when the tooltip appears; the extra translation lifts it to
     * PREF_TOOLTIP_Z.
     */
    public void renderHoverTooltip(@NotNull GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, SenjuOverrideLayout.PREF_TOOLTIP_Z);
        renderTooltipBody(graphics, readVirtual());
        graphics.m_280168_().m_85849_();
    }

    private void renderTooltipBody(@NotNull GuiGraphics graphics, @NotNull ItemStack virt) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91062_ == null) return;
        // Anchors the box 20 px left of the slot and 14 px below its bottom edge, whatever the
        // mouse position.
        int tooltipX = m_252754_() - 20;
        int tooltipY = m_252907_() + f_93619_ + 14;

        List<Component> tipsEmpty = buildEmptyTips();
        List<Component> tipsFilled = virt.m_41619_()
                ? new ArrayList<>()
                : buildFilledTips(virt);

        // Width is the maximum over both the empty and the filled line sets, whichever set is
        // actually shown.
        int fontW = 0;
        for (Component c : tipsEmpty) {
            fontW = Math.max(fontW, mc.f_91062_.m_92852_(c));
        }
        for (Component c : tipsFilled) {
            fontW = Math.max(fontW, mc.f_91062_.m_92852_(c));
        }
        // Worked through: a widest line of 100 px gives fullW = max(100, 160) + 12 = 172, halfW =
        // 86 and boxW = max(108, 86) = 108; a three-line list gives boxH = 3 * 12 + 10 = 46.
        int fullW = Math.max(fontW, 160) + 12;
        // CH: 提示框宽度取一半，但不小于文字宽度 + 8。
        int halfW = (int) (fullW * 0.5);
        int boxW = Math.max(fontW + 8, halfW);
        int lineH = 12;
        List<Component> lines = virt.m_41619_() ? tipsEmpty : tipsFilled;
        int boxH = lines.size() * lineH + 10;

        final int R = 2;
        int x1 = tooltipX - 4;
        int y1 = tooltipY - 4;
        int x2 = x1 + boxW;
        int y2 = y1 + boxH;

        // The three fills form the box with its R-pixel corners left out: a full-width middle band
        // plus narrower top and bottom strips.
        final int BG = 0xF0100010;
        graphics.m_280509_(x1, y1 + R, x2, y2 - R, BG);
        graphics.m_280509_(x1 + R, y1, x2 - R, y1 + R, BG);
        graphics.m_280509_(x1 + R, y2 - R, x2 - R, y2, BG);

        // Each border segment runs along one side and stops R px short of the corners, matching
        // the cut corners of the fill.
        final int BD = 0x505000FF;
        graphics.m_280509_(x1 + R, y1 - 1, x2 - R, y1, BD);
        graphics.m_280509_(x1 + R, y2 - 1, x2 - R, y2, BD);
        graphics.m_280509_(x1 - 1, y1 + R, x1, y2 - R, BD);
        graphics.m_280509_(x2 - 1, y1 + R, x2, y2 - R, BD);

        // Text starts 8 px right of and 6 px below the box's top-left corner, with one line every
        // 12 px.
        int curY = tooltipY + 2;
        for (Component line : lines) {
            drawColoredLine(graphics, mc, line, tooltipX + 4, curY);
            curY += lineH;
        }
    }

    /**
     * Passes white with no shadow; the colour set in each line's Style by the tip builders is the
     * one that shows.
     */
    private static void drawColoredLine(GuiGraphics g, Minecraft mc,
                                        Component line, int x, int y) {
        g.m_280614_(mc.f_91062_, line, x, y, 0xFFFFFFFF, false);
    }

    private @NotNull List<Component> buildEmptyTips() {
        Style cyan = Style.f_131099_.m_131148_(TextColor.m_131266_(COLOR_TITLE_CYAN));
        Style white = Style.f_131099_.m_131148_(TextColor.m_131266_(COLOR_VALUE_WHITE));
        Style gray = Style.f_131099_.m_131148_(TextColor.m_131266_(COLOR_HINT_GRAY));
        List<Component> list = new ArrayList<>(3);
        list.add(Component.m_237115_("gui.tlm_senju.preference.title").m_6270_(cyan));
        list.add(Component.m_237115_("gui.tlm_senju.preference.empty_value").m_6270_(white));
        list.add(Component.m_237115_("gui.tlm_senju.preference.empty_hint").m_6270_(gray));
        return list;
    }

    private @NotNull List<Component> buildFilledTips(@NotNull ItemStack virt) {
        Style cyan = Style.f_131099_.m_131148_(TextColor.m_131266_(COLOR_TITLE_CYAN));
        Style white = Style.f_131099_.m_131148_(TextColor.m_131266_(COLOR_VALUE_WHITE));
        Style gray = Style.f_131099_.m_131148_(TextColor.m_131266_(COLOR_HINT_GRAY));
        List<Component> list = new ArrayList<>(3);
        list.add(Component.m_237115_("gui.tlm_senju.preference.title").m_6270_(cyan));
        // Uses the m_41720_() string when the display name comes back empty, so the value line
        // still has text to show.
        String name = virt.m_41786_().getString();
        if (name == null || name.isEmpty()) {
            name = virt.m_41720_().toString();
        }
        list.add(Component.m_237113_(name).m_6270_(white));
        list.add(Component.m_237115_("gui.tlm_senju.preference.clear_hint").m_6270_(gray));
        return list;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Ignores the click unless m_142518_() holds and m_5953_ reports the point inside; buttons
        // other than left and right are also passed on.
        if (!this.m_142518_() || !this.m_5953_(mouseX, mouseY)) {
            return false;
        }
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT && button != GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            return false;
        }

        // During the cooldown the click is still consumed by returning true, so it does not fall
        // through to widgets underneath. The cooldown is armed before any outcome is chosen,
        // including the no-op case below.
        long now = System.nanoTime();
        if (now < registerCooldownUntil) {
            return true;
        }
        registerCooldownUntil = now + COOLDOWN_NS;

        ItemStack carried = getCursorItem();
        boolean hasCursorItem = carried != null && !carried.m_41619_();
        ItemStack virt = readVirtual();

        if (hasCursorItem) {
            // Sends a copy with its count forced to 1, so the cursor stack itself is left
            // untouched and the message always carries a count of 1; carrying 64 items registers
            // one.
            ItemStack toRegister = carried.m_41777_();

            toRegister.m_41764_(1);
            SenjuNetwork.CHANNEL.sendToServer(
                    new SenjuItemPreferenceMessage(maid.m_19879_(), taskId, toRegister));
            playClickSound(0.45f, 1.00f);
            return true;
        }

        // Nothing to clear: the click is consumed without a message or sound.
        if (virt.m_41619_()) {
            return true;
        }

        // With an empty cursor and an existing preference, the message carries the empty stack in
        // place of an item; the quieter, lower-pitched click sets this apart from registering.
        SenjuNetwork.CHANNEL.sendToServer(
                new SenjuItemPreferenceMessage(maid.m_19879_(), taskId, ItemStack.f_41583_));
        playClickSound(0.40f, 0.85f);
        return true;
    }

    private static ItemStack getCursorItem() {
        Minecraft mc = Minecraft.m_91087_();
        // Returns the empty stack when the client or f_91074_ is missing, so the click handler
        // treats that as an empty cursor and may clear the preference.
        if (mc == null || mc.f_91074_ == null) {
            return ItemStack.f_41583_;
        }

        return mc.f_91074_.f_36096_.m_142621_();
    }

    private static void playClickSound(float vol, float pitch) {
        Minecraft mc = Minecraft.m_91087_();
        // Skips the sound without error when f_91074_ or f_91073_ is null.
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) return;
        mc.f_91074_.m_5496_(SoundEvents.f_12490_.m_203334_(), vol, pitch);
    }

    @Override
    protected void m_168797_(@NotNull NarrationElementOutput output) {
    }
}
