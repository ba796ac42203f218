// Stand-in host machinery: a stdin driver that starts the game, logs in Dev (op) and plays line by line.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.ForgeRegistries;

public class Play {
    /** Items of two other "installed mods", so a reroll has several sections. */
    private static final String[] EXTRA_ITEMS = {
        "gemstones:ruby", "gemstones:sapphire", "gemstones:topaz", "gemstones:amethyst_ring", "gemstones:gem_pouch",
        "arcana:mana_crystal", "arcana:rune_stone", "arcana:spell_scroll", "arcana:wizard_hat", "arcana:elixir_vial",
    };

    /** Registers the items of two other installed mods (once), so a reroll has several sections. */
    public static void installOtherMods() {
        for (String id : EXTRA_ITEMS) {
            if (ForgeRegistries.ITEMS.containsKey(new ResourceLocation(id))) continue;
            Item.Properties props = new Item.Properties();
            if (id.endsWith("ring") || id.endsWith("hat")) {
                props.stacksTo(1).rarity(Rarity.RARE);
            }
            Content.addModItem(id, new Item(props));
        }
    }

    public static void main(String[] args) throws Exception {
        installOtherMods();
        Game game = new Game(Path.of(args.length > 0 ? args[0] : "run"));
        game.start();
        ServerPlayer dev = game.login("Dev", true);
        System.out.println("Started. Commands: /<command>, key <name>, click x y, hover x y, scroll x y d, "
                + "tick n, type text, shot file.png, quit");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            String[] w = line.split("\\s+");
            String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
            try {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                } else if (line.startsWith("/")) {
                    game.command(dev, line);
                } else if (w[0].equals("quit")) {
                    break;
                } else if (w[0].equals("key")) {
                    game.key(rest);
                } else if (w[0].equals("click")) {
                    game.click(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                } else if (w[0].equals("hover")) {
                    game.hover(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                } else if (w[0].equals("scroll")) {
                    game.scroll(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                } else if (w[0].equals("tick")) {
                    game.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                } else if (w[0].equals("type")) {
                    game.type(rest);
                } else if (w[0].equals("shot")) {
                    game.shot(Path.of(rest));
                    System.out.println("saved " + rest);
                } else {
                    System.out.println("? " + line);
                }
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        game.stop();
    }
}
