/*
 * Edits one filter section's entry list, and for woodcutting a sapling-replant flag, entirely on a
 * local copy taken from the client cache, then sends that copy back once when the screen closes or
 * is removed. Entries are item or block ids, or '#'-prefixed block tags. They are typed into the
 * text box, or pre-filled by dropping an item into the ghost slot, which the tick handler polls
 * from the menu. Entries are paged in groups of slotsPerPage rows. Every add, delete or page
 * change clamps the page and re-initialises the screen, which recreates the delete buttons and
 * rebuilds the row icons for the visible page.
 */
package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.task.MaidTaskConfigGui;
import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.inventory.SenjuFilterConfigContainer;
import com.briderio.tlmsenju.network.SenjuFilterConfigS2CPacket;
import com.briderio.tlmsenju.network.SenjuFilterConfigSaveC2SPacket;
import com.briderio.tlmsenju.task.SenjuTaskFilterConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

/**
 * 采矿/采伐任务的"过滤配置"界面（背景复用 TLM 的 {@code attack_task_config.png}）。
 * <p>
 * 顶部是输入行（物品格 + 输入框 + {@code 添加} + 翻页按钮），其下按 13px 行高排开每个条目
 * （及其右侧的对应物品图标 + {@code ×} 删除按钮）；采伐界面第一行是「自动补种树苗」开关，之后才是条目。
 * 初始状态取自 {@link SenjuFilterConfigS2CPacket#clientCache()}；编辑动作（增删/开关补种）只改本地副本，
 * 关闭界面时经 {@link SenjuFilterConfigSaveC2SPacket} 一次性写回服务端。
 */
public class SenjuFilterConfigGui extends MaidTaskConfigGui<SenjuFilterConfigContainer> {
    /**
     * Background drawn over rows v 0..137, and also the sprite sheet for the page arrows at v 176.
     */
    private static final ResourceLocation BG = new ResourceLocation("touhou_little_maid", "textures/gui/attack_task_config.png");

    /**
     * The ghost slot sits at START_LEFT, and the input field starts SLOT_SIZE further right.
     */
    private static final int START_LEFT = 87;
    private static final int START_TOP = 36; // 输入区（输入框/添加/翻页按钮）所在行的 y
    private static final int SLOT_SIZE = 18;
    private static final int INPUT_WIDTH = 99;

    /**
     * Total visible rows including the replant toggle row, so woodcutting leaves 6 rows for
     * entries and mining leaves 7.
     */
    private static final int ROW_COUNT = 7;
    private static final int ROW_START_Y = 67; // 条目区首行 y，按 13px 行高向下排开
    private static final int ROW_STEP = 13;
    /** 条目行右侧图标的 x。 */
    private static final int ROW_ICON_X = 208;
    /**
     * Scales a 16px item icon down to 12px so it fits inside the 13px row step.
     */
    private static final float ROW_ICON_SCALE = 0.75F;
    private static final int ROW_TEXT_X = 90;
    /**
     * 90 + 116 = 206, which keeps label text left of the icon column at 208.
     */
    private static final int ROW_TEXT_MAX_WIDTH = 116;

    /** 采伐专用：第一行（屏幕 y = {@link #ROW_START_Y}）是「自动补种树苗」开关，其余行是条目。 */
    private static final int REPLANT_TOGGLE_ROW = 0;
    /**
     * Both the label and the yes/no value are centred on these x positions by subtracting half
     * their text width.
     */
    private static final int REPLANT_LABEL_CENTER_X = 145;
    private static final int REPLANT_VALUE_CENTER_X = 227;

    /** 条目与标签文字的深灰色。 */
    private static final int COLOR_TEXT = 0xFF3F3F3F;
    /** 错误提示文字的红色。 */
    private static final int COLOR_ERROR = 0xFFCC3333;

    /** 页标题文字，白色。 */
    private static final int COLOR_PAGE_TITLE = 0xFFFFFF;
    /** 补种启用时的绿色 {@code 是}。 */
    private static final int COLOR_ON = 0xFF53F953;
    /** 补种未启用时的红色 {@code 否}。 */
    private static final int COLOR_OFF = 0xFFE53935;

    /** 输入格的 18×18 方框边框色。 */
    private static final int COLOR_SLOT_BORDER = 0xFF8B8B8B;

    /**
     * Taken from the menu; it decides whether the replant toggle row exists and which title key is
     * shown.
     */
    private final SenjuTaskFilterConfig.Section section;
    /** 当前正在编辑的条目副本（可编辑，关闭界面时才写回服务端） */
    private final List<String> entries;
    /** 条目起始行：0=普通，1=采伐首行是补种开关 */
    private final int firstEntryRow;
    /** 每页可容纳条目数（= {@link #ROW_COUNT} - 补种占行） */
    private final int slotsPerPage;
    /** 采伐的「自动补种树苗」开关（本地副本，关闭界面时才写回） */
    private boolean saplingReplant;
    /** 各条目行对应的图标物品栈（无法解析则空，不渲染）。在 {@link #initAdditionWidgets()} 中按页重建。 */
    private List<ItemStack> rowIcons = List.of();
    /**
     * Replaced on every widget init; its text is carried across so re-init does not wipe what the
     * user typed.
     */
    private EditBox inputField;
    private int page = 0;
    /** 文本错误信息（如物品 id 非法）；无错误时为 {@code null}。 */
    private String errorText = null;
    /**
     * Set on the first save so that closing and then removal of the screen send only one packet.
     */
    private boolean saved = false;
    /**
     * 上次放入并成功预填进输入框的物品（显示在输入格里）；添加条目后清空。
     */
    private ItemStack lastDropped = ItemStack.f_41583_;

    /**
     * Order matters here: firstEntryRow must be set before slotsPerPage, and slotsPerPage before
     * clampPage divides by it. For woodcutting, firstEntryRow is 1 and slotsPerPage is 6.
     */
    public SenjuFilterConfigGui(SenjuFilterConfigContainer menu, Inventory inv, Component titleIn) {
        super(menu, inv, titleIn);
        this.section = menu.getSection();
        SenjuTaskFilterConfig.Snapshot cache = SenjuFilterConfigS2CPacket.clientCache();
        // Copied into a new ArrayList so add and remove act on a local list until save.
        this.entries = new ArrayList<>(cache.entriesFor(section));
        this.saplingReplant = cache.saplingReplant();
        this.firstEntryRow = hasReplantToggle() ? 1 : 0;
        this.slotsPerPage = ROW_COUNT - firstEntryRow;
        clampPage();
    }

    private boolean hasReplantToggle() {
        return section == SenjuTaskFilterConfig.Section.WOODCUTTING;
    }

    @Override
    protected void initAdditionWidgets() {
        int inputFieldX = this.f_97735_ + START_LEFT + SLOT_SIZE;
        int inputFieldY = this.f_97736_ + START_TOP;
        // Empty on the first init, when no field exists yet.
        String previousInput = this.inputField == null ? "" : this.inputField.m_94155_();
        this.inputField = new EditBox(this.f_96547_, inputFieldX, inputFieldY, INPUT_WIDTH, 16, Component.m_237119_());
        // Caps the field at 128 characters.
        this.inputField.m_94199_(128);
        this.inputField.m_94144_(previousInput);
        this.m_7787_(this.inputField);

        Button addBtn = Button.m_253074_(Component.m_237115_("gui.tlm_senju.filter.add"), b -> addEntry())
                .m_252794_(this.f_97735_ + START_LEFT + 119, inputFieldY - 1)
                .m_253046_(44, 18)
                .m_253136_();
        this.m_142416_(addBtn);

        // Page arrows are 5×9 sprites cut from BG at u 0 and u 5, v 176; the hovered variant sits
        // 9px lower in the texture.
        this.m_142416_(new ImageButton(this.f_97735_ + START_LEFT + 121, this.f_97736_ + START_TOP + 20, 5, 9, 0, 176, 9, BG, b -> changePage(-1)));
        this.m_142416_(new ImageButton(this.f_97735_ + START_LEFT + 156, this.f_97736_ + START_TOP + 20, 5, 9, 5, 176, 9, BG, b -> changePage(1)));

        // Creates one delete button per entry on the current page and stops at the last entry. For
        // example, 9 entries with 6 per page on page 1 cover indices 6..8, giving three buttons.
        for (int i = 0; i < slotsPerPage; i++) {
            int index = page * slotsPerPage + i;
            if (index >= entries.size()) {
                break;
            }
            // Captures the absolute list index, not the row, so removeEntry deletes the right
            // entry.
            final int target = index;
            Button del = Button.m_253074_(Component.m_237113_("×"), b -> removeEntry(target))
                    .m_252794_(this.f_97735_ + 232, this.f_97736_ + rowY(firstEntryRow + i) + 1)
                    .m_253046_(12, 11)
                    .m_253136_();
            this.m_142416_(del);
        }
        buildRowIcons();
    }

    /** 第 {@code row} 行（含补种开关行）相对界面顶部的 y 坐标。 */
    private static int rowY(int row) {
        // For example, row 1 gives 67 + 13 = 80.
        return ROW_START_Y + ROW_STEP * row;
    }

    /** 为当前页每行解析一个图标物品栈（无法解析则空）；换页/增删条目后需重建。 */
    private void buildRowIcons() {
        // Always exactly slotsPerPage long and indexed by row on the page; rows past the last
        // entry hold empty stacks.
        List<ItemStack> icons = new ArrayList<>(slotsPerPage);
        for (int i = 0; i < slotsPerPage; i++) {
            int index = page * slotsPerPage + i;
            icons.add(index < entries.size() ? iconFor(entries.get(index)) : ItemStack.f_41583_);
        }
        this.rowIcons = icons;
    }

    /**
     * 把条目 id 解析成一个"图标"物品栈：普通物品 id → 该 {@link Item}；{@code #} 标签 → 注册表里第一个属于该标签的方块的
     * 物品。解析不了返回空栈（{@link #renderAddition} 会跳过渲染）。
     */
    private static ItemStack iconFor(String entry) {
        // A tag resolves to the first block in registry iteration order whose default state is in
        // the tag. A block whose item is air yields an empty stack.
        if (entry.startsWith("#")) {
            // tryParse-style parsing returns null for text that is not a valid resource location,
            // and both branches rely on that null check.
            ResourceLocation tagId = ResourceLocation.m_135820_(entry.substring(1));
            if (tagId == null) {
                return ItemStack.f_41583_;
            }
            TagKey<Block> tag = TagKey.m_203882_(Registries.f_256747_, tagId);
            // Linear scan over every block, run only when icons are rebuilt rather than every
            // frame.
            for (Block block : ForgeRegistries.BLOCKS.getValues()) {
                if (block.m_49966_().m_204336_(tag)) {
                    return new ItemStack(block.m_5456_());
                }
            }
            return ItemStack.f_41583_;
        }
        ResourceLocation id = ResourceLocation.m_135820_(entry);
        if (id == null) {
            return ItemStack.f_41583_;
        }
        Item item = ForgeRegistries.ITEMS.getValue(id);
        // Both a missing item and air map to an empty stack, so no icon is drawn.
        return (item == null || item == Items.f_41852_) ? ItemStack.f_41583_ : new ItemStack(item);
    }

    /** 把放入格子的物品解析成方块/物品 id 并预填进输入框，点"添加"才写入列表。 */
    private void handleDroppedItem() {
        // Polled every tick; returns an empty stack when nothing was dropped.
        ItemStack stack = this.f_97732_.consumePendingDrop();
        if (stack.m_41619_()) {
            return;
        }
        // Block items use the block's id so the prefilled text matches block filters; other items
        // use their item id.
        ResourceLocation id = stack.m_41720_() instanceof BlockItem blockItem
                ? ForgeRegistries.BLOCKS.getKey(blockItem.m_40614_())
                : ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) {
            errorText = I18n.m_118938_("gui.tlm_senju.filter.invalid");
            return;
        }
        inputField.m_94144_(id.toString());
        // A count-1 copy, kept only for display in the ghost slot.
        lastDropped = stack.m_255036_(1);
        errorText = null;
    }

    private void addEntry() {
        String raw = inputField.m_94155_() == null ? "" : inputField.m_94155_().trim();
        boolean isTag = raw.startsWith("#");
        // For example, "#minecraft:logs" becomes id "minecraft:logs" and is stored back as
        // "#minecraft:logs". Blank input or a lone "#" leaves an empty id and is rejected.
        String id = isTag ? raw.substring(1) : raw;
        if (id.isEmpty() || ResourceLocation.m_135820_(id) == null) {
            errorText = I18n.m_118938_("gui.tlm_senju.filter.invalid");
            return;
        }
        String normalized = isTag ? "#" + id : id;
        // A duplicate is silently ignored, but the input is still cleared as if it had been added.
        if (!entries.contains(normalized)) {
            entries.add(normalized);
        }
        inputField.m_94144_("");
        lastDropped = ItemStack.f_41583_;
        errorText = null;
        // Only keeps the page in range; it does not jump to the page holding the new entry.
        clampPage();
        // Re-initialises the screen so the delete buttons and row icons match the changed list.
        m_7856_();
    }

    private void removeEntry(int index) {
        // Guards against an index that no longer exists in the list.
        if (index < 0 || index >= entries.size()) {
            return;
        }
        entries.remove(index);
        errorText = null;
        clampPage();
        m_7856_();
    }

    /** 按正负跳格翻页；成功改变页码并重建了 UI 返回 {@code true}。 */
    private boolean changePage(int delta) {
        int before = page;
        page += delta;
        clampPage();
        // Returns false at either end of the range, which lets the scroll handler pass the event
        // on.
        if (page == before) {
            return false;
        }
        m_7856_();
        return true;
    }

    private void clampPage() {
        // Integer division gives the last page index. For example, 7 entries with 6 per page gives
        // 6 / 6 = 1 (pages 0 and 1), 6 entries gives 0, and an empty list also gives 0.
        int maxPage = entries.isEmpty() ? 0 : (entries.size() - 1) / slotsPerPage;
        page = Mth.m_14045_(page, 0, maxPage);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A left click on the toggle row is consumed here before any widget sees it; the new value
        // is drawn on the next frame.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && hasReplantToggle() && isInReplantToggleRow(mouseX, mouseY)) {
            saplingReplant = !saplingReplant;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        // Scrolling up moves to the previous page. When the page cannot change, the scroll goes to
        // super.
        if (scrollY != 0 && changePage(scrollY > 0 ? -1 : 1)) {
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    private boolean isInReplantToggleRow(double mouseX, double mouseY) {
        int top = this.f_97736_ + rowY(REPLANT_TOGGLE_ROW);
        // The hit box spans x 86..250 relative to the screen's left edge and one 13px row in
        // height.
        return mouseX >= this.f_97735_ + 86 && mouseX < this.f_97735_ + 86 + 164
                && mouseY >= top && mouseY < top + ROW_STEP;
    }

    private void save() {
        if (saved) {
            return;
        }
        saved = true;
        // Sends a copy of the list; any throwable is logged so that closing the screen still
        // proceeds.
        try {
            SenjuFilterConfigSaveC2SPacket.send(section, new ArrayList<>(entries), saplingReplant);
        } catch (Throwable t) {
            SenjuMod.LOGGER.warn("[{}] 任务过滤配置保存包发送失败: {}",
                    "TLM senju", t.toString());
        }
    }

    @Override
    public void m_7379_() {
        // Esc 关闭：保存本地副本→服务端
        save();
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        // 界面被移除时也尽量保存编辑结果
        save();
        super.m_7861_();
    }

    @Override
    protected void m_181908_() { //tick
        // Each tick also polls for a dropped item, so dropping one fills the field within a tick.
        super.m_181908_();
        if (inputField != null) {
            inputField.m_94120_();
        }
        handleDroppedItem();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 256 is GLFW's Escape key code.
        if (keyCode == 256) {
            // Esc：不在这里吞，走到 onClose() 由它负责落盘
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
        // While the field is focused, a key it handles, or any key while it reports it can take
        // input, is consumed so the screen itself does not act on typing.
        if (inputField.m_93696_() && (inputField.m_7933_(keyCode, scanCode, modifiers) || inputField.m_94204_())) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (inputField.m_93696_() && inputField.m_5534_(codePoint, modifiers)) {
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // super 绘制容器基类背景；再叠一层 TLM 任务背景（v 区 0~137）。
        super.m_7286_(graphics, partialTick, mouseX, mouseY);
        // Draws a 137px-tall strip of BG offset by (80, 28) from the screen's top-left corner.
        graphics.m_280218_(BG, this.f_97735_ + 80, this.f_97736_ + 28, 0, 0, this.f_97726_, 137);
    }

    @Override
    protected void renderAddition(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Ceiling division. For example, 7 entries with 6 per page gives 2 pages, and an empty
        // list is raised to 1 so the label reads "1/1".
        int pageCount = Math.max(1, (entries.size() + slotsPerPage - 1) / slotsPerPage);
        graphics.m_280653_(this.f_96547_, Component.m_237115_(this.titleKey()), this.f_97735_ + 147, this.f_97736_ + 57, COLOR_PAGE_TITLE);
        graphics.m_280653_(this.f_96547_, Component.m_237113_((page + 1) + "/" + pageCount), this.f_97735_ + 228, this.f_97736_ + 57, COLOR_PAGE_TITLE);

        inputField.m_88315_(graphics, mouseX, mouseY, partialTick);

        renderGhostSlot(graphics, mouseX, mouseY);

        if (hasReplantToggle()) {
            renderReplantToggleRow(graphics);
        }

        for (int i = 0; i < slotsPerPage; i++) {
            int index = page * slotsPerPage + i;
            if (index >= entries.size()) {
                break;
            }
            String entry = entries.get(index);
            // Tags are shown through a translated format with the id after the '#'; plain ids are
            // shown as they are.
            String label = entry.startsWith("#")
                    ? I18n.m_118938_("gui.tlm_senju.filter.tag_prefix", entry.substring(1))
                    : entry;
            int y = this.f_97736_ + rowY(firstEntryRow + i);
            graphics.m_280056_(this.f_96547_, truncate(label), this.f_97735_ + ROW_TEXT_X, y + 2, COLOR_TEXT, false);
            // The bounds check covers rowIcons being empty before the first widget init.
            ItemStack icon = i < rowIcons.size() ? rowIcons.get(i) : ItemStack.f_41583_;
            if (!icon.m_41619_()) {
                // Push, translate, scale and pop confine the 0.75 scale to this icon.
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(this.f_97735_ + ROW_ICON_X, y + 1, 0.0F);
                graphics.m_280168_().m_85841_(ROW_ICON_SCALE, ROW_ICON_SCALE, 1.0F);
                graphics.m_280480_(icon, 0, 0);
                graphics.m_280168_().m_85849_();
            }
        }

        if (errorText != null) {
            graphics.m_280137_(this.f_96547_, errorText, this.f_97735_ + 147, this.f_97736_ + 150, COLOR_ERROR);
        }
    }

    /** 采伐专用第一行：{@code 自动补种树苗：[是/否]}。 */
    private void renderReplantToggleRow(GuiGraphics graphics) {
        int y = this.f_97736_ + rowY(REPLANT_TOGGLE_ROW) + 2;
        Component label = Component.m_237115_("gui.tlm_senju.filter.sapling_replant");
        graphics.m_280614_(this.f_96547_, label, this.f_97735_ + REPLANT_LABEL_CENTER_X - this.f_96547_.m_92852_(label) / 2, y, COLOR_TEXT, false);

        Component value = Component.m_237115_(saplingReplant ? "gui.tlm_senju.filter.value_yes" : "gui.tlm_senju.filter.value_no");
        graphics.m_280614_(this.f_96547_, value, this.f_97735_ + REPLANT_VALUE_CENTER_X - this.f_96547_.m_92852_(value) / 2, y, saplingReplant ? COLOR_ON : COLOR_OFF, false);
    }

    /** 条目文本过长时截断并加省略号，避免压进右侧图标列。 */
    private String truncate(String text) {
        if (this.f_96547_.m_92895_(text) <= ROW_TEXT_MAX_WIDTH) {
            return text;
        }
        String ellipsis = "…";
        // Cuts the text to 116px minus the ellipsis width, then appends the ellipsis, so the
        // result still fits in 116px.
        return this.f_96547_.m_92834_(text, ROW_TEXT_MAX_WIDTH - this.f_96547_.m_92895_(ellipsis)) + ellipsis;
    }

    private void renderGhostSlot(GuiGraphics graphics, int mouseX, int mouseY) {
        int gx = this.f_97735_ + START_LEFT;
        int gy = this.f_97736_ + START_TOP - 1;
        // An 18×18 grey square with a black 16×16 interior leaves a 1px border.
        graphics.m_280509_(gx, gy, gx + SLOT_SIZE, gy + SLOT_SIZE, COLOR_SLOT_BORDER);
        graphics.m_280509_(gx + 1, gy + 1, gx + SLOT_SIZE - 1, gy + SLOT_SIZE - 1, 0xFF000000);
        if (!lastDropped.m_41619_()) {
            graphics.m_280480_(lastDropped, gx + 1, gy + 1);
        }
        // Shows a hint tooltip while the mouse is over the ghost slot.
        if (mouseX >= gx && mouseX < gx + SLOT_SIZE && mouseY >= gy && mouseY < gy + SLOT_SIZE) {
            graphics.m_280557_(this.f_96547_, Component.m_237115_("gui.tlm_senju.filter.slot_hint"), mouseX, mouseY);
        }
    }

    private String titleKey() {
        // Any section other than MINING gets the woodcutting title.
        return section == SenjuTaskFilterConfig.Section.MINING
                ? "gui.tlm_senju.filter.mining.title"
                : "gui.tlm_senju.filter.woodcutting.title";
    }
}
