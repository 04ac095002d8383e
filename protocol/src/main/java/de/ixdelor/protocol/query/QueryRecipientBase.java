package de.ixdelor.protocol.query;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.component.NetworkComponentBase;
import de.ixdelor.protocol.concurrent.ListeningFuture;
import de.ixdelor.protocol.concurrent.ListeningFutureWrapperPool;
import de.ixdelor.protocol.listener.PacketListenerRegistry;
import de.ixdelor.protocol.pool.Pool;

import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * A base implementation of a {@link QueryRecipient} which will operate over query- and response-packets.
 * This class also manages dead-listeners cleanup using the {@link #setDefaultQueryTimeout(long, TimeUnit)} method.
 */
public abstract class QueryRecipientBase extends NetworkComponentBase implements QueryRecipient
{

    /**
     * One scheduler thread, shared by every instance, runs all timeout sweeps.
     */
    protected static final ScheduledExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor(runnable ->
    {
        // A daemon thread, so a timeout sweep does not keep the application from exiting.
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });

    protected final AtomicInteger currentQueryId = new AtomicInteger();
    /**
     * Indexed directly by query id. sendQuery only fills slots 1 to 32766, and slot 0 stays empty.
     */
    protected final FutureWrapper[] queryHandlers = new FutureWrapper[Short.MAX_VALUE];
    protected final Pool<FutureWrapper> futurePool = new ListeningFutureWrapperPool<>();

    protected ScheduledFuture<?> runner;

    public QueryRecipientBase(String host, int port, PacketListenerRegistry packetListenerRegistry)
    {
        super(host, port, packetListenerRegistry);
    }

    @Override
    @NotNull
    public ListeningFuture<PacketBase> sendQuery(@NotNull PacketBase packet)
    {
        // wrap around to 1 before the id leaves the range of the handler array (0 is never used as query id)
        int queryId = this.currentQueryId.incrementAndGet();
        // Example: after id 32766 the next increment gives 32767, which is past the last index, so
        // the id restarts at 1. Ids therefore always fit the cast to short below.
        if (queryId >= Short.MAX_VALUE)
        {
            // Only the first thread past the limit finds it there and restarts at 1; the others
            // count on from it.
            queryId = this.currentQueryId.updateAndGet(id -> id >= Short.MAX_VALUE ? 1 : id + 1);
        }
        FutureWrapper future = this.futurePool.take();
        // The handler is registered before the packet is sent, so a response that arrives at once
        // still finds it.
        this.queryHandlers[queryId] = future;
        packet.setQueryId((short) queryId);

        sendPacket(packet);
        return future.getFuture();
    }

    @Override
    @NotNull
    public Optional<ListeningFuture<PacketBase>> getQueryHandler(short queryId)
    {
        // Accepts only ids 1 to 32766. Negative or zero ids from the wire give an empty result.
        if (queryId >= 0 && queryId < Short.MAX_VALUE && queryId != 0)
        {
            FutureWrapper wrapper = this.queryHandlers[queryId];
            if (wrapper == null)
            {
                return Optional.empty();
            }
            return Optional.of(wrapper.getFuture());
        }
        return Optional.empty();
    }

    @Override
    public void clearQuery(short queryId)
    {
        if (queryId >= 0 && queryId < Short.MAX_VALUE && queryId != 0)
        {
            FutureWrapper future;
            // Read and cleared under the lock the timeout sweep takes, so only one of them frees
            // the wrapper.
            synchronized (this.queryHandlers)
            {
                future = this.queryHandlers[queryId];
                if (future == null)
                {
                    return;
                }
                // The slot is cleared before the wrapper goes back to the pool, so a later lookup
                // cannot return a pooled wrapper.
                this.queryHandlers[queryId] = null;
            }
            // An answered future stays with the caller of sendQuery, who may still add listeners;
            // only an unanswered one is reused.
            if (!future.getFuture().isDone())
            {
                this.futurePool.free(future);
            }
        }
    }

    /**
     * Used by the sweep, which has already nulled the array slot itself.
     */
    private void clearQuery(@NotNull FutureWrapper future)
    {
        this.futurePool.free(future);
    }

    @Override
    public synchronized void setDefaultQueryTimeout(long timeout, @NotNull TimeUnit timeUnit)
    {
        // reset previous timer thread
        if (this.runner != null)
        {
            // cancel(true) may interrupt a sweep that is currently running.
            this.runner.cancel(true);
            this.runner = null;
        }
        // convert the given unit to milliseconds
        long milliTimeout = timeUnit.toMillis(timeout);
        // The first sweep runs after one timeout and then once every timeout. A query can
        // therefore live almost twice the timeout: with 5 s, a query registered just after a sweep
        // is cancelled about 10 s later.
        this.runner = EXECUTOR_SERVICE.scheduleAtFixedRate(() ->
        {
            // iterate over all saved query handlers
            for (short i = 0; i < Short.MAX_VALUE; i++)
            {
                FutureWrapper wrapper = this.queryHandlers[i];
                if (wrapper == null || wrapper.isInvalid())
                {
                    continue;
                }

                // if the wrapper has now expired
                if (wrapper.getRegisterTime() + milliTimeout <= System.currentTimeMillis())
                {
                    // cancel it and remove the query future from our handler map, unless clearQuery
                    // took it first
                    synchronized (this.queryHandlers)
                    {
                        if (this.queryHandlers[i] != wrapper)
                        {
                            continue;
                        }
                        this.queryHandlers[i] = null;
                    }
                    // The future is cancelled before its wrapper returns to the pool; an answered
                    // one stays with the caller of sendQuery.
                    if (wrapper.getFuture().cancel(true))
                    {
                        clearQuery(wrapper);
                    }
                }
            }
        }, timeout, timeout, timeUnit);
    }
}
