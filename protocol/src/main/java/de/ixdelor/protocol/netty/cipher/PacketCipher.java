/*
 * Encrypts each outgoing buffer in place with the native cipher and passes the same buffer on,
 * then closes the cipher when the handler leaves the pipeline.
 */
package de.ixdelor.protocol.netty.cipher;

import com.velocitypowered.natives.encryption.VelocityCipher;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

/**
 * Encrypts every outgoing buffer in place.
 */
public class PacketCipher extends MessageToMessageEncoder<ByteBuf> {

  private final VelocityCipher cipher;

  public PacketCipher(VelocityCipher cipher) {
    this.cipher = cipher;
  }

  @Override
  protected void encode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) {
    this.cipher.process(msg);
    // The encoder releases msg after encode returns, so the retain keeps it alive for the next
    // handler.
    out.add(msg.retain());
  }

  @Override
  public void handlerRemoved(ChannelHandlerContext ctx) {
    this.cipher.close();
  }

}
