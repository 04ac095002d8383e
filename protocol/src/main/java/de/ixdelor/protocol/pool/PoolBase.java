package de.ixdelor.protocol.pool;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link Pool} implementation with usage of an instance-local {@link Queue}.
 */
public abstract class PoolBase<T> implements Pool<T>
{

    private volatile Queue<T> queue;

    @NotNull
    protected Queue<T> getQueue()
    {
        // The queue is created on first access; subclasses reach it only through this getter.
        if (this.queue == null)
        {
            this.queue = new ConcurrentLinkedQueue<>();
        }
        return this.queue;
    }
}
