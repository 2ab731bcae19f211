package com.briderio.tlmsenju.client.gui;

/**
 * {@code filter_panel_layout.json} 配置文件机制已停用。
 *
 * <p>本类常量保留，{@link #ensureExistsAndApply()} 为 NO-OP：不生成、不读取、不删除该文件。</p>
 */
public final class SenjuFilterPanelLayout {

    /** 固定 "不再生成本配置文件"。 */
    public static final boolean CONFIG_GENERATION_PERMANENTLY_DISABLED = true;

    /**
     * Only the name is kept; ensureExistsAndApply never touches this file.
     */
    public static final String CONFIG_FILE_NAME = "filter_panel_layout.json";

    private SenjuFilterPanelLayout() {
    }

    /** 空操作：不生成、也不读取配置文件 {@code filter_panel_layout.json}。 */
    public static void ensureExistsAndApply() {
    }
}
