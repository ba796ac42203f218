// Stand-in for Minecraft's LongTag (1.20.1): an immutable NBT long (type 4).
package net.minecraft.nbt;

/**
 * Each valueOf call builds a new tag, while vanilla caches -128 to 1024.
 */
public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) { this.data = data; }

    public static LongTag valueOf(long data) { return new LongTag(data); }

    @Override public byte getId() { return 4; }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeLong(data); }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "L"; }
}
