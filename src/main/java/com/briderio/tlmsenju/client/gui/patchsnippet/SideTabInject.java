/*
 * Adds a config tab button beside the maid container screen when that screen initialises, placing
 * it from the screen's left and top offsets; any failure is logged as a warning instead of
 * breaking the screen.
 */
package com.briderio.tlmsenju.client.gui.patchsnippet;

import com.github.tartaricacid.touhoulittlemaid.api.event.client.MaidContainerGuiEvent;
import com.briderio.tlmsenju.client.gui.SenjuConfigTabButton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 在女仆界面侧边注册配置标签按钮。
 */
public final class SideTabInject {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final int SPACING = 25;
    private SideTabInject() {}

    public static void run(MaidContainerGuiEvent.Init event) {
        try {
            if (event.getGui().getMaid() == null) return;

            int leftPos = event.getLeftPos();
            int topPos  = event.getTopPos();

            // 侧边第三个位置
            int x = leftPos + 251;
            // With SPACING at 25 the button sits at topPos + 87, two 25-pixel steps below the
            // first side position at topPos + 37.
            int y = topPos + 37 + SPACING * 2;
            SenjuConfigTabButton btn = new SenjuConfigTabButton(x, y, event.getGui().getMaid());
            event.addButton("tlm_senju_config_side_tab", btn);
        } catch (Throwable t) {
            LOGGER.warn("[TLM_senju][SIDE_TAB_FAIL] {}", t.toString());
        }
    }
}
