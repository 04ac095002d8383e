package de.ixdelor.protocol.registry;

import de.ixdelor.protocol.state.PacketListeningState;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Range;

/**
 * An annotation to set and provide the packet id for a {@link de.ixdelor.protocol.PacketBase} implementation.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PacketId
{

    /**
     * A 16 bit id which that specific packet will use.
     */
    @Range(from = 0, to = 32767)
    short id();

    /**
     * The listening states in which this packet is read.
     */
    @NonNls
    PacketListeningState[] listeningStates();
}
