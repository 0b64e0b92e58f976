// Stand-in for Minecraft's Items (Minecraft is not served here): the items the mod names.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("air");
    public static final Item SPYGLASS = new Item("spyglass");

    private Items() {
    }
}
