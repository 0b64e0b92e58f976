// Stand-in for Minecraft's Font (Minecraft is not served here): the text renderer, passed through.
package net.minecraft.client.gui;

public class Font {
}
