/*
 * Plays the server rules end to end by typing lines into a StandInGame started on a temporary
 * world with seed 42. It covers seed stars, advancements becoming stars, sky sync, commands,
 * drawing costs and neighbour rules, draft limits, proposals and their resolution, undo, leaving
 * and restart. Tests that need an existing sky write data/stardust/sky.json through game(String)
 * before the game starts, built from the JSON helpers at the end, so the first tick already sees
 * it. Assertions search the text printed during each type call, and saved() parses the file after
 * a "save" or "quit" line.
 */
package fr.zalvilio.stardust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Server jobs 2 to 10 of DESIGN.md through the stand-in game, star ids given as their offset from
 * 1000000000 (seed 42). Ended review windows are written into the saved sky before the start.
 */
class StardustServerJobsTest {
    /**
     * Read once when the class loads, so every test shares the same clock. THREE_DAYS_AGO is NOW
     * minus 3 × 86,400 + 600 = 259,800 seconds.
     */
    private static final long NOW = System.currentTimeMillis() / 1000L;
    private static final long THREE_DAYS_AGO = NOW - 3L * 24L * 3600L - 600L;
    /** 64 stars, each a neighbour of the one before, then 33 crossings: 96 links. */
    private static final String FULL_DRAFT = "5,466,311,301,276,325,300,267,359,447,125,286,384,495,465,263,55,441,77,182,"
        + "74,248,406,482,284,231,429,501,128,57,102,93,403,187,424,427,453,320,472,41,306,342,96,210,497,290,333,190,480,26,"
        + "367,308,1,239,21,50,518,115,249,366,242,275,262,347,275,366,115,427,187,453,424,320,263,441,182,55,77,263,472,465,"
        + "55,320,187,93,482,57,429,128,102,429,482,311,5,406,74,77,384";

    @TempDir
    Path world;

    @Test
    void theSeedStarsAreSavedOnTheFirstTick() throws Exception {
        StandInGame game = new StandInGame(world, 42L);

        // The status line is read right after the first tick and counts 520 seed stars for seed
        // 42.
        assertTrue(game.type("tick", "/stardust").contains("[Dev] Stardust: 520 etoiles"));
        game.type("save");
        // The file is read only after the "save" line; index 5 holding id 1000000005 shows the
        // saved array starts at offset 0 with no gap before it.
        JsonArray nodes = saved().getAsJsonArray("nodes");
        assertEquals(520, nodes.size());
        JsonObject fifth = nodes.get(5).getAsJsonObject();
        assertEquals(1_000_000_005, fifth.get("id").getAsInt());
        assertEquals("stardust:sky/5", fifth.get("source").getAsString());
        assertEquals("la map", fifth.get("discoverer").getAsString());
        // Angles are compared with a 0.001 tolerance because they come back as floats parsed from
        // JSON text.
        assertEquals(319.2445F, fifth.get("yaw").getAsFloat(), 0.001F);
        assertEquals(15.9632F, fifth.get("altitude").getAsFloat(), 0.001F);
    }

    @Test
    void anAdvancementBecomesAStarGivenFairlyAndNamedToEveryone() {
        StandInGame game = new StandInGame(world, 42L);

        // Alone, Alice wins the tie for mine_stone; having got mine_diamond first, she leaves it to Dev.
        String output = game.type("join Alice", "advancement story/mine_stone", "advancement story/mine_diamond",
            "as Alice advancement story/mine_stone", "as Alice advancement story/mine_diamond", "tick");
        // Each player is told of the other's star, so the announcement reaches every online
        // player, not only the one who earned it.
        assertTrue(output.contains("[Dev] Stardust: Alice a revele une nouvelle etoile: mine_diamond."), output);
        assertTrue(output.contains("[Alice] Stardust: Dev a revele une nouvelle etoile: mine_stone."), output);
        // Prefix completion on 4795 finds 479557696, the mine_stone star; its id lies outside the
        // 1000000000-based range of the seed stars.
        assertTrue(game.type("tab /stardust point 4795").contains("suggestions: 479557696"));
    }

    @Test
    void onlyNewNonRootNonRecipeAdvancementsOfOnlinePlayersBecomeStarsAtEachScan() {
        StandInGame game = new StandInGame(world, 42L);
        // A first tick before any advancement, so the seed stars are already in place when the
        // advancements are typed.
        game.type("tick");

        // Only Dev's mine_stone should count. The recipe advancement and the two root advancements
        // are excluded, and Alice's smelt_iron is lost because she leaves before the scan runs.
        String waiting = game.type("advancement recipes/decorations/crafting_table", "advancement story/root",
            "advancement adventure/root", "join Alice", "as Alice advancement story/smelt_iron", "leave Alice",
            "advancement story/mine_stone", "tick 120");
        // Nothing is announced during these 120 ticks, yet the single tick that follows brings the
        // scan.
        assertFalse(waiting.contains("revele"), waiting);
        String scan = game.type("tick");
        assertTrue(scan.contains("[Dev] Stardust: Dev a revele une nouvelle etoile: mine_stone."), scan);
        // Splitting on "revele" gives one more piece than there are matches, so this asserts
        // exactly one announcement.
        assertEquals(1, scan.split("revele").length - 1, scan);
        // The next 121 ticks announce nothing, so an advancement already turned into a star is not
        // announced again.
        assertFalse(game.type("tick 121").contains("revele"));
        // 521 is the 520 seed stars plus the mine_stone star.
        assertTrue(game.type("/stardust").contains("521 etoiles"));
    }

    @Test
    void theSkyReachesAPlayerOnJoinAndOnSyncAndEveryoneAfterAChange() {
        // The first game ticks once and quits, so the second start finds a saved sky on disk.
        new StandInGame(world, 42L).type("tick", "quit");
        StandInGame game = new StandInGame(world, 42L);

        // The answer to the client's request_sync lands on the second tick: after the first, the
        // client only holds what the server sent on join.
        assertTrue(game.type("time 18000", "tick", "render").contains("render: stardust_stars_occluded 515 quads"));
        assertTrue(game.type("/stardust sync").contains("[Dev] Stardust: ciel synchronise."));
        // After Alice draws 5 to 466, one tick is enough for Dev's render to show her 14 lines, so
        // a change reaches the other players.
        String change = game.type("join Alice", "as Alice xp 10", "as Alice " + point(5), "as Alice " + point(466),
            "tick", "render");
        assertTrue(change.contains("render: stardust_lines_occluded 14 lines"), change);
    }

    @Test
    void theCommandsAnswerAndComplete() {
        StandInGame game = new StandInGame(world, 42L);

        // "orient nord" is answered with "repere north", so the French direction word is accepted
        // and stored under its English name. The final status line then shows the draft opened by
        // begin and that one marker.
        String output = game.type("tick", "/stardust", "/stardust begin", "/stardust list", "/stardust proposals",
            "/stardust nodes", "/stardust orient nord", "tab /stardust point 100000046",
            "tab /stardust orient s", "/stardust");
        // The nodes listing names some stars and then says "... 504 autres", so with 520 stars it
        // prints 520 - 504 = 16 lines.
        assertContainsAll(output, "520 etoiles, 0 constellations, 0 propositions, 0 dessins actifs, 0 reperes.",
            "dessin de constellation commence.", "aucune constellation gravee.", "aucune proposition ouverte.",
            "- 1000000015 15 par la map", "... 504 autres.", "repere north place dans le ciel.",
            "suggestions: south", "520 etoiles, 0 constellations, 0 propositions, 1 dessins actifs, 1 reperes.");
        // Completing the prefix 100000046 lists the ten ids 1000000460 to 1000000469.
        assertTrue(output.contains("suggestions: 1000000460 1000000461 1000000462 1000000463 1000000464 1000000465"
            + " 1000000466 1000000467 1000000468 1000000469"), output);
        // Once Dev is op, completion offers reset and redistribute; without "confirm" both only
        // print the confirm form and change nothing.
        String gamemaster = game.type("op Dev", "tab /stardust re", "/stardust reset", "/stardust redistribute");
        assertContainsAll(gamemaster, "suggestions: reset redistribute", "utilise /stardust reset confirm",
            "utilise /stardust redistribute confirm");
    }

    @Test
    void commandsRefuseWhatTheyMustAndGamemasterOnesActOnlyOnConfirm() {
        StandInGame game = new StandInGame(world, 42L);
        game.type("advancement story/mine_stone", "advancement story/mine_diamond", "tick");

        // Each refusal is checked by containment, so the order of the messages in the output is
        // not tested. A console sender is refused as a non-player, and point 0 fails the
        // argument's lower bound of 1.
        String refused = game.type("console /stardust begin", "/stardust point 0", "/stardust point 1",
            "/stardust finish Orion", "/stardust reset", "/stardust redistribute confirm", "tab /stardust re", "xp 10",
            point(5), "/stardust finish Orion", "/stardust orient n");
        assertContainsAll(refused, "[Server] A player is required to run this command here",
            "[Dev] Integer must not be less than 1, found 0", "[Dev] Stardust: etoile inconnue.",
            "[Dev] Stardust: commence d'abord avec /stardust begin.", "[Dev] Unknown or incomplete command",
            "[Dev] Stardust: il faut au moins deux etoiles.");
        // Before "op Dev" the gamemaster subcommands must not be offered by completion.
        assertFalse(refused.contains("suggestions: reset"), refused);

        // Both players hold both advancements. The summary reports one star reassigned and one
        // unchanged, and the next assertion shows mine_diamond now credited to Alice.
        String redistributed = game.type("join Alice", "as Alice advancement story/mine_stone",
            "as Alice advancement story/mine_diamond", "op Dev", "op Alice", "/stardust redistribute confirm", "/stardust nodes");
        assertTrue(redistributed.contains("redistribution terminee (2 joueur(s), 2 achievement(s) attribuable(s), "
            + "0 nouvelle(s) etoile(s), 1 reattribuee(s), 1 inchangee(s)"), redistributed);
        assertTrue(redistributed.contains("[Dev] - 219653325 mine_diamond par Alice"), redistributed);
        // The reset reports 1 marker and 1 draft left from the refused commands above, then clears
        // them, yet 522 stars remain: the 520 seed stars plus the two advancement stars. Alice's
        // line shows the message is broadcast to her as well.
        String reset = game.type("/stardust reset confirm", "/stardust");
        assertContainsAll(reset, "[Dev] Stardust: reset effectue (0 constellations, 0 propositions, 0 archives, 1 reperes, "
            + "1 dessins actifs).", "[Alice] [Dev: Stardust: reset effectue",
            "522 etoiles, 0 constellations, 0 propositions, 0 dessins actifs, 0 reperes.");
    }

    @Test
    void drawingPaysForTheMotherStarAndEachLink() {
        StandInGame game = new StandInGame(world, 42L);

        // xp 8 is exactly 5 XP for the mother star plus 3 XP for the link 5 to 466, and the draft
        // stays active afterwards.
        String output = game.type("tick", "xp 8", point(5), point(466), "/stardust");
        assertContainsAll(output, "[Dev] Stardust: etoile mere choisie (5 XP).", "[Dev] Stardust: etoile ajoutee (3 XP).",
            "1 dessins actifs");
    }

    @Test
    void linksFollowTheNeighbourRulesAndCostOnlyWhenMade() {
        StandInGame game = new StandInGame(world, 42L);
        // The mother star costs 5 of the 9 XP, leaving 4.
        game.type("tick", "xp 9", point(5));

        // 301 lies behind 466 seen from 5 (front blocker): refused, and nothing is paid, so 466 still fits in 4 XP.
        String blocked = game.type(point(301));
        assertTrue(blocked.contains("relie une etoile voisine du point actif"), blocked);
        assertTrue(game.type(point(466)).contains("etoile ajoutee (3 XP)."));
        // The link to 466 left 9 - 5 - 3 = 1 XP, so the link to 311, which costs 4, is refused.
        assertTrue(game.type(point(311)).contains("[Dev] Stardust: il faut 4 XP pour relier cette etoile."));
        // Going back to 5 from 311 closes a loop and is charged 4 XP as a crossing, while pointing
        // at 466 again is refused as already traced.
        String loop = game.type("xp 100", point(311), point(5), point(466));
        assertTrue(loop.contains("croisement ajoute (4 XP)."), loop);
        assertTrue(loop.contains("retour sur une etoile deja tracee."), loop);
        // From 1, 17 has 17 free stars nearer (rank 18); from 2, 148 has 18 (rank 19).
        assertTrue(game.type("/stardust begin", point(1), point(17)).contains("etoile ajoutee (5 XP)."));
        assertTrue(game.type("/stardust begin", point(2), point(148)).contains("relie une etoile voisine du point actif"));
    }

    @Test
    void aDraftStopsAt64StarsAnd96LinksAndCreativeDrawsForFree() {
        StandInGame game = new StandInGame(world, 42L);
        // Creative mode with 0 XP: if drawing charged anything, an "il faut" message would appear
        // below.
        game.type("tick", "gamemode creative", "xp 0");

        // FULL_DRAFT holds 97 ids, the mother star and then 96 links: 63 links to new stars plus
        // 33 crossings.
        String drawn = game.type(Arrays.stream(FULL_DRAFT.split(",")).map(id -> point(Integer.parseInt(id))).toArray(String[]::new));
        assertEquals(33, drawn.split("croisement ajoute").length - 1, drawn);
        assertFalse(drawn.contains("il faut"), drawn);
        // Star 0 would be the 65th star and is refused as too large, then returning to 5 would be
        // the 97th link and is refused as too complex.
        assertTrue(game.type(point(0)).contains("[Dev] Stardust: constellation trop grande."));
        assertTrue(game.type(point(5)).contains("[Dev] Stardust: constellation trop complexe."));
    }

    @Test
    void proposalsAreOpenedSupportedContestedRevisedRemovedAndResolved() throws Exception {
        // Orion is three days old, Cygnus is new, and Draco is a new-constellation proposal with
        // one supporter, no contester and a window already ended.
        StandInGame game = game(sky(constellation("c1", "Orion", 5, 466, THREE_DAYS_AGO) + "," + constellation("c2", "Cygnus", 1, 17, NOW),
            proposal("p1", "", "Draco", 100, 101, "\"a\"", "")));

        // The first tick resolves Draco's ended window and engraves it.
        assertTrue(game.type("tick").contains("[Dev] Stardust: la proposition \"Draco\" est gravee dans le ciel."));
        String finished = game.type("xp 100", point(2), point(178), "/stardust finish Lyra");
        assertTrue(finished.contains("[Dev] Stardust: proposition \"Lyra\" ouverte. Validation dans 5min"), finished);
        // Alice has no draft, so pointing at a star of the open Lyra proposal counts as support.
        assertTrue(game.type("join Alice", "as Alice " + point(178)).contains("[Alice] Stardust: tu soutiens la proposition \"Lyra\"."));
        // A sneaking click by Dev while aiming at star 178 of Lyra counts as a contest once the
        // next tick handles it.
        String contested = game.type("give spyglass", "time 18000", "tick", "aim 1000000178", "sneak on", "click", "tick",
            "/stardust proposals");
        assertTrue(contested.contains("[Dev] Stardust: tu contestes la proposition \"Lyra\"."), contested);
        assertTrue(contested.contains("- Lyra par Dev (1 soutien(s), 1 contestation(s), "), contested);
        // Alice's draft starts from 466, a star of Orion, so finishing it opens a revision of
        // Orion under the new name.
        String revised = game.type("as Alice xp 100", "as Alice " + point(466), "as Alice " + point(311),
            "as Alice /stardust finish Orion Nova");
        assertTrue(revised.contains("[Alice] Stardust: revision de \"Orion\" commence."), revised);
        assertTrue(revised.contains("[Alice] Stardust: proposition \"Orion Nova\" ouverte. Validation dans 45min"), revised);
        // A plain click on star 17 of Cygnus proposes a revision that removes that star.
        String removal = game.type("aim 1000000017", "tick", "click", "tick", "/stardust");
        assertTrue(removal.contains("[Dev] Stardust: revision proposee pour retirer cette etoile. Validation dans 15min."), removal);
        // The three constellations are Orion, Cygnus and Draco; the three proposals are Lyra, the
        // Orion revision and the removal.
        assertTrue(removal.contains("3 constellations, 3 propositions"), removal);
    }

    @Test
    void anEndedWindowEngravesArchivingTheOldVersionRejectsOrExtends() throws Exception {
        // All four proposals have ended windows. r1 revises Orion with no votes, and r2 revises
        // Cygnus, created at time 1, with three supporters and one contester. p2 is a new Lyra
        // with one contester only, and p3 is a new Draco with one supporter and one contester.
        StandInGame game = game(sky(constellation("c1", "Orion", 5, 466, THREE_DAYS_AGO) + "," + constellation("c2", "Cygnus", 1, 17, 1L),
            proposal("r1", "c1", "Orion II", 466, 311, "", "") + ","
                + proposal("r2", "c2", "Cygnus II", 1, 308, "\"a\",\"b\",\"c\"", "\"d\"") + ","
                + proposal("p2", "", "Lyra", 2, 178, "", "\"y\"") + ","
                + proposal("p3", "", "Draco", 100, 101, "\"a\"", "\"b\"")));

        // A single tick resolves all four windows before the listings are printed and the sky is
        // saved.
        String resolved = game.type("tick", "/stardust list", "/stardust proposals", "save");
        assertTrue(resolved.contains("[Dev] Stardust: la proposition \"Orion II\" est gravee dans le ciel."), resolved);
        assertTrue(resolved.contains("[Dev] Stardust: la proposition \"Lyra\" est contestee et s'efface."), resolved);
        assertTrue(resolved.contains("- Orion II par Dev (2 etoiles"), resolved);
        // After engraving, no constellation named plain Orion is listed, since it was replaced by
        // Orion II.
        assertFalse(resolved.contains("- Orion par"), resolved);
        // A tie is extended by half a new window; a revision of a constellation older than two weeks
        // resists 3 against 1 and is extended by half of its capped 24 h window.
        assertTrue(resolved.contains("- Draco par Dev (1 soutien(s), 1 contestation(s), 2 min)"), resolved);
        // Half of a 24 h window is 1440 / 2 = 720 minutes; the pattern also accepts 719 when the
        // remaining time is printed just after a minute has passed.
        assertTrue(resolved.matches("(?s).*- Cygnus II par Dev \\(3 soutien\\(s\\), 1 contestation\\(s\\), 7(19|20) min\\).*"), resolved);
        JsonObject sky = saved();
        JsonObject archived = sky.getAsJsonArray("archived_constellations").get(0).getAsJsonObject();
        assertEquals("Orion", archived.get("name").getAsString());
        JsonObject engraved = sky.getAsJsonArray("constellations").asList().stream().map(JsonObject.class::cast)
            .filter(constellation -> constellation.get("id").getAsString().equals("c1")).findFirst().orElseThrow();
        assertEquals("Orion II", engraved.get("name").getAsString());
        // The engraved revision keeps id c1 and the original creation time, so revising does not
        // reset a constellation's age.
        assertEquals(THREE_DAYS_AGO, engraved.get("created_at_realtime").getAsLong());
    }

    @Test
    void aSneakClickUndoesTheLastLinksThenTheMotherStarCancelsTheDraft() {
        StandInGame game = new StandInGame(world, 42L);
        // xp 16 is exactly 5 for the mother star, 3 for 466, 4 for 311 and 4 for the crossing back
        // to 5.
        game.type("tick", "xp 16", point(5), point(466), point(311), point(5), "give spyglass", "sneak on");

        assertTrue(game.type("click", "tick").contains("[Dev] Stardust: dernier trait annule."));
        // The crossing 311-5 is gone, the active star is 311 again, and the 4 XP stay spent.
        assertTrue(game.type(point(5)).contains("[Dev] Stardust: il faut 4 XP pour relier cette etoile."));
        // Two more undo clicks remove the links 466-311 and 5-466, one per tick.
        String links = game.type("click", "tick", "click", "tick");
        assertEquals(2, links.split("dernier trait annule").length - 1, links);
        // With no link left, undoing the mother star cancels the drawing.
        String cancelled = game.type("click", "tick", "/stardust");
        assertTrue(cancelled.contains("[Dev] Stardust: dessin annule.") && cancelled.contains("0 dessins actifs"), cancelled);
    }

    @Test
    void leavingDropsTheDraftAndResyncsTheOthers() {
        StandInGame game = new StandInGame(world, 42L);
        // Two players' drafts of one link each render as 2 × 14 = 28 lines.
        game.type("tick", "time 18000", "xp 10", point(5), point(466), "join Alice", "as Alice xp 10",
            "as Alice " + point(1), "as Alice " + point(308));
        assertTrue(game.type("tick", "render").contains("render: stardust_lines_occluded 28 lines"));

        // After Alice leaves, only Dev's 14 lines remain and the status still counts his draft.
        String left = game.type("leave Alice", "tick", "render", "/stardust");
        assertTrue(left.contains("render: stardust_lines_occluded 14 lines"), left);
        assertTrue(left.contains("1 dessins actifs"), left);
    }

    @Test
    void aRestartReadsTheSavedSkyBack() throws Exception {
        // The first game engraves r1 over Orion on its first tick, opens Lyra, places an east
        // marker and quits, which saves the sky.
        StandInGame first = game(sky(constellation("c1", "Orion", 5, 466, NOW), proposal("r1", "c1", "Orion II", 466, 311, "", "")));
        first.type("advancement story/mine_stone", "tick", "xp 100", point(2), point(178), "/stardust finish Lyra",
            "join Alice", "as Alice " + point(178), "/stardust orient e", "quit");

        StandInGame game = new StandInGame(world, 42L);
        String output = game.type("/stardust", "/stardust list", "/stardust proposals", "/stardust nodes", "op Dev",
            "/stardust reset confirm");
        // After the restart, drafts read back as 0 while stars, the engraved constellation, Lyra
        // with its supporters, the marker and the archived Orion all come back.
        assertContainsAll(output, "521 etoiles, 1 constellations, 1 propositions, 0 dessins actifs, 1 reperes.",
            "- Orion II par Dev (2 etoiles", "- Lyra par Dev (2 soutien(s), 0 contestation(s)", "- 479557696 mine_stone par Dev",
            "reset effectue (1 constellations, 1 propositions, 1 archives, 1 reperes, 0 dessins actifs).");
    }

    /**
     * Writes the sky file before the game is built, so the saved data is read from it when the
     * game starts.
     */
    private StandInGame game(String sky) throws Exception {
        Path file = world.resolve("data/stardust/sky.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, sky);
        return new StandInGame(world, 42L);
    }

    private JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(world.resolve("data/stardust/sky.json"))).getAsJsonObject();
    }

    /**
     * Checks containment anywhere in the output, not whole-line equality, so a fragment such as "1
     * dessins actifs" is enough.
     */
    private static void assertContainsAll(String output, String... lines) {
        for (String line : lines) {
            assertTrue(output.contains(line), line + "\n" + output);
        }
    }

    /**
     * Turns a star offset into its id, for example 5 into 1000000005.
     */
    private static String point(int star) {
        return "/stardust point " + (1_000_000_000 + star);
    }

    /**
     * Only the constellations and proposals keys are written; the other lists are left out of the
     * file.
     */
    private static String sky(String constellations, String proposals) {
        return "{\"constellations\":[" + constellations + "],\"proposals\":[" + proposals + "]}";
    }

    private static String constellation(String id, String name, int from, int to, long createdAtRealtime) {
        return "{\"id\":\"%s\",\"name\":\"%s\",\"owner\":\"Dev\",\"nodes\":[%d,%d],\"links\":[{\"from\":%d,\"to\":%d}],\"created_at_realtime\":%d}"
            .formatted(id, name, 1_000_000_000 + from, 1_000_000_000 + to, 1_000_000_000 + from, 1_000_000_000 + to, createdAtRealtime);
    }

    /** A proposal whose review window has already ended. */
    private static String proposal(String id, String target, String name, int from, int to, String supporters, String contesters) {
        // proposed_at 1 and resolves_at 2 lie far in the past, so the first tick resolves the
        // window. An empty target means a new constellation. Supporters and contesters are pasted
        // in as raw JSON, so callers must pass quoted names.
        return ("{\"id\":\"%s\",\"target_constellation_id\":\"%s\",\"name\":\"%s\",\"proposer\":\"Dev\",\"nodes\":[%d,%d],"
            + "\"links\":[{\"from\":%d,\"to\":%d}],\"proposed_at_realtime\":1,\"resolves_at_realtime\":2,\"supporters\":[%s],"
            + "\"contesters\":[%s]}").formatted(id, target, name, 1_000_000_000 + from, 1_000_000_000 + to,
            1_000_000_000 + from, 1_000_000_000 + to, supporters, contesters);
    }
}
