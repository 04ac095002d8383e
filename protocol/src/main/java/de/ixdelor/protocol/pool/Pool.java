package de.ixdelor.protocol.pool;

import org.jetbrains.annotations.NotNull;

/**
 * A generic pool implementation.
 *
 * @param <T> The type of the pool.
 */
public interface Pool<T>
{

    /**
     * Takes or creates a new instance.
     *
     * @return The new instance - never null.
     */
    @NotNull
    T take();

    /**
     * Frees the given instance.
     *
     * @param instance The instance which should be freed.
     */
    void free(@NotNull T instance);
}
