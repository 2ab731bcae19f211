/*
 * A side tab on the maid screen which, when pressed, records the window cursor position and asks
 * the server to open the Senju config page for its maid. The constructor fixes the button to the
 * 26x24 background size and gives it an empty press action. The request is sent from the
 * overridden m_5716_. Rendering draws either a bright background or a dark strip of the shared
 * side texture, depending on whether the current screen is a SenjuConfigGui, and then draws the
 * icon over it. Hover state and the tooltip text come from the ITooltipButton methods.
 */
package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.api.client.gui.ITooltipButton;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.network.OpenSenjuConfigPageC2SPacket;
import com.briderio.tlmsenju.network.SenjuNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

/**
 * 女仆 GUI 右侧标签按钮：点击后请求服务端打开森拓配置页。
 */
public class SenjuConfigTabButton extends Button implements ITooltipButton {
    /**
     * Source of the dark background. It is drawn with a declared texture size of 256x256, so the
     * UVs passed for it are in pixels of that sheet.
     */
    private static final ResourceLocation SIDE = new ResourceLocation("touhou_little_maid", "textures/gui/maid_gui_side.png");
    private static final ResourceLocation BRIGHT_BG = new ResourceLocation("tlm_senju", "textures/gui/senju_tab_bright_bg.png");
    /** 请放置 {@code src/main/resources} 下同路径文件（可与暗面图相同） */
    private static final ResourceLocation TAB_ICON = new ResourceLocation("tlm_senju", "textures/gui/senju_tab_icon.png");
    public static final int SPACING = 25;
    /**
     * 右侧标签在列表中的行下标。
     */
    public static final int SIDE_TAB_ROW_INDEX = 2;
    /** 暗面在 maid_gui_side 上的 V 偏移 */
    private static final int V_OFFSET = 107;
    /**
     * The full size of the bright texture, used by the blit to turn source pixels into UVs. If it
     * doesn't match the real file, the wrong region gets sampled.
     */
    private static final int BG_TEX_W = 106;
    private static final int BG_TEX_H = 137;
    /** 用户指定的源矩形：x=0, y=16, w=102, h=88 */
    private static final int BG_SRC_X = 0;
    private static final int BG_SRC_Y = 16;
    private static final int BG_SRC_W = 102;
    private static final int BG_SRC_H = 88;
    /** 按钮显示尺寸（经验值，贴合暗面齿轮边框） */
    private static final int BG_DST_W = 26;
    private static final int BG_DST_H = 24;
    /** 图标源纹理尺寸 */
    private static final int ICON_TEX_W = 62;
    private static final int ICON_TEX_H = 62;
    /** 按用户指定：x=1, y=4, w=60, h=52 */
    private static final int ICON_SRC_X = 1;
    private static final int ICON_SRC_Y = 4;
    private static final int ICON_SRC_W = 60;
    private static final int ICON_SRC_H = 52;
    /** 图标显示尺寸 */
    private static final int ICON_DST_SIZE = 13;
    /**
     * 打开配置页前暂存的窗口光标位置（GLFW 坐标）。
     * 在发送打开请求之前由本 Button 写入。
     */
    public static volatile double[] STAGED_CURSOR_POS = null;
    /**
     * The entity id of this maid goes into the open request. When it is null, pressing does
     * nothing.
     */
    private final EntityMaid maid;

    /**
     * V coordinate of the dark strip on SIDE. It is set to 157 in the constructor.
     */
    private final float tabDarkSrcV;

    public SenjuConfigTabButton(int x, int y, EntityMaid maid) {
        super(Button.m_253074_(net.minecraft.network.chat.Component.m_237119_(), b -> {}).m_252794_(x, y).m_253046_(BG_DST_W, BG_DST_H));
        this.maid = maid;
        this.tabDarkSrcV = 157.0F;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // Returns before anything is staged, so STAGED_CURSOR_POS keeps whatever an earlier press
        // wrote.
        if (maid == null) return;
        long window = net.minecraft.client.Minecraft.m_91087_().m_91268_().m_85439_();
        double[] cursorX = new double[1];
        double[] cursorY = new double[1];
        // GLFW gives the position in window screen coordinates, not GUI-scaled units.
        GLFW.glfwGetCursorPos(window, cursorX, cursorY);
        // Staged before the packet is sent, so the position is already in place when anything
        // handling the request's outcome runs.
        STAGED_CURSOR_POS = new double[]{cursorX[0], cursorY[0]};
        SenjuNetwork.CHANNEL.sendToServer(new OpenSenjuConfigPageC2SPacket(maid.m_19879_()));
    }

    @Override
    protected void m_87963_(net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // While the config page itself is open, this tab shows the bright background.
        boolean selected = Minecraft.m_91087_().f_91080_ instanceof SenjuConfigGui;
        if (selected) {
            guiGraphics.m_280411_(BRIGHT_BG, m_252754_() + 2, m_252907_(), BG_DST_W, BG_DST_H, BG_SRC_X, BG_SRC_Y, BG_SRC_W, BG_SRC_H, BG_TEX_W, BG_TEX_H);
        } else {
            // The dark region is 21x25 and drawn unscaled 5 px right, while the bright one sits 2
            // px right and is 26 wide. Both end near x+26 or x+28.
            guiGraphics.m_280163_(SIDE, m_252754_() + 5, m_252907_(), 235f, tabDarkSrcV, 21, 25, 256, 256);
        }
        // Drawn last, so the icon sits on top of whichever background was chosen.
        guiGraphics.m_280411_(TAB_ICON, m_252754_() + 8, m_252907_() + 6, ICON_DST_SIZE, ICON_DST_SIZE, ICON_SRC_X, ICON_SRC_Y, ICON_SRC_W, ICON_SRC_H, ICON_TEX_W, ICON_TEX_H);
    }

    @Override
    public boolean isTooltipHovered() {
        return m_274382_();
    }

    @Override
    public void renderTooltip(net.minecraft.client.gui.GuiGraphics guiGraphics, Minecraft minecraft, int mouseX, int mouseY) {
        // Two tooltip lines: the translated title, then a white " - " followed by the translated
        // description in green.
        guiGraphics.m_280666_(
                minecraft.f_91062_,
                java.util.List.of(
                        net.minecraft.network.chat.Component.m_237115_("tlm_senju.gui.config_tab"),
                        net.minecraft.network.chat.Component.m_237113_(" - ")
                                .m_130938_(s -> s.m_178520_(0xFFFFFF))
                                .m_7220_(net.minecraft.network.chat.Component.m_237115_("tlm_senju.gui.config_tab_tooltip_desc")
                                        .m_130938_(s -> s.m_178520_(0x54FC54)))
                ),
                mouseX,
                mouseY
        );
    }
}
