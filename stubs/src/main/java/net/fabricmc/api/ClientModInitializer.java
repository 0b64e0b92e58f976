// Stand-in for Fabric Loader, which is not served here: the client entrypoint interface.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
