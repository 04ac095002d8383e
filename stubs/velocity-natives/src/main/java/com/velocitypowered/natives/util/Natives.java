// Stand-in for Velocity natives (not served by any registry here): only what the protocol calls,
// backed by the JDK's zlib and AES/CFB8 instead of native code.
package com.velocitypowered.natives.util;

import com.velocitypowered.natives.compression.JdkCompressor;
import com.velocitypowered.natives.compression.VelocityCompressorFactory;
import com.velocitypowered.natives.encryption.JdkCipher;
import com.velocitypowered.natives.encryption.VelocityCipherFactory;

import java.util.function.Supplier;

public final class Natives {

  /**
   * Always the JDK-backed factory here; Velocity's loader picks native code where supported.
   */
  public static final Supplier<VelocityCompressorFactory> compress = () -> JdkCompressor::new;

  public static final Supplier<VelocityCipherFactory> cipher = () -> JdkCipher.FACTORY;

  private Natives() {
  }
}
