/*
 * Registers the operator-facing "xpshop" command tree, with subcommands to reroll the shop, adjust
 * a player's currency balance (add, remove, set, get) and manage a list of forced categories (add,
 * remove, list, clear). Each leaf handler reads its parsed arguments, calls the ShopManager
 * singleton or its static balance helpers, and then replies to the command source. Handlers that
 * change shop or balance state call a sync method only after the change, so clients receive the
 * updated values. All state lives in ShopManager; this class keeps none of its own.
 */
package com.ellavia.xpshop.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.ellavia.xpshop.shop.ShopManager;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Only a static registration entry point lives here; the class is never instantiated within this
 * code.
 */
public class XPShopCommand {

    /**
     * Builds the whole tree on one root builder and hands it to the dispatcher once at the end, so
     * nothing is reachable until this method has run against the dispatcher.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        // The requires predicate sits on the root, so it gates every subcommand attached below it
        // with then().
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("xpshop")
                .requires(src -> src.m_6761_(2));

        root.then(Commands.m_82127_("reroll")
                .executes(ctx -> {
                    // Reroll must run before syncToAllPlayers; otherwise clients would be sent the
                    // previous shop contents.
                    ShopManager.getInstance().reroll();
                    ShopManager.getInstance().syncToAllPlayers();
                    ctx.getSource().m_288197_(
                            () -> Component.m_237113_("XP Shop rerolled.").m_130940_(ChatFormatting.GREEN),
                            true);
                    // Brigadier treats the returned int as the command's result, and 1 signals one
                    // successful execution.
                    return 1;
                }));

        root.then(Commands.m_82127_("currency")
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> {
                                            // The integer(1) bound means Brigadier rejects zero or
                                            // negative input before this handler runs, so "add"
                                            // can only increase a balance.
                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            // Balance changes go through ShopManager's static
                                            // helpers, and only the affected player is synced
                                            // afterwards rather than everyone.
                                            ShopManager.addPlayerXPPoints(target, amount);
                                            ShopManager.getInstance().syncToPlayer(target);
                                            // The currency name is looked up on each call and
                                            // reused in both the source reply and the message to
                                            // the target.
                                            String cur = ShopManager.currencyName();
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_("Added " + amount + " " + cur + " to ")
                                                            .m_7220_(target.m_7755_()).m_130940_(ChatFormatting.GREEN),
                                                    true);
                                            // The target player gets their own message as well as
                                            // the reply shown to the command source.
                                            target.m_213846_(
                                                    Component.m_237113_("[XP Shop] +" + amount + " " + cur)
                                                            .m_130940_(ChatFormatting.GREEN));
                                            return 1;
                                        }))))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> {
                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            int current = ShopManager.getPlayerXPPoints(target);
                                            // Clamps the deduction so the balance never goes below
                                            // zero because of this command. For example, current
                                            // 30 with amount 50 gives min(50, 30) = 30, leaving 0.
                                            // Current -5 gives max(0, -5) = 0, so removed is 0 and
                                            // the balance stays unchanged.
                                            int removed = Math.min(amount, Math.max(0, current));
                                            // Removal reuses the add helper with a negated value,
                                            // so it only ever subtracts the clamped amount.
                                            ShopManager.addPlayerXPPoints(target, -removed);
                                            ShopManager.getInstance().syncToPlayer(target);
                                            String cur = ShopManager.currencyName();
                                            // Both messages report the amount actually removed,
                                            // not the amount requested. In the earlier example
                                            // they would say 30, not 50.
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_("Removed " + removed + " " + cur + " from ")
                                                            .m_7220_(target.m_7755_()).m_130940_(ChatFormatting.YELLOW),
                                                    true);
                                            target.m_213846_(
                                                    Component.m_237113_("[XP Shop] -" + removed + " " + cur)
                                                            .m_130940_(ChatFormatting.YELLOW));
                                            return 1;
                                        }))))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> {
                                            // The integer(0) bound lets "set" accept zero, unlike
                                            // add and remove, which require at least 1.
                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            // The balance is overwritten rather than adjusted.
                                            // Unlike add and remove, no message is sent to the
                                            // target player.
                                            ShopManager.setPlayerXPPoints(target, amount);
                                            ShopManager.getInstance().syncToPlayer(target);
                                            String cur = ShopManager.currencyName();
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_("Set ").m_7220_(target.m_7755_())
                                                            .m_130946_("'s " + cur + " to " + amount)
                                                            .m_130940_(ChatFormatting.GREEN),
                                                    true);
                                            return 1;
                                        }))))
                .then(Commands.m_82127_("get")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                    // This is a read only, so no sync is needed. The reply starts
                                    // from an empty text component so the player's name can be
                                    // appended first.
                                    int bal = ShopManager.getPlayerXPPoints(target);
                                    String cur = ShopManager.currencyName();
                                    ctx.getSource().m_288197_(
                                            () -> Component.m_237113_("").m_7220_(target.m_7755_())
                                                    .m_130946_(" has " + bal + " " + cur)
                                                    .m_130940_(ChatFormatting.AQUA),
                                            false);
                                    return 1;
                                }))));

        root.then(Commands.m_82127_("category")

                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("mod", StringArgumentType.string())
                                .executes(ctx -> {
                                    // Lowercasing and trimming normalise the input, so " Create"
                                    // and "create" map to the same forced entry.
                                    // StringArgumentType.string() also accepts quoted values
                                    // containing spaces.
                                    String mod = StringArgumentType.getString(ctx, "mod").toLowerCase().trim();
                                    boolean added = ShopManager.getInstance().addForcedCategory(mod);
                                    // The shop is rerolled and synced whether or not the category
                                    // was newly added. The boolean only selects which message is
                                    // shown.
                                    ShopManager.getInstance().reroll();
                                    ShopManager.getInstance().syncToAllPlayers();
                                    if (added) {
                                        ctx.getSource().m_288197_(
                                                () -> Component.m_237113_("Added category '" + mod + "' and rerolled the shop.")
                                                        .m_130940_(ChatFormatting.GREEN),
                                                true);
                                    } else {
                                        ctx.getSource().m_288197_(
                                                () -> Component.m_237113_("Category '" + mod + "' was already forced; shop rerolled.")
                                                        .m_130940_(ChatFormatting.YELLOW),
                                                true);
                                    }
                                    return 1;
                                })))

                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("mod", StringArgumentType.string())
                                .executes(ctx -> {
                                    String mod = StringArgumentType.getString(ctx, "mod").toLowerCase().trim();
                                    // This branch changes only the forced list. It does not reroll
                                    // or sync, so the shop players currently see stays as last
                                    // rolled.
                                    boolean removed = ShopManager.getInstance().removeForcedCategory(mod);
                                    ctx.getSource().m_288197_(
                                            () -> Component.m_237113_(removed
                                                    ? "Removed forced category '" + mod + "'."
                                                    : "Category '" + mod + "' was not in the forced list.")
                                                    .m_130940_(removed ? ChatFormatting.GREEN : ChatFormatting.RED),
                                            true);
                                    // Returns 0 when the category was not present, so the
                                    // command's result distinguishes a real removal from a no-op.
                                    return removed ? 1 : 0;
                                })))

                .then(Commands.m_82127_("list")
                        .executes(ctx -> {
                            // Categories are joined in the iteration order of the Set that
                            // ShopManager returns, so the listing order follows that
                            // implementation.
                            Set<String> set = ShopManager.getInstance().getForcedCategories();
                            if (set.isEmpty()) {
                                ctx.getSource().m_288197_(
                                        () -> Component.m_237113_("No forced categories.")
                                                .m_130940_(ChatFormatting.GRAY),
                                        false);
                            } else {
                                ctx.getSource().m_288197_(
                                        () -> Component.m_237113_("Forced categories: " + String.join(", ", set))
                                                .m_130940_(ChatFormatting.AQUA),
                                        false);
                            }
                            return 1;
                        }))

                .then(Commands.m_82127_("clear")
                        .executes(ctx -> {
                            // clearForcedCategories returns how many entries were dropped. The
                            // message picks "category" when n is 1 and "categories" otherwise,
                            // including when n is 0.
                            int n = ShopManager.getInstance().clearForcedCategories();
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_("Cleared " + n + " forced categor" + (n == 1 ? "y" : "ies")
                                            + ". Automatic detection restored.")
                                            .m_130940_(ChatFormatting.GREEN),
                                    true);
                            return 1;
                        })));

        // Registration happens only after every branch has been attached to root, so the
        // dispatcher receives the complete tree in a single call.
        dispatcher.register(root);
    }
}
