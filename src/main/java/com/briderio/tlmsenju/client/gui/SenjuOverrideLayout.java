/*
 * Fixed offsets, sizes, z levels and ARGB colors used by the override task-list widgets; the
 * private constructor blocks instances.
 */
package com.briderio.tlmsenju.client.gui;

public final class SenjuOverrideLayout {

    public static final int TOGGLE_X_OFFSET  = -7;

    public static final int TOGGLE_Y_UPDOWN  = 0;

    public static final int TOGGLE_SIZE      = 11;

    public static final int TOGGLE_Z         = 200;

    public static final int PREF_X_GAP       = 2;

    public static final int PREF_Y_ALIGN_OFF = -2;

    public static final int PREF_SIZE        = 16;

    /**
     * Z values rise from slot 201 to item 202 to tooltip 900, so each layer draws over the one
     * before it.
     */
    public static final int PREF_SLOT_Z      = 201;

    public static final int PREF_ITEM_Z      = 202;

    public static final int PREF_TOOLTIP_Z   = 900;

    public static final int GEAR_Z            = 200;
    public static final int GEAR_COLOR_BG     = 0xFF6F6F6F;  /* #6F6F6F 背景 */
    public static final int GEAR_COLOR_BORDER = 0xFF585858;  /* #585858 边框 */
    public static final int GEAR_COLOR_HOVER  = 0xFFFFFFFF;  /* 悬停高亮 */
    public static final int GEAR_COLOR_ACCENT = 0xFFAAAAAA;  /* #AAAAAA 强调 */
    public static final int GEAR_COLOR_TEXT   = 0xFFFFFFFF;  /* 白色文字 */

    private SenjuOverrideLayout() {
    }
}
