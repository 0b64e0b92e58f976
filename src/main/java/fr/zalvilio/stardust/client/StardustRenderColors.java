/*
 * Adjusts a packed RGB color so it stays visible as starlight. Colors with a luminance under 48,
 * and pure black, are replaced by a fallback tint, those under 96 are blended toward that tint,
 * and brighter ones pass through with the alpha byte dropped.
 */
package fr.zalvilio.stardust.client;

public final class StardustRenderColors {
    private static final int FALLBACK_STARLIGHT = 0xEAF5FF;
    private static final int MIN_VISIBLE_LUMINANCE = 48;
    private static final int TARGET_VISIBLE_LUMINANCE = 96;

    private StardustRenderColors() {
    }

    public static int visibleSkyColor(int color) {
        int rgb = color & 0x00FFFFFF;
        int red = (rgb >> 16) & 0xFF;
        int green = (rgb >> 8) & 0xFF;
        int blue = rgb & 0xFF;
        // This is an integer luma whose weights sum to 256 (54 + 183 + 19), so pure white gives
        // 255.
        int luminance = (red * 54 + green * 183 + blue * 19) >> 8;

        if (rgb == 0 || luminance < MIN_VISIBLE_LUMINANCE) {
            return FALLBACK_STARLIGHT;
        }
        if (luminance >= TARGET_VISIBLE_LUMINANCE) {
            return rgb;
        }

        // Dim colors are pulled towards the fallback starlight tint
        float factor = (float) (TARGET_VISIBLE_LUMINANCE - luminance) / TARGET_VISIBLE_LUMINANCE;
        // For example, luminance 72 gives a factor of 0.25, so each channel moves a quarter of the
        // way toward the matching fallback channel.
        return blend(red, 0xEA, factor) << 16
                | blend(green, 0xF5, factor) << 8
                | blend(blue, 0xFF, factor);
    }

    private static int blend(int channel, int target, float factor) {
        return Math.clamp(Math.round(channel + (target - channel) * factor), 0, 255);
    }
}
