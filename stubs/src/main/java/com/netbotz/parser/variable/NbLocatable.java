/* Stand-in for the bot protocol's variables that carry location data (enclosures, sensors). */
package com.netbotz.parser.variable;

public interface NbLocatable {
	LocationData getLocationData();
}
