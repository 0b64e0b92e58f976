// Stand-in for Minecraft's AdvancementHolder (Minecraft is not served here): an advancement by id.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id) {
}
