// Stand-in for Minecraft's GuiGraphicsExtractor (Minecraft is not served here): records the fills
// and texts that the HUD draws in one frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    private final int width;
    private final List<String> recorded = new ArrayList<>();

    public GuiGraphicsExtractor(int width) {
        this.width = width;
    }

    public int guiWidth() {
        return width;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        recorded.add("fill " + x1 + "," + y1 + " " + x2 + "," + y2);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        recorded.add("text " + text.getString());
    }

    public List<String> recorded() {
        return recorded;
    }
}
