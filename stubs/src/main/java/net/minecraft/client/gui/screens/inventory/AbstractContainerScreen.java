// Stand-in for Minecraft's AbstractContainerScreen (1.20.1, SRG names, Forge extras): a screen over a menu with slots, items, carried stack and slot clicks.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97728_;
    protected int f_97729_;
    protected int f_97730_;
    protected int f_97731_;
    protected final T f_97732_;
    protected final Component playerInventoryTitle;
    protected Slot hoveredSlot;
    protected int f_97735_;
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        // The inventory argument is ignored and the label is a fixed literal; Minecraft uses the
        // inventory's display name instead.
        this.playerInventoryTitle = Component.m_237113_("Inventory");
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    /** getMenu */
    public T m_6262_() { return f_97732_; }

    public int getGuiLeft() { return f_97735_; }

    public int getGuiTop() { return f_97736_; }

    /** renderBg: the background, in screen coordinates */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** renderLabels: drawn with the pose moved to the image's corner */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280056_(f_96547_, getTitle().getString(), f_97728_, f_97729_, 0x404040, false);
        graphics.m_280056_(f_96547_, playerInventoryTitle.getString(), f_97730_, f_97731_, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = f_97735_, top = f_97736_;
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85837_(left, top, 0);
        hoveredSlot = null;
        for (Slot slot : f_97732_.f_38839_) {
            if (!slot.m_6659_()) continue;
            ItemStack stack = slot.m_7993_();
            graphics.m_280480_(stack, slot.f_40220_, slot.f_40221_);
            graphics.m_280370_(f_96547_, stack, slot.f_40220_, slot.f_40221_);
            if (isHovering(slot, mouseX, mouseY)) {
                hoveredSlot = slot;
                graphics.m_280509_(slot.f_40220_, slot.f_40221_, slot.f_40220_ + 16, slot.f_40221_ + 16, 0x80FFFFFF);
            }
        }
        m_280003_(graphics, mouseX, mouseY);
        ItemStack carried = f_97732_.getCarried();
        if (!carried.m_41619_()) {
            graphics.m_280480_(carried, mouseX - left - 8, mouseY - top - 8);
            graphics.m_280370_(f_96547_, carried, mouseX - left - 8, mouseY - top - 8);
        }
        graphics.m_280168_().m_85849_();
    }

    /** renderTooltip: the hovered slot's item tooltip when nothing is carried */
    protected void m_280072_(GuiGraphics graphics, int x, int y) {
        if (f_97732_.getCarried().m_41619_() && hoveredSlot != null && hoveredSlot.m_6657_()) {
            ItemStack stack = hoveredSlot.m_7993_();
            graphics.m_280677_(f_96547_, stack.m_41651_(f_96541_.f_91074_, TooltipFlag.Default.f_256752_),
                    stack.m_150921_(), x, y);
        }
    }

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        double x = mouseX - f_97735_, y = mouseY - f_97736_;
        return x >= slot.f_40220_ - 1 && x < slot.f_40220_ + 17 && y >= slot.f_40221_ - 1 && y < slot.f_40221_ + 17;
    }

    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : f_97732_.f_38839_) {
            if (slot.m_6659_() && isHovering(slot, mouseX, mouseY)) return slot;
        }
        return null;
    }

    /** mouseClicked: widgets first, then a slot click (shift: quick move; outside the image: -999). */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        // Only left and right buttons click slots here; Minecraft also has middle-click clone,
        // double-click collect and drag splitting.
        if (button != 0 && button != 1) return false;
        Slot slot = findSlot(mouseX, mouseY);
        hoveredSlot = slot;
        boolean outside = mouseX < f_97735_ || mouseY < f_97736_
                || mouseX >= f_97735_ + f_97726_ || mouseY >= f_97736_ + f_97727_;
        int slotId = slot != null ? slot.f_40219_ : outside ? -999 : -1;
        if (slotId != -1) {
            ClickType type = slot != null && m_96638_() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
            slotClicked(slot, slotId, button, type);
        }
        return true;
    }

    /** slotClicked: hands the click to the menu as the local player. */
    protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
        // Minecraft routes this through the game mode, which also sends the click to the server;
        // here the menu only runs it locally.
        f_97732_.clicked(slotId, button, type, f_96541_.f_91074_);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        super.m_6348_(mouseX, mouseY, button);
        return true;
    }

    /** keyPressed: Escape or the inventory key (E, when not typing) closes the screen. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) return true;
        // Fixed to E here, where Minecraft uses the rebindable inventory key and also handles the
        // hotbar, drop and pick keys.
        if (keyCode == GLFW.GLFW_KEY_E && !(m_7222_() instanceof EditBox)) {
            m_7379_();
            return true;
        }
        return false;
    }

    /** onClose: closes the menu, then the screen. */
    @Override
    public void m_7379_() {
        // Minecraft closes the player's container whenever a player exists, without this check
        // against the menu.
        if (f_96541_.f_91074_ != null && f_96541_.f_91074_.f_36096_ == f_97732_) {
            f_96541_.f_91074_.m_6915_();
        }
        super.m_7379_();
    }
}
