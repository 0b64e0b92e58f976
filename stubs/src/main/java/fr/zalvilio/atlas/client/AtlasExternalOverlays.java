// Stand-in for the optional Atlas mod's overlay state (that mod is not served here): answers a flag
// that the host switches with "atlas on|off".
package fr.zalvilio.atlas.client;

public final class AtlasExternalOverlays {
    private static boolean claimCommaKey;

    private AtlasExternalOverlays() {
    }

    public static boolean shouldClaimCommaKey() {
        return claimCommaKey;
    }

    public static void setClaimCommaKey(boolean claim) {
        claimCommaKey = claim;
    }
}
