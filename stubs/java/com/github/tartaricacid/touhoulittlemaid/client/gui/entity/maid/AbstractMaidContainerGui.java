// Stand-in for TLM's AbstractMaidContainerGui: the maid screens' shared frame: task list panel, side tabs, home switch and TLM's GUI events (not the real class).
package com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid;

import com.github.tartaricacid.touhoulittlemaid.api.client.gui.ITooltipButton;
import com.github.tartaricacid.touhoulittlemaid.api.event.client.MaidContainerGuiEvent;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.MaidSideTabButton;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.TaskButton;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.StateSwitchingButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.NetworkHooks;

public abstract class AbstractMaidContainerGui<T extends AbstractMaidContainer> extends AbstractContainerScreen<T> {
    private static final ResourceLocation SIDE = new ResourceLocation("touhou_little_maid", "textures/gui/maid_gui_side.png");
    private static final int TASKS_PER_PAGE = 12;
    private static boolean TASK_LIST_OPEN = false;
    private static int TASK_PAGE = 0;
    protected final EntityMaid maid;
    private Button taskSwitch;
    private Button pageUp;
    private Button pageDown;
    private Button pageClose;

    public AbstractMaidContainerGui(T menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.maid = menu.getMaid();
        this.f_97726_ = 256;
        this.f_97727_ = 256;
    }

    public EntityMaid getMaid() { return maid; }

    public boolean isTaskListOpen() { return TASK_LIST_OPEN; }

    /** Re-running init rebuilds every widget, then TLM's Init event lets add-ons add theirs. */
    @Override
    protected void m_7856_() { // init
        m_169413_();
        super.m_7856_();
        taskSwitch = m_142416_(Button.m_253074_(Component.m_237115_("gui.touhou_little_maid.task.switch"), b -> {
            TASK_LIST_OPEN = !TASK_LIST_OPEN;
            m_7856_();
        }).m_252987_(f_97735_ + 8, f_97736_ + 160, 20, 20).m_253136_());
        m_142416_(new HomeModeSwitch(f_97735_ + 32, f_97736_ + 162));
        m_142416_(new MaidSideTabButton(f_97735_ + 251, f_97736_ + 37, Component.m_237115_("gui.touhou_little_maid.tab.main"),
                b -> openOnServer(null)));
        m_142416_(new MaidSideTabButton(f_97735_ + 251, f_97736_ + 62, Component.m_237115_("gui.touhou_little_maid.tab.task_config"),
                b -> openOnServer(maid.getTask().getTaskConfigGuiProvider(maid))));
        if (TASK_LIST_OPEN) initTaskList();
        initAdditionWidgets();
        Map<String, AbstractWidget> buttons = new LinkedHashMap<>();
        MinecraftForge.EVENT_BUS.post(new MaidContainerGuiEvent.Init(this, buttons, f_97735_, f_97736_));
        for (AbstractWidget button : buttons.values()) {
            if (!m_6702_().contains(button)) m_142416_(button);
        }
    }

    private void initTaskList() {
        List<IMaidTask> tasks = getNotHiddenTaskList();
        int pages = Math.max(1, (tasks.size() + TASKS_PER_PAGE - 1) / TASKS_PER_PAGE);
        TASK_PAGE = Math.max(0, Math.min(TASK_PAGE, pages - 1));
        for (int i = 0; i < TASKS_PER_PAGE && TASK_PAGE * TASKS_PER_PAGE + i < tasks.size(); i++) {
            IMaidTask task = tasks.get(TASK_PAGE * TASKS_PER_PAGE + i);
            m_142416_(new TaskButton(task, maid, f_97735_ - 89, f_97736_ + 23 + 19 * i, b -> taskButtonPressed(task, task.isEnable(maid))));
        }
        pageUp = m_142416_(new ImageButton(f_97735_ - 89, f_97736_ + 2, 20, 18, 0, 0, 18, SIDE, b -> turnPage(-1)));
        pageDown = m_142416_(new ImageButton(f_97735_ - 67, f_97736_ + 2, 20, 18, 20, 0, 18, SIDE, b -> turnPage(1)));
        pageClose = m_142416_(new ImageButton(f_97735_ - 22, f_97736_ + 2, 20, 18, 40, 0, 18, SIDE, b -> {
            TASK_LIST_OPEN = false;
            m_7856_();
        }));
        pageUp.f_93623_ = TASK_PAGE > 0;
        pageDown.f_93623_ = TASK_PAGE < pages - 1;
    }

    private void turnPage(int delta) {
        TASK_PAGE += delta;
        m_7856_();
    }

    private List<IMaidTask> getNotHiddenTaskList() {
        return TaskManager.getTaskIndex();
    }

    /** TLM's task switch: the maid (shared with the server) takes the pressed task. */
    protected void taskButtonPressed(IMaidTask task, boolean enable) {
        // This stub sets the task on the client's maid object directly, unlike TLM's screen, which
        // sends the chosen task to the server in a network message.
        if (enable) maid.setTask(task);
    }

    /** Asks the integrated server to open a maid menu: the main one (null) or the given one. */
    private void openOnServer(MenuProvider provider) {
        ServerPlayer player = f_96541_.f_91072_.serverPlayer();
        if (player == null) return;
        if (provider == null) {
            maid.openMaidGui(player);
        } else {
            NetworkHooks.openScreen(player, provider, buf -> buf.writeInt(maid.m_19879_()));
        }
    }

    protected void initAdditionWidgets() { }

    protected void renderAddition(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) { // renderBg
        graphics.m_280218_(SIDE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // render
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderAddition(graphics, mouseX, mouseY, partialTick);
        MinecraftForge.EVENT_BUS.post(new MaidContainerGuiEvent.Render(this, graphics, mouseX, mouseY));
        renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * The hovered slot's item, the hovered tooltip button's tooltip (only task buttons while the task
     * list is open: add-ons draw the others then), then TLM's Tooltip event.
     */
    public void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280072_(graphics, mouseX, mouseY);
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof ITooltipButton button && (!TASK_LIST_OPEN || child instanceof TaskButton)
                    && ((AbstractWidget) child).f_93624_ && button.isTooltipHovered()) {
                button.renderTooltip(graphics, f_96541_, mouseX, mouseY);
            }
        }
        MinecraftForge.EVENT_BUS.post(new MaidContainerGuiEvent.Tooltip(this, graphics, mouseX, mouseY));
    }

    @Override
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) { renderTooltip(graphics, mouseX, mouseY); } // renderTooltip

    /** The home-mode switch: shows and toggles the maid's home mode. */
    private final class HomeModeSwitch extends StateSwitchingButton {
        private HomeModeSwitch(int x, int y) {
            super(x, y, 16, 16, maid.isHomeModeEnable());
        }

        @Override
        public void m_5716_(double mouseX, double mouseY) { // onClick
            maid.setHomeModeEnable(!maid.isHomeModeEnable());
            setStateTriggered(maid.isHomeModeEnable());
        }
    }
}
