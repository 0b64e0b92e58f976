// Stand-in for Fabric Loader, which is not served here: its launcher. It sets up the real Mixin library
// once per JVM (own service, side CLIENT, the configs listed in every fabric.mod.json) and hands out a
// fresh game class loader per start, so two starts share no static state.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * main loads the class named by args[0] in a new game class loader, makes that loader the thread's
 * context loader and calls the class's main with the remaining arguments; transform passes class
 * bytes through the one shared transformer, serialized by the class lock.
 */
public final class StandInLauncher {
    private static IMixinTransformer transformer;

    private StandInLauncher() {
    }

    public static void main(String[] args) throws Exception {
        ClassLoader loader = createGameClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        Method main = Class.forName(args[0], true, loader).getMethod("main", String[].class);
        main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }

    public static ClassLoader createGameClassLoader() {
        setUpMixin();
        return new GameClassLoader(StandInLauncher.class.getClassLoader());
    }

    static synchronized byte[] transform(String name, byte[] bytes) {
        return transformer.transformClassBytes(name, name, bytes);
    }

    private static synchronized void setUpMixin() {
        if (transformer != null) {
            return;
        }
        if (System.getProperty("org.slf4j.simpleLogger.logFile") == null) {
            System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        }
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        System.setProperty("mixin.bootstrapService", StandInMixinService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        try {
            Enumeration<URL> mods = StandInLauncher.class.getClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                addMixinConfigs(mods.nextElement());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.INIT);
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        transformer = service.createTransformer();
    }

    private static void addMixinConfigs(URL modJson) throws IOException {
        try (Reader reader = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("mixins")) {
                for (JsonElement entry : json.getAsJsonArray("mixins")) {
                    // Object entries are added whatever their environment field says, unlike
                    // Fabric Loader, which skips configs meant for the other side.
                    Mixins.addConfiguration(entry.isJsonObject()
                            ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
                }
            }
        }
    }
}
