// Stand-in for the game's mod loader (Fabric loader): the client entrypoint of a mod.
package net.fabricmc.api;

public interface ClientModInitializer {

    void onInitializeClient();
}
