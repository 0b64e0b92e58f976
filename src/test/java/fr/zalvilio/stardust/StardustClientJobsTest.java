package fr.zalvilio.stardust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Client jobs 11 to 18, played through the stand-in game (seed 42). Each `render` prints the
 * layers drawn this frame and the HUD entries.
 */
class StardustClientJobsTest {
    private static final String STARS = "render: stardust_stars_occluded ";
    private static final String LINES = "render: stardust_lines_occluded ";
    private static final String WALL_STARS = "render: stardust_stars_through_walls ";
    private static final String WALL_LINES = "render: stardust_lines_through_walls ";
    private static final String HUD = "render: hud text ";
    /** Constellation Lyra: star 5 linked to star 466. */
    private static final String LYRA = "\"constellations\":[{\"id\":\"c1\",\"name\":\"Lyra\",\"owner\":\"Dev\","
        + "\"nodes\":[1000000005,1000000466],\"links\":[{\"from\":1000000005,\"to\":1000000466}]}]";
    /** Open proposal Vega (300 - 325), one supporter, window ending in 2096. */
    private static final String VEGA = "\"proposals\":[{\"id\":\"p1\",\"name\":\"Vega\",\"proposer\":\"Dev\","
        + "\"nodes\":[1000000300,1000000325],\"links\":[{\"from\":1000000300,\"to\":1000000325}],"
        + "\"proposed_at_realtime\":1,\"resolves_at_realtime\":4000000000,\"supporters\":[\"Dev\"]}]";

    @TempDir
    Path world;

    private StandInGame game(String... skyParts) throws IOException {
        if (skyParts.length > 0) {
            Path sky = world.resolve("data/stardust/sky.json");
            Files.createDirectories(sky.getParent());
            Files.writeString(sky, "{" + String.join(",", skyParts) + "}");
        }
        return new StandInGame(world, 42L);
    }

    /** Some printed line is exactly each of the expected lines. */
    private static void has(String output, String... lines) {
        for (String line : lines) {
            assertTrue(output.lines().anyMatch(line::equals), "no line \"" + line + "\" in:\n" + output);
        }
    }

    /** No printed line starts with any of the prefixes. */
    private static void none(String output, String... prefixes) {
        for (String prefix : prefixes) {
            assertTrue(output.lines().noneMatch(line -> line.startsWith(prefix)), "a line \"" + prefix + "…\" in:\n" + output);
        }
    }

    // Job 11: the client start wires the receiver, join, tick, renderer and HUD; the toggle key is unbound.
    @Test
    void theClientStartDrawsTheSyncedSkyAndAimsWithNoKeyBoundToTheToggle() throws IOException {
        StandInGame game = game();
        List<String> lines = new ArrayList<>(List.of("tick", "time 18000", "give spyglass", "aim 1000000005"));
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".chars().forEach(key -> lines.add("key " + (char) key));
        lines.addAll(List.of("tick", "render"));

        String output = game.type(lines.toArray(String[]::new));
        has(output, STARS + "517 quads", HUD + "5", HUD + "Nee avec la map");
    }

    // Job 12: a sky payload replaces the client copy (drafts included); leaving clears it.
    @Test
    void aSkyPayloadReplacesTheClientCopyAndLeavingClearsIt() throws IOException {
        StandInGame game = game();
        String drafted = game.type("tick", "xp 100", "/stardust point 1000000005", "/stardust point 1000000466",
            "tick", "time 18000", "render");
        has(drafted, STARS + "515 quads", LINES + "14 lines");

        // The proposal takes the draft's place: its line, not both.
        has(game.type("/stardust finish Orion", "tick", "time 18000", "render"), LINES + "14 lines");

        has(game.type("leave Dev", "aim 1000000005"), "the client knows no star 1000000005");
    }

    // Job 13: with a spyglass, the eligible star nearest the view within 4.6° is selected each tick.
    @Test
    void aimingSelectsTheNearestEligibleStarWithinReach() throws IOException {
        StandInGame game = game();
        String bare = game.type("tick", "time 18000", "aim 1000000466", "tick", "render");
        has(bare, STARS + "515 quads");
        none(bare, HUD);

        // Star 5, listed first, is also in reach (2.4° away): the nearest one wins.
        String spyglass = game.type("give spyglass offhand", "tick", "render");
        has(spyglass, STARS + "517 quads", HUD + "466");

        has(game.type("look 26.008 -27.12", "tick", "render"), HUD + "3");  // 4.3° above star 3
        none(game.type("look 26.008 -27.72", "tick", "render"), HUD);       // 4.9° above it
        has(game.type("look 191.72 13.5", "tick", "render"), HUD + "509");  // 13.5° below the horizon
        none(game.type("look 191.72 14.5", "tick", "render"), HUD);         // lower than 14°

        // Star 5 is now the draft's active star, so it is not eligible.
        has(game.type("xp 100", "/stardust point 1000000005", "aim 1000000005", "tick", "render"), HUD + "466");
    }

    // Job 14: a click sends add_point; a sneaking one sends remove_point, even aiming at no star.
    @Test
    void aClickAddsThePointAndASneakingClickRemovesIt() throws IOException {
        StandInGame game = game();
        game.type("tick", "xp 100", "give spyglass", "aim 1000000005", "tick");

        has(game.type("click", "tick"), "[Dev] Stardust: etoile mere choisie (5 XP).");
        has(game.type("sneak on", "look 0 90", "click", "tick"), "[Dev] Stardust: dessin annule.");
    }

    @Test
    void clicksSendNothingWithoutSpyglassOrBehindAScreenAndAHeldButtonCountsOnce() throws IOException {
        StandInGame game = game();
        game.type("tick", "xp 100", "/stardust point 1000000005", "aim 1000000005", "tick");

        // The spyglass comes before the server reads the payload: an undo sent without it would be done.
        none(game.type("sneak on", "click", "give spyglass", "tick"), "[Dev]");
        none(game.type("sneak off", "screen open", "click", "tick"), "[Dev]");

        // Two clicks with no tick between: the client sees the button held for two ticks.
        String held = game.type("screen close", "tick", "click", "click", "tick");
        has(held, "[Dev] Stardust: etoile ajoutee (3 XP).");
        assertEquals(1, held.lines().filter(line -> line.startsWith("[Dev]")).count(), held);
    }

    // Job 16: stars, constellations, own and others' drafts, proposals, markers, sun and moon, selection.
    @Test
    void theNightSkyDrawsEveryLayer() throws IOException {
        StandInGame game = game(LYRA);
        has(game.type("tick", "time 18000", "render"), STARS + "515 quads", LINES + "14 lines");
        has(game.type("xp 100", "/stardust point 1000000300", "/stardust point 1000000325",
            "tick", "time 18000", "render"), LINES + "28 lines");
        has(game.type("/stardust finish Vega", "tick", "time 18000", "render"), LINES + "28 lines");
        has(game.type("join Bob", "as Bob xp 100", "as Bob /stardust point 1000000200",
            "as Bob /stardust point 1000000368", "tick", "time 18000", "render"), LINES + "42 lines");
        has(game.type("/stardust orient north", "tick", "time 18000", "render"), LINES + "44 lines");

        // At dusk the setting sun hides 6 stars and the rising moon 7.
        has(game.type("time 13000", "render"), STARS + "507 quads");
        has(game.type("give spyglass", "aim 1000000005", "tick", "time 18000", "render"), STARS + "517 quads");
    }

    @Test
    void dayDrawsNothingAndDuskFadesUnderRainOrThunder() throws IOException {
        StandInGame game = game();
        game.type("tick");

        none(game.type("time 6000", "render"), "render: stardust_");
        has(game.type("time 12166", "render"), STARS + "510 quads");  // faint, just above the cut
        none(game.type("rain 1", "render"), "render: stardust_");
        none(game.type("rain 0", "thunder 1", "render"), "render: stardust_");
        none(game.type("thunder 0", "time 23950", "render"), "render: stardust_");
    }

    // Job 17: an active Atlas overlay shows constellations through walls, by day and by night.
    @Test
    void anActiveAtlasOverlayShowsConstellationsThroughWallsByDay() throws IOException {
        StandInGame game = game(LYRA);
        game.type("tick", "atlas on");

        String day = game.type("time 6000", "render");
        has(day, WALL_STARS + "2 quads", WALL_LINES + "14 lines");
        none(day, STARS, LINES);

        has(game.type("time 18000", "render"), STARS + "515 quads", LINES + "14 lines", WALL_STARS + "2 quads");
    }

    @Test
    void anInactiveAtlasOverlayChangesNothing() throws IOException {
        StandInGame game = game(LYRA);
        game.type("tick", "atlas off");

        none(game.type("time 6000", "render"), "render: stardust_");
        String night = game.type("time 18000", "render");
        has(night, STARS + "515 quads", LINES + "14 lines");
        none(night, WALL_STARS, WALL_LINES);
    }

    // Job 18: the panel names the aimed star, who revealed it, its constellation or proposal, else the draft.
    @Test
    void theHudPanelDescribesTheAimedStarOrElseTheDraft() throws IOException {
        StandInGame game = game(LYRA, VEGA);
        game.type("advancement minecraft:story/mine_stone", "tick", "give spyglass");

        has(game.type("aim 1000000005", "tick", "render"),
            "render: hud fill 83,18 343,74", HUD + "5", HUD + "Nee avec la map", HUD + "Constellation: Lyra");
        has(game.type("aim 1000000300", "tick", "render"), HUD + "Proposition: Vega (1/0)");
        has(game.type("aim 479557696", "tick", "render"), HUD + "mine stone", HUD + "Revelee par Dev");
        has(game.type("xp 100", "/stardust point 1000000200", "look 0 90", "tick", "render"),
            "render: hud fill 83,18 343,46", HUD + "1 etoiles / 5 XP");
    }

    @Test
    void theHudHidesWithTheGuiHiddenBehindAScreenOrWithoutSpyglass() throws IOException {
        StandInGame game = game();
        game.type("tick", "give spyglass", "aim 1000000005", "tick");
        has(game.type("render"), HUD + "5");

        none(game.type("hidegui on", "render"), "render: hud");
        none(game.type("hidegui off", "screen open", "render"), "render: hud");
        // No tick: the selection is still there, the HUD itself must see the empty hands.
        none(game.type("screen close", "give nothing", "render"), "render: hud");
    }
}
