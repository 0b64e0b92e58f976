// Stand-in for Minecraft's DimensionDataStorage (Minecraft is not served here): saved data read
// from data/<namespace>/<path>.json in the world folder through its codec, written back when dirty.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Loads each data type once per storage, from JSON through its codec, and saveAll writes back only
 * the entries marked dirty. This stub uses JSON files under the data folder, unlike the game,
 * which stores compressed NBT .dat files.
 */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, this::read);
    }

    public void saveAll() {
        cache.forEach((type, data) -> {
            if (data.isDirty()) {
                write(type, data);
                data.setDirty(false);
            }
        });
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = file(type);
        if (!Files.exists(file)) {
            return type.constructor().get();
        }
        try {
            return type.codec().decodeJson(JsonParser.parseString(Files.readString(file)));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        Path file = file(type);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, type.codec().encodeJson((T) data).toString());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private Path file(SavedDataType<?> type) {
        return folder.resolve("data").resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".json");
    }
}
