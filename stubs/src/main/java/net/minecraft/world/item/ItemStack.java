// Stand-in for Minecraft's ItemStack (1.20.1, SRG names): an item, a count and an NBT tag.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.ForgeRegistries;
import standin.Content;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** setCount */
    public void m_41764_(int count) { this.count = count; }

    /** shrink */
    public void m_41774_(int amount) { this.count -= amount; }

    /** isEmpty: no item, air, or count <= 0. */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getItem (air when empty) */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    /** is */
    public boolean m_150930_(Item other) { return m_41720_() == other; }

    /** is: the item is in that item tag. */
    public boolean m_204117_(TagKey<Item> tagKey) {
        return Content.itemTag(tagKey.location()).contains(m_41720_());
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    /** getTag (may be null) */
    public CompoundTag m_41783_() { return tag; }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** setTag */
    public void m_41751_(CompoundTag tag) { this.tag = tag; }

    /** isDamageableItem */
    public boolean m_41763_() {
        return !m_41619_() && item.m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    /** getDamageValue */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }

    /** getMaxDamage */
    public int m_41776_() { return m_41720_().m_41462_(); }

    /** Host: max stack size of the item. */
    public int getMaxStackSize() { return m_41720_().getMaxStackSize(); }

    /** Host: has a non-empty "Enchantments" list (stored book enchantments do not count). */
    public boolean isEnchanted() {
        return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty();
    }

    /** getHoverName: display.Name when set, else the item's name. */
    public Component m_41786_() {
        if (tag != null && tag.m_128425_("display", 10)) {
            CompoundTag display = tag.m_128469_("display");
            if (display.m_128425_("Name", 8)) {
                Component custom = parseName(display.m_128461_("Name"));
                if (custom != null) return custom;
            }
        }
        return m_41720_().getName(this);
    }

    /** display.Name holds JSON text ({"text":"..","color":".."}) or plain text. */
    private static Component parseName(String json) {
        String s = json.trim();
        if (s.isEmpty()) return null;
        // Of a JSON object, only the text and color fields are read here. Vanilla runs a full
        // text-component parser, which also handles translate, extra and the formatting flags.
        if (!s.startsWith("{") && !s.startsWith("\"")) return Component.m_237113_(s);
        String text = s.startsWith("\"") ? readString(s, 0) : jsonField(s, "text");
        if (text == null) return null;
        MutableComponent name = Component.m_237113_(text);
        String color = jsonField(s, "color");
        if (color != null) {
            try {
                name.m_130940_(ChatFormatting.valueOf(color.toUpperCase(java.util.Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
                // "#rrggbb" colours have no ChatFormatting.
            }
        }
        return name;
    }

    private static String jsonField(String json, String key) {
        int k = json.indexOf("\"" + key + "\"");
        if (k < 0) return null;
        int colon = json.indexOf(':', k + key.length() + 2);
        if (colon < 0) return null;
        int q = colon + 1;
        while (q < json.length() && Character.isWhitespace(json.charAt(q))) q++;
        return q < json.length() && json.charAt(q) == '"' ? readString(json, q) : null;
    }

    private static String readString(String s, int quote) {
        StringBuilder out = new StringBuilder();
        for (int i = quote + 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') return out.toString();
            if (c == '\\' && i + 1 < s.length()) c = s.charAt(++i);
            out.append(c);
        }
        return out.toString();
    }

    /** getDisplayName: "[name]" in the rarity colour. */
    public Component m_41611_() {
        // Unlike vanilla, a custom name is not made italic here, and no item hover event is
        // attached.
        MutableComponent out = Component.m_237113_("[").m_7220_(m_41786_()).m_130946_("]");
        return m_41619_() ? out : out.m_130940_(m_41720_().m_41460_(this).color);
    }

    /** getTooltipLines: name, enchantments, durability when damaged. */
    public List<Component> m_41651_(Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        MutableComponent name = m_41786_().m_6881_();
        if (name.color() == null) name.m_130940_(m_41720_().m_41460_(this).color);
        lines.add(name);
        for (Map.Entry<Enchantment, Integer> e : EnchantmentHelper.m_44831_(this).entrySet()) {
            lines.add(e.getKey().m_44700_(e.getValue()));
        }
        // Vanilla lists durability only in advanced tooltips and only when the item is damaged.
        // Here it shows for any damaged stack, and in advanced mode even at full durability.
        if (m_41763_() && (m_41773_() > 0 || flag.isAdvanced())) {
            lines.add(Component.m_237113_("Durability: " + (m_41776_() - m_41773_()) + " / " + m_41776_())
                .m_130940_(ChatFormatting.GRAY));
        }
        if (flag.isAdvanced()) {
            lines.add(Component.m_237113_(String.valueOf(ForgeRegistries.ITEMS.getKey(m_41720_())))
                .m_130940_(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    /** getTooltipImage: none here. */
    public Optional<Object> m_150921_() { return Optional.empty(); }

    /** save: id, Count, tag. */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        int n = m_41613_();
        // Vanilla always writes Count as a byte. Here a count above 127 is written as an int
        // instead.
        out.m_128365_("Count", n <= Byte.MAX_VALUE ? ByteTag.valueOf((byte) n) : IntTag.valueOf(n));
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** of: reads what save wrote; an unknown id gives EMPTY. */
    public static ItemStack m_41712_(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = id == null ? Items.f_41852_ : ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128425_("tag", 10)) stack.tag = in.m_128469_("tag").m_6426_();
        return stack.m_41619_() ? f_41583_ : stack;
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_150930_(b.m_41720_()) && (a.m_41619_() && b.m_41619_() || sameTag(a.tag, b.tag));
    }

    /** Structural NBT equality that does not rely on the tags' equals. */
    private static boolean sameTag(Tag a, Tag b) {
        if (a == null || b == null) return a == b;
        if (a.getId() != b.getId()) return false;
        if (a instanceof CompoundTag ca && b instanceof CompoundTag cb) {
            Set<String> keys = ca.m_128431_();
            if (!keys.equals(cb.m_128431_())) return false;
            for (String k : keys) {
                if (!sameTag(ca.m_128423_(k), cb.m_128423_(k))) return false;
            }
            return true;
        }
        if (a instanceof ListTag la && b instanceof ListTag lb) {
            if (la.size() != lb.size()) return false;
            for (int i = 0; i < la.size(); i++) {
                if (!sameTag(la.get(i), lb.get(i))) return false;
            }
            return true;
        }
        return a.m_7916_().equals(b.m_7916_());
    }
}
