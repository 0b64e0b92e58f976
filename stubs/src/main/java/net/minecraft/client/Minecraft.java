// Stand-in for the Minecraft client (Minecraft is not served here): its player, level, screen,
// options, camera, window, font, connection and a task queue that runs at the start of each tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.util.thread.BlockableEventLoop;

public class Minecraft extends BlockableEventLoop {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public ClientPacketListener connection;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final SkyRenderer skyRenderer = new SkyRenderer();
    public final Font font = new Font();
    private final Window window = new Window(1L, 427);

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /**
     * Queued tasks run first, then the level moves on; the host fires the tick event after.
     */
    public void tick() {
        runAllTasks();
        if (level != null) {
            level.tick();
        }
    }
}
