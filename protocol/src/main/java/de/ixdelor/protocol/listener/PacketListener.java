package de.ixdelor.protocol.listener;

import de.ixdelor.protocol.state.PacketListeningState;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NonNls;

/**
 * Any method annotated with this annotation will be called if a packet is received. If the method is taking two parameters, the first parameter must be of type
 * {@link de.ixdelor.protocol.PacketBase}, the second parameter must be {@link io.netty.channel.Channel}. Otherwise the method must be taking exactly one parameter
 * which must be a type of {@link de.ixdelor.protocol.PacketBase}.
 * <br>
 * <br>
 * The packet listener can also listen on the {@link de.ixdelor.protocol.PacketBase} class. The method will be called for all packets. <br> For example:
 * If you access: {@code public void handleFoo(PacketBase packet) {}} then the method will be called for all packets.
 * <br>But if you access: {@code public void handleFoo(FooClass packet) {}} then the method will be called only for packets of type {@code FooClass}.
 * <br>
 * <br>
 * Listeners on {@link de.ixdelor.protocol.PacketBase} are called before the listeners on the packet class and can interrupt calling the other listeners.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PacketListener {

  /**
   * An array of packet versions that are handled by the methods listening on the packet.
   * If a packet version is not included in the array, the method won't be called if a packet with the packet version is received.
   * By default, the {@code packetVersions} array is empty, so all packet versions are handled.
   */
  short[] packetVersions() default {};

  /**
   * An array of states in which the method listening on the packet is called.
   * If the current state of a receiver is not included in the array, the method won't be called if a packet using the method is received.
   * By default, the {@code listeningStates} array is empty, so all possible states will be included
   */
  @NonNls
  PacketListeningState[] listeningStates() default {};

  /**
   * Marks the respective packet listener to only handle incoming packet calls if the user has authenticated before.
   * This is only checked when the registry runs in hybrid mode.
   * See {@link PacketListenerRegistry#registerListeners(Object)}.
   */
  boolean requiresAuth() default true;

}
