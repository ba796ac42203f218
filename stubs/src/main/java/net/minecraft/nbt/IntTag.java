// Stand-in for Minecraft's IntTag (1.20.1): an immutable NBT int (type 3).
package net.minecraft.nbt;

/**
 * Each valueOf call builds a new tag, while vanilla caches -128 to 1024.
 */
public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    public static IntTag valueOf(int data) { return new IntTag(data); }

    @Override public byte getId() { return 3; }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeInt(data); }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return String.valueOf(data); }
}
