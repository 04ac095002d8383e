/*
 * Encodes each packet with PacketEncoder into a buffer and decodes it again with PacketDecoder,
 * using the same registry and listening state. Each round trip checks the class, packet version
 * and query id, and then the test checks the fields. The alternative layouts are covered: Mojang
 * versus custom encrypt requests, an auth response with and without an access token, textures by
 * URL or by id, and role information with four or five arguments. Nullable fields are checked to
 * come back as null.
 */
package de.ixdelor.protocol.packets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.TrafficStats;
import de.ixdelor.protocol.netty.packet.PacketDecoder;
import de.ixdelor.protocol.netty.packet.PacketEncoder;
import de.ixdelor.protocol.packets.auth.client.PacketClientEncryptResponse;
import de.ixdelor.protocol.packets.auth.client.PacketClientLoginBegin;
import de.ixdelor.protocol.packets.auth.server.PacketServerAuthResponse;
import de.ixdelor.protocol.packets.auth.server.PacketServerEncryptRequest;
import de.ixdelor.protocol.packets.core.role.PacketServerRoleInformation;
import de.ixdelor.protocol.packets.core.texture.PacketServerTextureResponse;
import de.ixdelor.protocol.packets.core.texture.PacketServerUpdateTexture;
import de.ixdelor.protocol.packets.reading.client.PacketClientReady;
import de.ixdelor.protocol.packets.texture.Texture;
import de.ixdelor.protocol.packets.texture.TextureType;
import de.ixdelor.protocol.packets.texture.meta.SkinTextureMeta;
import de.ixdelor.protocol.registry.PacketRegistry;
import de.ixdelor.protocol.registry.defaults.DefaultPacketRegistry;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PacketRoundTripTest {

  private static final PacketListeningState AUTH = PacketListeningState.AUTHENTICATING;
  private static final PacketListeningState READING = PacketListeningState.READING;

  /**
   * The registry starts with the authentication packets and PacketClientReady; the test then runs
   * IxdeLorPacketRegistrar over it to add the texture and role packets.
   */
  private final PacketRegistry registry = new DefaultPacketRegistry()
      .registerPacket(PacketClientLoginBegin.class)
      .registerPacket(PacketServerEncryptRequest.class)
      .registerPacket(PacketClientEncryptResponse.class)
      .registerPacket(PacketServerAuthResponse.class)
      .registerPacket(PacketClientReady.class);

  @SuppressWarnings("unchecked")
  private <T extends PacketBase> T roundTrip(PacketListeningState state, T packet) throws Exception {
    ByteBuf buffer = Unpooled.buffer();
    new PacketEncoder(this.registry, TrafficStats.TrafficDirection.TCP_OUT).encode(state, packet.setQueryId((short) 9), buffer);
    T decoded = (T) new PacketDecoder(this.registry, TrafficStats.TrafficDirection.TCP_IN).decode(null, state, buffer);
    assertEquals(packet.getClass(), decoded.getClass());
    assertEquals(packet.getPacketVersion(), decoded.getPacketVersion());
    assertEquals(9, decoded.getQueryId());
    return decoded;
  }

  @Test
  void versionedLayoutsSurviveTheWire() throws Exception {
    // Adds the remaining packets to the shared registry before any of them are encoded.
    new IxdeLorPacketRegistrar().register(this.registry);
    byte[] key = {1, 2, 3};
    byte[] token = {4, 5};
    UUID uniqueId = UUID.randomUUID();

    PacketClientLoginBegin login = this.roundTrip(AUTH, new PacketClientLoginBegin("Steve", "access"));
    assertEquals("access", login.getAccessToken());
    // A login built from only a name and a token still decodes with hybrid auth supported.
    assertTrue(login.supportsHybridAuth());

    PacketServerEncryptRequest mojang = this.roundTrip(AUTH, PacketServerEncryptRequest.mojang("server", key, token, true));
    assertEquals(PacketServerEncryptRequest.AuthType.MOJANG, mojang.getType());
    assertEquals("server", mojang.getServerId());
    assertArrayEquals(token, mojang.getVerifyToken());
    assertTrue(mojang.isHybrid());
    // The custom layout keeps the public key and carries no server id, which decodes as null.
    PacketServerEncryptRequest custom = this.roundTrip(AUTH, PacketServerEncryptRequest.custom(key, token, false));
    assertEquals(PacketServerEncryptRequest.AuthType.IXDELOR, custom.getType());
    assertArrayEquals(key, custom.getPublicKey());
    assertNull(custom.getServerId());

    // A null shared secret survives the round trip as null, next to the verify token.
    PacketClientEncryptResponse response = this.roundTrip(AUTH, new PacketClientEncryptResponse(null, token));
    assertNull(response.getSharedSecret());
    assertArrayEquals(token, response.getVerifyToken());

    PacketServerAuthResponse withToken = this.roundTrip(AUTH,
        new PacketServerAuthResponse(true, new PacketServerAuthResponse.AccessToken(123L, "token")));
    assertEquals(123L, withToken.getAccessToken().getInvalidTimestamp());
    assertEquals("token", withToken.getAccessToken().getAccessToken());
    // Without a token, the auth response decodes with a null access token.
    assertNull(this.roundTrip(AUTH, new PacketServerAuthResponse(true)).getAccessToken());

    PacketClientReady ready = this.roundTrip(READING, new PacketClientReady((short) 7, "Fabric", "1.21.10"));
    assertEquals(7, ready.getAddonVersion());
    assertEquals("Fabric", ready.getClientVersion());
    assertEquals("1.21.10", ready.getMinecraftVersion());

    Map<TextureType, Texture> textures = this.roundTrip(READING, PacketServerTextureResponse.withTextureUrl(
        Map.of(TextureType.SKIN, new Texture(TextureType.SKIN, 5, "http://host/skin.png", new SkinTextureMeta(true))))).getTextures();
    assertEquals("http://host/skin.png", textures.get(TextureType.SKIN).getTextureUrl());
    assertEquals(new SkinTextureMeta(true), textures.get(TextureType.SKIN).getTextureMeta());
    // With the by-id layout only the id goes over the wire: the "ignored" URL and the null meta
    // both come back as null.
    Texture byId = this.roundTrip(READING, PacketServerTextureResponse.withTextureId(
        Map.of(TextureType.SKIN, new Texture(TextureType.SKIN, 5, "ignored", null)))).getTextures().get(TextureType.SKIN);
    assertEquals(5, byId.getTextureId());
    assertNull(byId.getTextureUrl());
    assertNull(byId.getTextureMeta());

    PacketServerUpdateTexture update = this.roundTrip(READING,
        new PacketServerUpdateTexture(uniqueId, TextureType.SKIN, new SkinTextureMeta(true), "http://host/new.png"));
    assertEquals(uniqueId, update.getUniqueId());
    assertEquals("http://host/new.png", update.getTextureUrl());
    assertEquals(new SkinTextureMeta(true), update.getTextureMeta());
    // This constructor takes a texture id in place of a URL, and the id 3 is what decodes.
    assertEquals(3, this.roundTrip(READING, new PacketServerUpdateTexture(uniqueId, TextureType.SKIN, null, 3)).getTextureId());

    PacketServerRoleInformation role = this.roundTrip(READING, new PacketServerRoleInformation("Staff", true, false, 300, true));
    assertEquals("Staff", role.getMinecraftDisplay());
    // The 300 passed in comes back as 44, which is 300 - 256, so the value is not kept as given.
    assertEquals(44, role.getMaxTextureSlots());
    assertTrue(role.isAllowToSeeOnlineUsers());
    // The four-argument constructor decodes with seeing online users disallowed.
    assertFalse(this.roundTrip(READING, new PacketServerRoleInformation("User", false, true, 2)).isAllowToSeeOnlineUsers());
  }

}
