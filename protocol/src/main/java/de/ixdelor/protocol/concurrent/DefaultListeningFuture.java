package de.ixdelor.protocol.concurrent;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A future that reset returns to RUNNING, so the same instance can be reused from a pool. A null
 * result is allowed and reaches listeners through nullResult.
 */
public class DefaultListeningFuture<T> implements ListeningFuture<T> {

    private static final byte RUNNING = 0x00;
    private static final byte DONE = 0x01;
    private static final byte CANCELLED = 0x02;
    private static final byte RESET = 0x03;

    /**
     * Sleeps roughly one nanosecond, depending on the OS timer. It is the polling step of both
     * waiting loops.
     */
    private static void waitOne() throws InterruptedException {
        Thread.sleep(0L, 1);
    }

    private final Object monitor = new Object();

    private final AtomicInteger state = new AtomicInteger(RUNNING);

    /**
     * volatile so that threads polling in get() see the value written by complete().
     */
    private volatile T result;

    private FutureListener<T>[] listeners;
    private int listenerCount;

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (this.state.get() != RUNNING) {
            return false;
        }

        this.state.set(CANCELLED);
        this.pushListenerCancelled();
        return true;
    }

    @Override
    public boolean isCancelled() {
        return this.state.get() == CANCELLED;
    }

    @Override
    public boolean isDone() {
        return this.state.get() != RUNNING;
    }

    @Override
    public T get() throws InterruptedException {
        // A non-null result needs no waiting. A null completion still ends the loop, because the
        // state has left RUNNING.
        T result = this.result;
        if (result != null) {
            return result;
        }

        T postResult;
        // Untimed waiters hold the monitor while polling, so other untimed waiters and reset()
        // block until they leave.
        synchronized (this.monitor) {
            while ((postResult = this.result) == null && this.state.get() == RUNNING) {
                waitOne();
            }
        }
        // complete writes the result before the state, so it is read again once the state has left
        // RUNNING.
        return postResult != null ? postResult : this.result;
    }

    @Override
    public T get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, TimeoutException {
        T result = this.result;
        if (result != null) {
            return result;
        }

        T postResult;
        // Polls without the monitor, so an untimed waiter holding it cannot keep this caller past
        // its timeout.
        // For example, timeout 5 SECONDS gives end = now + 5000 ms.
        long end = System.currentTimeMillis() + unit.toMillis(timeout);

        while ((postResult = this.result) == null && this.state.get() == RUNNING && System.currentTimeMillis() < end) {
            waitOne();
        }
        // Still RUNNING after the loop means the deadline passed. A cancelled future returns
        // null instead.
        if (this.state.get() == RUNNING) {
            throw new TimeoutException();
        }
        return postResult != null ? postResult : this.result;
    }

    @Nullable
    @Override
    public T getNow(@Nullable T valueIfAbsent) {
        return this.result != null ? this.result : valueIfAbsent;
    }

    @Nullable
    @Override
    public T getUninterruptedly() {
        this.awaitUninterruptedly();
        // Cancelled or reset futures give null here, never a leftover result.
        return this.state.get() == DONE ? this.result : null;
    }

    @Override
    public void awaitUninterruptedly() {
        // An interrupt does not end the wait; it is set again on the thread once the wait is over.
        boolean interrupted = false;
        while (true) {
            try {
                this.get();
                break;
            } catch (InterruptedException exception) {
                interrupted = true;
            } catch (Throwable ignored) {
                break;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void await(long timeout, @NotNull TimeUnit unit, @NotNull Executor executor) {
        // Listeners are notified from the executor with the awaited result, or null on timeout or
        // interruption. This comes on top of the notification complete() already sends.
        executor.execute(() -> {
            try {
                T result = this.get(timeout, unit);
                this.pushListener(result);
            } catch (Throwable throwable) {
                this.pushListener(null);
            }
        });
    }

    @Override
    public synchronized void complete(@Nullable T result) {
        // Only the first complete or cancel counts. Later calls are ignored.
        if (this.state.get() != RUNNING) {
            return;
        }

        // The result is written first, so a thread that sees DONE also sees the result.
        this.result = result;
        this.state.set(DONE);
        // Listeners run on the thread that calls complete.
        this.pushListener();
    }

    @Override
    public void completeAndReset(@Nullable T result) {
        this.complete(result);
        this.reset();
    }

    @Override
    public void completeAndReset(@Nullable T result, boolean keepListeners) {
        this.complete(result);
        this.reset(keepListeners);
    }

    @Override
    public void reset() {
        this.reset(false);
    }

    @Override
    public void reset(boolean keepListeners) {
        // The future's lock is taken too, so adding a listener, completing and cancelling wait for
        // the reset.
        synchronized (this.monitor) {
            synchronized (this) {
                // A future reset while still pending first gives its listeners nullResult, so they
                // are not left waiting.
                if (this.result == null && this.state.get() != DONE && this.state.get() != CANCELLED) {
                    this.state.set(RESET);
                    this.pushListener();
                }

                // With keepListeners true, the listeners stay attached for the next use of this
                // instance.
                if (!keepListeners) {
                    this.unregisterAllListeners();
                }

                this.state.set(RUNNING);
                this.result = null;
            }
        }
    }

    @NotNull
    @Override
    public synchronized ListeningFuture<T> addListener(@NotNull FutureListener<T> listener) {
        // An empty future restarts with an array of one. Otherwise every add copies to twice the
        // count, e.g. count 3 copies to length 6.
        if (this.listeners == null || this.listenerCount == 0) {
            this.listeners = new FutureListener[1];
            this.listeners[0] = listener;
        } else {
            this.listeners = Arrays.copyOf(this.listeners, this.listenerCount << 1);
            // listenerCount still holds the old count, which is the index of the first free slot
            this.listeners[this.listenerCount] = listener;
        }

        this.listenerCount++;

        // A listener added after the future finished hears the outcome at once. Adding, completing
        // and cancelling hold the future's lock, so each listener hears the outcome exactly once.
        if (this.state.get() == CANCELLED) {
            listener.cancelled();
        } else if (this.state.get() == DONE) {
            T result = this.result;
            if (result == null) {
                listener.nullResult();
            } else {
                listener.nonNullResult(result);
            }
        }
        return this;
    }

    @NotNull
    @Override
    public synchronized ListeningFuture<T> removeListener(@NotNull FutureListener<T> listener) {
        // Removing from a future without listeners does nothing.
        if (this.listeners == null || this.listeners.length <= 0) {
            return this;
        }

        if (this.listeners.length == 1) {
            if (this.listeners[0].equals(listener)) {
                this.listeners = null;
                this.listenerCount = 0;
            }
        } else {
            // only the first occurrence of the listener is removed
            for (int i = 0; i < this.listenerCount; i++) {
                if (!this.listeners[i].equals(listener)) {
                    continue;
                }

                // Shifts the tail left by one over the removed slot, e.g. length 4 and i = 1 moves
                // 2 entries.
                int listenersToMove = this.listeners.length - i - 1;
                if (listenersToMove > 0) {
                    System.arraycopy(this.listeners, i + 1, this.listeners, i, listenersToMove);
                }

                this.listenerCount--;
                break;
            }
        }

        return this;
    }

    @NotNull
    @Override
    public synchronized ListeningFuture<T> unregisterAllListeners() {
        this.listeners = null;
        this.listenerCount = 0;
        return this;
    }

    @Override
    public int getListenerCount() {
        return this.listenerCount;
    }

    @Nullable
    @Override
    public FutureListener<T>[] getListeners() {
        // Returns the backing array itself, possibly null or longer than getListenerCount(). Only
        // the first getListenerCount() entries are listeners.
        return this.listeners;
    }

    private void pushListener() {
        this.pushListener(this.result);
    }

    private void pushListener(@Nullable T result) {
        if (this.listeners == null) {
            return;
        }

        for (int i = 0; i < this.listenerCount; i++) {
            FutureListener<T> listener = this.listeners[i];
            // nonNullResult takes @NotNull, so null results, including resets and failed awaits,
            // go to nullResult.
            if (result == null) {
                listener.nullResult();
            } else {
                listener.nonNullResult(result);
            }
        }
    }

    private void pushListenerCancelled() {
        if (this.listeners == null) {
            return;
        }

        for (int i = 0; i < this.listenerCount; i++) {
            this.listeners[i].cancelled();
        }
    }
}
