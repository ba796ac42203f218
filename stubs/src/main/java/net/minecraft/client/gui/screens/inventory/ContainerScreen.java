// Stand-in for Minecraft's ContainerScreen (1.20.1): the chest screen, drawn as a grey panel with slot frames.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public class ContainerScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public ContainerScreen(AbstractContainerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Rows come from the slot count here (63 slots: (63 - 36) / 9 = 3), where Minecraft asks
        // the chest menu for its row count.
        int rows = Math.max(1, (menu.f_38839_.size() - 36) / 9);
        this.f_97727_ = 114 + rows * 18;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;
        // Flat colour rectangles replace Minecraft's chest texture.
        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFFC6C6C6);
        graphics.m_280509_(x, y, x + f_97726_, y + 1, 0xFFFFFFFF);
        graphics.m_280509_(x, y, x + 1, y + f_97727_, 0xFFFFFFFF);
        graphics.m_280509_(x, y + f_97727_ - 1, x + f_97726_, y + f_97727_, 0xFF555555);
        graphics.m_280509_(x + f_97726_ - 1, y, x + f_97726_, y + f_97727_, 0xFF555555);
        for (Slot slot : f_97732_.f_38839_) {
            int sx = x + slot.f_40220_, sy = y + slot.f_40221_;
            graphics.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF373737);
            graphics.m_280509_(sx, sy, sx + 17, sy + 17, 0xFFFFFFFF);
            graphics.m_280509_(sx, sy, sx + 16, sy + 16, 0xFF8B8B8B);
        }
    }
}
