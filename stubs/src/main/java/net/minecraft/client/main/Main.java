// Stand-in game (Minecraft is not served here): starts the mods through the stand-in loader, an
// integrated server with its world folder and seed, and one client whose local player joins; then
// each typed line is one input (see the README). Messages that players receive are printed as they
// arrive, with the player's name. Started in a woven class loader by
// net.fabricmc.loader.impl.launch.StandInLauncher.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.suggestion.Suggestion;

import fr.zalvilio.atlas.client.AtlasExternalOverlays;
import fr.zalvilio.stardust.client.StardustClientSky;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.StandInModLoader;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.commands.Commands;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;

/**
 * Drives the game from text lines on one thread: start builds the server, its commands and the
 * local player with its client, and accept runs each non-blank line, printing any RuntimeException
 * instead of stopping. After quit has saved the world and marked the game stopped, every later
 * line is ignored.
 */
public final class Main implements Consumer<String> {
    private final MinecraftServer server;
    private final Minecraft client = new Minecraft();
    private final ServerPlayer localPlayer;
    private boolean stopped;

    private Main(Path worldFolder, long seed, String playerName) {
        StandInModLoader.initializeMods();
        server = new MinecraftServer(worldFolder, seed);
        // The registry-access argument is null here, where the game passes the Fabric callback a
        // CommandBuildContext.
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(), null, Commands.CommandSelection.INTEGRATED);
        localPlayer = join(playerName, true);
        client.level = new ClientLevel();
        client.player = new LocalPlayer(localPlayer);
        client.connection = new ClientPacketListener(localPlayer);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.connection, ClientPlayNetworking::send, client);
    }

    /**
     * Arguments: world folder, seed, and optionally the local player's name (Dev).
     */
    public static Main start(String... args) {
        return new Main(Path.of(args[0]), Long.parseLong(args[1]), args.length > 2 ? args[2] : "Dev");
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("usage: <world folder> <seed> [player name]");
            return;
        }
        Main game = start(args);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reading ends at the end of input or once quit has run; if input ends without quit, the
        // quit at the end still leaves and saves.
        for (String line = input.readLine(); line != null && !game.stopped; line = input.readLine()) {
            game.accept(line);
        }
        if (!game.stopped) {
            game.accept("quit");
        }
    }

    @Override
    public void accept(String line) {
        if (stopped || line.isBlank()) {
            return;
        }
        try {
            run(line.stripLeading(), localPlayer);
        } catch (RuntimeException exception) {
            System.out.println("! " + line + ": " + exception);
        }
    }

    private void run(String line, ServerPlayer player) {
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).strip();
        Player.Body body = player.body();
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            return;
        }
        switch (words[0]) {
            // The second word names the player who runs the rest of the line, so "as Bob /spawn"
            // runs /spawn as Bob.
            case "as" -> run(rest.substring(words[1].length()).strip(), player(words[1]));
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), rest);
            case "tab" -> System.out.println("suggestions: " + server.getCommands().getDispatcher()
                .getCompletionSuggestions(line.substring(4).replaceFirst("^/", ""), player.createCommandSourceStack()).join()
                .getList().stream().map(Suggestion::getText).collect(Collectors.joining(" ")));
            case "join" -> join(words[1], false);
            case "leave" -> leave(player(words[1]));
            case "op" -> player(words[1]).permissionLevel = 4;
            case "give" -> {
                ItemStack stack = words[1].equals("spyglass") ? new ItemStack(Items.SPYGLASS) : ItemStack.EMPTY;
                if (words.length > 2 && words[2].equals("offhand")) {
                    body.offhand = stack;
                } else {
                    body.mainHand = stack;
                }
            }
            case "use" -> body.usingItem = words[1].equals("on");
            case "sneak" -> body.sneaking = words[1].equals("on");
            case "look" -> {
                body.yRot = Float.parseFloat(words[1]);
                body.xRot = Float.parseFloat(words[2]);
            }
            case "aim" -> StardustClientSky.node(Integer.parseInt(words[1])).ifPresentOrElse(node -> {
                body.yRot = node.yaw();
                body.xRot = -node.altitude();
            }, () -> System.out.println("the client knows no star " + words[1]));
            case "click" -> {
                GLFW.setMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
                tick();
                GLFW.setMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
            }
            case "bind" -> KeyMapping.get(words[1]).setKey(keyCode(words[2]));
            case "key" -> KeyMapping.click(keyCode(words[1]));
            case "tick" -> {
                for (int count = words.length > 1 ? Integer.parseInt(words[1]) : 1; count > 0; count--) {
                    tick();
                }
            }
            case "time" -> client.level.dayTime = Long.parseLong(words[1]);
            case "rain" -> client.level.rainLevel = Float.parseFloat(words[1]);
            case "thunder" -> client.level.thunderLevel = Float.parseFloat(words[1]);
            case "xp" -> player.totalExperience = Integer.parseInt(words[1]);
            case "gamemode" -> player.creative = words[1].equals("creative");
            case "advancement" -> {
                AdvancementHolder advancement = server.getAdvancements().get(Identifier.parse(words[1]));
                if (advancement == null) {
                    System.out.println("no advancement " + words[1]);
                } else {
                    player.getAdvancements().award(advancement);
                }
            }
            case "screen" -> client.screen = words[1].equals("open") ? new Screen() : null;
            case "hidegui" -> client.options.hideGui = words[1].equals("on");
            case "atlas" -> AtlasExternalOverlays.setClaimCommaKey(words[1].equals("on"));
            case "render" -> render();
            case "save" -> server.saveAll();
            case "quit" -> {
                if (localPlayer.connection != null) {
                    leave(localPlayer);
                }
                server.saveAll();
                stopped = true;
                System.out.println("server stopped");
            }
            default -> System.out.println("unknown line: " + line);
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return player;
    }

    private ServerPlayer join(String name, boolean hasClient) {
        ServerPlayer player = new ServerPlayer(server, name);
        player.connection = new ServerGamePacketListenerImpl(player, hasClient);
        server.getPlayerList().add(player);
        System.out.println(name + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> ServerPlayNetworking.send(player, payload), server);
        return player;
    }

    private void leave(ServerPlayer player) {
        if (player == localPlayer && client.connection != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.connection, client);
            client.connection = null;
            client.player = null;
            client.level = null;
        }
        server.getPlayerList().remove(player);
        System.out.println(player.getName().getString() + " left the game");
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        player.connection = null;
    }

    /**
     * The server, its end-tick event, the client and its end-tick event run in turn on this
     * thread, whereas the game ticks its integrated server on a thread of its own.
     */
    private void tick() {
        server.tickServer();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        client.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /**
     * One frame: the vanilla stars while the level shows any, the level render event, then the HUD.
     */
    private void render() {
        if (client.level == null) {
            System.out.println("render: no level");
            return;
        }
        PoseStack poseStack = new PoseStack();
        client.skyRenderer.starsDrawn = 0;
        float starBrightness = client.level.getStarBrightness(1.0F);
        if (starBrightness > 0.0F) {
            client.skyRenderer.renderStars(starBrightness, poseStack);
        }
        System.out.println("render: vanilla stars " + client.skyRenderer.starsDrawn);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext(poseStack, collector));
        collector.vertices().forEach((type, vertices) -> {
            var mode = type.setup().pipeline().mode();
            // The vertex count is divided by the mode's primitive length, so 8 vertices with a
            // length of 4 print as 2.
            System.out.println("render: " + type.name() + " " + vertices / mode.primitiveLength + " " + mode.name().toLowerCase());
        });
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(client.getWindow().guiScaledWidth());
        HudElementRegistry.renderAll(graphics, DeltaTracker.ONE);
        graphics.recorded().forEach(entry -> System.out.println("render: hud " + entry));
    }

    /**
     * A letter or digit gives its GLFW key code, which is its upper-case character code.
     */
    private static int keyCode(String key) {
        return Character.toUpperCase(key.charAt(0));
    }
}
