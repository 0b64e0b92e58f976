/*
 * Client entry point that wires input and networking to the client sky state. On join the local
 * sky is cleared and a sync is requested, each incoming sky payload replaces the state on the
 * client thread, and a disconnect clears it. Each client tick first recomputes the selected node,
 * then handles presses of the toggle key, then turns a fresh left click into an add or remove
 * request for that node.
 */
package fr.zalvilio.stardust.client;

import com.mojang.blaze3d.platform.InputConstants;

import fr.zalvilio.stardust.StardustMod;
import fr.zalvilio.stardust.network.StardustAddPointPayload;
import fr.zalvilio.stardust.network.StardustRequestSyncPayload;
import fr.zalvilio.stardust.network.StardustSkyPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;

public final class StardustClient implements ClientModInitializer {
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(StardustMod.id("stardust"));

    private static KeyMapping toggleKey;

    private static boolean leftMouseDown = false;

    @Override
    public void onInitializeClient() {
        // The toggle starts unbound (InputConstants.UNKNOWN), so the player has to assign a key in
        // the controls before it does anything.
        toggleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.stardust.toggle",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                CATEGORY
        ));

        ClientPlayNetworking.registerGlobalReceiver(StardustSkyPayload.TYPE,
                (payload, context) -> context.client().execute(() -> StardustClientSky.apply(payload)));

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            StardustClientSky.clear();
            // The request is deferred to the client thread, and requestSync only sends when the
            // server accepts the payload type, so a server without this payload registered gets
            // nothing.
            client.execute(StardustClient::requestSync);
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> StardustClientSky.clear());
        ClientTickEvents.END_CLIENT_TICK.register(StardustClient::tick);

        StardustSkyRenderer.register();
        StardustHud.register();
    }

    private static void tick(Minecraft client) {
        // The selection is refreshed before clicks are handled, so a click in this tick targets
        // the node under the current view.
        StardustClientSky.updateSelection(client);

        // Every queued press is consumed, so an even number of presses in one tick leaves the sky
        // as it was.
        while (toggleKey.consumeClick()) {
            StardustClientSky.toggle();
        }

        handleMouseDrawing(client);
    }

    private static void requestSync() {
        if (ClientPlayNetworking.canSend(StardustRequestSyncPayload.TYPE)) {
            ClientPlayNetworking.send(StardustRequestSyncPayload.INSTANCE);
        }
    }

    /**
     * A request goes out only while holding a spyglass and when either a node is selected or this
     * is a removal and the player has a draft. When undoing a draft with nothing selected, node id
     * 0 is sent; for example, a shift click at empty sky sends (0, REMOVE_POINT, yaw, pitch). The
     * player's current yaw and pitch always travel with it.
     */
    private static void sendSelectedPoint(Minecraft client, StardustAddPointPayload.Action action) {
        LocalPlayer player = client.player;
        int selectedNode = StardustClientSky.selectedNodeId();
        boolean undoingDraft = action == StardustAddPointPayload.Action.REMOVE_POINT
                && StardustClientSky.ownDraft(client).isPresent();
        if (player != null
                && StardustClientSky.holdingTelescope(client)
                && (undoingDraft || selectedNode > 0)
                && ClientPlayNetworking.canSend(StardustAddPointPayload.TYPE)) {
            ClientPlayNetworking.send(new StardustAddPointPayload(
                    undoingDraft && selectedNode <= 0 ? 0 : selectedNode,
                    action,
                    player.getYRot(),
                    player.getXRot()
            ));
        }
    }

    private static void handleMouseDrawing(Minecraft client) {
        // While any screen is open the press state is reset, so a button still held when the
        // screen closes counts as a new press.
        if (client.screen != null) {
            leftMouseDown = false;
            return;
        }

        long window = client.getWindow().handle();
        boolean pressed = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        // React only on the press edge, not while the button is held
        if (pressed && !leftMouseDown) {
            LocalPlayer player = client.player;
            // Sneaking turns the click into a removal; otherwise it adds a point.
            sendSelectedPoint(client, player != null && player.isShiftKeyDown()
                    ? StardustAddPointPayload.Action.REMOVE_POINT
                    : StardustAddPointPayload.Action.ADD_POINT);
        }
        leftMouseDown = pressed;
    }
}
