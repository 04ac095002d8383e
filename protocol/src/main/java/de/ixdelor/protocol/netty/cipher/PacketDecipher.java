/*
 * Decrypts each incoming buffer in place with the native cipher and hands the same buffer on to
 * the frame decoder; the cipher is closed when the handler is removed.
 */
package de.ixdelor.protocol.netty.cipher;

import com.velocitypowered.natives.encryption.VelocityCipher;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

/**
 * Decrypts every incoming buffer in place, before the frames are split.
 */
public class PacketDecipher extends MessageToMessageDecoder<ByteBuf> {

  private final VelocityCipher cipher;

  public PacketDecipher(VelocityCipher cipher) {
    this.cipher = cipher;
  }

  @Override
  protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) {
    this.cipher.process(msg);
    // MessageToMessageDecoder releases msg after decode, so the extra retain keeps the passed-on
    // buffer readable.
    out.add(msg.retain());
  }

  @Override
  public void handlerRemoved(ChannelHandlerContext ctx) {
    this.cipher.close();
  }

}
