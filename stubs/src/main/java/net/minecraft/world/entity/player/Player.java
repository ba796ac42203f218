// Stand-in for Minecraft's Player (1.20.1, SRG names): profile, inventory, open menu and XP (vanilla curve).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public class Player extends LivingEntity {
    /** experienceLevel */
    public int f_36078_;
    /** totalExperience */
    public int f_36079_;
    /** experienceProgress, 0..1 of the current level */
    public float f_36080_;
    /** containerMenu: the open menu, the player's own inventoryMenu when none */
    public AbstractContainerMenu f_36096_;
    public final InventoryMenu inventoryMenu;
    /** Host: every stack the player dropped (m_36176_). */
    public final List<ItemStack> dropped = new ArrayList<>();

    private final GameProfile profile;
    private final Inventory inventory;

    public Player(Level level, GameProfile profile) {
        super(level, profile.getId());
        this.profile = profile;
        this.inventory = new Inventory(this);
        this.inventoryMenu = new InventoryMenu(inventory);
        this.f_36096_ = inventoryMenu;
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }

    /** getName */
    public Component m_7755_() { return Component.m_237113_(profile.getName()); }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    /** drop: the stack leaves the player (kept in the host list dropped); returns it, EMPTY if it was empty. */
    public ItemStack m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack == null || stack.m_41619_()) { return ItemStack.f_41583_; }
        dropped.add(stack);
        return stack;
    }

    /** closeContainer: the open menu is told it was removed; the inventory menu becomes the open one. */
    public void m_6915_() {
        AbstractContainerMenu open = f_36096_;
        f_36096_ = inventoryMenu;
        if (open != null && open != inventoryMenu) { open.m_6877_(this); }
    }

    /** Host: XP needed to go from this level to the next (vanilla's curve). */
    public static int xpNeededForLevel(int level) {
        if (level >= 30) { return 112 + (level - 30) * 9; }
        return level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    /** giveExperiencePoints: adds (or removes) points, moving level and progress along the curve, never below 0. */
    public void m_6756_(int amount) {
        f_36079_ = (int) Math.max(0, Math.min(Integer.MAX_VALUE, (long) f_36079_ + amount));
        // points into the current level, counted the way progress * needed truncates
        long points = (int) (f_36080_ * xpNeededForLevel(f_36078_)) + (long) amount;
        while (points < 0 && f_36078_ > 0) {
            f_36078_--;
            points += xpNeededForLevel(f_36078_);
        }
        if (points < 0) { points = 0; }
        while (points >= xpNeededForLevel(f_36078_)) {
            points -= xpNeededForLevel(f_36078_);
            f_36078_++;
        }
        int needed = xpNeededForLevel(f_36078_);
        float progress = (float) points / needed;
        while ((int) (progress * needed) < points) { progress = Math.nextUp(progress); }
        f_36080_ = progress;
    }
}
