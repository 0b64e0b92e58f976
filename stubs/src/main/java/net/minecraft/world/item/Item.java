// Stand-in for Minecraft's Item (Minecraft is not served here): a named kind of item.
package net.minecraft.world.item;

public record Item(String name) {
}
