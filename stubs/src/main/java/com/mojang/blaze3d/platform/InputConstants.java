// Stand-in for Minecraft's InputConstants (Minecraft is not served here): key types and the unbound
// key.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    private InputConstants() {
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }

    public record Key(Type type, int getValue) {
    }
}
