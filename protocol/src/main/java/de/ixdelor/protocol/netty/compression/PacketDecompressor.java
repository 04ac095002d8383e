/*
 * Undoes the size-prefixed format PacketCompressor writes: each frame starts with an int, where 0
 * means the rest is raw and any other value gives the inflated length, which must not be below the
 * threshold.
 */
package de.ixdelor.protocol.netty.compression;

import com.velocitypowered.natives.compression.VelocityCompressor;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

/**
 * Reverses PacketCompressor: a size of 0 means the packet follows uncompressed.
 */
public class PacketDecompressor extends MessageToMessageDecoder<ByteBuf> {

  private final int threshold;
  private final VelocityCompressor compressor;

  public PacketDecompressor(int threshold, VelocityCompressor compressor) {
    this.threshold = threshold;
    this.compressor = compressor;
  }

  @Override
  protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
    int size = msg.readInt();
    if (size == 0) {
      // A retained slice shares msg's memory, so no copy is made; the retain balances the release
      // the decoder does after decode.
      out.add(msg.readRetainedSlice(msg.readableBytes()));
      return;
    }
    if (size < this.threshold) {
      // The compressor sends anything under the threshold raw behind a 0 header, so with threshold
      // 32 a header of 10 marks a frame it could not have produced.
      throw new DecoderException("Compressed packet of " + size + " bytes is below the threshold " + this.threshold);
    }

    ByteBuf uncompressed = ctx.alloc().heapBuffer(size);
    try {
      this.compressor.inflate(msg, uncompressed, size);
      out.add(uncompressed);
    } catch (Exception exception) {
      // The buffer never reached out, so nothing else would release it.
      uncompressed.release();
      throw exception;
    }
  }

  @Override
  public void handlerRemoved(ChannelHandlerContext ctx) {
    this.compressor.close();
  }

}
