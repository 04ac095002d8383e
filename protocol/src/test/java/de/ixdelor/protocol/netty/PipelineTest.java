/*
 * Connects two embedded channels built by NettyUtils.initChannel and moves bytes between them by
 * hand, so a full login can be traced. The client starts login, and the server switches
 * compression and then encryption on for its own side after sending each announcement. The client
 * ends up with the matching handlers, and packets still arrive intact both ways. A second test
 * checks the byte counts the packet encoder and decoder report to TrafficStats.
 */
package de.ixdelor.protocol.netty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velocitypowered.natives.compression.VelocityCompressor;
import com.velocitypowered.natives.util.Natives;

import de.ixdelor.protocol.FailingLogger;
import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.TrafficStats;
import de.ixdelor.protocol.client.ClientPacketListenerRegistry;
import de.ixdelor.protocol.client.handler.auth.ClientAuthPacketListener;
import de.ixdelor.protocol.client.handler.auth.ClientEncryptionUtils;
import de.ixdelor.protocol.listener.PacketListener;
import de.ixdelor.protocol.listener.PacketListenerRegistry;
import de.ixdelor.protocol.netty.cipher.PacketCipher;
import de.ixdelor.protocol.netty.cipher.PacketDecipher;
import de.ixdelor.protocol.netty.compression.PacketCompressor;
import de.ixdelor.protocol.netty.compression.PacketDecompressor;
import de.ixdelor.protocol.netty.handler.PacketListenerEndpoint;
import de.ixdelor.protocol.netty.packet.PacketDecoder;
import de.ixdelor.protocol.netty.packet.PacketEncoder;
import de.ixdelor.protocol.packets.auth.client.PacketClientLoginBegin;
import de.ixdelor.protocol.packets.auth.server.PacketServerAuthResponse;
import de.ixdelor.protocol.packets.auth.server.PacketServerLoginEnableCompression;
import de.ixdelor.protocol.packets.reading.connection.PacketClientPing;
import de.ixdelor.protocol.packets.reading.connection.PacketServerPong;
import de.ixdelor.protocol.packets.reading.other.PacketServerDisplayAchievement;
import de.ixdelor.protocol.registry.PacketRegistry;
import de.ixdelor.protocol.registry.defaults.DefaultPacketRegistry;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

class PipelineTest {

  /**
   * Both channels share this registry, so packet ids agree on both ends.
   */
  private final PacketRegistry registry = new DefaultPacketRegistry()
      .registerPacket(PacketClientLoginBegin.class)
      .registerPacket(PacketServerLoginEnableCompression.class)
      .registerPacket(PacketServerAuthResponse.class)
      .registerPacket(PacketClientPing.class)
      .registerPacket(PacketServerPong.class)
      .registerPacket(PacketServerDisplayAchievement.class);

  private final Received clientReceived = new Received();
  private final Received serverReceived = new Received();
  private final EmbeddedChannel client = this.channel(new ClientPacketListenerRegistry()
      .registerListeners(this.clientReceived)
      .registerListeners(new ClientAuthPacketListener(null, null)));
  private final EmbeddedChannel server = this.channel(new ClientPacketListenerRegistry()
      .registerListeners(this.serverReceived));

  private EmbeddedChannel channel(PacketListenerRegistry listenerRegistry) {
    EmbeddedChannel channel = new EmbeddedChannel();
    NettyUtils.initChannel(channel, new FailingLogger(), this.registry, listenerRegistry);
    return channel;
  }

  /**
   * Moves everything one side wrote to the other side as a single read.
   */
  private static void transfer(EmbeddedChannel from, EmbeddedChannel to) {
    ByteBuf bytes = Unpooled.buffer();
    // Drains the outbound queue, copying each encoded buffer and releasing it after the copy.
    for (ByteBuf part; (part = from.readOutbound()) != null; part.release()) {
      bytes.writeBytes(part);
    }
    // All frames arrive in one buffer, so the frame decoder must split them itself.
    to.writeInbound(bytes);
  }

  @Test
  void loginSwitchesOnCompressionAndCipherAndPacketsStillFlowBothWays() throws Exception {
    this.client.writeAndFlush(new PacketClientLoginBegin("Steve"));
    transfer(this.client, this.server);
    assertEquals("Steve", ((PacketClientLoginBegin) this.serverReceived.packets.get(0)).getName());

    // The server announces compression, then compresses its own side, as a relay does.
    this.server.writeAndFlush(new PacketServerLoginEnableCompression(6, 32));
    VelocityCompressor compressor = Natives.compress.get().create(6);
    // Added after the announcement was written, so that packet itself leaves uncompressed; placed
    // next to the packet codec, compression sits inside the length framing: packet-encoder,
    // compressor, frame-encoder on the way out.
    this.server.pipeline()
        .addBefore("packet-encoder", "compressor", new PacketCompressor(32, compressor))
        .addBefore("packet-decoder", "decompressor", new PacketDecompressor(32, compressor));
    transfer(this.server, this.client);
    // The client must have added its own decompressor on reading the announcement.
    assertNotNull(this.client.pipeline().get("decompressor"));

    // The auth response makes the client's decoder switch its cipher on with the stored key.
    SecretKey key = ClientEncryptionUtils.createNewSecretKey();
    // The key must be stored before the response is transferred, since the decoder reads it when
    // the response arrives.
    this.client.attr(PacketDecoder.CLIENT_AUTH_KEY).set(key);
    this.server.writeAndFlush(new PacketServerAuthResponse(true));
    // Added after the response went out, so the response is sent in plain text; next to the frame
    // codec, the cipher covers the length prefix too, and inbound bytes are deciphered before
    // frames are split.
    this.server.pipeline()
        .addBefore("frame-encoder", "cipher", new PacketCipher(Natives.cipher.get().forEncryption(key)))
        .addBefore("frame-decoder", "decipher", new PacketDecipher(Natives.cipher.get().forDecryption(key)));
    transfer(this.server, this.client);
    assertNotNull(this.client.pipeline().get("decipher"));

    for (EmbeddedChannel channel : List.of(this.client, this.server)) {
      // Both ends go to READING before the reading-phase packets are exchanged.
      channel.pipeline().get(PacketListenerEndpoint.class).setState(channel, PacketListeningState.READING);
    }
    // 120 characters push the achievement packet well over threshold 32, so it takes the deflate
    // path and the client must inflate it.
    String longMessage = "x".repeat(120);
    // Written without a flush, so the pong and the achievement go out together in one transfer.
    this.server.write(new PacketServerPong((byte) 7));
    this.server.writeAndFlush(new PacketServerDisplayAchievement(false, "Title", longMessage));
    transfer(this.server, this.client);
    this.client.writeAndFlush(new PacketClientPing((byte) 8));
    transfer(this.client, this.server);

    List<PacketBase> atClient = this.clientReceived.packets;
    // Four packets: the two login packets, then the pong and the achievement in send order.
    assertEquals(4, atClient.size());
    assertEquals(7, ((PacketServerPong) atClient.get(2)).getTransactionId());
    assertEquals(longMessage, ((PacketServerDisplayAchievement) atClient.get(3)).getMessage());
    // Index 0 at the server is the login packet, so the ping is second.
    assertEquals(8, ((PacketClientPing) this.serverReceived.packets.get(1)).getTransactionId());
  }

  @Test
  void trafficHandlersCountEncodedAndDecodedBytes() throws Exception {
    AtomicInteger out = new AtomicInteger();
    AtomicInteger in = new AtomicInteger();
    // Handlers collect the byte counts reported for each direction.
    TrafficStats.registerHandler(TrafficStats.TrafficDirection.TCP_OUT, out::addAndGet);
    TrafficStats.registerHandler(TrafficStats.TrafficDirection.TCP_IN, in::addAndGet);

    ByteBuf buffer = Unpooled.buffer();
    new PacketEncoder(this.registry, TrafficStats.TrafficDirection.TCP_OUT)
        .encode(PacketListeningState.READING, new PacketClientPing((byte) 1), buffer);
    // Decodes from the same buffer the encoder filled, with no channel context.
    PacketBase decoded = new PacketDecoder(this.registry, TrafficStats.TrafficDirection.TCP_IN)
        .decode(null, PacketListeningState.READING, buffer);

    assertInstanceOf(PacketClientPing.class, decoded);
    // The encoded ping is 7 bytes, and the decoder reports the same 7 it consumed.
    assertEquals(7, out.get());
    assertEquals(7, in.get());
    assertTrue(this.server.isOpen());
  }

  public static class Received {

    /**
     * Holds every packet the listener receives, in arrival order.
     */
    private final List<PacketBase> packets = new CopyOnWriteArrayList<>();

    @PacketListener
    public void receive(PacketBase packet) {
      this.packets.add(packet);
    }
  }

}
