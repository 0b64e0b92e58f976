/*
 * Builds STAR_COUNT background stars from a seed. The same seed always yields the same positions
 * and brightness, because every star takes a fixed sequence of draws from one seeded Random. Stars
 * get ids counting up from GENERATED_ID_BASE and sources prefixed with GENERATED_SOURCE_PREFIX,
 * which isGeneratedSource checks for.
 */
package fr.zalvilio.stardust.sky;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class StardustGeneratedSky {
    public static final int STAR_COUNT = 520;
    public static final String GENERATED_SOURCE_PREFIX = "stardust:sky/";
    public static final String MAP_DISCOVERER = "la map";

    private static final int GENERATED_ID_BASE = 1_000_000_000;
    private static final int GENERATED_COLOR = 0xFFDAE9FF;

    private StardustGeneratedSky() {
    }

    public static List<StardustNode> nodes(long seed, long createdAt) {
        Random random = new Random(StardustMath.mix(seed ^ 0x51A7D057L));
        List<StardustNode> nodes = new ArrayList<>(STAR_COUNT);
        for (int index = 0; index < STAR_COUNT; index++) {
            float yaw = random.nextFloat() * 360.0f;
            float altitude = randomAltitude(random);
            // Multiplying two uniform draws skews brightness toward the dim end of the 0.18 to
            // 0.96 range. Draws of 0.5 and 0.5 give 0.18 + 0.25 * 0.78 = 0.375.
            float brightness = 0.18f + random.nextFloat() * random.nextFloat() * 0.78f;
            // Two draws are discarded to keep the random sequence stable.
            random.nextFloat();
            random.nextFloat();
            nodes.add(new StardustNode(
                    GENERATED_ID_BASE + index,
                    GENERATED_SOURCE_PREFIX + index,
                    yaw,
                    altitude,
                    GENERATED_COLOR,
                    brightness,
                    MAP_DISCOVERER,
                    createdAt
            ));
        }
        return nodes;
    }

    /**
     * Drawing uniformly in the sine of the altitude and mapping back with asin spreads stars
     * evenly by sky area rather than by angle. A y of 0.5, for example, gives 30 degrees.
     */
    public static float randomAltitude(Random random) {
        double min = Math.sin(Math.toRadians(StardustMath.MIN_SKY_ALTITUDE));
        double max = Math.sin(Math.toRadians(StardustMath.MAX_ALTITUDE));
        double y = min + random.nextDouble() * (max - min);
        return (float) Math.toDegrees(Math.asin(y));
    }

    public static boolean isGeneratedSource(String source) {
        return source != null && source.startsWith(GENERATED_SOURCE_PREFIX);
    }
}
