/*
 * Starts a StandInGame on a temporary world with seed 42 and checks its text output: startup
 * reports the sky and the join, /stardust counts 520 stars and 0 constellations, and at time 18000
 * the render shows 0 vanilla stars plus the stardust layer until the toggle is bound to K and
 * pressed, after which 1500 vanilla stars render and no stardust_ line.
 */
package fr.zalvilio.stardust;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StardustStartTest {
    /**
     * JUnit gives each test method its own empty directory, so the two games never share world
     * files.
     */
    @TempDir
    Path world;

    @Test
    void bothEntrypointsRunAndTheSkyHoldsTheSeedStars() {
        StandInGame game = new StandInGame(world, 42L);

        assertTrue(game.startOutput().contains("Stardust sky initialized."), game.startOutput());
        assertTrue(game.startOutput().contains("Dev joined the game"), game.startOutput());
        assertTrue(game.type("tick", "/stardust").contains("[Dev] Stardust: 520 etoiles, 0 constellations"));
    }

    @Test
    void theMixinHidesVanillaStarsUntilTheSkyIsToggledOff() {
        StandInGame game = new StandInGame(world, 42L);
        game.type("tick", "time 18000");

        String stardustSky = game.type("render");
        assertTrue(stardustSky.contains("render: vanilla stars 0"), stardustSky);
        assertTrue(stardustSky.contains("render: stardust_stars_occluded"), stardustSky);

        String vanillaSky = game.type("bind key.stardust.toggle K", "key K", "tick", "render");
        assertTrue(vanillaSky.contains("render: vanilla stars 1500"), vanillaSky);
        assertFalse(vanillaSky.contains("render: stardust_"), vanillaSky);
    }
}
