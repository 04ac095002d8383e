// Stand-in for Velocity natives: the compressor on java.util.zip.
package com.velocitypowered.natives.compression;

import io.netty.buffer.ByteBuf;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class JdkCompressor implements VelocityCompressor {

  private final Deflater deflater;
  private final Inflater inflater = new Inflater();
  private final byte[] chunk = new byte[8192];

  public JdkCompressor(int level) {
    this.deflater = new Deflater(level);
  }

  @Override
  public void inflate(ByteBuf source, ByteBuf destination, int uncompressedSize) throws DataFormatException {
    byte[] input = new byte[source.readableBytes()];
    source.readBytes(input);
    byte[] output = new byte[uncompressedSize];
    try {
      this.inflater.setInput(input);
      int written = 0;
      while (written < uncompressedSize && !this.inflater.finished()) {
        int count = this.inflater.inflate(output, written, uncompressedSize - written);
        if (count == 0 && (this.inflater.needsInput() || this.inflater.needsDictionary())) {
          break;
        }
        written += count;
      }
      if (written != uncompressedSize || !this.inflater.finished()) {
        throw new DataFormatException("Expected " + uncompressedSize + " bytes, inflated " + written);
      }
      destination.writeBytes(output);
    } finally {
      this.inflater.reset();
    }
  }

  @Override
  public void deflate(ByteBuf source, ByteBuf destination) {
    byte[] input = new byte[source.readableBytes()];
    source.readBytes(input);
    try {
      this.deflater.setInput(input);
      this.deflater.finish();
      while (!this.deflater.finished()) {
        destination.writeBytes(this.chunk, 0, this.deflater.deflate(this.chunk));
      }
    } finally {
      this.deflater.reset();
    }
  }

  /**
   * Unlike Velocity's own Java compressor, this sets no disposed flag, so a later inflate or
   * deflate fails inside the JDK zlib classes instead of at Velocity's check.
   */
  @Override
  public void close() {
    this.deflater.end();
    this.inflater.end();
  }
}
