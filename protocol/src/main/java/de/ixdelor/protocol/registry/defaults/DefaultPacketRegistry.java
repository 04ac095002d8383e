/*
 * Maps packet ids and listening states to packet classes. `registerPacket` reads the `@PacketId`
 * annotation, rejects an id whose states overlap an existing entry, and stores the class's
 * `(short)` constructor. `getPacket` finds the first entry with a matching id and builds a new
 * instance with the given version. `getPacketId` does the reverse lookup by exact class and state.
 * An entry with no listening states matches every state.
 */
package de.ixdelor.protocol.registry.defaults;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.InvalidPacketClassException;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.registry.PacketRegistry;
import de.ixdelor.protocol.state.PacketListeningState;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Range;

/**
 * Default registry implementation.
 *
 * @see PacketRegistry
 */
public class DefaultPacketRegistry implements PacketRegistry {

    /**
     * Copy-on-write, so lookups can iterate while another thread registers. Insertion order
     * decides which entry a lookup finds first.
     */
    private final Collection<DefaultPacketRegistry.RegistryEntry> registryEntries =
            new CopyOnWriteArrayList<>();

    @Override
    public @NotNull Optional<PacketBase> getPacket(
            @Range(from = 0, to = Short.MAX_VALUE) short packetId,
            short packetVersion
    ) {
        // Only the id is compared here, not the listening state. If two entries share id 121 under
        // different states, the one registered first is returned.
        for (DefaultPacketRegistry.RegistryEntry registryEntry : this.registryEntries) {
            if (registryEntry.id == packetId) {
                return Optional.of(registryEntry.newInstance(packetVersion));
            }
        }

        return Optional.empty();
    }

    @Override
    public @Nullable @Range(from = 0, to = Short.MAX_VALUE) Short getPacketId(
            @NotNull PacketListeningState state,
            @NotNull PacketBase packet
    ) {
        for (DefaultPacketRegistry.RegistryEntry registryEntry : this.registryEntries) {
            // The class must match exactly, so a subclass of a registered packet gets no id. The
            // state check treats an empty list as every state.
            if (registryEntry.constructor.getDeclaringClass().equals(packet.getClass()) &&
                    (registryEntry.listeningStates.isEmpty() || registryEntry.listeningStates.contains(state))) {
                return registryEntry.id;
            }
        }

        return null;
    }

    @Override
    public <T extends PacketBase> @NotNull PacketRegistry registerPacket(@NotNull Class<T> packetClass)
            throws InvalidPacketClassException {
        PacketId packetId = packetClass.getAnnotation(PacketId.class);
        // A class without the annotation is skipped without error, and the registry is returned
        // for chaining.
        if (packetId == null) {
            return this;
        }

        for (DefaultPacketRegistry.RegistryEntry entry : this.registryEntries) {
            // Example: an entry with id 121 in READING already exists, and a new class annotated
            // id 121 with READING arrives. The states overlap, so it throws. The same clash occurs
            // if the existing entry's state list is empty.
            if (entry.id == packetId.id() && (entry.listeningStates.isEmpty() ||
                    entry.listeningStates.stream().anyMatch(state -> Arrays.asList(packetId.listeningStates()).contains(state)))) {
                throw new InvalidPacketClassException(packetClass, "Packet with listening states " +
                        entry.listeningStates + " and packet id " + packetId.id() + " already registered");
            }
        }

        try {
            // `getConstructor` finds only public constructors. The class is stored through this
            // constructor and instantiated again for every lookup.
            Constructor<T> constructor = packetClass.getConstructor(short.class);
            this.registryEntries.add(new DefaultPacketRegistry.RegistryEntry(
                    constructor,
                    packetId.id(),
                    packetId.listeningStates()
            ));
            return this;
        } catch (NoSuchMethodException e) {
            // Don't register the class if there is no constructor taking the packet version.
            return this;
        }
    }

    /**
     * Returns the live backing list itself, so later registrations show up in it.
     */
    public @NotNull Collection<DefaultPacketRegistry.RegistryEntry> getRegistryEntries() {
        return this.registryEntries;
    }

    /**
     * The class representing a packet entry in the registry.
     */
    public static final class RegistryEntry {
        private final Constructor<? extends PacketBase> constructor;
        private final short id;
        private final Collection<PacketListeningState> listeningStates;

        /**
         * Constructs a new registry entry.
         *
         * @param constructor The constructor of the entry.
         * @param id The id of the entry.
         * @param listeningStates The listening states the entry is valid in.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public RegistryEntry(
                Constructor<? extends PacketBase> constructor,
                short id,
                PacketListeningState[] listeningStates) {
            this.constructor = constructor;
            this.id = id;
            // An empty annotation array becomes an empty list, which the lookups read as all
            // states.
            this.listeningStates = Arrays.asList(listeningStates);
        }

        private PacketBase newInstance(short packetVersion) {
            try {
                // The short is boxed to match the constructor's parameter. Anything the packet
                // constructor throws arrives wrapped in `InvocationTargetException` and is
                // rethrown unchecked.
                return this.constructor.newInstance(packetVersion);
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException exception) {
                throw new RuntimeException(exception);
            }
        }

        @Override
        public String toString() {
            // Produces, for example, "121=PacketServerDisplayChat ([READING])".
            return id + "=" +
                    constructor.getDeclaringClass().getSimpleName() +
                    " (" + this.listeningStates + ")";
        }
    }

}
