// Stand-in for Minecraft's ItemStack (Minecraft is not served here): an item held in a hand.
package net.minecraft.world.item;

public record ItemStack(Item item) {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    public boolean is(Item other) {
        return item.equals(other);
    }
}
