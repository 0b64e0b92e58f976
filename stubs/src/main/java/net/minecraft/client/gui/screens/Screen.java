// Stand-in for Minecraft's Screen (Minecraft is not served here): an open menu.
package net.minecraft.client.gui.screens;

public class Screen {
}
