// Stand-in for Fabric Loader's ModInitializer: the `main` entrypoint that Fabric calls when the game starts.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
