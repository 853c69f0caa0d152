/* Stand-in for the bot protocol's modem settings variable: the modem's own SMS defaults. */
package com.netbotz.parser.variable;

public class NbModemSettings extends Variable {
	private final String smsInitString;
	private final int characterSet;

	public NbModemSettings(String smsInitString, int characterSet) {
		this.smsInitString = smsInitString;
		this.characterSet = characterSet;
	}

	public String getSMSInitString() {
		return smsInitString;
	}

	/** An index into NbSMSSettings.getCharSetChoices(). */
	public int getCharacterSet() {
		return characterSet;
	}
}
