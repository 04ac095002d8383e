/*
 * Base type of every network packet: a subclass writes and reads its fields through encode and
 * decode on a Netty ByteBuf, choosing the layout by the packetVersion fixed at construction. The
 * queryId, zero by default, tags a packet as a query or its reply so the two can be matched.
 */
package de.ixdelor.protocol;

import de.ixdelor.protocol.exception.UnknownPacketVersionException;

import io.netty.buffer.ByteBuf;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Range;

public abstract class PacketBase implements Serializable {

  public static final short NO_QUERY_ID = 0;

  protected final short packetVersion;

  protected short queryId = NO_QUERY_ID;

  public PacketBase(short packetVersion) {
    this.packetVersion = packetVersion;
  }

  public abstract void encode(@NotNull ByteBuf buffer) throws UnknownPacketVersionException;

  public abstract void decode(@NotNull ByteBuf buffer) throws UnknownPacketVersionException;

  public @Range(from = 0, to = Short.MAX_VALUE) short getPacketVersion() {
    return this.packetVersion;
  }

  public @Range(from = 0, to = Short.MAX_VALUE) short getQueryId() {
    return this.queryId;
  }

  public @NotNull PacketBase setQueryId(@Range(from = 0, to = Short.MAX_VALUE) short queryId) {
    this.queryId = queryId;
    return this;
  }

}
