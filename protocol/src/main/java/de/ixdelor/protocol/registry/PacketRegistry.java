package de.ixdelor.protocol.registry;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.InvalidPacketClassException;
import de.ixdelor.protocol.state.PacketListeningState;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Range;

/**
 * A packet registry manages all packets which can be send and read.
 */
public interface PacketRegistry
{

    /**
     * Gets the created packet instance from the given id and version.
     *
     * @param packetId      The id of the packet which should be created.
     * @param packetVersion The version of the packet which should be created.
     * @return The packet instance if an packet with the given id and version is known else {@link Optional#empty()}.
     */
    @NotNull
    Optional<PacketBase> getPacket(@Range(from = 0, to = 32767) short packetId, short packetVersion);

    /**
     * Gets the id which a specific packet for a specific {@link PacketListeningState} should use.
     *
     * @param listeningState The current listening state to which the packet will be sent.
     * @param packet         The packet which should use the requested id.
     * @return The id the packet will use or <code>null</code> if the listening is incorrect or the packet is not registered.
     */
    @Nullable
    @Range(from = 0, to = 32767)
    Short getPacketId(@NotNull PacketListeningState listeningState, @NotNull PacketBase packet);

    /**
     * Registers a new packet to this registry.
     *
     * @param packetClass The class of the packet which should be registered.
     * @param <T>         The type of the packet which should be now known.
     * @return The registry in which the packet got registered.
     * @throws InvalidPacketClassException If the given packetClass is not a valid packet class.
     */
    @NotNull
    <T extends PacketBase> PacketRegistry registerPacket(@NotNull Class<T> packetClass) throws InvalidPacketClassException;
}
