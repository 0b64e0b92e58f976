// Stand-in for Fabric API's KeyMappingHelper (Fabric API is not served here): the mapping is kept by
// name in KeyMapping itself, so registering only hands it back.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        return keyMapping;
    }
}
