/*
 * Checks how the registry keys packet ids by listening state and how the codec uses it: one id may
 * be reused across states but not within one, lookups match only the exact registered class, and
 * decoding rejects ids it does not know and bytes left over after a packet's decode. Each test
 * starts from a registry holding only ReadingPacket, since JUnit builds a new test instance, and
 * with it this field, for every test method.
 */
package de.ixdelor.protocol.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.TrafficStats;
import de.ixdelor.protocol.exception.InvalidPacketClassException;
import de.ixdelor.protocol.exception.InvalidPacketDecodeException;
import de.ixdelor.protocol.exception.UnknownPacketException;
import de.ixdelor.protocol.netty.packet.PacketDecoder;
import de.ixdelor.protocol.netty.packet.PacketEncoder;
import de.ixdelor.protocol.registry.defaults.DefaultPacketRegistry;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

class PacketRegistryTest {

  private final PacketRegistry registry = new DefaultPacketRegistry().registerPacket(ReadingPacket.class);

  @Test
  void idClashIsRefusedOnlyWhenStatesOverlap() {
    // OverlappingPacket claims id 50 in READING as well, where ReadingPacket already holds it, so
    // the registration is refused.
    assertThrows(InvalidPacketClassException.class, () -> this.registry.registerPacket(OverlappingPacket.class));
    // Id 50 in AUTHENTICATING alone shares no state with ReadingPacket, so this registration goes
    // through.
    this.registry.registerPacket(AuthenticatingPacket.class);

    assertEquals((short) 50, this.registry.getPacketId(PacketListeningState.AUTHENTICATING, new AuthenticatingPacket((short) 1)));
    assertEquals((short) 50, this.registry.getPacketId(PacketListeningState.READING, new ReadingPacket((short) 1)));
  }

  @Test
  void idLookupNeedsTheExactClassInItsState() {
    assertNull(this.registry.getPacketId(PacketListeningState.AUTHENTICATING, new ReadingPacket((short) 1)));
    // ReadingSubPacket extends a registered class but is not registered itself, and its lookup
    // gives null, so an id is not found through the superclass.
    assertNull(this.registry.getPacketId(PacketListeningState.READING, new ReadingSubPacket((short) 1)));
  }

  @Test
  void unknownIdsAndLeftoverBytesFailDecoding() throws Exception {
    PacketDecoder decoder = new PacketDecoder(this.registry, TrafficStats.TrafficDirection.TCP_IN);

    // 999 is no id the registry holds in READING, so the decoder fails and reports
    // UnknownPacketException as the cause; the context passed below is null because these paths do
    // not use it.
    ByteBuf unknown = Unpooled.buffer().writeShort(999).writeShort(1).writeShort(0);
    InvalidPacketDecodeException exception = assertThrows(InvalidPacketDecodeException.class,
        () -> decoder.decode(null, PacketListeningState.READING, unknown));
    assertInstanceOf(UnknownPacketException.class, exception.getCause());

    ByteBuf leftover = Unpooled.buffer();
    new PacketEncoder(this.registry, TrafficStats.TrafficDirection.TCP_OUT)
        .encode(PacketListeningState.READING, new ReadingPacket((short) 1), leftover);
    // Decoding a copy leaves leftover's own read position untouched, so the same bytes plus one
    // stray byte can be decoded again below.
    assertInstanceOf(ReadingPacket.class, decoder.decode(null, PacketListeningState.READING, leftover.copy()));
    // ReadingPacket.decode reads back only the four bytes its encode wrote, so this extra byte
    // stays unread and the decoder refuses the frame.
    leftover.writeByte(7);
    assertThrows(InvalidPacketDecodeException.class, () -> decoder.decode(null, PacketListeningState.READING, leftover));
  }

  @PacketId(id = 50, listeningStates = PacketListeningState.READING)
  public static class ReadingPacket extends PacketBase {

    public ReadingPacket(short packetVersion) {
      super(packetVersion);
    }

    @Override
    public void encode(@NotNull ByteBuf buffer) {
      buffer.writeInt(42);
    }

    @Override
    public void decode(@NotNull ByteBuf buffer) {
      buffer.readInt();
    }
  }

  public static class ReadingSubPacket extends ReadingPacket {

    public ReadingSubPacket(short packetVersion) {
      super(packetVersion);
    }
  }

  @PacketId(id = 50, listeningStates = {PacketListeningState.AUTHENTICATING, PacketListeningState.READING})
  public static class OverlappingPacket extends ReadingPacket {

    public OverlappingPacket(short packetVersion) {
      super(packetVersion);
    }
  }

  @PacketId(id = 50, listeningStates = PacketListeningState.AUTHENTICATING)
  public static class AuthenticatingPacket extends ReadingPacket {

    public AuthenticatingPacket(short packetVersion) {
      super(packetVersion);
    }
  }

}
