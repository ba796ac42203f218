// Stand-in for Minecraft's MenuType (1.20.1): the kind of a menu.
package net.minecraft.world.inventory;

import net.minecraftforge.common.extensions.IForgeMenuType;

public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    /** Host: the 3-row chest, whose screen the client registers itself. */
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>();
}
