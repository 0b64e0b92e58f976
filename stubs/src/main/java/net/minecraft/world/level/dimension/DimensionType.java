// Stand-in for Minecraft's DimensionType (Minecraft is not served here): whether the dimension has
// a sky light and a ceiling.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling) {
    public static final DimensionType OVERWORLD = new DimensionType(true, false);
}
