// Stand-in for Velocity natives: a stream cipher that works on a buffer in place.
package com.velocitypowered.natives.encryption;

import io.netty.buffer.ByteBuf;

public interface VelocityCipher {

  /**
   * Encrypts or decrypts the readable bytes of source in place.
   */
  void process(ByteBuf source);

  void close();
}
