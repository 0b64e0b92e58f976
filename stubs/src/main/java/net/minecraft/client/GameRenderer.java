// Stand-in for Minecraft's GameRenderer (Minecraft is not served here): holds the main camera.
package net.minecraft.client;

public class GameRenderer {
    private final Camera camera;

    GameRenderer(Minecraft client) {
        this.camera = new Camera(client);
    }

    public Camera getMainCamera() {
        return camera;
    }
}
