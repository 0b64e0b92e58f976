/*
 * Server-side mod entry point. It first registers the one clientbound and two serverbound payload
 * types with their codecs, then attaches handlers to the two serverbound ones, and finally
 * registers the server sky and the commands. The add-point and sync-request handlers both hand
 * their work to StardustServerSky.
 */
package fr.zalvilio.stardust;

import fr.zalvilio.stardust.command.StardustCommands;
import fr.zalvilio.stardust.network.StardustAddPointPayload;
import fr.zalvilio.stardust.network.StardustRequestSyncPayload;
import fr.zalvilio.stardust.network.StardustSkyPayload;
import fr.zalvilio.stardust.sky.StardustServerSky;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StardustMod implements ModInitializer {
    public static final String MOD_ID = "stardust";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Each payload type is registered with its codec before any receiver for it is attached
        // below.
        PayloadTypeRegistry.clientboundPlay().register(StardustSkyPayload.TYPE, StardustSkyPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(StardustAddPointPayload.TYPE, StardustAddPointPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(StardustRequestSyncPayload.TYPE, StardustRequestSyncPayload.STREAM_CODEC);

        // context.server().execute schedules the work on the server thread, so sky state is only
        // changed there and not from the network handler.
        ServerPlayNetworking.registerGlobalReceiver(StardustAddPointPayload.TYPE,
                (payload, context) -> context.server().execute(() -> StardustServerSky.addPointFromClient(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(StardustRequestSyncPayload.TYPE,
                (payload, context) -> context.server().execute(() -> StardustServerSky.sync(context.player())));

        StardustServerSky.register();
        StardustCommands.register();
        LOGGER.info("Stardust sky initialized.");
    }

    /**
     * Builds an identifier in the mod namespace; for example, id("sky_hud") gives
     * stardust:sky_hud.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
