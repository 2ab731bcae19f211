/*
 * Draws one task entry for the maid GUI as a framed button with an item icon and a width-clipped
 * label, highlights it on hover, and exposes a tooltip built once in the constructor through
 * SenjuTooltipHelper. A click resolves the task by uid, retrying with the other spelling of the
 * Touhou Little Maid namespace. It first tries to hand the task to the open
 * AbstractMaidContainerGui's taskButtonPressed through reflection. If that is unavailable, it sets
 * the task on the maid directly and reflectively re-runs the screen's m_7856_ or init method.
 * Failures on the click path are logged and not thrown to the caller.
 */
package com.briderio.tlmsenju.client.gui.override;

import com.github.tartaricacid.touhoulittlemaid.api.client.gui.ITooltipButton;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public final class SenjuTaskButton extends AbstractWidget implements ITooltipButton {

    private static final Logger LOG = LogManager.getLogger();

    /**
     * Uid this button stands for; it is compared with the maid's current task for the selected
     * state and resolved again on every press.
     */
    public final ResourceLocation taskUid;
    final EntityMaid maid;
    /**
     * Never null after construction, because a null argument is replaced by the empty stack.
     */
    final ItemStack icon;
    /**
     * Fixed at construction; it stays empty when neither spelling of the uid resolves, and
     * renderTooltip then draws nothing.
     */
    private final List<Component> tooltips;

    private static final int BG_DEFAULT = 0xFF9C8F75;
    /**
     * Selection wins over hover in m_87963_. Because both constants are equal, a selected button
     * never changes colour on hover.
     */
    private static final int BG_SELECTED = 0xFF9C8F75;
    private static final int BG_HOVER = 0xFF0E658B;
    private static final int COLOR_BORDER = 0xFF544C3B;
    private static final int COLOR_ACCENT = 0xFFDBC8A4;
    private static final int COLOR_TEXT = 0xFF3A2A0D;

    /**
     * Left gap reserved for the 16 px icon drawn at x + 2, after which the label starts.
     */
    private static final int TEXT_X_OFFSET = 20;

    /**
     * Space kept free at the right edge when clipping the label.
     */
    private static final int TEXT_RIGHT_INNER_BLANK_PX = 3;

    public SenjuTaskButton(int x, int y, int w, int h,
            Component message, ItemStack icon, ResourceLocation uid, EntityMaid maid) {
        super(x, y, w, h, message);
        this.taskUid = uid;
        this.maid = maid;
        this.icon = icon == null ? ItemStack.f_41583_ : icon;

        // Performs the same lookup as resolveTask, done once here so the tooltip lines are fixed
        // for the button's lifetime. For example, touhou_little_maid:x that is not found is
        // retried as touhoulittlemaid:x, while any other namespace gets no retry.
        Optional<IMaidTask> found = TaskManager.findTask(uid);
        if (found.isPresent()) {
            this.tooltips = SenjuTooltipHelper.buildTooltips(
                    found.get(), true, maid, Collections.emptyList());
        } else {
            String ns = uid.m_135827_();
            String altNs = "touhou_little_maid".equals(ns) ? "touhoulittlemaid"
                    : "touhoulittlemaid".equals(ns) ? "touhou_little_maid" : null;
            if (altNs != null) {
                Optional<IMaidTask> alt = TaskManager.findTask(
                        new ResourceLocation(altNs, uid.m_135815_()));
                if (alt.isPresent()) {
                    this.tooltips = SenjuTooltipHelper.buildTooltips(
                            alt.get(), true, maid, Collections.emptyList());
                } else {
                    this.tooltips = Collections.emptyList();
                }
            } else {
                this.tooltips = Collections.emptyList();
            }
        }
    }

    /**
     * Reads the maid's current task on every frame; any exception, or a task without a uid, counts
     * as not selected.
     */
    private boolean isSelected() {
        try {
            IMaidTask cur = maid.getTask();
            return cur != null && cur.getUid() != null
                    && java.util.Objects.equals(cur.getUid(), taskUid);
        } catch (Exception ignore) {
            return false;
        }
    }

    @Override
    public void m_87963_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        PoseStack ps = graphics.m_280168_();
        ps.m_85836_();
        // Offsets everything drawn below by 100 on the z axis until the matching pop at the end of
        // the method.
        ps.m_252880_(0.0F, 0.0F, 100.0F);

        int bg;
        if (isSelected()) {
            bg = BG_SELECTED;
        } else if (f_93622_) {
            bg = BG_HOVER;
        } else {
            bg = BG_DEFAULT;
        }

        final int x = m_252754_();
        final int y = m_252907_();
        final int w = f_93618_;
        final int h = f_93619_;

        // Depth and blend states are captured before the icon is drawn. Each is disabled again
        // afterwards only if it was off before. The blend function set below stays in effect
        // after this method.
        final boolean depthEnabled = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
        final boolean blendEnabled = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_BLEND);

        // Layers are drawn in order: the full border, a 1 px accent line along the top, the
        // background from the row below it, then a 1 px accent column on the left over the
        // background. The bottom and right edges keep the 1 px border colour.
        graphics.m_280509_(x, y, x + w, y + h, COLOR_BORDER);
        graphics.m_280509_(x + 1, y + 1, x + w - 1, y + 2, COLOR_ACCENT);
        graphics.m_280509_(x + 1, y + 2, x + w - 1, y + h - 1, bg);
        graphics.m_280509_(x + 1, y + 1, x + 2, y + h - 1, COLOR_ACCENT);

        org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
        org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_BLEND);
        org.lwjgl.opengl.GL14.glBlendFunc(org.lwjgl.opengl.GL11.GL_SRC_ALPHA,
                org.lwjgl.opengl.GL11.GL_ONE_MINUS_SRC_ALPHA);

        // The icon call is wrapped so a failure while drawing the item does not skip the state
        // restore and label below.
        if (icon != null && !icon.m_41619_()) {
            try {
                graphics.m_280480_(icon, m_252754_() + 2, m_252907_() + 1);
            } catch (Throwable ignore) {}
        }

        if (!depthEnabled) org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
        if (!blendEnabled) org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_BLEND);

        try {
            Minecraft mc = Minecraft.m_91087_();
            Font font = mc.f_91062_;

            Component label = m_6035_();
            int textStartX = m_252754_() + TEXT_X_OFFSET;
            // Label width left after the icon gap and the right margin, with a floor of 8: w = 100
            // gives 100 - 20 - 3 = 77.
            int maxWidth = Math.max(8, f_93618_ - TEXT_X_OFFSET - TEXT_RIGHT_INNER_BLANK_PX);
            Component clipped = clipText(font, label, maxWidth);

            // Draws the label 5 px below the top without shadow. Any failure fetching the font or
            // drawing is swallowed, so the pose pop below still runs.
            graphics.m_280614_(font, clipped, textStartX, m_252907_() + 5, COLOR_TEXT, false);
        } catch (Throwable ignore) {}

        ps.m_85849_();
    }

    /**
     * Returns the message unchanged when it fits or cannot be measured. Otherwise it keeps
     * characters from the start while their summed single-character widths stay within maxWidth,
     * adding no ellipsis. With 6 px characters and maxWidth 77, 12 characters (72 px) fit and the
     * 13th would reach 78. The result is a new component built from the plain string, so the
     * original's styling is not carried over.
     */
    private static @NotNull Component clipText(Font font, Component msg, int maxWidth) {
        if (msg == null) {
            return Component.m_237119_();
        }
        int totalW;
        try {
            totalW = font.m_92852_(msg);
        } catch (Throwable t) {
            return msg;
        }
        if (totalW <= maxWidth) {
            return msg;
        }
        String s = msg.getString();
        if (s == null || s.isEmpty()) {
            return msg;
        }
        StringBuilder out = new StringBuilder(s.length());
        int curW = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int cw;
            try {
                cw = font.m_92895_(String.valueOf(c));
            } catch (Throwable t) {
                // Assumes 6 px when a single character cannot be measured, so clipping can
                // continue.
                cw = 6;
            }
            if (curW + cw > maxWidth) {
                break;
            }
            out.append(c);
            curW += cw;
        }
        return Component.m_237113_(out.toString());
    }

    @Override
    public boolean isTooltipHovered() {
        // Tooltip hover comes from m_274382_() rather than the f_93622_ flag used for the hover
        // colour.
        return this.m_274382_();
    }

    @Override
    public void renderTooltip(GuiGraphics graphics, Minecraft mc, int mouseX, int mouseY) {

        // Uses the list built in the constructor; nothing is drawn when the uid resolved to no
        // task.
        if (tooltips == null || tooltips.isEmpty()) {
            return;
        }
        try {
            PoseStack pstack = graphics.m_280168_();
            pstack.m_85836_();
            pstack.m_252880_(0.0F, 0.0F, 50.0F);
            // The inner try/finally pops the pose stack even when drawing throws; the outer catch
            // only logs the failure at debug level.
            try {
                graphics.m_280666_(mc.f_91062_, tooltips, mouseX, mouseY);
            } finally {
                pstack.m_85849_();
            }
        } catch (Throwable t) {
            LOG.debug("[TLM_senju][TOOLTIP] render fail uid={}: {}", taskUid, t.toString());
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Handles the click only when f_93623_ is set and m_5953_ reports the point inside; the
        // mouse button itself is not checked.
        if (this.f_93623_ && this.m_5953_(mouseX, mouseY)) {
            onPress();
            return true;
        }
        return false;
    }

    public void onPress() {
        LOG.info("[TLM_senju][OVERRIDE_CLICK] onPress uid={}", taskUid);
        try {
            Optional<IMaidTask> taskOpt = resolveTask();
            if (taskOpt.isEmpty()) {
                LOG.info("[TLM_senju][OVERRIDE_CLICK] uid={} findTask EMPTY (namespace miss)", taskUid);
                return;
            }
            IMaidTask task = taskOpt.get();

            // Prefers the GUI's own handling; maid.setTask below runs only when the open screen is
            // not an AbstractMaidContainerGui or the reflective call fails.
            if (tryDispatchToGuiTaskButtonPressed(task)) {
                LOG.info("[TLM_senju][OVERRIDE_CLICK] uid={} dispatch via gui.taskButtonPressed OK", taskUid);
                return;
            }

            maid.setTask(task);
            LOG.info("[TLM_senju][OVERRIDE_CLICK] uid={} fallback maid.setTask OK", taskUid);
            // After a direct setTask, walks the screen class and its superclasses, trying a
            // no-argument m_7856_ and then init in each one, and invokes the first method found on
            // the current screen. Failures here are logged at debug level and do not undo setTask.
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            if (mc != null && mc.f_91080_ != null) {
                try {
                    if (mc.f_91080_ instanceof AbstractMaidContainerGui<?>) {
                        java.lang.reflect.Method m = null;
                        for (Class<?> c = mc.f_91080_.getClass(); c != null && m == null; c = c.getSuperclass()) {
                            try {
                                m = c.getDeclaredMethod("m_7856_");
                            } catch (NoSuchMethodException ignored) {
                                try {
                                    m = c.getDeclaredMethod("init");
                                } catch (NoSuchMethodException ignoredToo) {}
                            }
                        }
                        if (m != null) {
                            m.setAccessible(true);
                            m.invoke(mc.f_91080_);
                        }
                    }
                } catch (Throwable t) {
                    LOG.debug("[TLM_senju][OVERRIDE_CLICK] fallback redraw hint fail: {}", t.toString());
                }
            }
        } catch (Throwable t) {
            LOG.warn("[TLM_senju][OVERRIDE_CLICK] uid={} fail: {}", taskUid, t.toString());
        }
    }

    /**
     * Tries the uid as given, then once with the namespace swapped between touhou_little_maid and
     * touhoulittlemaid; any other namespace yields empty after the first miss.
     */
    private java.util.Optional<IMaidTask> resolveTask() {
        java.util.Optional<IMaidTask> direct = TaskManager.findTask(taskUid);
        if (direct.isPresent())
            return direct;
        String ns = taskUid.m_135827_();
        String altNs = "touhou_little_maid".equals(ns) ? "touhoulittlemaid"
                : "touhoulittlemaid".equals(ns) ? "touhou_little_maid" : null;
        if (altNs == null)
            return java.util.Optional.empty();
        return TaskManager.findTask(new net.minecraft.resources.ResourceLocation(altNs, taskUid.m_135815_()));
    }

    private boolean tryDispatchToGuiTaskButtonPressed(IMaidTask task) {
        if (task == null)
            return false;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc == null)
            return false;
        // Looks the method up on AbstractMaidContainerGui itself rather than on the runtime class,
        // and passes true as the boolean argument. A missing method logs at debug level and any
        // other failure at warn level; both return false, so onPress falls back.
        if (mc.f_91080_ instanceof AbstractMaidContainerGui<?> gui) {
            try {
                java.lang.reflect.Method m = AbstractMaidContainerGui.class
                        .getDeclaredMethod("taskButtonPressed", IMaidTask.class, boolean.class);
                m.setAccessible(true);
                m.invoke(gui, task, true);
                return true;
            } catch (NoSuchMethodException nsme) {
                LOG.debug(
                        "[TLM_senju][OVERRIDE_CLICK] taskButtonPressed method NOT FOUND in AbstractMaidContainerGui: {}",
                        nsme.toString());
                return false;
            } catch (Throwable t) {
                LOG.warn("[TLM_senju][OVERRIDE_CLICK] dispatch taskButtonPressed fail, fallback to maid.setTask: {}",
                        t.toString());
                return false;
            }
        }
        return false;
    }

    @Override
    protected void m_168797_(@NotNull NarrationElementOutput output) {
    }
}
