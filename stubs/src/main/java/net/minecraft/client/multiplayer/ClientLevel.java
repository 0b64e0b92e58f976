// Stand-in for Minecraft's ClientLevel (Minecraft is not served here): the overworld as the client
// sees it: day time, rain, thunder, and the vanilla star brightness they give.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    public long dayTime;
    public float rainLevel;
    public float thunderLevel;

    public DimensionType dimensionType() {
        return DimensionType.OVERWORLD;
    }

    public long getDefaultClockTime() {
        return dayTime;
    }

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel;
    }

    /**
     * Zero by day, up to 0.5 in the middle of the night, dimmed by rain.
     */
    public float getStarBrightness(float partialTick) {
        double fromNoon = Math.floorMod(dayTime - 6000L, 24000L) / 24000.0D;
        float light = (float) Math.max(0.0D, Math.min(1.0D, 1.0D - (Math.cos(fromNoon * Math.PI * 2.0D) * 2.0D + 0.25D)));
        return light * light * 0.5F * (1.0F - rainLevel);
    }

    public void tick() {
        gameTime++;
        dayTime++;
    }
}
