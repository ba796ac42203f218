// Stand-in for Minecraft's DoubleTag (1.20.1): an immutable NBT double (type 6).
package net.minecraft.nbt;

/**
 * Each valueOf call builds a new tag, while vanilla reuses one for 0.0.
 */
public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override public byte getId() { return 6; }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeDouble(data); }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "d"; }
}
