// Stand-in for the texture relay: its side of the login and of the reading state.
package de.ixdelor.relay;

import com.velocitypowered.natives.compression.VelocityCompressor;
import com.velocitypowered.natives.util.Natives;

import de.ixdelor.protocol.listener.ChannelInactiveListener;
import de.ixdelor.protocol.listener.PacketListener;
import de.ixdelor.protocol.logger.InternalLogger;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.netty.cipher.PacketCipher;
import de.ixdelor.protocol.netty.cipher.PacketDecipher;
import de.ixdelor.protocol.netty.compression.PacketCompressor;
import de.ixdelor.protocol.netty.compression.PacketDecompressor;
import de.ixdelor.protocol.netty.handler.PacketListenerEndpoint;
import de.ixdelor.protocol.packets.auth.client.PacketClientEncryptResponse;
import de.ixdelor.protocol.packets.auth.client.PacketClientLoginBegin;
import de.ixdelor.protocol.packets.auth.server.PacketServerAuthResponse;
import de.ixdelor.protocol.packets.auth.server.PacketServerEncryptRequest;
import de.ixdelor.protocol.packets.auth.server.PacketServerLoginEnableCompression;
import de.ixdelor.protocol.packets.core.dashboard.PacketClientRequestDashboardUrl;
import de.ixdelor.protocol.packets.core.dashboard.PacketServerResponseDashboardUrl;
import de.ixdelor.protocol.packets.core.texture.PacketServerTextureResponse;
import de.ixdelor.protocol.packets.core.view.PacketClientViewEnter;
import de.ixdelor.protocol.packets.core.view.PacketClientViewLeave;
import de.ixdelor.protocol.packets.general.PacketReconnectDelay;
import de.ixdelor.protocol.packets.reading.client.PacketClientReady;
import de.ixdelor.protocol.packets.reading.connection.PacketClientPing;
import de.ixdelor.protocol.packets.reading.connection.PacketServerPong;
import de.ixdelor.protocol.packets.texture.Texture;
import de.ixdelor.protocol.packets.texture.TextureType;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RelayListener {

    static final InternalLogger LOGGER = new InternalLogger() {
        @Override
        public void handleException(@NotNull Throwable throwable) {
            System.out.println("[relay] connection error: " + throwable);
        }

        @Override
        public void debug(@NotNull String message) {
        }

        @Override
        public void info(@NotNull String message) {
            System.out.println("[relay] " + message);
        }

        @Override
        public void warn(@NotNull String message) {
            System.out.println("[relay] " + message);
        }

        @Override
        public void error(@NotNull String message, @Nullable Throwable throwable) {
            System.out.println("[relay] " + message + (throwable == null ? "" : ": " + throwable));
        }
    };

    private static final AttributeKey<String> NAME = AttributeKey.valueOf("relay-name");
    private static final AttributeKey<Short> LOGIN_QUERY = AttributeKey.valueOf("relay-login-query");
    private static final AttributeKey<byte[]> VERIFY_TOKEN = AttributeKey.valueOf("relay-verify-token");

    private static final int COMPRESSION_LEVEL = 6;
    private static final int COMPRESSION_THRESHOLD = 256;

    private final SecureRandom random = new SecureRandom();
    private final Relay relay;

    RelayListener(Relay relay) {
        this.relay = relay;
    }

    /**
     * A name with a valid token from this relay logs in the custom way, any other the Mojang way.
     */
    @PacketListener(listeningStates = PacketListeningState.AUTHENTICATING)
    public void loginBegin(PacketClientLoginBegin packet, Channel channel) {
        byte[] verifyToken = new byte[4];
        this.random.nextBytes(verifyToken);
        channel.attr(NAME).set(packet.getName());
        channel.attr(LOGIN_QUERY).set(packet.getQueryId());
        channel.attr(VERIFY_TOKEN).set(verifyToken);

        byte[] publicKey = this.relay.getKeyPair().getPublic().getEncoded();
        boolean custom = this.relay.isValidToken(packet.getName(), packet.getAccessToken());
        LOGGER.info(packet.getName() + " logs in (" + (custom ? "custom" : "mojang") + ")");
        channel.writeAndFlush(custom
                ? PacketServerEncryptRequest.custom(publicKey, verifyToken, false)
                : PacketServerEncryptRequest.mojang(Long.toHexString(this.random.nextLong()), publicKey, verifyToken, false));
    }

    /**
     * Checks the verify token with the relay's own key pair, then sends the reconnect delay, the
     * compression and the auth response, and switches its side to compression, cipher and READING.
     */
    @PacketListener(listeningStates = PacketListeningState.AUTHENTICATING)
    public void encryptResponse(PacketClientEncryptResponse packet, Channel channel) throws GeneralSecurityException {
        if (packet.getSharedSecret() == null || packet.getVerifyToken() == null) {
            ByteBufUtil.closeWithReason(channel, "Login failed");
            return;
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, this.relay.getKeyPair().getPrivate());
        if (!Arrays.equals(channel.attr(VERIFY_TOKEN).get(), rsa.doFinal(packet.getVerifyToken()))) {
            ByteBufUtil.closeWithReason(channel, "Invalid verify token");
            return;
        }
        SecretKey secretKey = new SecretKeySpec(rsa.doFinal(packet.getSharedSecret()), "AES");

        channel.writeAndFlush(new PacketReconnectDelay(this.relay.getReconnectDelay()));
        channel.writeAndFlush(new PacketServerLoginEnableCompression(COMPRESSION_LEVEL, COMPRESSION_THRESHOLD));
        VelocityCompressor compressor = Natives.compress.get().create(COMPRESSION_LEVEL);
        channel.pipeline()
                .addBefore("packet-encoder", "compressor", new PacketCompressor(COMPRESSION_THRESHOLD, compressor))
                .addBefore("packet-decoder", "decompressor", new PacketDecompressor(COMPRESSION_THRESHOLD, compressor));

        String name = channel.attr(NAME).get();
        channel.writeAndFlush(new PacketServerAuthResponse(true, this.relay.issueToken(name))
                .setQueryId(channel.attr(LOGIN_QUERY).get()));
        channel.pipeline()
                .addBefore("frame-encoder", "cipher", new PacketCipher(Natives.cipher.get().forEncryption(secretKey)))
                .addBefore("frame-decoder", "decipher", new PacketDecipher(Natives.cipher.get().forDecryption(secretKey)));
        channel.pipeline().get(PacketListenerEndpoint.class).setState(channel, PacketListeningState.READING);
        LOGGER.info(name + " logged in");
    }

    @PacketListener(listeningStates = PacketListeningState.READING)
    public void ready(PacketClientReady packet, Channel channel) {
        this.relay.ready(channel);
        LOGGER.info(channel.attr(NAME).get() + " is ready (" + packet.getClientVersion() + " "
                + packet.getMinecraftVersion() + ", addon " + packet.getAddonVersion() + ")");
    }

    @PacketListener(listeningStates = PacketListeningState.READING)
    public void ping(PacketClientPing packet, Channel channel) {
        channel.writeAndFlush(new PacketServerPong(packet.getTransactionId()));
    }

    @PacketListener(listeningStates = PacketListeningState.READING)
    public void viewEnter(PacketClientViewEnter packet, Channel channel) {
        this.relay.view(channel, packet.getUniqueId(), true);
        Texture skin = this.relay.getSkin(packet.getUniqueId());
        LOGGER.info(channel.attr(NAME).get() + " views " + packet.getUniqueId() + (skin == null ? "" : ", skin " + skin.getTextureUrl()));
        channel.writeAndFlush(PacketServerTextureResponse.withTextureUrl(skin == null ? Map.of() : Map.of(TextureType.SKIN, skin))
                .setQueryId(packet.getQueryId()));
    }

    @PacketListener(listeningStates = PacketListeningState.READING)
    public void viewLeave(PacketClientViewLeave packet, Channel channel) {
        this.relay.view(channel, packet.getUniqueId(), false);
        LOGGER.info(channel.attr(NAME).get() + " no longer views " + packet.getUniqueId());
    }

    @PacketListener(listeningStates = PacketListeningState.READING)
    public void dashboard(PacketClientRequestDashboardUrl packet, Channel channel) {
        channel.writeAndFlush(new PacketServerResponseDashboardUrl(this.relay.dashboardUrl(channel.attr(NAME).get()))
                .setQueryId(packet.getQueryId()));
    }

    @ChannelInactiveListener
    public void inactive(Channel channel) {
        this.relay.forget(channel);
        LOGGER.info((channel.attr(NAME).get() == null ? "a client" : channel.attr(NAME).get()) + " disconnected");
    }
}
