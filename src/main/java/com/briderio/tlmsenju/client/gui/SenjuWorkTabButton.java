/*
 * A tab button on maid screens that shows a hoe and a mirrored pickaxe and, when clicked, asks the
 * server to open the Senju page for the maid of the current screen. Its active flag doubles as the
 * selection state: active means not selected (clickable, tooltip shown, no backdrop), and inactive
 * means selected (selected-tab backdrop drawn). onClick sends OpenSenjuWorkPageC2SPacket carrying
 * the maid's entity id, then re-enables the other tab buttons on that screen and disables itself.
 * Each icon draw pushes and pops the pose stack, so its transforms don't reach later rendering.
 */
package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.api.client.gui.ITooltipButton;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.MaidTabButton;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.google.common.collect.Lists;
import com.briderio.tlmsenju.network.OpenSenjuWorkPageC2SPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

/**
 * 千手工作页（Tab 按钮）
 * <p>
 * 继承 {@link net.minecraft.client.gui.components.Button} 并实现 {@link ITooltipButton}，
 * 构造参数包含 {@link EntityMaid}。
 * </p>
 * <p>
 * 图标：{@code touhou_little_maid:textures/gui/maid_gui_side.png} 的 tab 区域——
 * 使用 selected 的 u=107、v=21，宽/高取 24/26。<br/>
 * 铁锄：正常渲染（不镜像）。<br/>
 * 铁镐：绕图标中心水平镜像。
 * </p>
 * <p>
 * 点击逻辑：切换为千手页（其他 tab 按钮 active=true，自己 active=false；技能页按钮按类名匹配），
 * 并发包给服务端 {@link OpenSenjuWorkPageC2SPacket}（仅携带 maidId：int）。
 * </p>
 * <p>
 * tooltip：标题 {@code gui.tlm_senju.work_tab.title}；
 * 描述 {@code gui.tlm_senju.work_tab.desc}（两段式）。
 * </p>
 */
public class SenjuWorkTabButton extends Button implements ITooltipButton {

    /** 女仆侧栏贴图。 */
    private static final ResourceLocation SIDE =
            ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/gui/maid_gui_side.png");

    /** Selected tab 紋理區域參數。 */
    private static final int SELECTED_U = 107;
    private static final int BG_V = 21;
    private static final int TAB_W = 24;
    private static final int TAB_H = 26;

    /** 图标相对于按钮左上角的偏移。 */
    private static final int ICON_OFF_X = 4;
    /**
     * With a 24×26 tab, an offset of (4, 6) puts the 16×16 icon at x 4..19 and y 6..21, leaving
     * 4px on each side horizontally.
     */
    private static final int ICON_OFF_Y = 6;

    /**
     * 构造函数
     *
     * @param x      按钮 x 坐标
     * @param y      按钮 y 坐标
     * @param w      宽度（一般为 24）
     * @param h      高度（一般为 26）
     * @param maid   女仆实体（当前未使用）
     */
    public SenjuWorkTabButton(int x, int y, int w, int h, @NotNull EntityMaid maid) {
        // The message is empty and the press action does nothing; mouse clicks are handled by the
        // overridden onClick instead.
        super(Button.builder(Component.empty(), btn -> {})
                .pos(x, y)
                .size(w, h));
        // 初始為可点击态；被点击后自己的 active 会被置为 false
        this.active = true;
    }

    /** 描述/提示内容（两段式）。 */
    private final List<Component> tooltips = Lists.newArrayList(
            Component.translatable("gui.tlm_senju.work_tab.title"),
            Component.translatable("gui.tlm_senju.work_tab.desc")
    );

    /**
     * The backdrop blit reads a 24×26 region at (107, 21) from a 256×256 texture, and only when
     * the button is inactive, which is the selected state.
     */
    @Override
    public void renderWidget(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // —— 背景：仅在非激活态（已选中）时绘制底板 ——
        int x = this.getX();
        int y = this.getY();
        if (!this.active) {
            // 使用 selected 区域的 u/v 与尺寸
            g.blit(SIDE, x, y, SELECTED_U, BG_V, TAB_W, TAB_H, 256, 256);
        }

        // —— 图标：锄 + 镜像镐 ——
        int baseX = x + ICON_OFF_X;
        int baseY = y + ICON_OFF_Y;

        // 图标格子中心（16×16 的中心是 (8,8)）
        float cx = baseX + 8.0f;
        float cy = baseY + 8.0f;

        // 锄头：正常
        drawItemNormal(g, new ItemStack(Items.IRON_HOE), cx, cy);
        // 镐子：水平镜像
        drawItemMirrorH(g, new ItemStack(Items.IRON_PICKAXE), cx, cy);
    }

    /**
     * 正常渲染物品（围绕中心点绘制）
     */
    private static void drawItemNormal(@NotNull GuiGraphics g, ItemStack stack, float cx, float cy) {
        try {
            g.pose().pushPose();
            // Translating back by 8 returns to baseX/baseY, so the item fills baseX..baseX+15; for
            // example x=100 gives cx=112 and an item at 104..119.
            g.pose().translate(cx - 8.0f, cy - 8.0f, 0);
            g.renderItem(stack, 0, 0);
            g.pose().popPose();
        } catch (Throwable ignored) {
        }
    }

    /**
     * 镜像渲染物品（水平镜像，围绕中心点）
     * <p>实现：先平移到中心，再伸缩 X=-1，最后平移回左上角绘制。</p>
     */
    private static void drawItemMirrorH(@NotNull GuiGraphics g, ItemStack stack, float cx, float cy) {
        try {
            g.pose().pushPose();
            // The order matters: moving to the centre before scaling by -1 flips the item in
            // place, and the final -8 shift maps local x 0..16 onto cx+8..cx-8. The pickaxe
            // therefore covers the same 16×16 square as the hoe, mirrored. Scaling first would
            // flip it around the screen's x=0.
            g.pose().translate(cx, cy, 0);
            g.pose().scale(-1.0f, 1.0f, 1.0f);
            g.pose().translate(-8.0f, -8.0f, 0);
            g.renderItem(stack, 0, 0);
            g.pose().popPose();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return;
        }

        // 发包打开千手 Container（只携带 int maidId）
        try {
            // The packet is sent only when the open screen is a maid container GUI with a resolved
            // maid; otherwise nothing is sent, but the button still marks itself selected below.
            if (mc.screen instanceof AbstractMaidContainerGui<?> gui) {
                EntityMaid maid = gui.getMaid();
                if (maid != null) {
                    // The empty array is the varargs list of extra payloads sent alongside this
                    // one.
                    PacketDistributor.sendToServer(new OpenSenjuWorkPageC2SPacket(maid.getId()), new CustomPacketPayload[0]);
                }
            }
        } catch (Throwable ignored) {
        }

        // 本地瞬切：自己置灰，其他 tab 按钮（含技能页按钮）点亮
        try {
            if (mc.screen instanceof AbstractMaidContainerGui<?> gui) {
                // Re-enabling every other tab leaves this button as the only inactive, selected
                // one on the screen.
                for (Object child : gui.children()) {
                    if (child == this) {
                        continue;
                    }
                    if (child instanceof MaidTabButton btn) {
                        btn.active = true;
                        continue;
                    }
                    if (child instanceof SenjuWorkTabButton btn) {
                        btn.active = true;
                        continue;
                    }
                    // 技能页按钮按类名匹配
                    if (child instanceof AbstractWidget w) {
                        // The skill tab is matched by simple class name because this code has no
                        // type reference to it.
                        if ("MaidSkillTabButton".equals(child.getClass().getSimpleName())) {
                            w.active = true;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // 自己置灰
        this.active = false;
    }

    /**
     * While this tab is selected (inactive), its tooltip is suppressed.
     */
    @Override
    public boolean isTooltipHovered() {
        // 只有激活态且 hover 才显示
        return this.active && this.isHoveredOrFocused();
    }

    @Override
    public void renderTooltip(@NotNull GuiGraphics g, @NotNull Minecraft mc, int mouseX, int mouseY) {
        try {
            // The title and description render as two tooltip lines, in list order.
            g.renderComponentTooltip(mc.font, tooltips, mouseX, mouseY);
        } catch (Throwable ignored) {
        }
    }

    /** 继承默认 Button 叙述。 */
    @Override
    public void updateWidgetNarration(@NotNull NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
