// Stand-in for Minecraft's Level (Minecraft is not served here): a dimension with its game time.
package net.minecraft.world.level;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(Identifier.parse("overworld"));

    protected long gameTime;

    public long getGameTime() {
        return gameTime;
    }
}
