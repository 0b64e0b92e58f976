// Stand-in for Minecraft's AdvancementProgress (Minecraft is not served here): done or not.
package net.minecraft.advancements;

public record AdvancementProgress(boolean isDone) {
}
