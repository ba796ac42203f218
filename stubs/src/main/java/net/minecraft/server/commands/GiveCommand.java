// Stand-in for Minecraft's GiveCommand (1.20.1): the host's own "/give <player> <item> [count]".
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class GiveCommand {
    /** An item id such as diamond or minecraft:diamond, which must name a registered item. */
    public static final ArgumentType<Item> ITEM = reader -> {
        int start = reader.getCursor();
        String text = reader.readToSpace();
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) {
            reader.setCursor(start);
            throw reader.error(id == null ? "Invalid ID" : "Unknown item '" + id + "'");
        }
        return ForgeRegistries.ITEMS.getValue(id);
    };

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("give").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("item", ITEM).executes(ctx -> give(ctx, 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    /** Gives count of the item in stacks of its max size; what does not fit is dropped. */
    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.m_91474_(ctx, "targets");
        Item item = ctx.getArgument("item", Item.class);
        int max = Math.max(1, item.getMaxStackSize());
        for (int left = count; left > 0; left -= max) {
            ItemStack stack = new ItemStack(item, Math.min(max, left));
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
        }
        Component name = new ItemStack(item).m_41611_();
        // Sends plain English text, where vanilla sends a translatable message, and plays no
        // pickup sound.
        ctx.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " ").m_7220_(name)
                .m_130946_(" to ").m_7220_(player.m_7755_()), true);
        return count;
    }
}
