/*
 * Tags item stacks found in loot-table containers the first time a player opens them, so
 * PriceCalculator can treat them as chest loot. A right-click on a container whose loot table is
 * still set records the player's UUID and the clicked position in PENDING_LOOT. That player's next
 * container-open event consumes the entry. If the chest's loot table has become null by then,
 * every non-empty stack in the menu's other slots is tagged. Reading the loot table relies on a
 * reflected field that the static block resolves once.
 */
package com.ellavia.xpshop.event;

import com.ellavia.xpshop.shop.PriceCalculator;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xpshop", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ChestLootHandler {
    /**
     * Holds one pending position per player. A second click before any open overwrites the first.
     * An entry stays until that player's next open event, whichever container that event is for.
     */
    private static final Map<UUID, BlockPos> PENDING_LOOT = new ConcurrentHashMap<>();
    /**
     * Stays null when neither lookup below finds a field. In that case hasLootTable always returns
     * false and no stack is ever tagged.
     */
    private static Field lootTableField;
    
    static {
        try {
            lootTableField = RandomizableContainerBlockEntity.class.getDeclaredField("lootTable");
            lootTableField.setAccessible(true);
        } catch (Exception e) {
            try {
                // Fall back to the first ResourceLocation field
                for (Field f : RandomizableContainerBlockEntity.class.getDeclaredFields()) {
                    if (f.getType() == ResourceLocation.class) {
                        f.setAccessible(true);
                        lootTableField = f;
                        break;
                    }
                }
            } catch (Exception e2) {
                // Give up
            }
        }
    }
    
    /**
     * Any reflection failure counts as an absent loot table, so errors can only suppress tagging,
     * never cause it.
     */
    private static boolean hasLootTable(RandomizableContainerBlockEntity rc) {
        if (lootTableField == null) return false;
        try {
            return lootTableField.get(rc) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        if (level.m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockEntity be = level.m_7702_(event.getPos());
        if (be instanceof RandomizableContainerBlockEntity rc) {
            if (hasLootTable(rc)) {
                PENDING_LOOT.put(player.m_20148_(), event.getPos().m_7949_());
            }
        }
    }

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID id = player.m_20148_();
        // Removing the entry rather than reading it means each click counts for at most one open
        // event.
        BlockPos pending = PENDING_LOOT.remove(id);
        if (pending == null) return;
        // The clicked chest still holds its loot table: it was not opened, so this is another container.
        if (player.m_284548_().m_7702_(pending) instanceof RandomizableContainerBlockEntity rc && hasLootTable(rc)) return;

        AbstractContainerMenu menu = event.getContainer();
        if (menu == null) return;

        for (Slot slot : menu.f_38839_) {
            if (slot == null) continue;
            if (!slot.m_6657_()) continue;
            // Skips slots whose f_40218_ is the player's own m_150109_, so only the menu's other
            // slots are tagged.
            if (slot.f_40218_ == player.m_150109_()) continue;

            ItemStack stack = slot.m_7993_();
            if (stack.m_41619_()) continue;

            PriceCalculator.tagAsChestLoot(stack);
        }
    }
}
