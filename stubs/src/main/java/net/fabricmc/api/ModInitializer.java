// Stand-in for Fabric Loader, which is not served here: the common (main) entrypoint interface.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
