/*
 * Pairs a response future with the time it was registered. A registration time of -1 marks the
 * wrapper as no longer valid, and isInvalid checks only for that value.
 */
package de.ixdelor.protocol.query;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.concurrent.ListeningFuture;

import org.jetbrains.annotations.NotNull;

/**
 * A registered wrapped {@link ListeningFuture} with a register time and a valid access flag.
 */
public final class FutureWrapper
{

    @NotNull
    private final ListeningFuture<PacketBase> future;
    /**
     * Not final because invalidate overwrites it with -1; nothing shown sets it back.
     */
    private long registerTime;

    public FutureWrapper(@NotNull ListeningFuture<PacketBase> future)
    {
        this.future = future;
        this.registerTime = System.currentTimeMillis();
    }

    @NotNull
    public ListeningFuture<PacketBase> getFuture()
    {
        return this.future;
    }

    public long getRegisterTime()
    {
        return this.registerTime;
    }

    public boolean isInvalid()
    {
        return this.registerTime == -1;
    }

    /**
     * Invalidates this instance.
     */
    public void invalidate()
    {
        this.registerTime = -1;
    }
}
