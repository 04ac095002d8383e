package de.ixdelor.protocol.netty;

import de.ixdelor.protocol.packets.general.PacketDisconnect;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Field codecs shared by all packets. Byte arrays and strings are written as an int length and the
 * bytes; nullable values get a leading presence flag. The maximum length is checked on both sides:
 * bytes for arrays, characters for strings.
 */
public final class ByteBufUtil {

  /**
   * The limit of the disconnect message that closeWithReason sends.
   */
  private static final int MAX_REASON_LENGTH = 128;

  private ByteBufUtil() {
  }

  /**
   * The wire form is a 4-byte length and the bytes: 3 bytes take 7, and an empty array takes only
   * the 4-byte zero.
   */
  public static void writeBytes(byte @NotNull [] bytes, @NotNull ByteBuf buffer, int maxLength) {
    if (bytes.length > maxLength) {
      throw new EncoderException("Byte array of " + bytes.length + " bytes exceeds " + maxLength);
    }
    buffer.writeInt(bytes.length);
    buffer.writeBytes(bytes);
  }

  public static byte @NotNull [] readBytes(@NotNull ByteBuf buffer, int maxLength) {
    int length = buffer.readInt();
    // readInt is signed, so a negative length is rejected here as well. The check keeps the
    // allocation within maxLength before any bytes are read.
    if (length < 0 || length > maxLength) {
      throw new DecoderException("Byte array of " + length + " bytes exceeds " + maxLength);
    }
    byte[] bytes = new byte[length];
    // Throws if the buffer holds fewer than length readable bytes.
    buffer.readBytes(bytes);
    return bytes;
  }

  public static void writeNullableBytes(byte @Nullable [] bytes, @NotNull ByteBuf buffer, int maxLength) {
    buffer.writeBoolean(bytes != null);
    if (bytes != null) {
      writeBytes(bytes, buffer, maxLength);
    }
  }

  public static byte @Nullable [] readNullableBytes(@NotNull ByteBuf buffer, int maxLength) {
    // A false flag yields null and reads nothing more.
    return buffer.readBoolean() ? readBytes(buffer, maxLength) : null;
  }

  public static void writeStringUTF8(@NotNull String value, @NotNull ByteBuf buffer, int maxLength) {
    if (value.length() > maxLength) {
      throw new EncoderException("String of " + value.length() + " characters exceeds " + maxLength);
    }
    // One character takes at most three UTF-8 bytes.
    writeBytes(value.getBytes(StandardCharsets.UTF_8), buffer, maxLength * 3);
  }

  public static @NotNull String readStringUTF8(@NotNull ByteBuf buffer, int maxLength) {
    // The byte limit alone lets more characters through: with maxLength 10, 30 ASCII bytes decode
    // to 30 characters, so the character count is checked again.
    String value = new String(readBytes(buffer, maxLength * 3), StandardCharsets.UTF_8);
    if (value.length() > maxLength) {
      throw new DecoderException("String of " + value.length() + " characters exceeds " + maxLength);
    }
    return value;
  }

  public static void writeNullableStringUTF8(@Nullable String value, @NotNull ByteBuf buffer, int maxLength) {
    buffer.writeBoolean(value != null);
    if (value != null) {
      writeStringUTF8(value, buffer, maxLength);
    }
  }

  public static @Nullable String readNullableStringUTF8(@NotNull ByteBuf buffer, int maxLength) {
    return buffer.readBoolean() ? readStringUTF8(buffer, maxLength) : null;
  }

  public static void writeUUID(@NotNull UUID uniqueId, @NotNull ByteBuf buffer) {
    buffer.writeLong(uniqueId.getMostSignificantBits());
    buffer.writeLong(uniqueId.getLeastSignificantBits());
  }

  public static @NotNull UUID readUUID(@NotNull ByteBuf buffer) {
    // Java evaluates arguments left to right, so the high bits are read first, matching writeUUID.
    return new UUID(buffer.readLong(), buffer.readLong());
  }

  /**
   * Tells the remote side why with a disconnect packet, then closes the channel once it is sent.
   */
  public static void closeWithReason(@NotNull Channel channel, @NotNull String reason) {
    // An inactive channel cannot send the disconnect packet, so it is only closed.
    if (!channel.isActive()) {
      channel.close();
      return;
    }

    // Truncates by UTF-16 characters: a 200-character reason keeps its first 128.
    String message = reason.length() > MAX_REASON_LENGTH ? reason.substring(0, MAX_REASON_LENGTH) : reason;
    // CLOSE closes the channel once the write completes, whether or not it succeeded.
    channel.writeAndFlush(new PacketDisconnect(false, "Disconnected", message))
        .addListener(ChannelFutureListener.CLOSE);
  }

}
