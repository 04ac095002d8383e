/*
 * Runs one client connection over Netty. connect blocks while the socket opens, then sends a login
 * query and waits for the server's auth response before switching the channel's listener endpoint
 * to READING. The constructor wires the query and auth listeners into the registry and schedules a
 * ping every five seconds on the same two-thread event loop group that carries the socket. The
 * channel and the connecting and closed flags are read by the caller, the ping task and
 * disconnect; close makes later connects throw.
 */
package de.ixdelor.protocol.client;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.client.handler.ClientQueryHandler;
import de.ixdelor.protocol.client.handler.auth.ClientAuthPacketListener;
import de.ixdelor.protocol.client.handler.auth.ClientCustomAuthHandler;
import de.ixdelor.protocol.logger.InternalLogger;
import de.ixdelor.protocol.netty.NettyUtils;
import de.ixdelor.protocol.netty.handler.PacketListenerEndpoint;
import de.ixdelor.protocol.packets.auth.client.PacketClientLoginBegin;
import de.ixdelor.protocol.packets.auth.server.PacketServerAuthResponse;
import de.ixdelor.protocol.packets.reading.connection.PacketClientPing;
import de.ixdelor.protocol.query.QueryRecipientBase;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class NetworkClientBase extends QueryRecipientBase implements NetworkClient {

  /**
   * Milliseconds allowed for the TCP connect, passed to Netty as CONNECT_TIMEOUT_MILLIS.
   */
  private static final int CONNECT_TIMEOUT = 5000;

  private final InternalLogger logger;
  private final Supplier<String> nameSupplier;

  /**
   * Carries the channel's I/O and the ping task alike, so shutting it down in close stops both.
   */
  private final EventLoopGroup group = NettyUtils.newEventLoopGroup(2);

  /**
   * Null before the first connect and after disconnect; after a failed attempt it holds that
   * attempt's channel.
   */
  private Channel channel;
  /**
   * True only while connect runs; reset in a finally block so a thrown error cannot leave it
   * stuck.
   */
  private boolean connecting;
  private boolean closed;

  private String lastLoginName;

  private ClientCustomAuthHandler customAuthHandler;

  private final Collection<Consumer<Byte>> pingHandlers = new ArrayList<>();

  public NetworkClientBase(String serverHost, int serverPort, InternalLogger logger, Supplier<String> nameSupplier,
                           Function<String, Boolean> serverJoiner) {
    super(serverHost, serverPort, new ClientPacketListenerRegistry());
    this.logger = logger;
    this.nameSupplier = nameSupplier;

    // The query listener completes pending query futures; the auth listener handles encryption and
    // compression during login.
    super.getPacketListenerRegistry()
        .registerListeners(new ClientQueryHandler(this))
        .registerListeners(new ClientAuthPacketListener(this, serverJoiner));

    // Ping ids run 1 to 100: once id 100 is sent the counter is set to 0, so the next ping is 1
    // again.
    AtomicInteger transactionId = new AtomicInteger();

    // First run after 5 seconds, then every 5; a tick while not connected sends nothing.
    this.group.scheduleAtFixedRate(() -> {
      // Read once, so a disconnect on another thread cannot null it between the check and the send.
      Channel channel = this.channel;
      if (this.isConnected() && channel != null) {
        byte id = (byte) transactionId.incrementAndGet();
        channel.writeAndFlush(new PacketClientPing(id));

        for (Consumer<Byte> pingHandler : this.pingHandlers) {
          pingHandler.accept(id);
        }

        if (id >= 100) {
          transactionId.set(0);
        }
      }
    }, 5, 5, TimeUnit.SECONDS);
  }

  @Override
  public boolean isConnected() {
    // Writable is false once Netty's outbound buffer passes its high-water mark, so a backed-up
    // channel reports as not connected.
    return this.channel != null && this.channel.isOpen() && this.channel.isWritable();
  }

  @Override
  public boolean isConnecting() {
    return this.connecting;
  }

  @Override
  public String getLastLoginName() {
    return this.lastLoginName;
  }

  @Override
  public ClientCustomAuthHandler getCustomAuthHandler() {
    return this.customAuthHandler;
  }

  @Override
  public void setCustomAuthHandler(ClientCustomAuthHandler customAuthHandler) {
    this.customAuthHandler = customAuthHandler;
  }

  @Override
  public void registerPingHandler(Consumer<Byte> ping) {
    this.pingHandlers.add(ping);
  }

  @Override
  public boolean connect() {
    if (this.closed) {
      throw new IllegalStateException("Client already closed");
    }

    // A call during another connect returns true at once without waiting for that login to finish.
    if (this.isConnected() || this.connecting) {
      return true;
    }
    this.connecting = true;

    try {
      // awaitUninterruptibly blocks the caller until the connect succeeds, fails or hits
      // CONNECT_TIMEOUT.
      ChannelFuture future = new Bootstrap()
          .group(this.group)
          .channel(NettyUtils.socketChannelClass())
          .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT)
          .handler(new ChannelInitializer<Channel>() {
            @Override
            protected void initChannel(Channel channel) {
              NettyUtils.initChannel(
                  channel,
                  NetworkClientBase.this.logger,
                  getPacketRegistry(),
                  getPacketListenerRegistry());
            }
          })
          .connect(super.getHost(), super.getPort())
          .awaitUninterruptibly();

      this.channel = future.channel();

      if (future.isSuccess() && this.channel != null) {
        try {
          // login stuff
          String name = this.nameSupplier.get();
          this.lastLoginName = name;

          PacketClientLoginBegin beginPacket = new PacketClientLoginBegin(name);

          // Without a handler, or with no stored token for the name, the plain name-only login
          // packet is sent.
          if (this.customAuthHandler != null) {
            String accessToken = this.customAuthHandler.getAccessToken(name);
            if (accessToken != null) {
              beginPacket = new PacketClientLoginBegin(name, accessToken);
            }
          }

          // Waits up to 5 seconds; ClientQueryHandler completes pending query futures from
          // incoming packets that carry a query id.
          PacketBase result = this.sendQuery(beginPacket).get(5, TimeUnit.SECONDS);
          // Any other reply, a failed response or a channel closed meanwhile falls through to
          // closing the channel and returning false.
          if (result instanceof PacketServerAuthResponse && ((PacketServerAuthResponse) result).isSuccess()) {
            if (this.channel != null && this.channel.isOpen()) {
              PacketServerAuthResponse.AccessToken accessToken = ((PacketServerAuthResponse) result).getAccessToken();

              if (this.customAuthHandler != null && accessToken != null) {
                this.customAuthHandler.insertAccessToken(name,
                    accessToken.getInvalidTimestamp(),
                    accessToken.getAccessToken());
              }

              PacketListenerEndpoint endpoint = this.channel.pipeline().get(PacketListenerEndpoint.class);
              // Switching to READING is the last step of a successful login; the encrypt-request
              // listener only runs in AUTHENTICATING.
              endpoint.setState(this.channel, PacketListeningState.READING);
              return true;
            }
          }
        } catch (InterruptedException exception) {
          exception.printStackTrace();
          // The caller still sees that it was interrupted.
          Thread.currentThread().interrupt();
        } catch (ExecutionException exception) {
          exception.printStackTrace();
        } catch (TimeoutException exception) {
          if (future.channel().isOpen()) {
            exception.printStackTrace();
          }
        }
        // The login failed: the channel is closed, so the next connect logs in again.
        future.channel().close().awaitUninterruptibly();
      }
    } finally {
      this.connecting = false;
    }

    return false;
  }

  @Override
  public void disconnect() {
    // Closes without waiting for the close to complete; the field is cleared so isConnected turns
    // false at once.
    if (this.channel != null && (this.isConnected() || this.isConnecting())) {
      this.channel.close();
      this.channel = null;
    }
  }

  @Override
  public void close() {
    // Set first, so any later connect throws instead of using the shut-down group.
    this.closed = true;
    this.disconnect();
    this.group.shutdownGracefully();
    // A timeout sweep left running would keep this client alive.
    if (this.runner != null) {
      this.runner.cancel(false);
    }
  }

  @Override
  public @NotNull Channel getChannel() {
    // Throws NullPointerException with this message before the first connect or after disconnect,
    // and so do the three send methods below.
    return Objects.requireNonNull(this.channel, "Not connected yet");
  }

  @Override
  public void sendPacket(@NotNull PacketBase packet) {
    this.getChannel().writeAndFlush(packet);
  }

  @Override
  public void sendPacketDelayed(@NotNull PacketBase packet) {
    this.getChannel().write(packet);
  }

  @Override
  public void flushWaitingPackets() {
    this.getChannel().flush();
  }

  @Override
  public InternalLogger getLogger() {
    return this.logger;
  }

}
