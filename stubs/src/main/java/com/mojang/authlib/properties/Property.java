// Stand-in for authlib's Property: a named profile value (e.g. "textures") with an optional signature.
package com.mojang.authlib.properties;

public class Property {
}
