package de.ixdelor.protocol.listener.defaults;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.listener.ChannelInactiveListener;
import de.ixdelor.protocol.listener.PacketListener;
import de.ixdelor.protocol.listener.PacketListenerRegistry;
import de.ixdelor.protocol.listener.StateChangeListener;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.channel.Channel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses decide authentication, which is only checked in hybrid mode for listeners with
 * requiresAuth set.
 */
public abstract class DefaultPacketListenerRegistry implements PacketListenerRegistry {

  /**
   * Keyed by the exact first parameter type, so a listener on a superclass other than PacketBase
   * is never matched by a subclass packet.
   */
  private final Map<Class<?>, Collection<PacketRegistryEntry>> registryEntries = new ConcurrentHashMap<>();
  private final Collection<InactiveListenerRegistryEntry> inactiveListeners = new CopyOnWriteArrayList<>();
  private final Map<PacketListeningState, Collection<StateChangeListenerRegistryEntry>> stateChangeListeners = new ConcurrentHashMap<>();
  private final boolean hybridMode;

  public DefaultPacketListenerRegistry(boolean hybridMode) {
    this.hybridMode = hybridMode;
  }

  protected abstract boolean isAuthenticated(Channel channel);

  @Override
  @NotNull
  public PacketListenerRegistry registerListeners(@NotNull Object instance) {
    // getMethods only returns public methods, including inherited ones, so non-public annotated
    // methods are never registered.
    for (Method method : instance.getClass().getMethods()) {
      PacketListener listener = method.getAnnotation(PacketListener.class);
      if (listener != null) {
        Class<?>[] parameters = method.getParameterTypes();
        // Methods with the wrong shape are skipped silently instead of failing registration.
        if (parameters.length == 0 || parameters.length > 2 || !PacketBase.class.isAssignableFrom(parameters[0])) {
          continue;
        }

        boolean hasChannel = parameters.length == 2;
        if (parameters.length == 2 && !Channel.class.isAssignableFrom(parameters[1])) {
          continue;
        }

        // Copy-on-write lists let registration run while packets are dispatched without a
        // ConcurrentModificationException.
        Collection<PacketRegistryEntry> entries = this.registryEntries.computeIfAbsent(parameters[0], i -> new CopyOnWriteArrayList<>());
        // Lets reflective calls go through even when the declaring class is not public.
        method.setAccessible(true);
        entries.add(new PacketRegistryEntry(instance, method, hasChannel, listener.listeningStates(), listener.packetVersions(), listener.requiresAuth()));
      } else {
        // the method is not registered as a packet listener, check if we should include it as a state change or a channel inactive listener
        if (method.isAnnotationPresent(ChannelInactiveListener.class)) {
          Class<?>[] parameters = method.getParameterTypes();
          // only accept one parameter, the channel.
          if (parameters.length != 1 || !Channel.class.isAssignableFrom(parameters[0])) {
            continue;
          }

          // Lets reflective calls go through even when the declaring class is not public.
          method.setAccessible(true);
          this.inactiveListeners.add(new InactiveListenerRegistryEntry(instance, method));
        }
        // This parameter list is not checked here, so a method of the wrong shape fails on
        // invocation and the error is only printed.
        if (method.isAnnotationPresent(StateChangeListener.class)) {
          PacketListeningState state = method.getAnnotation(StateChangeListener.class).value();
          method.setAccessible(true);
          // In a concurrent set, registering while a state change is dispatched is safe; the call
          // order of state listeners is not defined.
          this.stateChangeListeners.computeIfAbsent(state, s -> ConcurrentHashMap.newKeySet()).add(new StateChangeListenerRegistryEntry(instance, method));
        }
      }
    }
    return this;
  }

  @Override
  public <T extends PacketBase> void callPacketReceive(@NotNull T packet, @NotNull PacketListeningState state, @NotNull Channel channel) {
    // Catch-all listeners on PacketBase run first; an interrupt or failure there stops the
    // type-specific listeners.
    if (!this.invokeEntries(this.registryEntries.get(PacketBase.class), packet, state, channel)) {
      // the invocation of super calls was interrupted - don't call other listeners
      return;
    }

    // call all packet listeners listening for the immediate class
    this.invokeEntries(this.registryEntries.get(packet.getClass()), packet, state, channel);
  }

  @Override
  public void callChannelInactive(@NotNull Channel channel) {
    // Each failure is printed and the loop goes on, so one broken listener does not block the
    // others.
    for (InactiveListenerRegistryEntry entry : this.inactiveListeners) {
      try {
        entry.invoke(channel);
      } catch (IllegalAccessException | InvocationTargetException exception) {
        exception.printStackTrace();
      }
    }
  }

  @Override
  public void callStateChange(@NotNull Channel channel, @NotNull PacketListeningState newState) {
    // check if we have a state change listener registered for the new state
    Collection<StateChangeListenerRegistryEntry> entries = this.stateChangeListeners.get(newState);
    // No listener was registered for this state.
    if (entries == null) {
      return;
    }

    // just invoke the entries
    for (StateChangeListenerRegistryEntry entry : entries) {
      try {
        entry.invoke(channel);
      } catch (IllegalAccessException | InvocationTargetException exception) {
        exception.printStackTrace();
      }
    }
  }

  @Override
  public void interruptHandling() {
    // Throws a shared instance that invokeEntries catches as the cause of the reflective call, so
    // it must be called from inside a listener.
    throw PacketListenerInterrupt.INSTANCE;
  }

  private <T extends PacketBase> boolean invokeEntries(@Nullable Collection<PacketRegistryEntry> entries, @NotNull T packet, @NotNull PacketListeningState state, @NotNull Channel channel) {
    // if no packet listeners were registered for the specified packet, just continue
    if (entries == null) {
      return true;
    }

    for (PacketRegistryEntry entry : entries) {
      // An empty state list means the listener runs in every state.
      if (!entry.states.isEmpty() && !entry.states.contains(state)) {
        continue;
      }
      // check if the packet listener handles this packet version
      if (!entry.handledPacketVersions.isEmpty() && !entry.handledPacketVersions.contains(packet.getPacketVersion())) {
        continue;
      }

      // check if the packet listener requires authentication
      if (entry.requiresAuth && this.hybridMode && !this.isAuthenticated(channel)) {
        continue;
      }

      try {
        // invoke the entry method
        entry.invoke(packet, channel);
      } catch (IllegalAccessException | InvocationTargetException exception) {
        // check if the packet listener threw an exception
        if (exception instanceof InvocationTargetException) {
          // check if the actual cause is the interrupt exception
          if (exception.getCause() instanceof PacketListenerInterrupt) {
            // the packet handling was interrupted - don't call other packet handlers
            return false;
          }
          // the listener failed - log the error and close the channel
          System.err.println(
            "Error while handling incoming packet " + packet.getClass().getName()
              + " | " + entry.method.getDeclaringClass().getName() + '.' + entry.method.getName()
              + " in channel " + channel.remoteAddress()
          );
          exception.printStackTrace();
          // After the channel is closed, false stops all later listeners for this packet,
          // including the type-specific ones.
          ByteBufUtil.closeWithReason(channel, exception.getCause().getClass().getName() + ": " + exception.getCause().getMessage());
          return false;
        }
        // the exception was not thrown as a cause of incorrect packet listener call, just print the error and continue
        exception.printStackTrace();
      }
    }

    // all entries were successfully invoked
    return true;
  }

  private static final class PacketRegistryEntry {

    private final Object classInstance;
    private final Method method;
    private final boolean takesChannel;
    private final Collection<PacketListeningState> states;
    private final Collection<Short> handledPacketVersions;
    private final boolean requiresAuth;

    public PacketRegistryEntry(
      Object classInstance,
      Method method,
      boolean takesChannel,
      PacketListeningState[] states,
      short[] handledPacketVersions,
      boolean requiresAuth
    ) {
      this.classInstance = classInstance;
      this.method = method;
      this.takesChannel = takesChannel;
      // Linear contains checks are enough for the small arrays that annotations hold.
      this.states = Arrays.asList(states);
      // Boxes each short so contains can compare it with the boxed packet version.
      this.handledPacketVersions = IntStream.range(0, handledPacketVersions.length)
        .mapToObj(s -> handledPacketVersions[s])
        .collect(Collectors.toList());
      this.requiresAuth = requiresAuth;
    }

    private <T extends PacketBase> void invoke(@NotNull T packet, @NotNull Channel channel) throws IllegalAccessException, InvocationTargetException {
      if (this.takesChannel) {
        this.method.invoke(this.classInstance, packet, channel);
      } else {
        this.method.invoke(this.classInstance, packet);
      }
    }

  }

  private static final class InactiveListenerRegistryEntry {

    private final Object classInstance;
    private final Method method;

    private InactiveListenerRegistryEntry(Object classInstance, Method method) {
      this.classInstance = classInstance;
      this.method = method;
    }

    private void invoke(@NotNull Channel channel) throws IllegalAccessException, InvocationTargetException {
      this.method.invoke(this.classInstance, channel);
    }

  }

  private static final class StateChangeListenerRegistryEntry {

    private final Object classInstance;
    private final Method method;

    private StateChangeListenerRegistryEntry(Object classInstance, Method method) {
      this.classInstance = classInstance;
      this.method = method;
    }

    private void invoke(@NotNull Channel channel) throws IllegalAccessException, InvocationTargetException {
      this.method.invoke(this.classInstance, channel);
    }

  }
}
