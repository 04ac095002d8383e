package de.ixdelor.protocol.listener;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.channel.Channel;

import org.jetbrains.annotations.NotNull;

/**
 * Finds and invokes annotated listener methods for received packets, for channels going inactive
 * and for state changes.
 */
public interface PacketListenerRegistry {

  /**
   * Registers a new instance that will check listener for the packets inside of the systems.
   *
   * @param instance The instance whose methods should be checked for possible packet listeners
   * @return This instance, for chaining
   */
  @NotNull
  PacketListenerRegistry registerListeners(@NotNull Object instance);

  /**
   * Determines all listeners for the packet and invokes them. If a listener throws an exception, the exception is printed,
   * the channel is closed with the exception as reason and no further listeners are called.
   * <br><br>
   * <b>The packet listeners from {@link de.ixdelor.protocol.listener.PacketListener} doesn't get called concurrently!</b>
   *
   * @param packet The packet who invoked this method implementation
   */
  <T extends PacketBase> void callPacketReceive(@NotNull T packet, @NotNull PacketListeningState state, @NotNull Channel channel);

  /**
   * Calls and invokes all methods that are annotated with {@link de.ixdelor.protocol.listener.ChannelInactiveListener}.
   *
   * @param channel The channel that was used as channel.
   */
  void callChannelInactive(@NotNull Channel channel);

  /**
   * Calls and invokes all methods that are annotated with {@link StateChangeListener} and listen to the same state as the provided new.
   *
   * @param channel  The channel that was used as channel.
   * @param newState The new listening state to which the channel was changed
   */
  void callStateChange(@NotNull Channel channel, @NotNull PacketListeningState newState);

  /**
   * Interrupts a packet listener (terminates it immediately)
   */
  void interruptHandling();

}
