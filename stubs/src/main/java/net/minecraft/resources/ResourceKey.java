// Stand-in for Minecraft's ResourceKey (Minecraft is not served here): the id of a registered
// thing, such as a dimension.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier location) {
}
