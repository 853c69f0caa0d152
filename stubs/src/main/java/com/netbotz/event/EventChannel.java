/*
 * Stand-in for the host client's event bus. A subscriber receives an event through its method
 * handleEventChannel whose one parameter takes the event, whatever that method's visibility.
 */
package com.netbotz.event;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventChannel {
	private static final EventChannel INSTANCE = new EventChannel();

	private final List<EventChannelListener> listeners = new CopyOnWriteArrayList<EventChannelListener>();

	public static EventChannel getInstance() {
		return INSTANCE;
	}

	public void subscribe(EventChannelListener listener) {
		listeners.add(listener);
	}

	public void unsubscribe(EventChannelListener listener) {
		listeners.remove(listener);
	}

	/** Delivers the event to every subscriber that has a handler for its type, on the calling thread. */
	public void publish(Object event) {
		for (EventChannelListener listener : listeners) {
			for (Class<?> type = listener.getClass(); type != null; type = type.getSuperclass()) {
				Method handler = handlerFor(type, event.getClass());
				if (handler != null) {
					try {
						handler.setAccessible(true);
						handler.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}

	private static Method handlerFor(Class<?> type, Class<?> eventType) {
		for (Method method : type.getDeclaredMethods()) {
			if (method.getName().equals("handleEventChannel") && method.getParameterCount() == 1
					&& method.getParameterTypes()[0].isAssignableFrom(eventType)) {
				return method;
			}
		}
		return null;
	}
}
