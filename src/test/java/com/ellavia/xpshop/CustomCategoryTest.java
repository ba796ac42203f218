/*
 * Checks how customShopCategories lines become shop sections, judged by the sections they produce.
 * Each valid line is split on semicolons into an id, a display name, a match rule, a sort number
 * and an icon id. It then yields a section whose mod id is the line's id with custom_ in front,
 * placed by its sort number. The first test opens the shop with X and inspects the client's
 * sections. The second rerolls with onlyShowCustomCategories set and inspects the server's
 * sections.
 */
package com.ellavia.xpshop;

import static org.junit.jupiter.api.Assertions.*;

import com.ellavia.xpshop.shop.ShopEntry;
import com.ellavia.xpshop.shop.ShopManager;
import com.ellavia.xpshop.shop.ShopSection;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Play;

/** Job 18: customShopCategories lines add sections; onlyShowCustomCategories shows only them. */
class CustomCategoryTest extends GameTestBase {

    /**
     * Four valid lines use four match forms: an item tag, a path-substring rule, a whole-namespace
     * wildcard and a single item id. The arc line has an empty icon field, and the dia line's icon
     * id names no registered item. "broken line" has no separators, and the bad line's sort field
     * is not a number; the test expects both to be dropped.
     */
    private static final String CATEGORIES = "customShopCategories = ["
            + "\"gems;Gem Stuff;#forge:gems;2;minecraft:emerald\", "
            + "\"blades;Blades;minecraft:path_contains:sword;1;minecraft:iron_sword\", "
            + "\"arc;Arcana;arcana:*;3;\", "
            + "\"dia;Diamonds;minecraft:diamond;4;nosuch:item\", "
            + "\"broken line\", "
            + "\"bad;Bad;minecraft:*;first;\"]";

    /**
     * Keeps the original order and drops every generated section, so that positions 0 to 3 map to
     * sort numbers 1 to 4.
     */
    private static List<ShopSection> custom(List<ShopSection> sections) {
        return sections.stream().filter(s -> s.getModId().startsWith("custom_")).toList();
    }

    private static List<String> ids(ShopSection s) {
        // Sorted so that the comparisons below don't depend on the order in which a section stores
        // its entries.
        return s.getEntries().stream().map(e -> e.getItemId().toString()).sorted().toList();
    }

    @Test
    void eachMatchFormAddsItsSectionInSortOrderWithItsIcon() {
        // Must run before start, so that the arcana:* wildcard has registered items to match when
        // the sections are built.
        Play.installOtherMods();
        // CATEGORIES is a single TOML array line, placed under the customCategories table.
        start("[shop]", "itemsPerSection = 64", "[customCategories]", CATEGORIES);
        // Opening the shop is what fills the client-side section list that is read on the next
        // line.
        game.key("x");
        List<ShopSection> custom = custom(ShopManager.getInstance().getClientSections());
        // The order follows the sort numbers 1, 2, 3 and 4, not the order of the lines in
        // CATEGORIES, which lists gems before blades.
        assertEquals(List.of("custom_blades", "custom_gems", "custom_arc", "custom_dia"),
                custom.stream().map(ShopSection::getModId).toList(), "sorted, malformed lines skipped");
        assertEquals(List.of("Blades", "Gem Stuff", "Arcana", "Diamonds"),
                custom.stream().map(ShopSection::getModDisplayName).toList());

        ShopSection blades = custom.get(0);
        assertFalse(blades.getEntries().isEmpty());
        for (ShopEntry e : blades.getEntries()) {
            assertEquals("minecraft", e.getItemId().m_135827_());
            assertTrue(e.getItemId().m_135815_().contains("sword"), e.getItemId().toString());
        }
        assertEquals("minecraft:iron_sword", blades.getIconItemId().toString());
        // The #forge:gems tag yields diamond and emerald; the list is compared sorted.
        assertEquals(List.of("minecraft:diamond", "minecraft:emerald"), ids(custom.get(1)));
        assertEquals(List.of("arcana:elixir_vial", "arcana:mana_crystal", "arcana:rune_stone", "arcana:spell_scroll",
                "arcana:wizard_hat"), ids(custom.get(2)));
        assertEquals(List.of("minecraft:diamond"), ids(custom.get(3)));
        // The arc line's empty icon field and the dia line's unregistered icon id both end up as a
        // chest.
        assertEquals("minecraft:chest", custom.get(2).getIconItemId().toString(), "no icon id: a chest");
        assertEquals("minecraft:chest", custom.get(3).getIconItemId().toString(), "unknown icon id: a chest");
        // Server sections still include the generated ones, because onlyShowCustomCategories is
        // not set in this test.
        assertTrue(ShopManager.getInstance().getSections().size() > custom.size(), "generated sections stay");
    }

    @Test
    void onlyCustomCategoriesLeavesNothingElse() {
        Play.installOtherMods();
        // A chance of 1.0 would add an enchanted book section on every roll. The count of four
        // below therefore shows that onlyShowCustomCategories removes even that section.
        start("[special_sections]", "enchantedBookSectionChance = 1.0",
                "[customCategories]", "onlyShowCustomCategories = true", CATEGORIES);
        // The reroll rebuilds the server's sections under this config before they are read.
        game.command(dev, "/xpshop reroll");
        List<ShopSection> sections = ShopManager.getInstance().getSections();
        // Four sections, one for each valid line in CATEGORIES.
        assertEquals(4, sections.size());
        assertEquals(sections, custom(sections));
    }
}
