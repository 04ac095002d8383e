/*
 * Ends the inbound pipeline: each decoded PacketBase is handed to the listener registry along with
 * the channel and the connection's current listening state, while any other message closes the
 * channel. The state is held per handler, starts at AUTHENTICATING and changes only through
 * setState, which also tells the registry. PacketDecoder and PacketEncoder look this handler up in
 * the pipeline to read that state. Opened and closed connections are counted in TrafficStats, and
 * exceptions close the channel before being logged.
 */
package de.ixdelor.protocol.netty.handler;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.TrafficStats;
import de.ixdelor.protocol.listener.PacketListenerRegistry;
import de.ixdelor.protocol.logger.InternalLogger;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.jetbrains.annotations.NotNull;

public class PacketListenerEndpoint extends ChannelInboundHandlerAdapter {

    private final InternalLogger logger;
    private final PacketListenerRegistry listenerRegistry;
    /**
     * Read by the packet codecs through getListeningState to choose which packets are valid; until
     * setState is called it stays AUTHENTICATING.
     */
    private PacketListeningState state = PacketListeningState.AUTHENTICATING;

    public PacketListenerEndpoint(InternalLogger logger, PacketListenerRegistry listenerRegistry) {
        this.logger = logger;
        this.listenerRegistry = listenerRegistry;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (!(msg instanceof PacketBase)) {
            // Waits for the close to finish before returning, and the message is not passed to any
            // listener.
            ctx.channel().close().syncUninterruptibly();
            return;
        }

        this.listenerRegistry.callPacketReceive((PacketBase) msg, this.state, ctx.channel());
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) {
        // Flushes writes queued while this read batch was handled, so code that writes during
        // packet handling needs no flush of its own.
        ctx.flush();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        TrafficStats.handleTraffic(TrafficStats.TrafficDirection.CONNECTIONS_OPEN, 1);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        ctx.channel().close();
        this.logger.handleException(cause);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        this.listenerRegistry.callChannelInactive(ctx.channel());
        TrafficStats.handleTraffic(TrafficStats.TrafficDirection.CONNECTIONS_CLOSE, 1);
    }

    @Override
    public void channelWritabilityChanged(ChannelHandlerContext ctx) {
        Channel channel = ctx.channel();

        if (!channel.isActive() && !channel.isWritable() && !channel.isOpen()) {
            channel.close().syncUninterruptibly();
            this.listenerRegistry.callChannelInactive(channel);
        }
    }

    @NotNull
    public PacketListeningState getListeningState() {
        return this.state;
    }

    public void setState(@NotNull Channel channel, @NotNull PacketListeningState state) {
        this.state = state;
        this.listenerRegistry.callStateChange(channel, state);
    }
}
