package de.ixdelor.protocol.state;

/**
 * The phase a connection is in: it starts AUTHENTICATING and moves to READING after a successful
 * login.
 */
public enum PacketListeningState {

  /**
   * Constants are listed in the order a connection passes through them.
   */
  AUTHENTICATING,
  READING

}
