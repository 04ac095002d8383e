// Stand-in for the texture relay, a server that can't be had. A small working relay on the project's
// own protocol classes: logs clients in, answers their queries, serves skins over HTTP from a folder
// and pushes what the operator types.
package de.ixdelor.relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.component.NetworkComponentBase;
import de.ixdelor.protocol.listener.defaults.DefaultPacketListenerRegistry;
import de.ixdelor.protocol.logger.InternalLogger;
import de.ixdelor.protocol.netty.NettyUtils;
import de.ixdelor.protocol.packets.IxdeLorPacketRegistrar;
import de.ixdelor.protocol.packets.auth.server.PacketServerAuthResponse;
import de.ixdelor.protocol.packets.core.tag.PacketServerUpdateTeamTag;
import de.ixdelor.protocol.packets.core.texture.PacketServerUpdateTexture;
import de.ixdelor.protocol.packets.reading.other.PacketServerDisplayAchievement;
import de.ixdelor.protocol.packets.reading.other.PacketServerDisplayChat;
import de.ixdelor.protocol.packets.texture.Texture;
import de.ixdelor.protocol.packets.texture.TextureType;
import de.ixdelor.protocol.packets.texture.meta.SkinTextureMeta;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Relay extends NetworkComponentBase {

    private static final long TOKEN_LIFETIME = 24 * 60 * 60 * 1000L;

    private final int httpPort;
    private final Path skinFolder;
    private final int reconnectDelay;
    private final KeyPair keyPair;
    private final EventLoopGroup group = NettyUtils.newEventLoopGroup(2);
    /**
     * Every open connection, and those that finished their login and said they are ready.
     */
    private final ChannelGroup connections = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private final ChannelGroup readyClients = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private final Map<String, PacketServerAuthResponse.AccessToken> tokens = new ConcurrentHashMap<>();
    private final Map<UUID, Texture> skins = new ConcurrentHashMap<>();
    private final Map<UUID, Set<Channel>> viewers = new ConcurrentHashMap<>();
    private final AtomicInteger skinCount = new AtomicInteger();
    private Channel serverChannel;
    private HttpServer httpServer;

    public Relay(String host, int port, int httpPort, Path skinFolder, int reconnectDelay) throws NoSuchAlgorithmException {
        super(host, port, new DefaultPacketListenerRegistry(false) {
            @Override
            protected boolean isAuthenticated(Channel channel) {
                return true;
            }
        });
        this.httpPort = httpPort;
        this.skinFolder = skinFolder;
        this.reconnectDelay = reconnectDelay;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        this.keyPair = generator.generateKeyPair();

        this.registerPackets(new IxdeLorPacketRegistrar());
        this.getPacketListenerRegistry().registerListeners(new RelayListener(this));
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        Path skins = options.containsKey("--skins")
                ? Files.createDirectories(Path.of(options.get("--skins")))
                : Files.createTempDirectory("relay-skins");
        Relay relay = new Relay("127.0.0.1",
                Integer.parseInt(options.getOrDefault("--port", "7008")),
                Integer.parseInt(options.getOrDefault("--http-port", "7009")),
                skins,
                Integer.parseInt(options.getOrDefault("--reconnect-delay", "3000")));
        relay.start();
        System.out.println("[relay] listening on " + relay.getHost() + ":" + relay.getPort()
                + ", skins served from " + skins + " on port " + relay.httpPort);
        System.out.println("[relay] commands: skin <player-id> <png-file> [slim|wide] | skin <player-id> none"
                + " | tag <player-id> [text] | chat <text> | achievement <title> <text> | drop | quit");

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                relay.handleCommand(line.trim());
            } catch (RuntimeException | IOException exception) {
                System.out.println("[relay] " + exception.getMessage());
            }
        }
        relay.stop();
    }

    public void start() throws IOException {
        this.serverChannel = new ServerBootstrap()
                .group(this.group)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<>() {
                    @Override
                    protected void initChannel(Channel channel) {
                        Relay.this.connections.add(channel);
                        NettyUtils.initChannel(channel, Relay.this.getLogger(), Relay.this.getPacketRegistry(),
                                Relay.this.getPacketListenerRegistry());
                    }
                })
                .bind(this.getHost(), super.getPort())
                .syncUninterruptibly()
                .channel();

        this.httpServer = HttpServer.create(new InetSocketAddress(this.getHost(), this.httpPort), 0);
        this.httpServer.createContext("/skins/", this::serveSkin);
        this.httpServer.createContext("/dashboard/", exchange -> respond(exchange, 200,
                ("Dashboard of " + exchange.getRequestURI().getPath().substring("/dashboard/".length()))
                        .getBytes(StandardCharsets.UTF_8)));
        this.httpServer.start();
    }

    /**
     * Stops accepting first, so a client that reconnects at once is refused rather than accepted by
     * a relay that is going away.
     */
    public void stop() {
        if (this.serverChannel != null) {
            this.serverChannel.close().syncUninterruptibly();
        }
        this.connections.close().syncUninterruptibly();
        if (this.httpServer != null) {
            this.httpServer.stop(0);
        }
        this.group.shutdownGracefully();
    }

    /**
     * One typed operator command; see main for the list.
     */
    public void handleCommand(String line) throws IOException {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "skin" -> this.setSkin(UUID.fromString(words[1]), words[2]);
            case "tag" -> this.sendPacket(new PacketServerUpdateTeamTag(UUID.fromString(words[1]), words.length > 2 ? words[2] : null));
            case "chat" -> this.sendPacket(new PacketServerDisplayChat(line.substring("chat ".length()), null, null));
            case "achievement" -> this.sendPacket(new PacketServerDisplayAchievement(false, words[1], words[2]));
            case "drop" -> this.connections.close();
            case "" -> {
            }
            default -> throw new IllegalArgumentException("Unknown command: " + words[0]);
        }
    }

    /**
     * "file.png slim", "file.png wide" or "none"; viewers of the player get the update.
     */
    private void setSkin(UUID player, String arguments) throws IOException {
        String[] parts = arguments.split(" ");
        SkinTextureMeta meta = null;
        String url = null;
        if (!parts[0].equals("none")) {
            String name = player + "-" + this.skinCount.incrementAndGet() + ".png";
            Files.copy(Path.of(parts[0]), this.skinFolder.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            meta = new SkinTextureMeta(parts.length > 1 && parts[1].equals("slim"));
            url = this.httpAddress() + "/skins/" + name;
            this.skins.put(player, new Texture(TextureType.SKIN, 0, url, meta));
        } else {
            this.skins.remove(player);
        }

        PacketServerUpdateTexture update = new PacketServerUpdateTexture(player, TextureType.SKIN, meta, url);
        this.viewers.getOrDefault(player, Set.of()).forEach(channel -> channel.writeAndFlush(update));
    }

    private String httpAddress() {
        return "http://" + this.getHost() + ":" + this.httpServer.getAddress().getPort();
    }

    private void serveSkin(HttpExchange exchange) throws IOException {
        Path file = this.skinFolder.resolve(exchange.getRequestURI().getPath().substring("/skins/".length())).normalize();
        if (!file.startsWith(this.skinFolder) || !Files.isRegularFile(file)) {
            respond(exchange, 404, new byte[0]);
        } else {
            respond(exchange, 200, Files.readAllBytes(file));
        }
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    KeyPair getKeyPair() {
        return this.keyPair;
    }

    int getReconnectDelay() {
        return this.reconnectDelay;
    }

    PacketServerAuthResponse.AccessToken issueToken(String name) {
        PacketServerAuthResponse.AccessToken token = new PacketServerAuthResponse.AccessToken(
                System.currentTimeMillis() + TOKEN_LIFETIME, UUID.randomUUID().toString());
        this.tokens.put(name, token);
        return token;
    }

    boolean isValidToken(String name, @Nullable String accessToken) {
        PacketServerAuthResponse.AccessToken token = this.tokens.get(name);
        return token != null && token.getAccessToken().equals(accessToken)
                && token.getInvalidTimestamp() > System.currentTimeMillis();
    }

    void ready(Channel channel) {
        this.readyClients.add(channel);
    }

    @Nullable
    Texture getSkin(UUID player) {
        return this.skins.get(player);
    }

    void view(Channel viewer, UUID player, boolean viewing) {
        Set<Channel> channels = this.viewers.computeIfAbsent(player, id -> ConcurrentHashMap.newKeySet());
        if (viewing) {
            channels.add(viewer);
        } else {
            channels.remove(viewer);
        }
    }

    void forget(Channel viewer) {
        this.viewers.values().forEach(channels -> channels.remove(viewer));
    }

    String dashboardUrl(String name) {
        return this.httpAddress() + "/dashboard/" + name;
    }

    @Override
    public int getPort() {
        return this.serverChannel == null ? super.getPort() : ((InetSocketAddress) this.serverChannel.localAddress()).getPort();
    }

    @NotNull
    @Override
    public Channel getChannel() {
        return this.serverChannel;
    }

    /**
     * Pushes to every client that is logged in and ready.
     */
    @Override
    public void sendPacket(@NotNull PacketBase packet) {
        this.readyClients.writeAndFlush(packet);
    }

    @Override
    public void sendPacketDelayed(@NotNull PacketBase packet) {
        this.readyClients.write(packet);
    }

    @Override
    public void flushWaitingPackets() {
        this.readyClients.flush();
    }

    @Override
    public InternalLogger getLogger() {
        return RelayListener.LOGGER;
    }
}
