// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu, with its slots, clicks and hovered-slot tooltip (not the real class).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int f_97726_ = 176; // imageWidth
    protected int f_97727_ = 166; // imageHeight
    protected int f_97735_; // leftPos
    protected int f_97736_; // topPos
    protected final T f_97732_; // menu
    @Nullable
    protected Slot f_97734_; // hoveredSlot

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
    }

    public T m_6262_() { return f_97732_; } // getMenu

    public int getGuiLeft() { return f_97735_; }

    public int getGuiTop() { return f_97736_; }

    @Override
    protected void m_7856_() { // init
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // render
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        f_97734_ = slotAt(mouseX, mouseY);
        for (Slot slot : f_97732_.f_38839_) {
            ItemStack stack = slot.m_7993_();
            graphics.m_280480_(stack, f_97735_ + slot.f_40220_, f_97736_ + slot.f_40221_);
            graphics.m_280370_(f_96547_, stack, f_97735_ + slot.f_40220_, f_97736_ + slot.f_40221_);
        }
        m_280003_(graphics, mouseX, mouseY);
        ItemStack carried = f_97732_.m_142621_();
        if (!carried.m_41619_()) {
            graphics.m_280480_(carried, mouseX - 8, mouseY - 8);
            graphics.m_280370_(f_96547_, carried, mouseX - 8, mouseY - 8);
        }
    }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY); // renderBg

    /**
     * Only the title is drawn; Minecraft's version also draws the player inventory label, with the
     * pose moved to the panel's corner.
     */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) { // renderLabels
        graphics.m_280614_(f_96547_, f_96539_, f_97735_ + 8, f_97736_ + 6, 0x404040, false);
    }

    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) { // renderTooltip: the hovered slot's item
        if (f_97732_.m_142621_().m_41619_() && f_97734_ != null && f_97734_.m_6657_()) {
            graphics.m_280153_(f_96547_, f_97734_.m_7993_(), mouseX, mouseY);
        }
    }

    @Nullable
    private Slot slotAt(double mouseX, double mouseY) {
        // Inactive slots are not skipped here, unlike Minecraft, which only returns an active
        // slot.
        for (Slot slot : f_97732_.f_38839_) {
            int x = f_97735_ + slot.f_40220_;
            int y = f_97736_ + slot.f_40221_;
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) return slot;
        }
        return null;
    }

    /**
     * Only plain left and right clicks are handled, with Shift giving a quick move; Minecraft also
     * handles middle click, double-click collecting and drag splitting.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked: widgets first, then slots
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0 && button != 1) return false;
        Slot slot = slotAt(mouseX, mouseY);
        boolean outside = mouseX < f_97735_ || mouseY < f_97736_
                || mouseX >= f_97735_ + f_97726_ || mouseY >= f_97736_ + f_97727_;
        if (slot != null) {
            m_6597_(slot, slot.f_40219_, button, Screen.m_96638_() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        } else if (outside) {
            m_6597_(null, -999, button, ClickType.PICKUP);
        }
        return true;
    }

    protected void m_6597_(@Nullable Slot slot, int slotId, int button, ClickType clickType) { // slotClicked
        f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, slotId, button, clickType, f_96541_.f_91074_);
    }

    @Override
    public void m_86600_() { // tick
        super.m_86600_();
        m_181908_();
    }

    protected void m_181908_() { } // containerTick

    @Override
    public boolean m_7043_() { return false; } // isPauseScreen

    @Override
    public void m_7379_() { // onClose: closes the menu on both sides, then the screen
        f_96541_.f_91072_.closeContainer(f_97732_.f_38840_);
        super.m_7379_();
    }

    @Override
    public void m_7861_() { // removed
        if (f_96541_.f_91074_ != null) f_97732_.m_6877_(f_96541_.f_91074_);
    }
}
