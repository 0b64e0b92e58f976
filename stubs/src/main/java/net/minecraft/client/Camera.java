// Stand-in for Minecraft's Camera (Minecraft is not served here): the left and up vectors of the
// local player's view.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class Camera {
    private final Minecraft client;

    Camera(Minecraft client) {
        this.client = client;
    }

    public Vector3fc leftVector() {
        double yaw = Math.toRadians(client.player == null ? 0.0F : client.player.getYRot());
        return new Vector3f((float) Math.cos(yaw), 0.0F, (float) Math.sin(yaw));
    }

    public Vector3fc upVector() {
        if (client.player == null) {
            return new Vector3f(0.0F, 1.0F, 0.0F);
        }
        Vec3 forward = client.player.getViewVector(1.0F);
        return new Vector3f((float) forward.x, (float) forward.y, (float) forward.z).cross(leftVector()).normalize();
    }
}
