/* Stand-in for the host client's shared colors: named colors (by the name's last words, e.g. "..._MID_BLUE") and blends. */
package com.obmenix.isxc.widgetutils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class ColorPalette {
	private static final ColorPalette INSTANCE = new ColorPalette();
	private static final Map<String, RGB> NAMED = new LinkedHashMap<String, RGB>();

	static {
		NAMED.put("MID_BLUE", new RGB(66, 129, 196));
		NAMED.put("DARK_BLUE", new RGB(0, 70, 127));
		NAMED.put("DARK_ORANGE", new RGB(226, 110, 20));
		NAMED.put("GRAY", new RGB(128, 128, 128));
	}

	/** Colors live as long as the display, as the host's palette does. */
	private final Map<RGB, Color> colors = new HashMap<RGB, Color>();

	public static ColorPalette getInstance() {
		return INSTANCE;
	}

	public Color getColor(String name) {
		for (Map.Entry<String, RGB> entry : NAMED.entrySet()) {
			if (name.endsWith("_" + entry.getKey())) {
				return color(entry.getValue());
			}
		}
		return color(new RGB(0, 0, 0));
	}

	/** The blend of a and b, with percent parts of a. */
	public Color getBlendedColor(RGB a, RGB b, int percent) {
		return color(new RGB(mix(a.red, b.red, percent), mix(a.green, b.green, percent), mix(a.blue, b.blue, percent)));
	}

	private static int mix(int a, int b, int percent) {
		return (a * percent + b * (100 - percent)) / 100;
	}

	private synchronized Color color(RGB rgb) {
		return colors.computeIfAbsent(rgb, Color::new);
	}
}
