// Stand-in for Minecraft's ServerAdvancementManager (Minecraft is not served here): a short list of
// vanilla advancement ids, with roots and a recipe unlock as in the game.
package net.minecraft.server;

import java.util.Collection;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class ServerAdvancementManager {
    private final List<AdvancementHolder> advancements = List.of(
        "story/root", "story/mine_stone", "story/upgrade_tools", "story/smelt_iron", "story/mine_diamond",
        "adventure/root", "adventure/kill_a_mob", "husbandry/root", "husbandry/plant_seed",
        "recipes/decorations/crafting_table"
    ).stream().map(path -> new AdvancementHolder(Identifier.parse(path))).toList();

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements;
    }

    public AdvancementHolder get(Identifier id) {
        return advancements.stream().filter(advancement -> advancement.id().equals(id)).findFirst().orElse(null);
    }
}
