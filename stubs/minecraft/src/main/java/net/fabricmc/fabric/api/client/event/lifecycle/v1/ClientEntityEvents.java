// Stand-in for the game's mod API (Fabric API): entity events of the client world.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public final class ClientEntityEvents {

    public static final Event<Unload> ENTITY_UNLOAD = new Event<>(listeners -> (entity, world) -> {
        for (Unload listener : listeners) {
            listener.onUnload(entity, world);
        }
    });

    private ClientEntityEvents() {
    }

    @FunctionalInterface
    public interface Unload {

        void onUnload(Entity entity, ClientLevel world);
    }
}
