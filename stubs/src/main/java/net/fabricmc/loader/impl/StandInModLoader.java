// Stand-in for Fabric Loader, which is not served here: the entrypoint runner, loaded in the game class
// loader. It reads every fabric.mod.json and calls all "main" entrypoints, then all "client" ones.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class StandInModLoader {
    private StandInModLoader() {
    }

    public static void initializeMods() {
        ClassLoader loader = StandInModLoader.class.getClassLoader();
        List<String> main = new ArrayList<>();
        List<String> client = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject()
                            .getAsJsonObject("entrypoints");
                    addEntrypoints(entrypoints, "main", main);
                    addEntrypoints(entrypoints, "client", client);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Fabric Loader runs every entrypoint of a stage even when one throws and then reports the
        // failures together, but here the first exception stops all later entrypoints.
        for (String name : main) {
            create(loader, name, ModInitializer.class).onInitialize();
        }
        for (String name : client) {
            create(loader, name, ClientModInitializer.class).onInitializeClient();
        }
    }

    private static void addEntrypoints(JsonObject entrypoints, String key, List<String> out) {
        if (entrypoints != null && entrypoints.has(key)) {
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                // Fabric Loader also honours an entry's adapter and accepts Class::member
                // references, but here every value must name a class with a no-argument
                // constructor.
                out.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
        }
    }

    private static <T> T create(ClassLoader loader, String name, Class<T> type) {
        try {
            return type.cast(Class.forName(name, true, loader).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + name, e);
        }
    }
}
