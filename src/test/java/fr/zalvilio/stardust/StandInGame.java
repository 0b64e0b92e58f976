package fr.zalvilio.stardust;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.fabricmc.loader.impl.launch.StandInLauncher;

/**
 * Drives the stand-in game as the README starts it: a fresh woven class loader per start, one
 * typed line at a time, reading what the game printed meanwhile.
 */
final class StandInGame {
    private final Consumer<String> game;
    private final String startOutput;

    @SuppressWarnings("unchecked")
    StandInGame(Path world, long seed) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintStream previous = System.out;
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        try {
            ClassLoader loader = StandInLauncher.createGameClassLoader();
            game = (Consumer<String>) Class.forName("net.minecraft.client.main.Main", true, loader)
                .getMethod("start", String[].class)
                .invoke(null, (Object) new String[] {world.toString(), Long.toString(seed)});
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        } finally {
            System.setOut(previous);
        }
        startOutput = output.toString(StandardCharsets.UTF_8);
    }

    /**
     * What was printed while the game started: the mods' logs and the local player joining.
     */
    String startOutput() {
        return startOutput;
    }

    /**
     * Types the lines in order and returns everything printed meanwhile.
     */
    String type(String... lines) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintStream previous = System.out;
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                game.accept(line);
            }
        } finally {
            System.setOut(previous);
        }
        return output.toString(StandardCharsets.UTF_8);
    }
}
