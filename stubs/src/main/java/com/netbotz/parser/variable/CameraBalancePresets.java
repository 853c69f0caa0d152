/* Stand-in for the bot protocol's colour-balance (lighting type) presets of a camera. */
package com.netbotz.parser.variable;

public class CameraBalancePresets {
	private static final String[] LABELS = { "Fluorescent", "Incandescent", "Daylight" };
	private static final int[][] RED_BLUE = { { 110, 150 }, { 80, 200 }, { 140, 120 } };

	public String[] getLabels() {
		return LABELS.clone();
	}

	private static int index(String label) {
		for (int i = 0; i < LABELS.length; i++) {
			if (LABELS[i].equalsIgnoreCase(label)) {
				return i;
			}
		}
		return -1;
	}

	public int getRed(String label) {
		int i = index(label);
		return i < 0 ? 128 : RED_BLUE[i][0];
	}

	public int getBlue(String label) {
		int i = index(label);
		return i < 0 ? 128 : RED_BLUE[i][1];
	}

	/** Both balances 0: the camera balances itself. */
	public boolean isAutoDetected(int red, int blue) {
		return red == 0 && blue == 0;
	}

	public String getPresetLabel(int red, int blue) {
		for (int i = 0; i < LABELS.length; i++) {
			if (RED_BLUE[i][0] == red && RED_BLUE[i][1] == blue) {
				return LABELS[i];
			}
		}
		return null;
	}
}
