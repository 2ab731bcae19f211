/*
 * Holds the layout state for an item filter panel drawn over a maid container screen: fixed
 * textures and default offsets, runtime values read from JSON files in a subfolder of the Forge
 * config directory, and absolute screen coordinates derived from them. Each load method first
 * resets its own group of runtime fields to defaults and then overrides each key that reads
 * cleanly from its file, so a missing file or a bad value leaves the defaults in place. bind adds
 * the GUI's top-left corner to these offsets, and the panel's controls are placed from the panel's
 * corner. The load methods must therefore run before bind for new values to show. All state is
 * static and shared, and runtimePanelZ is written by both the button loader and the panel loader,
 * so whichever of them runs last decides its value.
 */
package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * 物品过滤面板的"配置快照 + 绑定快照 + 跨对象静态常量"集合。
 *
 * <p>三类内容：
 * <ol>
 *   <li>贴图路径、UV、尺寸常量；</li>
 *   <li>五个 {@code item_filter_*.json} 对应的 runtime 位置字段；</li>
 *   <li>{@link #bind} 计算出的绝对坐标快照。</li>
 * </ol>
 */
final class SenjuItemFilterLayout {

    /**
     * The private constructor means nothing creates an instance; every member is reached
     * statically.
     */
    private SenjuItemFilterLayout() {}

    /**
     * One logger is shared by all the load methods, and each logs under its own bracketed tag.
     */
    static final Logger LOGGER = LogManager.getLogger();

    // ─── 原版贴图 / 紫色漏斗贴图 + 按钮尺寸常量 ───
    static final ResourceLocation TEXTURE_TASK_GUI = new ResourceLocation("touhou_little_maid", "textures/gui/maid_gui_task.png");
    static final ResourceLocation TEXTURE_FUNNEL = new ResourceLocation("tlm_senju", "textures/gui/item_filter_funnel.png");
    static final ResourceLocation TEXTURE_DISCARD_OFF = new ResourceLocation("tlm_senju", "textures/gui/discard_off.png");
    static final ResourceLocation TEXTURE_DISCARD_ON = new ResourceLocation("tlm_senju", "textures/gui/discard_on.png");

    static final int BTN_W = 13;
    static final int BTN_H = 13;
    static final int BTN_TEX_U = 127;
    static final int BTN_TEX_V_DEFAULT = 0;
    /**
     * The default button sprite covers rows 0 to 12 of the sheet (height 13), so the hover sprite
     * at row 14 starts one row below it.
     */
    static final int BTN_TEX_V_HOVER = 14;
    static final int TEXTURE_WIDTH = 256;
    static final int TEXTURE_HEIGHT = 256;
    static final int FUNNEL_TEX_SIZE = 52;

    // ─── 漏斗按钮 default 配置常量 ───
    public static final int DEFAULT_BTN_OFFSET_X = 81;
    public static final int DEFAULT_BTN_OFFSET_Y = 15;
    /**
     * This is the fallback for runtimePanelZ in the button loader, and it differs from
     * DEFAULT_PANEL_Z (330), which the panel loader uses for the same field.
     */
    public static final int DEFAULT_PANEL_Z_OFFSET = 200;

    // ─── 面板控件 default 配置常量（开关 / 向日葵 / 丢弃 / 槽位图标）───
    /** 向日葵：相对面板左上角的偏移 */
    public static final int DEFAULT_SUNFLOWER_OFFSET_X = 3;
    public static final int DEFAULT_SUNFLOWER_OFFSET_Y = 3;
    public static final int DEFAULT_SUNFLOWER_SIZE = 16;
    public static final int DEFAULT_SUNFLOWER_Z = 200;
    /** 开关按钮：相对面板左上角的偏移 */
    public static final int DEFAULT_TOGGLE_OFFSET_X = 40;
    public static final int DEFAULT_TOGGLE_OFFSET_Y = 3;
    public static final int DEFAULT_TOGGLE_SIZE = 16;
    public static final int DEFAULT_TOGGLE_Z = 200;
    /** 槽位状态方块的 XY 偏移 */
    public static final int DEFAULT_SLOT_ICON_OFFSET_X = 1;
    public static final int DEFAULT_SLOT_ICON_OFFSET_Y = 0;
    /**
     * This is the only default depth here that is negative.
     */
    public static final int DEFAULT_SLOT_ICON_Z = -100;

    /** 丢弃按钮：相对面板左上角的偏移 */
    public static final int DEFAULT_DISCARD_OFFSET_X = 19;
    public static final int DEFAULT_DISCARD_OFFSET_Y = 3;
    public static final int DEFAULT_DISCARD_SIZE = 16;
    /**
     * The discard button's default depth equals DEFAULT_PANEL_Z.
     */
    public static final int DEFAULT_DISCARD_Z = 330;

    // ─── 面板背景/边框 default 配置常量（item_filter_panel.json）───
    /** 面板矩形框：相对 leftPos / topPos 的偏移 + 尺寸 */
    public static final int DEFAULT_PANEL_OFFSET_X = 82;
    /**
     * With a GUI corner at (100, 50), these defaults put the panel box at x 182 to 241 and y 81 to
     * 212.
     */
    public static final int DEFAULT_PANEL_OFFSET_Y = 31;
    public static final int DEFAULT_PANEL_WIDTH = 59;
    public static final int DEFAULT_PANEL_HEIGHT = 131;
    /** 面板顶部标题栏装饰条高度 */
    public static final int DEFAULT_TITLE_BAND_H = 15;
    /**
     * Used by applyPanelDefaults and as the "panel_z" fallback in loadPanelConfigFile.
     */
    public static final int DEFAULT_PANEL_Z = 330;
    /** 三段边框颜色（0xAARRGGBB） */
    public static final int DEFAULT_COLOR_OUTER = 0xFFC6C6C6;
    /**
     * Parsed values for these colors come from getColor, so they can be given as decimal or
     * hexadecimal text in the JSON.
     */
    public static final int DEFAULT_COLOR_MID = 0xFFFFFFFF;
    public static final int DEFAULT_COLOR_INNER = 0xFFC6C6C6;

    /**
     * Every file below is looked up in this subfolder of the Forge config directory, through
     * configDirFile.
     */
    private static final String CONFIG_DIR_NAME = "tlm_senju";
    /**
     * Each file feeds exactly one load method, and each method touches only its own group of
     * runtime fields, except that panel_z appears in both this file and the panel file.
     */
    private static final String CONFIG_FILE_NAME = "item_filter_button.json";          // 漏斗按钮 offset_x/offset_y/panel_z
    private static final String SUNFLOWER_CONFIG_FILE = "item_filter_sunflower.json";  // 向日葵收藏
    private static final String TOGGLE_CONFIG_FILE = "item_filter_toggle.json";        // 开关按钮
    private static final String SLOT_ICON_CONFIG_FILE = "item_filter_slot_icon.json";  // 黑白方块状态图标
    private static final String PANEL_CONFIG_FILE = "item_filter_panel.json";          // 面板背景 + 边框

    // ─── 运行时配置 ───
    // 漏斗按钮位置
    static int runtimeOffsetX = DEFAULT_BTN_OFFSET_X;
    static int runtimeOffsetY = DEFAULT_BTN_OFFSET_Y;
    /**
     * This field is written by loadConfigFile and by loadPanelConfigFile, with different defaults,
     * so the value depends on which of them ran last.
     */
    static int runtimePanelZ = DEFAULT_PANEL_Z_OFFSET;
    // 面板控件位置（向日葵 / 开关 / 丢弃）—— offset 相对 panelLeftAbsX / panelTopAbsY
    static int runtimeSunflowerOffX = DEFAULT_SUNFLOWER_OFFSET_X;
    /**
     * These offsets are relative to panelLeftAbsX and panelTopAbsY, so moving the panel through
     * its config moves all three controls with it.
     */
    static int runtimeSunflowerOffY = DEFAULT_SUNFLOWER_OFFSET_Y;
    static int runtimeSunflowerSize = DEFAULT_SUNFLOWER_SIZE;
    static int runtimeSunflowerZ = DEFAULT_SUNFLOWER_Z;
    static int runtimeToggleOffX = DEFAULT_TOGGLE_OFFSET_X;
    static int runtimeToggleOffY = DEFAULT_TOGGLE_OFFSET_Y;
    static int runtimeToggleSize = DEFAULT_TOGGLE_SIZE;
    static int runtimeToggleZ = DEFAULT_TOGGLE_Z;
    static int runtimeDiscardOffX = DEFAULT_DISCARD_OFFSET_X;
    static int runtimeDiscardOffY = DEFAULT_DISCARD_OFFSET_Y;
    static int runtimeDiscardSize = DEFAULT_DISCARD_SIZE;
    static int runtimeDiscardZ = DEFAULT_DISCARD_Z;
    // 槽位状态图标位置（黑白方块）
    static int runtimeSlotIconOffX = DEFAULT_SLOT_ICON_OFFSET_X;
    static int runtimeSlotIconOffY = DEFAULT_SLOT_ICON_OFFSET_Y;
    /**
     * bind does not copy the slot icon values, the Z values, the title height or the colors; they
     * stay only in these runtime fields.
     */
    static int runtimeSlotIconZ = DEFAULT_SLOT_ICON_Z;
    // 面板背景 + 边框（offset 相对 leftPos/topPos）
    static int runtimePanelOffX = DEFAULT_PANEL_OFFSET_X;
    static int runtimePanelOffY = DEFAULT_PANEL_OFFSET_Y;
    static int runtimePanelW = DEFAULT_PANEL_WIDTH;
    static int runtimePanelH = DEFAULT_PANEL_HEIGHT;
    static int runtimeTitleH = DEFAULT_TITLE_BAND_H;
    static int runtimeColorOuter = DEFAULT_COLOR_OUTER;
    static int runtimeColorMid = DEFAULT_COLOR_MID;
    static int runtimeColorInner = DEFAULT_COLOR_INNER;

    // ─── 运行时绑定快照（由 {@link #bind} 写入）───
    @Nullable
    static AbstractMaidContainerGui<?> boundGui = null;
    /**
     * These fields are only valid after the first bind call; until then they hold zero.
     */
    static int leftPos, topPos;
    static int btnAbsX, btnAbsY;
    /**
     * Nothing in this class writes this flag; it only has its initial false value here.
     */
    static boolean panelOpen = false;
    // 边框（装饰条）矩形 —— (panelLeftAbsX, panelTopAbsY) - (panelRightAbsX, panelBottomAbsY)
    static int panelLeftAbsX, panelTopAbsY, panelRightAbsX, panelBottomAbsY;
    // 面板控件与槽位区域的绝对坐标；槽位尺寸 / 间距 / 列数取自 SenjuFilterData
    static int sunflowerAbsX, sunflowerAbsY, sunflowerAbsSize;
    static int toggleBtnAbsX, toggleBtnAbsY, toggleBtnSize;
    static int discardAbsX, discardAbsY, discardSize;
    /**
     * The slot size, gap and column count are copied from SenjuFilterData during bind, not taken
     * from the JSON files loaded here.
     */
    static int slotAreaAbsX, slotAreaAbsY, slotSize, slotGap, slotCols;

    /** 按当前 runtime 配置和 GUI 左上角计算所有控件的绝对坐标。 */
    static void bind(int guiLeft, int guiTop) {
        // Worked example with the defaults and a GUI corner of (100, 50): the button is at (181,
        // 65), the panel spans (182, 81) to (241, 212), the sunflower is at (185, 84), the discard
        // button at (201, 84) and the toggle at (222, 84).
        leftPos = guiLeft;
        topPos = guiTop;
        btnAbsX = leftPos + runtimeOffsetX;
        btnAbsY = topPos + runtimeOffsetY;
        // The panel corner must be computed before the control positions below, which read
        // panelLeftAbsX and panelTopAbsY.
        panelLeftAbsX = leftPos + runtimePanelOffX;
        panelTopAbsY = topPos + runtimePanelOffY;
        panelRightAbsX = panelLeftAbsX + runtimePanelW;
        panelBottomAbsY = panelTopAbsY + runtimePanelH;
        sunflowerAbsX = panelLeftAbsX + runtimeSunflowerOffX;
        sunflowerAbsY = panelTopAbsY + runtimeSunflowerOffY;
        sunflowerAbsSize = runtimeSunflowerSize;
        toggleBtnSize = runtimeToggleSize;
        toggleBtnAbsX = panelLeftAbsX + runtimeToggleOffX;
        toggleBtnAbsY = panelTopAbsY + runtimeToggleOffY;
        discardSize = runtimeDiscardSize;
        discardAbsX = panelLeftAbsX + runtimeDiscardOffX;
        discardAbsY = panelTopAbsY + runtimeDiscardOffY;
        // SenjuFilterData is queried again on every bind, so changes to its slot geometry take
        // effect at the next bind.
        slotSize = SenjuFilterData.getSlotSize();
        slotGap = SenjuFilterData.getSlotGap();
        slotCols = SenjuFilterData.getSlotCols();
        slotAreaAbsX = panelLeftAbsX + SenjuFilterData.getSlotAreaOffsetX();
        slotAreaAbsY = panelTopAbsY + SenjuFilterData.getSlotAreaFinalOffsetY();
    }

    // ─── 配置加载 ──────────────────────────────────────────

    /**
     * 从 {@code item_filter_button.json} 读取 offset_x/offset_y/panel_z，
     * 写入 runtime 变量；文件不存在或读取失败时使用默认值。
     */
    static void loadConfigFile() {
        // Resetting first means that deleting the file, or a key in it, returns that value to its
        // default instead of keeping the value from an earlier load.
        runtimeOffsetX = DEFAULT_BTN_OFFSET_X;
        runtimeOffsetY = DEFAULT_BTN_OFFSET_Y;
        runtimePanelZ = DEFAULT_PANEL_Z_OFFSET;
        try {
            File cfg = configDirFile(CONFIG_FILE_NAME);
            // A missing file returns here with the defaults already set, and nothing is logged.
            if (!cfg.isFile()) return;
            try (Reader r = Files.newBufferedReader(cfg.toPath(), StandardCharsets.UTF_8)) {
                // If the root JSON value is not an object this throws, and the catch below logs a
                // warning and keeps the defaults set above; getInt itself never throws.
                JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
                runtimeOffsetX = getInt(obj, "offset_x", DEFAULT_BTN_OFFSET_X);
                runtimeOffsetY = getInt(obj, "offset_y", DEFAULT_BTN_OFFSET_Y);
                runtimePanelZ = getInt(obj, "panel_z", DEFAULT_PANEL_Z_OFFSET);
            }
            LOGGER.info("[TLM_senju][FILTER_BTN] CONFIG_LOADED: offset=({},{}) panel_z={} file={}",
                    runtimeOffsetX, runtimeOffsetY, runtimePanelZ, cfg.getAbsolutePath());
        } catch (Exception e) {
            LOGGER.warn("[TLM_senju][FILTER_BTN] CONFIG_LOAD_FAIL -> use defaults. Reason: {}", e.toString());
        }
    }

    /** 加载面板背景/边框（offset/尺寸/全局 Z/边框颜色）。 */
    static void loadPanelConfigFile() {
        // Defaults are applied before reading and again in the catch, so a failure part-way
        // through never leaves a mix of old and new panel values.
        applyPanelDefaults();
        try {
            File cfg = configDirFile(PANEL_CONFIG_FILE);
            if (!cfg.isFile()) return;
            try (Reader r = Files.newBufferedReader(cfg.toPath(), StandardCharsets.UTF_8)) {
                JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                runtimePanelOffX = getInt(o, "offset_x", DEFAULT_PANEL_OFFSET_X);
                runtimePanelOffY = getInt(o, "offset_y", DEFAULT_PANEL_OFFSET_Y);
                runtimePanelW = getInt(o, "width", DEFAULT_PANEL_WIDTH);
                runtimePanelH = getInt(o, "height", DEFAULT_PANEL_HEIGHT);
                runtimeTitleH = getInt(o, "title_height", DEFAULT_TITLE_BAND_H);
                // This overwrites any panel_z set by loadConfigFile, and when the key is absent it
                // falls back to 330 rather than 200.
                runtimePanelZ = getInt(o, "panel_z", DEFAULT_PANEL_Z);
                // The three colors go through getColor, which also accepts hexadecimal strings; a
                // bad value drops back to that color's default alone.
                runtimeColorOuter = getColor(o, "color_outer_border", DEFAULT_COLOR_OUTER);
                runtimeColorMid = getColor(o, "color_mid_border", DEFAULT_COLOR_MID);
                runtimeColorInner = getColor(o, "color_inner_bg", DEFAULT_COLOR_INNER);
            }
            LOGGER.info("[TLM_senju][FILTER_PANEL] CONFIG_LOADED: box=({},{}+{}x{}), titleH={}, z={}, file={}",
                    runtimePanelOffX, runtimePanelOffY, runtimePanelW, runtimePanelH, runtimeTitleH, runtimePanelZ,
                    cfg.getAbsolutePath());
        } catch (Exception e) {
            LOGGER.warn("[TLM_senju][FILTER_PANEL] CONFIG_LOAD_FAIL -> use defaults. Reason: {}", e.toString());
            applyPanelDefaults();
        }
    }

    /**
     * This covers every field that loadPanelConfigFile can write, including runtimePanelZ.
     */
    private static void applyPanelDefaults() {
        runtimePanelOffX = DEFAULT_PANEL_OFFSET_X;
        runtimePanelOffY = DEFAULT_PANEL_OFFSET_Y;
        runtimePanelW = DEFAULT_PANEL_WIDTH;
        runtimePanelH = DEFAULT_PANEL_HEIGHT;
        runtimeTitleH = DEFAULT_TITLE_BAND_H;
        runtimePanelZ = DEFAULT_PANEL_Z;
        runtimeColorOuter = DEFAULT_COLOR_OUTER;
        runtimeColorMid = DEFAULT_COLOR_MID;
        runtimeColorInner = DEFAULT_COLOR_INNER;
    }

    /** 加载向日葵收藏按钮配置。 */
    static void loadSunflowerConfigFile() {
        // Same reset-then-override pattern as the other loaders: any key that is absent or
        // unreadable keeps its default.
        runtimeSunflowerOffX = DEFAULT_SUNFLOWER_OFFSET_X;
        runtimeSunflowerOffY = DEFAULT_SUNFLOWER_OFFSET_Y;
        runtimeSunflowerSize = DEFAULT_SUNFLOWER_SIZE;
        runtimeSunflowerZ = DEFAULT_SUNFLOWER_Z;
        try {
            File cfg = configDirFile(SUNFLOWER_CONFIG_FILE);
            if (!cfg.isFile()) return;
            try (Reader r = Files.newBufferedReader(cfg.toPath(), StandardCharsets.UTF_8)) {
                JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                runtimeSunflowerOffX = getInt(o, "offset_x", DEFAULT_SUNFLOWER_OFFSET_X);
                runtimeSunflowerOffY = getInt(o, "offset_y", DEFAULT_SUNFLOWER_OFFSET_Y);
                runtimeSunflowerSize = getInt(o, "size", DEFAULT_SUNFLOWER_SIZE);
                runtimeSunflowerZ = getInt(o, "z", DEFAULT_SUNFLOWER_Z);
            }
            LOGGER.info("[TLM_senju][SUNFLOWER] CONFIG_LOADED: offset=({},{}), size={}, z={}, file={}",
                    runtimeSunflowerOffX, runtimeSunflowerOffY, runtimeSunflowerSize, runtimeSunflowerZ, cfg.getAbsolutePath());
        } catch (Exception e) {
            LOGGER.warn("[TLM_senju][SUNFLOWER] CONFIG_LOAD_FAIL -> use defaults. Reason: {}", e.toString());
        }
    }

    /** 加载开关按钮配置。 */
    static void loadToggleConfigFile() {
        // The toggle size read here reaches toggleBtnSize only when bind next runs.
        runtimeToggleOffX = DEFAULT_TOGGLE_OFFSET_X;
        runtimeToggleOffY = DEFAULT_TOGGLE_OFFSET_Y;
        runtimeToggleSize = DEFAULT_TOGGLE_SIZE;
        runtimeToggleZ = DEFAULT_TOGGLE_Z;
        try {
            File cfg = configDirFile(TOGGLE_CONFIG_FILE);
            if (!cfg.isFile()) return;
            try (Reader r = Files.newBufferedReader(cfg.toPath(), StandardCharsets.UTF_8)) {
                JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                runtimeToggleOffX = getInt(o, "offset_x", DEFAULT_TOGGLE_OFFSET_X);
                runtimeToggleOffY = getInt(o, "offset_y", DEFAULT_TOGGLE_OFFSET_Y);
                runtimeToggleSize = getInt(o, "size", DEFAULT_TOGGLE_SIZE);
                runtimeToggleZ = getInt(o, "z", DEFAULT_TOGGLE_Z);
            }
            LOGGER.info("[TLM_senju][TOGGLE_BTN] CONFIG_LOADED: offset=({},{}), size={}, z={}, file={}",
                    runtimeToggleOffX, runtimeToggleOffY, runtimeToggleSize, runtimeToggleZ, cfg.getAbsolutePath());
        } catch (Exception e) {
            LOGGER.warn("[TLM_senju][TOGGLE_BTN] CONFIG_LOAD_FAIL -> use defaults. Reason: {}", e.toString());
        }
    }

    /** 加载槽位状态图标（黑白方块）配置。 */
    static void loadSlotIconConfigFile() {
        // There is no size key for the slot icon; only its offset and depth can be configured.
        runtimeSlotIconOffX = DEFAULT_SLOT_ICON_OFFSET_X;
        runtimeSlotIconOffY = DEFAULT_SLOT_ICON_OFFSET_Y;
        runtimeSlotIconZ = DEFAULT_SLOT_ICON_Z;
        try {
            File cfg = configDirFile(SLOT_ICON_CONFIG_FILE);
            if (!cfg.isFile()) return;
            try (Reader r = Files.newBufferedReader(cfg.toPath(), StandardCharsets.UTF_8)) {
                JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                runtimeSlotIconOffX = getInt(o, "offset_x", DEFAULT_SLOT_ICON_OFFSET_X);
                runtimeSlotIconOffY = getInt(o, "offset_y", DEFAULT_SLOT_ICON_OFFSET_Y);
                runtimeSlotIconZ = getInt(o, "z", DEFAULT_SLOT_ICON_Z);
            }
            LOGGER.info("[TLM_senju][SLOT_ICON] CONFIG_LOADED: offset=({},{}), z={}, file={}",
                    runtimeSlotIconOffX, runtimeSlotIconOffY, runtimeSlotIconZ, cfg.getAbsolutePath());
        } catch (Exception e) {
            LOGGER.warn("[TLM_senju][SLOT_ICON] CONFIG_LOAD_FAIL -> use defaults. Reason: {}", e.toString());
        }
    }

    static File configDirFile(String fileName) {
        // This builds the path <config dir>/tlm_senju/<fileName> without checking that it exists;
        // callers check with isFile.
        File dir = new File(FMLPaths.CONFIGDIR.get().toFile(), CONFIG_DIR_NAME);
        return new File(dir, fileName);
    }

    static int getInt(JsonObject obj, String key, int fallback) {
        try {
            // A missing key, or a non-primitive such as an object, array or null, returns the
            // fallback without throwing.
            if (!obj.has(key)) return fallback;
            if (!obj.get(key).isJsonPrimitive()) return fallback;
            // Gson parses a numeric string such as "12"; text that is not a number, or a boolean,
            // throws, and the catch below turns that into the fallback.
            return obj.get(key).getAsInt();
        } catch (Throwable t) { return fallback; }
    }

    /** 读颜色字段：支持十进制整数 / "0xFFRRGGBB" / "#FFRRGGBB" / "FFRRGGBB"。 */
    static int getColor(JsonObject obj, String key, int fallback) {
        try {
            if (!obj.has(key)) return fallback;
            if (!obj.get(key).isJsonPrimitive()) return fallback;
            JsonPrimitive p = obj.get(key).getAsJsonPrimitive();
            // A JSON number is read with getAsInt; only string values go through the hexadecimal
            // path below.
            if (p.isNumber()) return p.getAsInt();
            if (!p.isString()) return fallback;
            String s = p.getAsString().trim();
            // Only one prefix is removed, so "0x" and "#" cannot be combined; with no prefix the
            // whole string is read as hexadecimal.
            if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
            else if (s.startsWith("#")) s = s.substring(1);
            // The string is read as an unsigned 64-bit value and the cast keeps the low 32 bits.
            // For example, "#FFC6C6C6" becomes 4291217094, which is 0xFFC6C6C6 as an int, and a
            // six-digit "#C6C6C6" gives 0x00C6C6C6 with zero alpha.
            long v = Long.parseUnsignedLong(s, 16);
            return (int) v;
        } catch (Throwable t) { return fallback; }
    }

}
