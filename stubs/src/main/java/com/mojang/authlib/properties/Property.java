// Stand-in for authlib's Property: a named profile value (e.g. "textures") with an optional signature.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
    public Property(String name, String value) { this(name, value, null); }
}
