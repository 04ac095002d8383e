package de.ixdelor.protocol.listener;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Any method that is marked with this annotation will be called if a channel gets inactive.
 * All methods annotated with this annotation must take exactly one parameter,
 * which must be assignable to {@link io.netty.channel.Channel}; other methods are ignored.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ChannelInactiveListener {

}
