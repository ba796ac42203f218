// Stand-in for Minecraft's RandomizableContainerBlockEntity (1.20.1): a container filled from a loot table on first use.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    /** The host's one loot table: item ids to draw from; those not registered are skipped. */
    private static final String[] LOOT = {"iron_ingot", "gold_ingot", "diamond", "emerald", "bread", "apple", "bone",
        "string", "gunpowder", "rotten_flesh", "coal", "golden_apple", "iron_sword", "saddle", "name_tag", "paper"};

    protected ResourceLocation lootTable;
    private final ItemStack[] items;

    protected RandomizableContainerBlockEntity(BlockPos pos, int size) {
        super(pos);
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public void setLootTable(ResourceLocation lootTable) { this.lootTable = lootTable; }

    /** Once: puts 3 to 6 stacks drawn from the host's loot in random empty slots (seeded by table and position). */
    public void unpackLootTable() {
        if (lootTable == null) {
            return;
        }
        Random random = new Random(lootTable.hashCode() * 31L + worldPosition.hashCode());
        lootTable = null;
        List<Item> pool = new ArrayList<>();
        for (String id : LOOT) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", id));
            if (item != null && item != Items.f_41852_) {
                pool.add(item);
            }
        }
        if (pool.isEmpty()) {
            pool.add(Items.f_42516_);
        }
        for (int k = 3 + random.nextInt(4); k > 0; k--) {
            Item item = pool.get(random.nextInt(pool.size()));
            int slot = random.nextInt(items.length);
            for (int tries = 0; !items[slot].m_41619_() && tries < items.length; tries++) {
                slot = (slot + 1) % items.length;
            }
            if (items[slot].m_41619_()) {
                items[slot] = new ItemStack(item, 1 + random.nextInt(Math.max(1, Math.min(8, item.getMaxStackSize()))));
            }
        }
        m_6596_();
    }

    @Override
    public int m_6643_() { return items.length; }

    @Override
    public ItemStack m_8020_(int slot) {
        unpackLootTable();
        // An out-of-range slot reads as empty in this stub, while the real container's item list
        // throws.
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        unpackLootTable();
        // Null is stored as empty and oversized stacks are kept as they are; the real setItem caps
        // the count at the container's stack limit.
        items[slot] = stack == null ? ItemStack.f_41583_ : stack;
        m_6596_();
    }

    /** createMenu: the loot is rolled when the container is first opened. */
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        // This stub has no canOpen lock check here; the real method returns null when the player
        // may not open the container.
        unpackLootTable();
        return createMenu(containerId, inventory);
    }

    protected abstract AbstractContainerMenu createMenu(int containerId, Inventory inventory);
}
