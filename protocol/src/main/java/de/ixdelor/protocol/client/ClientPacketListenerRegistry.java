/*
 * Client-side listener registry: passes false to the base constructor and answers every
 * authentication check with true, whatever the channel.
 */
package de.ixdelor.protocol.client;

import de.ixdelor.protocol.listener.defaults.DefaultPacketListenerRegistry;

import io.netty.channel.Channel;

public class ClientPacketListenerRegistry extends DefaultPacketListenerRegistry {

  public ClientPacketListenerRegistry() {
    super(false);
  }

  @Override
  protected boolean isAuthenticated(Channel channel) {
    return true;
  }

}
