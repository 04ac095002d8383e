// Stand-in for Velocity natives: creates a compressor for a zlib level.
package com.velocitypowered.natives.compression;

public interface VelocityCompressorFactory {

  VelocityCompressor create(int level);
}
