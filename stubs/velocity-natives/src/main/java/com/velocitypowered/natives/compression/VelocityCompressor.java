// Stand-in for Velocity natives: zlib compression between two buffers.
package com.velocitypowered.natives.compression;

import io.netty.buffer.ByteBuf;

import java.util.zip.DataFormatException;

public interface VelocityCompressor {

  /**
   * Reads all of source and writes exactly uncompressedSize bytes to destination.
   */
  void inflate(ByteBuf source, ByteBuf destination, int uncompressedSize) throws DataFormatException;

  /**
   * Reads all of source and writes its compressed form to destination.
   */
  void deflate(ByteBuf source, ByteBuf destination) throws DataFormatException;

  void close();
}
