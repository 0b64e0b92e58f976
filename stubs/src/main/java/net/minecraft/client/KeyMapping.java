// Stand-in for Minecraft's KeyMapping (Minecraft is not served here): a named action bound to a key,
// counting the presses that the game has not consumed yet.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private int keyCode;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.keyCode = keyCode;
        ALL.put(name, this);
    }

    public static KeyMapping get(String name) {
        return ALL.get(name);
    }

    /**
     * A press of the key counts once for every mapping bound to it.
     */
    public static void click(int keyCode) {
        ALL.values().stream().filter(mapping -> mapping.keyCode == keyCode && keyCode != InputConstants.UNKNOWN.getValue())
            .forEach(mapping -> mapping.clickCount++);
    }

    public void setKey(int keyCode) {
        this.keyCode = keyCode;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
