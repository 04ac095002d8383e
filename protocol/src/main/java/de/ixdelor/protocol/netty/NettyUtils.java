package de.ixdelor.protocol.netty;

import de.ixdelor.protocol.TrafficStats;
import de.ixdelor.protocol.listener.PacketListenerRegistry;
import de.ixdelor.protocol.logger.InternalLogger;
import de.ixdelor.protocol.netty.handler.PacketListenerEndpoint;
import de.ixdelor.protocol.netty.packet.PacketDecoder;
import de.ixdelor.protocol.netty.packet.PacketEncoder;
import de.ixdelor.protocol.registry.PacketRegistry;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;

/**
 * Builds the pipeline every connection uses. Inbound: frame-decoder, packet-decoder, endpoint;
 * outbound: packet-encoder, frame-encoder. Cipher and compression are inserted later, next to the
 * frame and packet handlers.
 */
public final class NettyUtils {

  /**
   * Frames carry a 4-byte length in front.
   */
  private static final int LENGTH_FIELD_SIZE = 4;

  /**
   * 2 MiB, 2,097,152 bytes; a longer frame length makes the frame decoder fail.
   */
  private static final int MAX_FRAME_LENGTH = 2 * 1024 * 1024;

  private NettyUtils() {
  }

  public static EventLoopGroup newEventLoopGroup(int threads) {
    return new NioEventLoopGroup(threads);
  }

  public static Class<? extends Channel> socketChannelClass() {
    return NioSocketChannel.class;
  }

  public static void initChannel(Channel channel, InternalLogger logger, PacketRegistry packetRegistry,
                                 PacketListenerRegistry listenerRegistry) {
    // Framing goes in first so it sits at the head, ahead of the packet handlers added below.
    addLengthSerializers(channel);
    channel.pipeline()
        .addLast("packet-decoder", new PacketDecoder(packetRegistry, TrafficStats.TrafficDirection.TCP_IN))
        .addLast("packet-encoder", new PacketEncoder(packetRegistry, TrafficStats.TrafficDirection.TCP_OUT))
        .addLast("endpoint", new PacketListenerEndpoint(logger, listenerRegistry));
  }

  /**
   * Puts the length framing at the front of the pipeline; a pipeline that has it already is left as
   * it is.
   */
  public static void addLengthSerializers(Channel channel) {
    ChannelPipeline pipeline = channel.pipeline();
    if (pipeline.get("frame-decoder") == null) {
      // Length at offset 0, 4 bytes, no adjustment, and all 4 bytes stripped: a frame of length 5
      // and 5 body bytes reaches the packet decoder as a 5-byte buffer.
      pipeline.addFirst("frame-decoder", new LengthFieldBasedFrameDecoder(
          MAX_FRAME_LENGTH, 0, LENGTH_FIELD_SIZE, 0, LENGTH_FIELD_SIZE));
    }
    if (pipeline.get("frame-encoder") == null) {
      // Outbound data flows from tail to head, so the prepender runs after the packet encoder.
      // frame-decoder exists here because the step above ensures it.
      pipeline.addAfter("frame-decoder", "frame-encoder", new LengthFieldPrepender(LENGTH_FIELD_SIZE));
    }
  }

}
