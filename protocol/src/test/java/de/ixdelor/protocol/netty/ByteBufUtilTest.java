/*
 * Round-trips each field type through ByteBufUtil with length limits and checks that values over a
 * limit are refused both when writing and when reading.
 */
package de.ixdelor.protocol.netty;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class ByteBufUtilTest {

  @Test
  void fieldsRoundTripUpToTheirLimits() {
    ByteBuf buffer = Unpooled.buffer();
    UUID uniqueId = UUID.randomUUID();
    // Six characters but eight UTF-8 bytes, so passing with limit 6 shows the limit counts
    // characters.
    ByteBufUtil.writeStringUTF8("§aÜber", buffer, 6);
    ByteBufUtil.writeNullableStringUTF8(null, buffer, 6);
    ByteBufUtil.writeNullableStringUTF8("x", buffer, 6);
    ByteBufUtil.writeBytes(new byte[]{1, 2, 3}, buffer, 3);
    ByteBufUtil.writeNullableBytes(null, buffer, 3);
    ByteBufUtil.writeUUID(uniqueId, buffer);

    assertEquals("§aÜber", ByteBufUtil.readStringUTF8(buffer, 6));
    assertNull(ByteBufUtil.readNullableStringUTF8(buffer, 6));
    assertEquals("x", ByteBufUtil.readNullableStringUTF8(buffer, 6));
    assertArrayEquals(new byte[]{1, 2, 3}, ByteBufUtil.readBytes(buffer, 3));
    assertNull(ByteBufUtil.readNullableBytes(buffer, 3));
    assertEquals(uniqueId, ByteBufUtil.readUUID(buffer));
    // Every field is read back in write order, leaving no bytes over.
    assertFalse(buffer.isReadable());
  }

  @Test
  void overLongValuesAreRefusedOnBothSides() {
    ByteBuf buffer = Unpooled.buffer();
    assertThrows(EncoderException.class, () -> ByteBufUtil.writeStringUTF8("toolong", buffer, 6));
    assertThrows(EncoderException.class, () -> ByteBufUtil.writeBytes(new byte[4], buffer, 3));
    // The refused writes leave nothing in the buffer, so the check comes before any byte is
    // written.
    assertEquals(0, buffer.writerIndex());

    // Written under limit 7, toolong is one character over the reader's limit of 6.
    ByteBufUtil.writeStringUTF8("toolong", buffer, 7);
    assertThrows(DecoderException.class, () -> ByteBufUtil.readStringUTF8(buffer, 6));
  }

}
