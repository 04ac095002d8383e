/*
 * A Future that is completed by hand, tells its registered listeners the outcome, and can be reset
 * to run again, so one instance can be reused. Besides the standard waits, it offers getNow
 * without blocking, waits that ignore interrupts, and await, which waits on an executor with a
 * timeout and reports to the listeners. The keepListeners flag on reset decides whether listeners
 * carry over to the next use.
 */
package de.ixdelor.protocol.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ListeningFuture<T> extends Future<T> {

    @Nullable
    T getNow(@Nullable T valueIfAbsent);

    @Nullable
    T getUninterruptedly();

    void awaitUninterruptedly();

    void await(long timeout, @NotNull TimeUnit unit, @NotNull Executor executor);

    void complete(@Nullable T t);

    void completeAndReset(@Nullable T t);

    void completeAndReset(@Nullable T t, boolean keepListeners);

    void reset();

    void reset(boolean keepListeners);

    @NotNull
    ListeningFuture<T> addListener(@NotNull FutureListener<T> listener);

    @NotNull
    ListeningFuture<T> removeListener(@NotNull FutureListener<T> listener);

    @NotNull
    ListeningFuture<T> unregisterAllListeners();

    int getListenerCount();

    @Nullable
    FutureListener<T>[] getListeners();
}
