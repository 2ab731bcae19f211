/*
 * Draws a small bordered colour block for one task of one maid and lets the player switch that
 * task between off and a single on state. The button reads the task's state from the maid's
 * TaskPriorityData on every draw and every click, so it keeps no copy of its own. The
 * TaskClassifier result taken in the constructor fixes which on state, primary or secondary, the
 * button uses. A right click instead flips a client-side per-task flag kept in a static map that
 * every button shares; that map is emptied on logout.
 */
package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.network.SenjuNetwork;
import com.briderio.tlmsenju.network.SenjuTaskToggleMessage;
import com.briderio.tlmsenju.task.TaskClassifier;
import com.briderio.tlmsenju.task.TaskPriorityData;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/**
 * 模式切换按钮：在任务图标位置显示带边框的色块开关。
 *
 * <ul>
 *   <li>关闭 → COLOR_OFF 底色</li>
 *   <li>攻击任务开启 → COLOR_ATTACK_PRIMARY 底色</li>
 *   <li>协助任务开启 → COLOR_SUPPORT 底色</li>
 * </ul>
 *
 * <p>右键：切换开启态按钮位（slotOpen）；其他按键：在关闭与主模式之间切换。</p>
 */
public class SenjuToggleButton extends AbstractWidget {

    private static final int COLOR_BORDER = 0xFF544C3B;           // 外壳边框
    private static final int COLOR_ACCENT = 0xFFDBC8A4;           // 内嵌线
    private static final int COLOR_OFF = 0xFFA09172;              // 关闭底色
    private static final int COLOR_ATTACK_PRIMARY = 0xFF00C853;   // 攻击主动底色
    private static final int COLOR_SUPPORT = 0xFFFFC107;          // 协助底色
    private static final int COLOR_HOVER_BORDER = 0xFF7A6F56;     // 悬停边框
    private static final int COLOR_SLOT_OPEN_BORDER = 0xFF3F8FE0; // 展开（slot open）边框

    /**
     * Keyed by task id alone, so every button and every maid showing the same task share one flag.
     * Being static, the flags outlive the screen rebuild a right click triggers. A missing key
     * counts as closed.
     */
    private static final ConcurrentHashMap<ResourceLocation, Boolean> SLOT_OPEN
            = new ConcurrentHashMap<>();

    /**
     * 客户端登出时调用，清理所有任务的 SLOT_OPEN 展开状态。
     */
    public static void clearAllSlotOpenOnLogout() {
        // The size is read before clearing so the log can report the count; nothing is logged when
        // the map was already empty.
        int n = SLOT_OPEN.size();
        SLOT_OPEN.clear();
        if (n > 0) {
            LogManager.getLogger("TLM_senju_Cache")
                    .info("[TLM_senju][TOGGLE_BTN] 客户端登出清理 SLOT_OPEN: {} entries cleared", n);
        }
    }

    private final EntityMaid maid;
    private final ResourceLocation taskId;
    private final boolean attackTask;

    public SenjuToggleButton(int x, int y, int w, int h,
                             @NotNull EntityMaid maid,
                             @NotNull ResourceLocation taskId) {
        super(x, y, w, h, Component.m_237119_());
        this.maid = maid;
        this.taskId = taskId;
        // The classification is taken once, so the on state this button draws and sends stays
        // fixed for the button's lifetime.
        this.attackTask = TaskClassifier.isAttack(taskId);
    }

    @NotNull public ResourceLocation getTaskId() { return taskId; }

    /** 该任务是否处于"开启态按钮位"展开状态。 */
    public boolean isSlotOpen() {
        return SLOT_OPEN.getOrDefault(taskId, false);
    }

    /** 翻转开启态按钮位展开状态并取消焦点；返回新状态。 */
    public boolean toggleSlotOpen() {
        boolean now = !isSlotOpen();
        SLOT_OPEN.put(taskId, now);
        m_93692_(false);
        return now;
    }

    /** 当前状态：0=off 1=support 2=attack。 */
    private int readState() {
        TaskPriorityData data = maid.getOrCreateData(SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY, TaskPriorityData.EMPTY);
        return data.getState(taskId);
    }

    @Override
    public void m_87963_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 临时关闭深度测试并把矩阵前移 200，使按钮绘制在其他内容之上；
        // 渲染完成后恢复深度测试。
        boolean wasDepthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        try {
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(0, 0, SenjuOverrideLayout.TOGGLE_Z);
            int state = readState();
            int bg;
            // A task is coloured only in its own on state: an attack task whose state is secondary
            // is still drawn with the off colour.
            if (attackTask) {
                bg = (state == TaskPriorityData.STATE_PRIMARY) ? COLOR_ATTACK_PRIMARY : COLOR_OFF;
            } else {
                bg = (state == TaskPriorityData.STATE_SECONDARY) ? COLOR_SUPPORT : COLOR_OFF;
            }
            // 边框：slot open > hover > 普通
            int border;
            if (isSlotOpen()) border = COLOR_SLOT_OPEN_BORDER;
            else if (this.f_93622_) border = COLOR_HOVER_BORDER;
            else border = COLOR_BORDER;
            int x0 = this.m_252754_(), y0 = this.m_252907_();
            int w = this.f_93618_, h = this.f_93619_;
            // The whole rectangle is filled first; the four one-pixel edge strips then paint over
            // it, and two accent lines sit one pixel inside the top and left edges. For a 16x16
            // button the left accent column runs from y0+1 to y0+15.
            graphics.m_280509_(x0, y0, x0 + w, y0 + h, bg);
            graphics.m_280509_(x0, y0, x0 + w, y0 + 1, border);
            graphics.m_280509_(x0, y0, x0 + 1, y0 + h, border);
            graphics.m_280509_(x0 + w - 1, y0, x0 + w, y0 + h, border);
            graphics.m_280509_(x0, y0 + h - 1, x0 + w, y0 + h, border);
            graphics.m_280509_(x0 + 1, y0 + 1, x0 + 2, y0 + h - 1, COLOR_ACCENT);
            graphics.m_280509_(x0 + 1, y0 + 1, x0 + w - 1, y0 + 2, COLOR_ACCENT);
            graphics.m_280168_().m_85849_();
        } finally {
            // Being in finally, this runs even if drawing throws, and it only re-enables depth
            // testing when it was on before.
            if (wasDepthTest) GL11.glEnable(GL11.GL_DEPTH_TEST);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Returning false when inactive or when the pointer is outside lets other widgets handle
        // the click.
        if (!this.m_142518_() || !this.m_5953_(mouseX, mouseY)) return false;
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            // 右键：切换开启态按钮位，重建当前界面并播放点击音。
            boolean opened = toggleSlotOpen();
            Minecraft mc = Minecraft.m_91087_();
            // The flag has already been flipped by this point, so it changes even when there is no
            // world or no open screen to rebuild.
            if (mc != null && mc.f_91073_ != null && mc.f_91080_ != null) {
                // 重新设置当前界面以重建按钮
                try {
                    // Setting the same screen again makes it rebuild its widgets with the new
                    // flag. Any exception is swallowed so the click is still reported as handled.
                    mc.m_91152_(mc.f_91080_);
                } catch (Throwable ignored) {}
                // 在玩家身上播放点击音
                if (mc.f_91074_ != null) {
                    // The sound plays at volume 0.4, with a higher pitch (1.4) when opening than
                    // when closing (0.9).
                    mc.f_91074_.m_5496_(SoundEvents.f_12490_.m_203334_(),
                            0.4f, opened ? 1.4f : 0.9f);
                }
            }
            return true;
        }
        // 其他按键：在 off 与主模式之间切换
        int cur = readState();
        int next;
        if (attackTask) {
            next = (cur == TaskPriorityData.STATE_PRIMARY) ? TaskPriorityData.STATE_OFF : TaskPriorityData.STATE_PRIMARY;
        } else {
            next = (cur == TaskPriorityData.STATE_SECONDARY) ? TaskPriorityData.STATE_OFF : TaskPriorityData.STATE_SECONDARY;
        }
        // Only the maid's entity id, the task and the wanted state are sent, and nothing is
        // changed locally. The new colour appears only once readState sees the updated data.
        SenjuNetwork.CHANNEL.sendToServer(
                new SenjuTaskToggleMessage(maid.m_19879_(), taskId, next));
        return true;
    }

    @Override
    protected void m_168797_(@NotNull NarrationElementOutput output) { /* no narration */ }
}
