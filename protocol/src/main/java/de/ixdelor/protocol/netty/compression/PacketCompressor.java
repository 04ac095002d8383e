package de.ixdelor.protocol.netty.compression;

import com.velocitypowered.natives.compression.VelocityCompressor;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes an int with the uncompressed size and the deflated packet, or 0 and the packet as it is
 * when it is smaller than the threshold.
 */
public class PacketCompressor extends MessageToByteEncoder<ByteBuf> {

  private final int threshold;
  private final VelocityCompressor compressor;

  public PacketCompressor(int threshold, VelocityCompressor compressor) {
    this.threshold = threshold;
    this.compressor = compressor;
  }

  @Override
  protected void encode(ChannelHandlerContext ctx, ByteBuf msg, ByteBuf out) throws Exception {
    int size = msg.readableBytes();
    // With threshold 256, a 100-byte packet goes out as int 0 and the 100 bytes. A packet of 256
    // or 300 bytes is deflated behind its size.
    if (size < this.threshold) {
      out.writeInt(0);
      out.writeBytes(msg);
    } else {
      out.writeInt(size);
      this.compressor.deflate(msg, out);
    }
  }

  @Override
  public void handlerRemoved(ChannelHandlerContext ctx) {
    // Frees the compressor when the handler is removed.
    this.compressor.close();
  }

}
