/* Stand-in for the host client's event bus: the marker of its subscribers. */
package com.netbotz.event;

public interface EventChannelListener {
}
