/*
 * Declares a builder of the main Dispatcher. createDispatcher receives the full list of factories,
 * so an implementation can see the others.
 */
package kotlinx.coroutines.internal;

import coroutines.Dispatcher;

import java.util.List;

/**
 * A service that can build the main dispatcher; the one with the highest load priority among the
 * installed services is used.
 */
public interface MainDispatcherFactory {

  int getLoadPriority();

  Dispatcher createDispatcher(List<? extends MainDispatcherFactory> allFactories);

  /** A message to add when createDispatcher failed, or null. */
  String hintOnError();
}
