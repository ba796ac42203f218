// Stand-in for Minecraft's ShortTag (1.20.1): an immutable NBT short (type 2).
package net.minecraft.nbt;

/**
 * Each valueOf call builds a new tag, while vanilla caches -128 to 1024.
 */
public class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) { this.data = data; }

    public static ShortTag valueOf(short data) { return new ShortTag(data); }

    @Override public byte getId() { return 2; }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeShort(data); }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "s"; }
}
