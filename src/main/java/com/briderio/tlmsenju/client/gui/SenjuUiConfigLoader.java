/*
 * Holds fixed position, layer and color settings for a UI screen as immutable nested records, each
 * with a DEFAULT instance. CFG points straight at the composed default, so there is no loading
 * step and readers get these values.
 */
package com.briderio.tlmsenju.client.gui;

/**
 * Senju UI 配置：以 Java record 默认值提供。
 * <ul>
 *   <li>clockIcon：x/y/z + size</li>
 *   <li>toggleSwitch：x/y/z/w/h + 全部颜色</li>
 *   <li>title：x/y/z + color</li>
 * </ul>
 */
public final class SenjuUiConfigLoader {

    /**
     * Private constructor blocks instances, since only static members are used.
     */
    private SenjuUiConfigLoader() {}

    /** 整个 UI 配置快照。 */
    public record UiConfig(UiConfig.ClockIcon clockIcon, UiConfig.ToggleSwitch toggleSwitch, UiConfig.Title title) {

        public record ClockIcon(int x, int y, int z, int size) {
            public static final ClockIcon DEFAULT = new ClockIcon(13, 39, 5, 10);
        }

        public record ToggleSwitch(int x, int y, int z, int w, int h,
                                   int offBg, int onBg, int knob,
                                   int border, int offText, int onText) {
            /**
             * Every color here is a 32-bit int whose top byte is 0xFF.
             */
            public static final ToggleSwitch DEFAULT = new ToggleSwitch(
                    25, 39, 10, 20, 10,
                    0xFF5A5A5A,
                    0xFF2E8B2E,
                    0xFFE0E0E0,
                    0xFF1A1A1A,
                    0xFFFF7043,
                    0xFF81C784);
        }

        public record Title(int x, int y, int z, int color) {
            public static final Title DEFAULT = new Title(67, 41, 5, 0xFFFFFFFF);
        }

        /** 默认 UI 配置。 */
        public static final UiConfig DEFAULT = new UiConfig(
                ClockIcon.DEFAULT, ToggleSwitch.DEFAULT, Title.DEFAULT);
    }

    /** 当前生效的 UI 配置。 */
    public static final UiConfig CFG = UiConfig.DEFAULT;
}
