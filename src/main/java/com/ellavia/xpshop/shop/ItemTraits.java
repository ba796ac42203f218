/*
 * Classifies items for the shop's pricing and turns signs of special power into a price score. The
 * yes/no checks use Java item types and the two parts of the item's registry id, and some also use
 * its class name and description id, with keyword helpers imported from PriceCalculator.
 * scoreSpecialAbilities is the scoring entry point: it adds a capped stat-buff score to an ability
 * score. The ability score combines keyword hits, enchantments, a recursive NBT scan, reflection
 * over the class hierarchy and attributes outside the minecraft namespace. Most steps swallow
 * exceptions and cap their own totals, so an odd item lowers its score instead of aborting the
 * price calculation.
 */
package com.ellavia.xpshop.shop;

import com.ellavia.xpshop.config.XPShopConfig;
import com.google.common.collect.Multimap;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.ForgeRegistries;

import static com.ellavia.xpshop.shop.PriceCalculator.*;

/** What kind of item PriceCalculator is pricing: equipment, spawn eggs, spawners, creative-only items, vehicles, and the score of special abilities. */
class ItemTraits {

    // Random value in [min, max]; the bounds are swapped if given in the wrong order.
    static int rollRange(int min, int max, Random rand) {
        // Swapping first keeps the span positive; rollRange(5, 2) becomes min 2 and max 5, so
        // nextInt(4) yields 0..3 and the result lies in 2..5.
        if (min > max) {
            int t = min;
            min = max;
            max = t;
        }
        // Math.max keeps the bound at least 1, since nextInt rejects zero or negative bounds;
        // equal bounds give nextInt(1), which returns min.
        return min + rand.nextInt(Math.max(1, max - min + 1));
    }

    /**
     * True when the path contains any listed single-use keyword; a null path is never consumable.
     */
    static boolean isConsumableLike(String path) {
        if (path == null) return false;
        return containsAny(path,
                "scroll", "vial", "elixir", "tincture", "phial", "draught", "potion", "flask",
                "consumable", "disposable", "single_use", "throwable"
        );
    }

    /**
     * Items matched by these instanceof checks count as equipment without a registry lookup; only
     * other items fall through to the name test.
     */
    public static boolean isEquipmentItem(Item item) {
        if (item instanceof SwordItem ||
                item instanceof TieredItem ||
                item instanceof ArmorItem ||
                item instanceof BowItem ||
                item instanceof CrossbowItem ||
                item instanceof TridentItem ||
                item instanceof ShieldItem) {
            return true;
        }

        var id = ForgeRegistries.ITEMS.getKey(item);
        // An item without a registry key cannot be judged by name, so it is not equipment.
        if (id == null) return false;
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        // Substring matching on the lower-cased id part, so a path such as "iron_greatsword" or
        // "mythril_boots" qualifies.
        return containsAny(path,
                "sword", "blade", "pickaxe", "axe", "shovel", "hoe", "hammer",
                "helmet", "chestplate", "leggings", "boots", "armor",
                "katana", "saber", "claymore", "dagger", "greatsword",
                "spear", "halberd", "scythe"
        );
    }

    public static boolean isSpawnEgg(Item item) {
        // Either the SpawnEggItem type or an id part containing "spawn_egg" is enough; the key is
        // looked up once for the null check and again for the part.
        return item instanceof SpawnEggItem ||
                (ForgeRegistries.ITEMS.getKey(item) != null &&
                        ForgeRegistries.ITEMS.getKey(item).m_135815_().contains("spawn_egg"));
    }

    /**
     * Both id parts must match exactly, "minecraft" and "spawner", so spawner items from other
     * namespaces are not matched.
     */
    public static boolean isVanillaSpawner(Item item) {
        var id = ForgeRegistries.ITEMS.getKey(item);
        return id != null && id.m_135827_().equals("minecraft") && id.m_135815_().equals("spawner");
    }

    public static boolean isNonSurvivalItem(Item item) {
        // Null, the f_41852_ item and unregistered items are all treated as not obtainable in
        // survival.
        if (item == null || item == Items.f_41852_) return true;
        var id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return true;

        String ns = id.m_135827_();
        String path = id.m_135815_().toLowerCase(Locale.ROOT);

        // These items are matched by identity before any name test.
        if (item == Items.f_42127_ ||
                item == Items.f_42263_ ||
                item == Items.f_42352_ ||
                item == Items.f_42353_ ||
                item == Items.f_42116_ ||
                item == Items.f_42257_ ||
                item == Items.f_42256_ ||
                item == Items.f_151033_ ||
                item == Items.f_42751_ ||
                item == Items.f_42750_ ||
                item == Items.f_42657_) {
            return true;
        }

        // A broad keyword screen; the finer tests below only run for paths that pass it.
        if (containsAny(path, "barrier", "structure_void", "structure_block", "jigsaw",
                "command_block", "commandblock", "debug_stick", "debugstick",
                "creative_only", "creativeonly", "dev_item", "devitem",
                "test_block", "test_instance", "game_master", "gamemaster",
                "missing_block", "unknown_block", "placeholder")) {
            // Inside the screen, a path of exactly "light" returns true, while a minecraft path
            // ending in "_light" returns false and skips the remaining checks.
            if (path.equals("light") ||
                    (path.endsWith("_light") && ns.equals("minecraft"))) {
                return path.equals("light");
            }
            // This list is narrower than the screen, so a path matched only by "commandblock",
            // "creativeonly", "devitem", "gamemaster" or "unknown_block" falls through to the
            // stack test below.
            if (path.contains("barrier") || path.contains("command_block") ||
                    path.contains("structure_void") || path.contains("structure_block") ||
                    path.contains("jigsaw") || path.contains("debug_stick") ||
                    path.contains("debugstick") || path.contains("creative_only") ||
                    path.contains("dev_item") || path.contains("test_block") ||
                    path.contains("test_instance") || path.contains("game_master") ||
                    path.contains("missing_block") || path.contains("placeholder")) {
                return true;
            }
        }

        try {
            // The item is wrapped in a new stack and the result of m_41619_() decides; any
            // exception during construction counts as non-survival.
            ItemStack test = new ItemStack(item);
            return test.m_41619_();
        } catch (Exception e) {
            return true;
        }
    }

    static int scoreSpecialAbilities(Item item, String path) {
        // The two parts are computed independently, and only the second one is scaled.
        int simple = scoreSimpleStatBuffs(item, path);
        int real = scoreRealAbilities(item, path);

        // Only the ability part is scaled by the configured multiplier.
        if (real > 0) {
            // With simple 300, real 5000 and a multiplier of 1.5, the result is 300 + 7500 = 7800;
            // when real is zero, no rounding is done.
            real = (int) Math.round(
                    real * XPShopConfig.ABILITY_PRICE_MULTIPLIER.get()
            );
        }

        return simple + real;
    }

    /**
     * Sums a score for each default modifier in every equipment slot and caps the total at 1200;
     * the absolute amount is used, so negative modifiers also add.
     */
    static int scoreSimpleStatBuffs(Item item, String path) {
        int score = 0;

        try {
            for (var slot : EquipmentSlot.values()) {
                Multimap<Attribute, AttributeModifier> modifiers = item.m_7167_(slot);
                if (modifiers == null || modifiers.isEmpty()) continue;

                for (var entry : modifiers.entries()) {
                    var attribute = entry.getKey();
                    var modifier = entry.getValue();
                    var attrKey = ForgeRegistries.ATTRIBUTES.getKey(attribute);
                    // When the attribute has no registry key, m_22087_ supplies the name used for
                    // the substring tests below.
                    String attrName = attrKey != null ? attrKey.m_135815_() : attribute.m_22087_();
                    double amount = Math.abs(modifier.m_22218_());

                    // Branches are tried in order and the first match wins. A name containing
                    // "knockback", including "knockback_resistance", is scored by the 250 branch,
                    // and a "speed" name that also contains "attack" goes on to later branches.
                    if (attribute == Attributes.f_22281_ ||
                        attribute == Attributes.f_22284_) {
                        // not scored here
                    } else if (attribute == Attributes.f_22285_) {
                        score += (int) (amount * 40);
                    } else if (attribute == Attributes.f_22279_ ||
                               (attrName.contains("speed") && !attrName.contains("attack"))) {
                        // A speed modifier of 0.1 adds 80.
                        score += (int) (amount * 800);
                    } else if (attribute == Attributes.f_22283_) {
                        // Only the part above 0.25 counts: an amount of 1.6 adds 1.35 * 200 = 270,
                        // while 0.2 adds nothing.
                        if (amount > 0.25) score += (int) ((amount - 0.25) * 200);
                    } else if (attribute == Attributes.f_22282_ ||
                               attrName.contains("knockback")) {
                        score += (int) (amount * 250);
                    } else if (attribute == Attributes.f_22276_ ||
                               attrName.contains("health")) {
                        score += (int) (amount * 60);
                    } else if (attribute == Attributes.f_22286_ ||
                               attrName.contains("luck")) {
                        score += (int) (amount * 80);
                    } else if (attrName.contains("reach") || attrName.contains("range") ||
                               attrName.contains("armor") || attrName.contains("toughness") ||
                               attrName.contains("knockback_resistance")) {
                        // An armor modifier of 2 adds 40 + 100 = 140.
                        score += 40 + (int) (amount * 50);
                    } else {
                        // Any other attribute adds at least 25, even at amount 0.
                        score += 25 + (int) (amount * 30);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // An exception ends the scan but keeps the score gathered so far; the cap applies
        // afterward.
        return Math.min(score, 1200);
    }

    static int scoreRealAbilities(Item item, String path) {
        int score = 0;
        ItemStack stack = new ItemStack(item);
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        String className = item.getClass().getName().toLowerCase(Locale.ROOT);
        String descId = "";
        try { descId = item.m_5524_().toLowerCase(Locale.ROOT); } catch (Exception ignored) {}
        // Keywords are searched in the path, the full class name and the description id joined
        // together, so a keyword in a package name also matches.
        String hay = p + " " + className + " " + descId;

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
        String ns = itemId != null ? itemId.m_135827_().toLowerCase(Locale.ROOT) : "";

        // A framework-like class name earns a flat 400, but only when scoreUniqueWeaponAbility
        // returns nothing.
        boolean uniqueWeaponFramework =
                className.contains("uniquesword") ||
                className.contains("unique_weapon") ||
                className.contains("uniqueweapon") ||
                className.contains("specialsword") ||
                className.contains("abilitysword") ||
                className.contains("skillweapon") ||
                className.contains("legendaryweapon") ||
                (className.contains("unique") && (className.contains("sword") || className.contains("weapon") || className.contains("blade") || className.contains("katana")));

        // This result already includes up to 2500 from the stack's NBT, and the same NBT is scored
        // again, uncapped, further below.
        int uniqueScore = scoreUniqueWeaponAbility(item, stack, p, className);
        if (uniqueScore > 0) {
            score += uniqueScore;
        } else if (uniqueWeaponFramework) {
            score += 400;
        }

        // Keyword-based ability detection on the item's path, class name and description id.
        boolean combatPower = containsAny(hay,
                "lightning", "thunder", "storm", "summon", "meteor", "explosion", "explode", "nova", "beam", "laser",
                "soul_steal", "soulsteal", "lifesteal", "life_steal", "vampir", "bloodlust", "execute", "decapitat",
                "wither_touch", "freeze", "frostbite", "ignite", "immolat", "poison_cloud", "plague",
                "teleport", "blink", "phase_dash", "ghost_form", "spectral_blade", "void_slash", "whirlwind",
                "spin_attack", "area_of_effect", "chain_lightning", "homing", "magic_missile", "fireball", "ice_spike",
                "special_attack", "active_ability", "ultimate", "cooldown_ability", "rift", "seismic", "shockwave",
                "blood_wave", "soul_rend", "moonfall", "skyward", "fatal_blow", "death_mark", "echo_slash"
        );
        boolean abilityFlag = containsAny(hay,
                "on_hit", "onhit", "on_kill", "onkill", "right_click_ability", "use_ability", "active_ability",
                "special_attack", "triggered_effect", "cooldown_ability", "weapon_ability", "sword_ability",
                "unique_ability", "proc_effect", "hit_effect", "strike_effect", "ability_handler", "abilityhandler",
                "special_ability"
        );
        boolean mobilityPower = containsAny(hay,
                "flight", "creative_flight", "double_jump", "levitat", "invisibility", "regeneration", "heal_aura",
                "fire_immunity", "poison_immune", "wither_immune"
        );
        boolean elementalFlag = containsAny(hay,
                "elemental", "shadow", "holy", "arcane", "chaos", "void", "cosmic", "radiant", "necrotic"
        );

        // Ability flags add 5200 only when no combat keyword matched. Mobility and elemental
        // bonuses shrink after a combat hit: combat plus mobility gives 8000 + 1200 = 9200, while
        // mobility alone gives 3500.
        if (combatPower) score += 8000;
        else if (abilityFlag) score += 5200;

        if (mobilityPower) score += combatPower ? 1200 : 3500;
        if (elementalFlag) score += combatPower ? 700 : 2000;

        try {
            // Each enchantment on the fresh stack adds 25 plus 15 per level, so level 3 adds 70;
            // those for which m_6589_ returns true are skipped.
            Map<Enchantment, Integer> enchMap = EnchantmentHelper.m_44831_(stack);
            for (var e : enchMap.entrySet()) {
                try {
                    if (e.getKey().m_6589_()) continue;
                } catch (Exception ignored) {}
                score += 25 + (e.getValue() * 15);
            }
        } catch (Exception ignored) {}

        try {
            CompoundTag tag = stack.m_41783_();
            if (tag != null) {
                score += scoreNbtAbilities(tag, 0);
            }
        } catch (Exception ignored) {}

        // Inspect custom classes, declared fields, methods and implemented interfaces.
        // This catches addon frameworks that do not hard-code abilities in NBT.
        score += scoreReflectiveAbilities(item);

        // Attributes from non-vanilla namespaces count as a sign of special items.
        score += scoreNonVanillaAttributes(item);

        // Above 14000 only a third of the excess counts: a raw 20000 becomes 14000 + 2000 = 16000,
        // and the 22000 cap is only reached from a raw 38000.
        if (score > 14000) {
            score = 14000 + ((score - 14000) / 3);
        }
        return Math.min(score, 22000);
    }


    private static int scoreSimplySwordsAbility(Item item, ItemStack stack, String path, String className) {
        return scoreUniqueWeaponAbility(item, stack, path, className);
    }

    /**
     * Needs evidence, either a keyword group hit or a nonzero NBT score, and otherwise returns 0
     * even for unique-named items. The haystack includes the whole tag text, so keywords inside
     * NBT values also count.
     */
    private static int scoreUniqueWeaponAbility(Item item, ItemStack stack, String path, String className) {
        int score = 0;
        String hay = (path == null ? "" : path) + " " + (className == null ? "" : className);
        int nbtScore = 0;

        try {
            CompoundTag tag = stack.m_41783_();
            if (tag != null) {
                hay += " " + tag.toString().toLowerCase(Locale.ROOT);
                nbtScore = Math.min(2500, scoreNbtAbilities(tag, 0));
            }
        } catch (Exception ignored) {}

        // Each line is one keyword group and counts at most once, so several storm words still
        // give a single hit.
        int hits = 0;
        // Only known weapon effects / active abilities count.
        if (containsAny(hay, "storm", "lightning", "thunder", "mjolnir")) hits++;
        if (containsAny(hay, "frostbite", "freeze", "blizzard")) hits++;
        if (containsAny(hay, "inferno", "immolat", "ember_slash")) hits++;
        if (containsAny(hay, "soul_steal", "soulsteal", "lifesteal", "life_steal", "bloodlust")) hits++;
        if (containsAny(hay, "void_slash", "astral", "nebula")) hits++;
        if (containsAny(hay, "plague", "venom_cloud", "poison_cloud")) hits++;
        if (containsAny(hay, "seismic", "quake")) hits++;
        if (containsAny(hay, "slash_wave", "tempest")) hits++;
        if (containsAny(hay, "summon", "conjure")) hits++;
        if (containsAny(hay, "shockwave", "nova_blast", "explode")) hits++;
        if (containsAny(hay, "blink", "teleport", "phase_dash")) hits++;
        if (containsAny(hay, "magic_missile", "homing_bolt", "projectile_attack")) hits++;
        if (containsAny(hay, "on_hit", "onhit", "on_kill", "cooldown_ability", "active_ability", "right_click_ability", "special_attack", "triggered_effect")) hits++;

        boolean namedUnique = containsAny(path == null ? "" : path, "unique", "legendary", "empowered", "awakened") ||
                (className != null && className.contains("unique"));
        // Without keyword hits or NBT ability evidence there is no unique ability.
        if (hits == 0 && nbtScore == 0) return 0;

        if (nbtScore > 0) score += nbtScore;
        // The tier bonuses add up: two hits with a unique name and no NBT give 4500 + 2500 + 800 =
        // 7800, and four or more hits give 10000 before the NBT and name bonuses.
        if (hits >= 1) score += 4500;
        if (hits >= 2) score += 2500;
        if (hits >= 3) score += 1800;
        if (hits >= 4) score += 1200;
        if (namedUnique && hits >= 1) score += 800;

        return Math.min(score, 14000);
    }

    /**
     * Visits the item class and its superclasses, stopping at Object or after six classes. For
     * each class it adds 1800 for a matching class name, 2200 for the first matching declared
     * method, 1200 for the first matching field, and 1500 for each matching directly declared
     * interface.
     */
    private static int scoreReflectiveAbilities(Item item) {
        int score = 0;
        try {
            Class<?> c = item.getClass();
            int depth = 0;
            while (c != null && c != Object.class && depth < 6) {
                String cn = c.getName().toLowerCase(Locale.ROOT);
                if (containsAny(cn, "ability", "skill", "specialattack", "uniqueweapon", "activeskill", "weaponability", "proc", "onhit")) {
                    score += 1800;
                }

                for (Method m : c.getDeclaredMethods()) {
                    String mn = m.getName().toLowerCase(Locale.ROOT);
                    if (containsAny(mn,
                            "getability", "getabilities", "getskill", "getspecial", "onhit", "onattack",
                            "useability", "triggerability", "getpassive", "getactiveability", "getuniquability",
                            "performability")) {
                        score += 2200;
                        break;
                    }
                }

                for (Field f : c.getDeclaredFields()) {
                    String fn = f.getName().toLowerCase(Locale.ROOT);
                    if (containsAny(fn, "ability", "skill", "specialattack", "passive", "active_ability")) {
                        score += 1200;
                        break;
                    }
                }

                for (Class<?> iface : c.getInterfaces()) {
                    String in = iface.getName().toLowerCase(Locale.ROOT);
                    if (containsAny(in, "ability", "skill", "special", "unique")) {
                        score += 1500;
                    }
                }
                c = c.getSuperclass();
                depth++;
            }
        } catch (Throwable ignored) {
        }
        // Throwable is caught, so a reflection or class-loading failure ends the walk with the
        // partial score.
        return Math.min(score, 6000);
    }

    /**
     * Only main-hand modifiers are read. Three attributes are skipped outright, as is any
     * attribute registered under "minecraft" or having no key. Each remaining modifier adds 800
     * plus 200 per unit of amount (0.5 gives 900), so five modifiers reach the 4000 cap even at
     * amount 0.
     */
    private static int scoreNonVanillaAttributes(Item item) {
        int score = 0;
        try {
            Multimap<Attribute, AttributeModifier> modifiers = item.m_7167_(EquipmentSlot.MAINHAND);
            if (modifiers == null || modifiers.isEmpty()) return 0;
            for (var entry : modifiers.entries()) {
                Attribute attr = entry.getKey();
                if (attr == Attributes.f_22281_ || attr == Attributes.f_22283_ || attr == Attributes.f_22282_) {
                    continue;
                }
                ResourceLocation id = ForgeRegistries.ATTRIBUTES.getKey(attr);
                if (id == null || "minecraft".equals(id.m_135827_())) continue;
                double amount = Math.abs(entry.getValue().m_22218_());
                score += 800 + (int) (amount * 200);
            }
        } catch (Throwable ignored) {}
        return Math.min(score, 4000);
    }

    /**
     * Recursion stops past depth 4, so at most five tag levels are read. Each matching key adds
     * 500, and the total here is not capped.
     */
    private static int scoreNbtAbilities(CompoundTag tag, int depth) {
        if (tag == null || depth > 4) return 0;
        int score = 0;
        for (String key : tag.m_128431_()) {
            String k = key.toLowerCase(Locale.ROOT);
            if (containsAny(k,
                    "ability", "skill", "cooldown", "spell", "proc", "trigger", "aura", "buff",
                    "spell_power", "gem_power", "relic_ability", "active_effect", "on_hit", "on_kill",
                    "special_attack")) {
                score += 500;
            }
            try {
                Tag child = tag.m_128423_(key);
                if (child instanceof CompoundTag ct) {
                    score += scoreNbtAbilities(ct, depth + 1);
                } else if (child instanceof ListTag lt) {
                    // Only the first 12 list elements are read; compound elements recurse, and
                    // other elements are matched as text for 400 each.
                    for (int i = 0; i < Math.min(lt.size(), 12); i++) {
                        if (lt.get(i) instanceof CompoundTag ct2) {
                            score += scoreNbtAbilities(ct2, depth + 1);
                        } else {
                            String s = lt.get(i).m_7916_().toLowerCase(Locale.ROOT);
                            if (containsAny(s, "lightning", "summon", "lifesteal", "teleport", "explosion", "poison", "wither", "freeze", "flight", "heal")) {
                                score += 400;
                            }
                        }
                    }
                } else {
                    // Other tags are judged by their m_7916_ text; values shorter than 80
                    // characters add 250 on any keyword, "true" included.
                    String s = child.m_7916_().toLowerCase(Locale.ROOT);
                    // Only short values are checked for ability keywords.
                    if (s.length() >= 80) continue;
                    score += containsAny(s,
                            "lightning", "summon", "lifesteal", "teleport", "explosion", "poison", "wither",
                            "freeze", "flight", "heal", "damage", "ability", "true")
                            ? 250 : 0;
                }
            } catch (Exception ignored) {
            }
        }
        return score;
    }


    /**
     * Decides whether an item is a vehicle by matching words in its path, class name and
     * description id, with guards against words that merely contain "car".
     */
    static boolean isVehicleLike(String path, Item item) {
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        String className = "";
        String desc = "";
        try { className = item.getClass().getName().toLowerCase(Locale.ROOT); } catch (Exception ignored) {}
        try { desc = item.m_5524_().toLowerCase(Locale.ROOT); } catch (Exception ignored) {}
        String hay = p + " " + className + " " + desc;
        // Replacing '-', '_' and '.' with spaces turns id parts and package segments into words,
        // so "sports_car" becomes "sports car".
        String flat = hay.replace('-', ' ').replace('_', ' ').replace('.', ' ');

        // Any minecart mention makes the item a vehicle before word matching starts.
        if (flat.contains("minecart") || flat.contains(" mine cart") || flat.contains("mine_cart")) {
            return true;
        }

        // Vehicle keywords, as whole words, in path, class name or description id.
        if (!containsWord(flat,
                "car", "cars", "vehicle", "vehicles", "automobile", "classic car", "sports car", "sport car", "supercar", "hypercar",
                "racecar", "race car", "muscle car", "luxury car", "sedan", "coupe", "convertible", "roadster", "hatchback", "wagon",
                "pickup", "truck", "suv", "van", "minivan", "bus", "jeep", "buggy", "kart", "go kart", "motorcycle", "motorbike",
                "bike", "scooter", "atv", "quad", "rover", "aircraft", "airplane", "aeroplane", "plane", "helicopter", "heli",
                "boat", "yacht", "submarine", "spaceship", "starship", "hovercraft", "chassis"
        )) {
            // Fall back to vehicle-like class names.
            return containsAny(className, "vehicle", "caritem", "car_item", "automobile", "motorcar", "truckitem",
                    "aircraft", "helicopter", "motorcycle");
        }

        // Words such as "carpet" contain "car"; then only stronger keywords count.
        if (flat.contains("carpet") || flat.contains("carrot") || flat.contains("carryon") || flat.contains("scarab") ||
                flat.contains("minecart") || flat.contains("mine_cart")) {
            // For a word hit alongside "carpet" or a similar word, only one of these stronger
            // keywords keeps the item a vehicle.
            return containsAny(flat, "vehicle", "automobile", "truck", "motorcycle", "aircraft");
        }
        return true;
    }
}
