/*
 * Records a labeled direction in the sky, given as a yaw and an altitude, together with who set it
 * and when. The compact constructor normalizes the label through normalizeLabel, wraps the yaw and
 * clamps the altitude with StardustMath. Values from CODEC, from the buffer reader and from direct
 * construction therefore all end up in the same ranges.
 */
package fr.zalvilio.stardust.sky;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record StardustDirectionMarker(
        String label,
        float yaw,
        float altitude,
        String owner,
        String ownerId,
        long setAt
) {
    public static final Codec<StardustDirectionMarker> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("label").forGetter(StardustDirectionMarker::label),
            Codec.FLOAT.fieldOf("yaw").forGetter(StardustDirectionMarker::yaw),
            Codec.FLOAT.fieldOf("altitude").forGetter(StardustDirectionMarker::altitude),
            Codec.STRING.optionalFieldOf("owner", "").forGetter(StardustDirectionMarker::owner),
            Codec.STRING.optionalFieldOf("owner_id", "").forGetter(StardustDirectionMarker::ownerId),
            Codec.LONG.optionalFieldOf("set_at", 0L).forGetter(StardustDirectionMarker::setAt)
    ).apply(instance, StardustDirectionMarker::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, StardustDirectionMarker> STREAM_CODEC = StreamCodec.ofMember(
            StardustDirectionMarker::write,
            StardustDirectionMarker::read
    );

    public StardustDirectionMarker {
        label = normalizeLabel(label);
        yaw = StardustMath.wrapDegrees(yaw);
        altitude = StardustMath.clamp(altitude, StardustMath.MIN_ALTITUDE, StardustMath.MAX_ALTITUDE);
        owner = owner == null ? "" : owner.strip();
        ownerId = ownerId == null ? "" : ownerId.strip();
    }

    /**
     * Lowercasing with Locale.ROOT keeps the case mapping independent of the system locale, and
     * the cardinal aliases then fold into four fixed words, so " Nord " becomes north and "o"
     * becomes west. Any other label is cut to 16 characters without a second strip, so "lighthouse
     * tower road" becomes "lighthouse tower". A null or blank label becomes mark.
     */
    public static String normalizeLabel(String label) {
        String cleaned = label == null ? "" : label.strip().toLowerCase(Locale.ROOT);
        return switch (cleaned) {
            case "n", "north", "nord" -> "north";
            case "s", "south", "sud" -> "south";
            case "e", "east", "est" -> "east";
            case "w", "west", "ouest", "o" -> "west";
            default -> cleaned.isBlank() ? "mark" : cleaned.substring(0, Math.min(16, cleaned.length()));
        };
    }

    /**
     * The arguments are evaluated left to right, which matches the field order in write.
     */
    private static StardustDirectionMarker read(RegistryFriendlyByteBuf buf) {
        return new StardustDirectionMarker(
                ByteBufCodecs.STRING_UTF8.decode(buf),
                buf.readFloat(),
                buf.readFloat(),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                buf.readVarLong()
        );
    }

    private void write(RegistryFriendlyByteBuf buf) {
        ByteBufCodecs.STRING_UTF8.encode(buf, label);
        buf.writeFloat(yaw);
        buf.writeFloat(altitude);
        ByteBufCodecs.STRING_UTF8.encode(buf, owner);
        ByteBufCodecs.STRING_UTF8.encode(buf, ownerId);
        buf.writeVarLong(setAt);
    }
}
