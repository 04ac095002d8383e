/*
 * Adapts the protocol library's InternalLogger interface to an SLF4J logger named after this
 * class, passing each message straight to the matching SLF4J level.
 */
package de.ixdelor.fabric;

import de.ixdelor.protocol.logger.InternalLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientLogger implements InternalLogger
{

    private static final Logger LOGGER = LoggerFactory.getLogger(ClientLogger.class);

    @Override
    public void handleException(@NotNull Throwable throwable) {
        LOGGER.error("An error occurred", throwable);
    }

    @Override
    public void debug(@NotNull String message) {
        LOGGER.debug(message);
    }

    @Override
    public void info(@NotNull String message) {
        LOGGER.info(message);
    }

    @Override
    public void warn(@NotNull String message)
    {
        LOGGER.warn(message);
    }

    @Override
    public void error(@NotNull String message, @Nullable Throwable throwable)
    {
        // The null check picks the SLF4J overload without a throwable, so a missing cause is
        // logged as a plain message instead of being passed as null.
        if(throwable != null) {
            LOGGER.error(message, throwable);
        } else {
            LOGGER.error(message);
        }
    }

}
