/*
 * Draws a small centered panel near the top of the screen while the sky is enabled, a spyglass is
 * held, and no screen or hidden GUI gets in the way. With a node selected it shows the node's
 * short name, who revealed it and, if there is one, the proposal or constellation containing it.
 * Without a selection but with the player's own draft, it shows the draft's star count and the XP
 * spent. Everything is read from StardustClientSky on each frame, and nothing is cached.
 */
package fr.zalvilio.stardust.client;

import fr.zalvilio.stardust.StardustMod;
import fr.zalvilio.stardust.sky.StardustConstellation;
import fr.zalvilio.stardust.sky.StardustConstellationProposal;
import fr.zalvilio.stardust.sky.StardustDraft;
import fr.zalvilio.stardust.sky.StardustGeneratedSky;
import fr.zalvilio.stardust.sky.StardustNode;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class StardustHud {
    /**
     * Colors are packed ARGB; PANEL is translucent black behind the text.
     */
    private static final int TEXT = 0xFFEAF6FF;
    private static final int MUTED = 0xB8C8D9E8;
    private static final int PANEL = 0x44000000;

    private StardustHud() {
    }

    public static void register() {
        HudElementRegistry.attachElementAfter(
                VanillaHudElements.MISC_OVERLAYS,
                StardustMod.id("sky_hud"),
                StardustHud::render
        );
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        if (!StardustClientSky.enabled()
                || !StardustClientSky.holdingTelescope(client)
                || client.player == null
                || client.level == null
                || client.options.hideGui
                || client.screen != null) {
            return;
        }

        StardustNode selected = StardustClientSky.selectedNode().orElse(null);
        StardustDraft draft = StardustClientSky.ownDraft(client).orElse(null);
        // The proposal and constellation are looked up only for a selected node.
        StardustConstellationProposal proposal = selected == null
                ? null
                : StardustClientSky.proposalContainingNode(selected.id()).orElse(null);
        StardustConstellation constellation = selected == null
                ? null
                : StardustClientSky.constellationContainingNode(selected.id()).orElse(null);
        // Nothing is drawn when there is neither a selection nor a draft.
        if (selected == null && draft == null) {
            return;
        }

        int width = graphics.guiWidth();
        // The panel width is the GUI width minus 32, clamped to 140..260; for example, a 200-wide
        // GUI gives 168 and a 400-wide one gives 260.
        int panelWidth = Math.min(260, Math.max(140, width - 32));
        boolean hasSkyName = proposal != null || constellation != null;
        // The height fits the lines drawn: 28 for the draft line alone, 42 for title and
        // discoverer, and 56 when the sky-name line is added.
        int panelHeight = selected == null ? 28 : hasSkyName ? 56 : 42;
        int x = width / 2 - panelWidth / 2;
        int y = 18;
        graphics.fill(x, y, x + panelWidth, y + panelHeight, PANEL);

        if (selected != null) {
            String title = trim(shortName(selected.source()), 28);
            graphics.centeredText(client.font, Component.literal(title), width / 2, y + 6, TEXT);
            graphics.centeredText(client.font, Component.literal(discovererLine(selected)), width / 2, y + 19, MUTED);
            if (hasSkyName) {
                graphics.centeredText(client.font, Component.literal(skyNameLine(constellation, proposal)), width / 2, y + 32, MUTED);
            }
        } else if (draft != null) {
            graphics.centeredText(
                    client.font,
                    Component.literal(draft.nodeIds().size() + " etoiles / " + draft.xpSpent() + " XP"),
                    width / 2,
                    y + 10,
                    MUTED
            );
        }
    }

    /**
     * Keeps the text after the last '/' or ':' with underscores turned into spaces, so
     * "minecraft:blue_ice" becomes "blue ice". The whole source is returned when it has no
     * separator or ends with one.
     */
    private static String shortName(String source) {
        int slash = source.lastIndexOf('/');
        int colon = source.lastIndexOf(':');
        int index = Math.max(slash, colon);
        return index >= 0 && index + 1 < source.length() ? source.substring(index + 1).replace('_', ' ') : source;
    }

    /**
     * Longer values are cut to max - 1 characters plus "...", so the result is max + 2 long; for
     * example, a 30-character title with max 28 becomes 27 characters plus the ellipsis.
     */
    private static String trim(String value, int max) {
        if (value.length() <= max) {
            return value;
        }
        return value.substring(0, Math.max(1, max - 1)) + "...";
    }

    /**
     * Nodes from a generated source get a fixed label, and a blank discoverer name is shown as
     * "inconnu".
     */
    private static String discovererLine(StardustNode node) {
        if (StardustGeneratedSky.isGeneratedSource(node.source())) {
            return "Nee avec la map";
        }

        String discoverer = node.discoverer().isBlank() ? "inconnu" : node.discoverer();
        return trim("Revelee par " + discoverer, 34);
    }

    /**
     * A proposal takes precedence and shows its supporter and contester counts; the caller only
     * reaches this when at least one of the two is non-null.
     */
    private static String skyNameLine(StardustConstellation constellation, StardustConstellationProposal proposal) {
        if (proposal != null) {
            return trim("Proposition: " + proposal.name()
                    + " (" + proposal.supporters().size() + "/" + proposal.contesters().size() + ")", 34);
        }
        return trim("Constellation: " + constellation.name(), 34);
    }
}
