package com.ellavia.xpshop.shop;
import com.ellavia.xpshop.config.XPShopConfig;
import java.util.Locale;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.LingeringPotionItem;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.PlayerHeadItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.SplashPotionItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraftforge.registries.ForgeRegistries;

public class PriceCalculator {

    private static boolean isMapLikeItem(String path, String full, Item item) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.ROOT);
        String f = (full == null ? "" : full).toLowerCase(Locale.ROOT);
        if (item instanceof MapItem) {
            return true;
        }
        if (p.equals("map") || p.equals("filled_map") || p.equals("empty_map")
            || p.endsWith("_map") || p.contains("_map_") || p.startsWith("map_")
            || containsAny(p, "treasure_map", "buried_treasure", "explorer_map", "ocean_explorer", "woodland_explorer"
                , "filledmap", "empty_map")) {
            return true;
        }
        if (p.contains("map") && !containsAny(p, "bitmap", "mapping", "mapper", "map_board", "map_table", "map_frame"
                , "map_wall")) {
            return true;
        }
        return containsAny(f, "filled_map", "treasure_map");
    }

    private static boolean isOrdinaryExplorationMap(String path, String full) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.ROOT);
        String f = (full == null ? "" : full).toLowerCase(Locale.ROOT);
        String hay = p + " " + f;
        if (containsAny(hay, "ancient", "legendary", "mythic", "epic_map", "end_city_map", "stronghold_map"
            , "trial_chamber")) {
            return false;
        }
        return containsAny(hay, "treasure_map", "buried_treasure", "explorer_map", "ocean_explorer", "woodland_explorer"
            , "monument_map", "mansion_map", "filled_map", "treasure") && containsAny(hay, "map");
    }

    private static int ordinaryMapSellBase(String path, String full, Item item) {
        String hay = ((path == null ? "" : path) + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        if (containsAny(hay, "ancient", "legendary", "mythic", "epic")) {
            return 120;
        }
        if (containsAny(hay, "end_city", "stronghold", "trial")) {
            return 90;
        }
        if (isOrdinaryExplorationMap(path, full)) {
            return 60;
        }
        if (hay.contains("filled_map") || hay.equals("map") || hay.contains("empty_map")) {
            return 50;
        }
        return 55;
    }

    private static Integer cheapConsumableBase(String path, String full, Item item) {
        if (path == null) {
            return null;
        }
        String p = path.toLowerCase(Locale.ROOT);
        String f = (full == null ? "" : full).toLowerCase(Locale.ROOT);

        if (item instanceof SwordItem || item instanceof ArmorItem || item instanceof TieredItem) {
            return null;
        }
        if (isScrollItem(p, f) || isRelicLike(p, f)) {
            return null;
        }
        if (containsAny(p, "spawn_egg", "totem", "elytra", "nether_star", "dragon_egg")) {
            return null;
        }
        boolean consumableName = containsAny(p, "vial", "potion", "elixir", "tincture", "phial", "draught"
                , "flask", "bottle_of", "blood_vial", "bloodvial")
            || (p.contains("blood") && containsAny(p, "vial", "bottle", "flask", "phial", "sample", "drop"));

        boolean potionClass = item instanceof PotionItem || item instanceof SplashPotionItem
            || item instanceof LingeringPotionItem;
        if (!(consumableName || potionClass)) {
            return null;
        }
        if (containsAny(p, "legendary", "mythic", "ultimate", "godly", "eternal", "boss")) {
            return 120;
        }
        if (containsAny(p, "rare", "epic", "greater", "superior", "strong")) {
            return 45;
        }
        return 18;
    }

    private static boolean isMobHeadItem(String path, String full, Item item) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.ROOT);
        String f = (full == null ? "" : full).toLowerCase(Locale.ROOT);
        if (item instanceof PlayerHeadItem) {
            return true;
        }
        boolean headName = p.endsWith("_head") || p.endsWith("_skull") || p.contains("player_head")
            || p.contains("skeleton_skull") || p.contains("wither_skeleton_skull") || p.contains("zombie_head")
            || p.contains("creeper_head") || p.contains("dragon_head") || p.contains("piglin_head");
        if (headName) {
            if (containsAny(p, "arrow", "piston", "rail", "ahead")) {
                return false;
            }
            return true;
        }
        return containsAny(p, "mob_head", "mobhead", "creature_head") || containsAny(f, "mob_head");
    }

    private static boolean isLowTierToolItem(Item item, String path) {
        if (path == null) {
            path = "";
        }
        String p = path.toLowerCase(Locale.ROOT);
        if (containsAny(p, "netherite", "diamond", "iron", "gold", "steel", "obsidian", "manyullyn"
            , "draconic", "allthemodium", "vibranium")) {
            return false;
        }
        boolean nameTool = containsAny(p, "pickaxe", "axe", "shovel", "hoe")
            && !containsAny(p, "battleaxe", "waraxe", "paxel");
        if (item instanceof TieredItem || nameTool) {
            int level = 0;
            try {
                if (item instanceof TieredItem ti) {
                    level = ti.m_43314_().m_6604_();
                }
            } catch (Exception ignored) {
            }
            if (level >= 2) {
                return false;
            }
            return level <= 1 || containsAny(p, "wooden", "wood_", "stone_");
        }
        return false;
    }

    private static boolean isStickItem(String path, String full) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.ROOT);
        if (p.equals("stick")) {
            return true;
        }
        return p.endsWith("_stick") && !containsAny(p, "blaze", "end", "magic", "living", "debug");
    }

    public static boolean isRenewableCommodity(Item item) {
        if (item == null) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) {
            return false;
        }
        String p = id.m_135815_().toLowerCase(Locale.ROOT);
        String full = id.toString().toLowerCase(Locale.ROOT);

        if (fixedExactBasePrice(p, full) != null) {
            return false;
        }
        if (ironBookshelfSellBase(p, full) > 0) {
            return false;
        }
        if (item instanceof SwordItem || item instanceof ArmorItem || item instanceof TieredItem) {
            return false;
        }
        if (isOreLike(p) || materialTierScore(p) >= 2) {
            return false;
        }
        if (isGunLike(p, full, item) || isVehicleLike(p, item) || isRelicLike(p, full)) {
            return false;
        }
        if (p.equals("stick") || (p.endsWith("_stick") && !containsAny(p, "blaze", "end", "magic", "living"))) {
            return true;
        }
        if (p.contains("plank") || p.contains("_log") || p.endsWith("_log") || p.contains("stem") || p.contains("hyphae")) {
            return true;
        }
        if (p.equals("wheat") || p.equals("wheat_seeds") || p.equals("beetroot") || p.equals("beetroot_seeds")
                || p.equals("carrot") || p.equals("potato") || p.equals("poisonous_potato") || p.equals("melon_slice")
                || p.equals("melon_seeds") || p.equals("pumpkin_seeds") || p.equals("sugar_cane") || p.equals("bamboo")
                || p.equals("cactus") || p.equals("kelp") || p.equals("dried_kelp") || p.equals("seagrass")
                || p.equals("sweet_berries") || p.equals("glow_berries") || p.equals("nether_wart") || p.equals("cocoa_beans")
                || p.equals("torchflower_seeds") || p.equals("pitcher_pod")) {
            return true;
        }
        if (p.endsWith("_seeds") || p.contains("_seeds") || p.contains("sapling")) {
            return true;
        }
        if (p.contains("_crop") || p.contains("grain") || p.contains("flour")) {
            // Exotic crop variants are not treated as commodities.
            if (!containsAny(p, "ancient", "nether", "infernal", "void", "dragon", "mythic")) {
                return true;
            }
        }
        if (p.equals("bowl") || p.equals("paper") || p.equals("sugar")) {
            return true;
        }
        if (p.equals("charcoal")) {
            return true;
        }
        if (isBasicBlock(item, p)) {
            return true;
        }
        return false;
    }

    public static boolean isBasicBlock(Item item, String path) {
        if (path != null) {
          ResourceLocation _id = ForgeRegistries.ITEMS.getKey(item);
          String _full = _id != null ? _id.toString() : "";
          if (ironBookshelfSellBase(path, _full) > 0) {
            return false;
          }
        }
        if (path != null && functionalKeywordScore(path) > 0) {
            return false;
        }
        if (!(item instanceof BlockItem)) {
            if (containsAny(path, "sign", "banner_pattern", "painting", "frame", "candle", "carpet", "button"
                , "pressure_plate")) {
                return !isOreLike(path) && !containsAny(path, "diamond", "emerald", "netherite", "gold", "iron");
            }
            return false;
        }
        if (isOreLike(path)) {
            return false;
        }
        if (containsAny(path, "spawner", "shulker", "beacon", "conduit", "budding", "diamond", "emerald"
            , "netherite", "ancient_debris", "gold_block", "iron_block", "copper_block", "raw_", "ore")) {
            return false;
        }
        if (containsAny(path, "slab", "stairs", "wall", "fence", "gate", "door", "trapdoor", "carpet"
            , "button", "pressure_plate", "sign", "hanging_sign", "banner", "candle", "flower", "sapling", "leaves"
            , "log", "wood", "planks", "stripped", "glass", "pane", "terracotta", "concrete", "wool", "bed", "carpet"
            , "dirt", "grass", "sand", "gravel", "stone", "cobble", "brick", "andesite", "diorite", "granite"
            , "basalt", "tuff", "calcite", "dripstone", "netherrack", "blackstone", "end_stone", "purpur","prismarine"
            , "mud", "clay", "snow", "obsidian", "crying_obsidian", "mycelium", "podzol", "coarse_dirt","rooted_dirt"
            , "dirt_path", "grass_path", "farmland", "grass_block", "muddy_mangrove", "pale_moss","sculk", "ice"
            , "packed_ice", "blue_ice", "moss", "rooted", "nylium", "wart_block", "shroomlight","mushroom", "coral"
            , "tube", "brain", "bubble", "fire_coral", "horn_coral", "sponge","ladder", "scaffolding", "rail"
            , "torch", "lantern", "campfire", "crafting_table", "furnace", "chest", "barrel","bookshelf", "lectern"
            , "composter", "cauldron", "hopper", "dropper", "dispenser", "observer", "piston","sticky_piston"
            , "lever", "tripwire", "redstone_wire", "repeater", "comparator", "daylight","note_block", "jukebox"
            , "bell", "stonecutter", "grindstone", "smithing", "loom", "cartography","fletching", "smoker"
            , "blast_furnace", "anvil", "chipped_anvil", "damaged_anvil")) {
            if (containsAny(path, "diamond", "emerald", "netherite", "ancient")) {
                return false;
            }
            return true;
        }
        if (containsAny(path, "ingot", "gem", "dust", "nugget", "ore", "raw_", "scrap","star", "heart"
            , "core", "essence", "shard_of", "rune")) {
            return false;
        }
        if (containsAny(path, "creative", "command", "barrier", "structure", "jigsaw", "debug")) {
            return false;
        }
        if (containsAny(path, "brick", "tile", "plank", "log", "wood", "stone", "cobble", "dirt", "sand", "gravel"
                , "glass", "wool", "concrete", "terracotta", "copper_block", "cut_", "smooth_", "polished_"
                , "chiseled_", "cracked_", "mossy_", "slab", "stairs", "wall", "fence", "pane", "carpet", "roof"
                , "siding", "thatch")
            && !containsAny(path, "ore", "machine", "engine", "reactor", "generator", "controller"
                , "frame_controller", "controller_block")) {
            return true;
        }
        return false;
    }

    private static Integer lookupOverrideBuy(ResourceLocation id) {
        int[] both = parseOverride(id);
        return both == null ? null : both[0];
    }

    private static Integer lookupOverrideSell(ResourceLocation id) {
        int[] both = parseOverride(id);
        if (both == null || both[1] < 0) {
            return null;
        }
        return both[1];
    }

    private static int[] parseOverride(ResourceLocation id) {
        String full = id.toString().toLowerCase(Locale.ROOT);
        String ns = id.m_135827_().toLowerCase(Locale.ROOT);
        int[] modWide = null;

        for (String raw : XPShopConfig.PRICE_OVERRIDES.get()) {
            if (raw == null || raw.isBlank() || !raw.contains("=")) {
                continue;
            }
            String line = raw.trim();
            int eq = line.indexOf('=');
            String key = line.substring(0, eq).trim().toLowerCase(Locale.ROOT);
            String val = line.substring(eq + 1).trim();
            int[] parsed = new int[]{0, -1};
            try {
                if (val.contains(",")) {
                    String[] parts = val.split(",", 2);
                    parsed[0] = Integer.parseInt(parts[0].trim());
                    parsed[1] = Integer.parseInt(parts[1].trim());
                } else {
                    parsed[0] = Integer.parseInt(val);
                }
            } catch (NumberFormatException ignored) {
                continue;
            }

            if (key.equals(full) || key.equals(id.m_135815_().toLowerCase(Locale.ROOT))) {
                return parsed;
            }
            // Mod-wide entry covering the whole namespace.
            if (key.equals(ns + "=*") || key.equals(ns + ":*") || key.equals(ns + ":*")
                || (key.startsWith(ns) && key.endsWith("=*"))) {
                modWide = parsed;
            }
            if (key.equals(ns) && val.startsWith("*")) {
                try {
                    String rest = val.substring(1).replace("=", "").trim();
                    if (rest.startsWith(",")) {
                        rest = rest.substring(1);
                    }
                    if (rest.contains(",")) {
                        String[] p = rest.split(",", 2);
                        parsed[0] = Integer.parseInt(p[0].trim());
                        parsed[1] = Integer.parseInt(p[1].trim());
                    } else if (!rest.isEmpty()) {
                        parsed[0] = Integer.parseInt(rest);
                    }
                    modWide = parsed;
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return modWide;
    }

    // Global multiplier with a fixed 12% markup.
    private static int applyGlobalBuyMult(int price) {
        double mult = XPShopConfig.BASE_PRICE_MULTIPLIER.get() * 1.12;
        return Math.max(1, (int) Math.round(price * mult));
    }

    private static Integer lookupStockOverride(ResourceLocation id) {
        if (id == null) {
            return null;
        }
        Integer item = parseCustomInt(id, "stockMax", true);
        if (item != null) {
            return item;
        }
        return parseCustomInt(id, "stockMax", false);
    }

    private static int applyCustomPriceOverrides(Item item, int base) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) {
            return base;
        }
        Integer fixed = parseCustomInt(id, "buy", true);
        if (fixed == null) {
            fixed = parseCustomInt(id, "buy", false);
        }
        if (fixed != null) {
            return fixed;
        }
        Double mult = parseCustomDouble(id, "price*", true);
        if (mult == null) {
            mult = parseCustomDouble(id, "price*", false);
        }
        if (mult != null) {
            base = (int) Math.round(base * mult);
        }
        return base;

    }

    private static int applyCustomPriceClamps(Item item, int base) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) {
            return base;
        }
        Integer min = parseCustomInt(id, "priceMin", true);
        if (min == null) {
            min = parseCustomInt(id, "priceMin", false);
        }
        Integer max = parseCustomInt(id, "priceMax", true);
        if (max == null) {
            max = parseCustomInt(id, "priceMax", false);
        }
        if (min != null) {
            base = Math.max(base, min);
        }
        if (max != null) {
            base = Math.min(base, max);
        }
        return base;
    }

    private static Integer parseCustomInt(ResourceLocation id, String key, boolean itemLevel) {
        String full = id.toString().toLowerCase(Locale.ROOT);
        String ns = id.m_135827_().toLowerCase(Locale.ROOT);
        for (String raw : XPShopConfig.CUSTOM_MOD_OVERRIDES.get()) {
            if (raw == null || raw.isBlank() || !raw.contains("=")) {
                continue;
            }
            String line = raw.trim();
            int eq = line.indexOf('=');
            String left = line.substring(0, eq).trim().toLowerCase(Locale.ROOT);
            String right = line.substring(eq + 1).trim().toLowerCase(Locale.ROOT);
            boolean match = itemLevel
                ? (left.equals(full) || left.equals(id.m_135815_().toLowerCase(Locale.ROOT)))
                : (left.equals(ns) || left.equals(ns + ":*") || left.equals(ns + "=*"));
            if (!match) {
                continue;
            }
            if (right.startsWith(key.toLowerCase(Locale.ROOT) + ":")) {
                try {
                    return Integer.parseInt(right.substring(key.length() + 1).trim());
                } catch (NumberFormatException ignored) {
                }
            }
            if (key.equals("stockMax") && right.matches("\\d+")) {
                try {
                    return Integer.parseInt(right);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return null;
    }

    private static Double parseCustomDouble(ResourceLocation id, String key, boolean itemLevel) {
        String full = id.toString().toLowerCase(Locale.ROOT);
        String ns = id.m_135827_().toLowerCase(Locale.ROOT);
        for (String raw : XPShopConfig.CUSTOM_MOD_OVERRIDES.get()) {
            if (raw == null || raw.isBlank() || !raw.contains("=")) {
                continue;
            }
            String line = raw.trim();
            int eq = line.indexOf('=');
            String left = line.substring(0, eq).trim().toLowerCase(Locale.ROOT);
            String right = line.substring(eq + 1).trim().toLowerCase(Locale.ROOT);
            boolean match = itemLevel
                ? (left.equals(full) || left.equals(id.m_135815_().toLowerCase(Locale.ROOT)))
                : (left.equals(ns) || left.equals(ns + ":*") || left.equals(ns + "=*"));
            if (!match) {
                continue;
            }
            if (right.startsWith("price*") || right.startsWith("price:")) {
                try {
                    String num = right.replace("price*", "").replace("price:", "").replace("*", "").trim();
                    return Double.parseDouble(num);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return null;
    }

    private static boolean containsAny(String text, String... keys) {
        for (String k : keys) {
            if (text.contains(k)) {
                return true;
            }
        }
        return false;
    }
}
