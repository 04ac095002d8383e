/*
 * Pools FutureWrapper objects so their futures are reused. take() returns a queued wrapper, or a
 * new one around a fresh DefaultListeningFuture when the queue is empty. free() resets the
 * wrapper's future before queuing it again.
 */
package de.ixdelor.protocol.concurrent;

import de.ixdelor.protocol.pool.PoolBase;
import de.ixdelor.protocol.query.FutureWrapper;

import org.jetbrains.annotations.NotNull;

public class ListeningFutureWrapperPool<T> extends PoolBase<FutureWrapper> {

    @NotNull
    @Override
    public FutureWrapper take() {
        FutureWrapper wrapper = this.getQueue().poll();
        return wrapper == null
                ? new FutureWrapper(new DefaultListeningFuture<>())
                : wrapper;
    }

    @Override
    public void free(@NotNull FutureWrapper futureWrapper) {
        // reset() drops listeners and clears the result and state, so the next taker gets a
        // running future with no leftover listeners.
        futureWrapper.getFuture().reset();
        this.getQueue().add(futureWrapper);
    }
}
