package de.ixdelor.protocol.listener;

import de.ixdelor.protocol.state.PacketListeningState;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Any method that is marked with this annotation will be called if a channel changes to a specific listening state.
 * The method is invoked with the channel as its only argument, so it must take exactly one parameter assignable from {@link io.netty.channel.Channel}.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface StateChangeListener {

  /**
   * The state to which listeners should listen to
   */
  PacketListeningState value();

}
