package de.ixdelor.protocol.query;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.component.NetworkComponent;
import de.ixdelor.protocol.concurrent.ListeningFuture;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * A query recipient handles query-packages and response-packages.
 */
public interface QueryRecipient extends NetworkComponent
{

    /**
     * Sends a {@link PacketBase} to the remote destination and prepares the response.
     * This method will set the packet's queryId internally - do not set the id yourself!
     *
     * @param packet The initially send packet.
     * @return The future which will be completed if a response-packet for the sent packet was received.
     */
    @NotNull
    ListeningFuture<PacketBase> sendQuery(@NotNull PacketBase packet);

    /**
     * Tries to get the {@link ListeningFuture} for a specific queryId.
     *
     * @param queryId The query id from which the future should be obtained.
     * @return The future for the given query id - can be empty if not present.
     */
    @NotNull
    Optional<ListeningFuture<PacketBase>> getQueryHandler(short queryId);

    /**
     * Removes the query-future for the given id.
     * This method will free the internally used instance unless it was already answered.
     *
     * @param queryId The id from which the in the query saved future should be cleared.
     */
    void clearQuery(short queryId);

    /**
     * Sets the default query timeout.
     * Every registered and not completed query-future will now be canceled after the specified duration.
     * A previously set timeout-timer is replaced.
     *
     * @param timeout  The timeout after which a pending query-future should be canceled.
     * @param timeUnit The time-unit in which the time is set.
     */
    void setDefaultQueryTimeout(long timeout, @NotNull TimeUnit timeUnit);
}
