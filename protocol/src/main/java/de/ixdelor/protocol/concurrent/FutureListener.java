/*
 * Receives a future's outcome through one of three callbacks: null result, non-null result, or
 * cancellation.
 */
package de.ixdelor.protocol.concurrent;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

public interface FutureListener<T> extends EventListener {

    void nullResult();

    void nonNullResult(@NotNull T result);

    void cancelled();
}
