/*
 * Handles the client's side of the login handshake. handleEncryptRequest creates a secret key,
 * optionally confirms the join through serverJoiner, and returns the key and verify token
 * encrypted with the server's public key, leaving the key on the channel. handleCompression swaps
 * the pipeline's compression handlers for ones matching the server's threshold and level.
 */
package de.ixdelor.protocol.client.handler.auth;

import com.velocitypowered.natives.compression.VelocityCompressor;
import com.velocitypowered.natives.util.Natives;

import de.ixdelor.protocol.client.NetworkClient;
import de.ixdelor.protocol.listener.PacketListener;
import de.ixdelor.protocol.netty.compression.PacketCompressor;
import de.ixdelor.protocol.netty.compression.PacketDecompressor;
import de.ixdelor.protocol.netty.packet.PacketDecoder;
import de.ixdelor.protocol.packets.auth.client.PacketClientEncryptResponse;
import de.ixdelor.protocol.packets.auth.server.PacketServerEncryptRequest;
import de.ixdelor.protocol.packets.auth.server.PacketServerLoginEnableCompression;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.channel.Channel;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.function.Function;

import javax.crypto.SecretKey;

public class ClientAuthPacketListener {

  private final NetworkClient client;
  private final Function<String, Boolean> serverJoiner;

  public ClientAuthPacketListener(NetworkClient client, Function<String, Boolean> serverJoiner) {
    this.client = client;
    this.serverJoiner = serverJoiner;
  }

  @PacketListener(
      listeningStates = PacketListeningState.AUTHENTICATING,
      requiresAuth = false)
  public void handleEncryptRequest(PacketServerEncryptRequest packet, Channel channel)
      throws GeneralSecurityException, UnsupportedEncodingException {
    PacketServerEncryptRequest.AuthType authType = packet.getType();

    // Any auth type other than IXDELOR drops the stored token for the last login name, so the next
    // login sends none.
    if (authType != PacketServerEncryptRequest.AuthType.IXDELOR) {
      // clear last auth token
      ClientCustomAuthHandler customAuthHandler = this.client.getCustomAuthHandler();
      if (customAuthHandler != null) {
        String name = this.client.getLastLoginName();
        if (name != null) {
          customAuthHandler.clearAccessToken(name);
        }
      }
    }

    SecretKey secretKey = ClientEncryptionUtils.createNewSecretKey();
    PublicKey publicKey = ClientEncryptionUtils.createPublicKey(packet.getPublicKey());

    if (authType == PacketServerEncryptRequest.AuthType.MOJANG) {
      String serverId = packet.getServerId();
      // BigInteger reads the hash as a signed number, so a hash with its top bit set gives a hex
      // string with a leading minus sign.
      String encodedServerId = new BigInteger(ClientEncryptionUtils.hashServerId(serverId, publicKey, secretKey))
          .toString(16);

      // A failed join sends an empty response when the server allows hybrid login and otherwise
      // closes the channel, waiting for the close.
      if (!this.serverJoiner.apply(encodedServerId)) {
        if (packet.isHybrid()) {
          channel.writeAndFlush(new PacketClientEncryptResponse(null, null));
        } else {
          channel.close().syncUninterruptibly();
        }
        return;
      }
    }

    byte[] encryptedSecretKey = ClientEncryptionUtils.encrypt(publicKey, secretKey.getEncoded());
    byte[] encryptedVerifyToken = ClientEncryptionUtils.encrypt(publicKey, packet.getVerifyToken());
    // Stored before the response is written, so the key is on the channel before the server can
    // answer.
    channel.attr(PacketDecoder.CLIENT_AUTH_KEY).set(secretKey);
    channel.writeAndFlush(new PacketClientEncryptResponse(encryptedSecretKey, encryptedVerifyToken));
  }

  @PacketListener(requiresAuth = false)
  public void handleCompression(PacketServerLoginEnableCompression packet, Channel channel) {
    // Existing handlers are removed first, so a second compression packet replaces them instead of
    // failing on duplicate names.
    if (channel.pipeline().get("decompressor") != null) {
      channel.pipeline().remove("decompressor");
    }

    if (channel.pipeline().get("compressor") != null) {
      channel.pipeline().remove("compressor");
    }

    // A negative threshold only removes compression; zero or more installs new handlers.
    if (packet.getThreshold() >= 0) {
      // One native compressor at the given level is shared by both handlers.
      VelocityCompressor compressor = Natives.compress.get().create(packet.getLevel());

      PacketCompressor encoder = new PacketCompressor(packet.getThreshold(), compressor);
      PacketDecompressor decoder = new PacketDecompressor(packet.getThreshold(), compressor);

      // addBefore needs handlers named packet-encoder and packet-decoder in the pipeline and
      // throws if they are absent.
      channel.pipeline()
          .addBefore("packet-encoder", "compressor", encoder)
          .addBefore("packet-decoder", "decompressor", decoder);
    }
  }

}
