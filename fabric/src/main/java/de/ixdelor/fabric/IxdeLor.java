/*
 * Fabric client entry point that ties the relay network client to the game's account, entity and
 * connection events. The client, skin service and team-tag storage are built as fields before
 * onInitializeClient runs. onInitializeClient then registers packets and listeners, connects, and
 * hooks three events. On each tick it watches the logged-in profile id and either ticks the
 * provider or resets and reconnects on an account switch. Player unloads send a view-leave packet,
 * and leaving a game server clears cached skins and tags. The static instance is how mixins and
 * packet listeners reach this shared state.
 */
package de.ixdelor.fabric;

import com.mojang.authlib.exceptions.AuthenticationException;

import de.ixdelor.fabric.packet.NotificationsPacketListener;
import de.ixdelor.fabric.packet.TextureUpdatePacketListener;
import de.ixdelor.fabric.skin.HDSkinService;
import de.ixdelor.fabric.tag.TeamTagStorage;
import de.ixdelor.protocol.client.NetworkClient;
import de.ixdelor.protocol.client.handler.auth.MemoryCustomAuthHandler;
import de.ixdelor.protocol.client.provider.ClientProvider;
import de.ixdelor.protocol.packets.IxdeLorPacketRegistrar;
import de.ixdelor.protocol.packets.core.view.PacketClientViewLeave;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IxdeLor implements ClientModInitializer
{

    /**
     * Set in onInitializeClient; until then getInstance returns null, which the render mixin and
     * texture listener check for.
     */
    private static IxdeLor instance;

    /**
     * Passed to ClientProvider together with the platform name "Fabric" and the running game
     * version name.
     */
    private static final int ADDON_VERSION = 7;

    public static final Logger LOGGER = LoggerFactory.getLogger("ixdelor-fabric");

    /**
     * The username supplier and the auth callback run when the network client asks for them. The
     * callback joins the given server id through the session service and returns true, or logs and
     * returns false if authentication throws.
     */
    private final ClientProvider clientProvider = new ClientProvider(
            NetworkClient.create(
                    "relay.texture-host.example", 7008,  new ClientLogger(),
                    () -> Minecraft.getInstance().getUser().getName(),
                    serverId ->
                    {
                        try
                        {
                            Minecraft.getInstance().services().sessionService().joinServer(
                                    Minecraft.getInstance().getUser().getProfileId(),
                                    Minecraft.getInstance().getUser().getAccessToken(),
                                    serverId
                            );

                            return true;
                        }
                        catch(AuthenticationException exception)
                        {
                            LOGGER.error("Unable to authenticate to account", exception);
                        }

                        return false;
                    }
            ),
            "Fabric",
            SharedConstants.getCurrentVersion().name(),
            ADDON_VERSION
    );

    /**
     * Shares the same NetworkClient instance the provider wraps.
     */
    private final HDSkinService skinService = new HDSkinService(this.clientProvider.getClient());

    private final TeamTagStorage teamTagStorage = new TeamTagStorage();

    @Override
    public void onInitializeClient()
    {
        instance = this;

        // Handlers, packet types and listeners are all registered before connect(), so packets
        // arriving right after connecting can already be decoded and dispatched.
        this.clientProvider.getClient().setCustomAuthHandler(new MemoryCustomAuthHandler());
        this.clientProvider.getClient().registerPackets(new IxdeLorPacketRegistrar());
        this.clientProvider.getClient().getPacketListenerRegistry().registerListeners(new TextureUpdatePacketListener());
        this.clientProvider.getClient().getPacketListenerRegistry().registerListeners(new NotificationsPacketListener());
        this.clientProvider.getClient().getPacketListenerRegistry().registerListeners(this.teamTagStorage);

        this.clientProvider.connect();

        // Holds the last seen profile id as a string; an AtomicReference gives the tick lambda a
        // mutable holder it can capture.
        AtomicReference<String> uuid = new AtomicReference<>();

        // Reset state and reconnect when the logged-in account changes
        ClientTickEvents.START_CLIENT_TICK.register(client ->
        {
            UUID currentUniqueId = Minecraft.getInstance().getUser().getProfileId();
            // No profile id yet: skip the tick entirely, including the provider tick.
            if(currentUniqueId == null)
            {
                return;
            }

            String last = uuid.get();
            // First id seen is only recorded; the provider is not ticked on this tick.
            if(last == null)
            {
                uuid.set(currentUniqueId.toString());
            }
            else if(!last.equals(currentUniqueId.toString()))
            {
                // Account switched, e.g. id A then id B: skins and tags cached under A are dropped
                // before reconnecting.
                uuid.set(currentUniqueId.toString());

                this.skinService.clear();
                this.teamTagStorage.removeAll();
                // The old account's connection is closed first, so the reconnect logs in as the new one.
                this.clientProvider.getClient().disconnect();
                this.clientProvider.reconnect();
            }
            else
            {
                // The provider is ticked only while the same account stays logged in.
                this.clientProvider.tick();
            }
        });


        ClientEntityEvents.ENTITY_UNLOAD.register((entity, world) ->
        {
            // Only player entities, and only while connected, produce a view-leave packet carrying
            // the entity's UUID.
            if(entity instanceof Player && this.getClient().isConnected())
            {
                this.getClient().sendPacket(new PacketClientViewLeave(entity.getUUID()));
            }
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
        {
            // Leaving a game server drops cached skins and tags; the relay connection itself is
            // left open.
            this.skinService.clear();
            this.teamTagStorage.removeAll();
        });
    }

    public static IxdeLor getInstance()
    {
        return instance;
    }

    public NetworkClient getClient()
    {
        return this.clientProvider.getClient();
    }

    public HDSkinService getSkinService()
    {
        return skinService;
    }

    public TeamTagStorage getTeamTagStorage()
    {
        return teamTagStorage;
    }

}
