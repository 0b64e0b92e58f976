// Stand-in for Minecraft's Player (Minecraft is not served here): name, offline UUID, rotation,
// held items, item use and sneaking. The rotation, items and sneaking live in a Body that the local
// player on the client shares with its server player, as in singleplayer.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public abstract class Player {
    protected final String name;
    protected final UUID uuid;
    protected final Body body;

    protected Player(String name, Body body) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.body = body;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Body body() {
        return body;
    }

    public float getYRot() {
        return body.yRot;
    }

    public float getXRot() {
        return body.xRot;
    }

    public Vec3 getViewVector(float partialTick) {
        return Vec3.directionFromRotation(body.xRot, body.yRot);
    }

    public ItemStack getMainHandItem() {
        return body.mainHand;
    }

    public ItemStack getOffhandItem() {
        return body.offhand;
    }

    public boolean isUsingItem() {
        return body.usingItem && !getUseItem().equals(ItemStack.EMPTY);
    }

    /**
     * The main hand is used first, as in the game when it holds something.
     */
    public ItemStack getUseItem() {
        if (!body.usingItem) {
            return ItemStack.EMPTY;
        }
        return body.mainHand.equals(ItemStack.EMPTY) ? body.offhand : body.mainHand;
    }

    public boolean isShiftKeyDown() {
        return body.sneaking;
    }

    public static final class Body {
        public float yRot;
        public float xRot;
        public ItemStack mainHand = ItemStack.EMPTY;
        public ItemStack offhand = ItemStack.EMPTY;
        public boolean usingItem;
        public boolean sneaking;
    }
}
