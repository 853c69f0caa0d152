/* Stand-in for the bot protocol's SMS settings variable. */
package com.netbotz.parser.variable;

public class NbSMSSettings extends Variable {
	private static final String[] CHAR_SETS = { "GSM 7-bit", "ISO 8859-1", "UCS-2" };

	private String smsc = "";
	private String emailAddress = "";
	private boolean interruptPPP;
	private boolean debug;
	private boolean useModemDefaults;
	private boolean pdu;
	private int charSet;
	private String initString = "";

	/** The service center number. */
	public String getSMSC() {
		return smsc;
	}

	public void setSMSC(String smsc) {
		this.smsc = smsc;
	}

	/** The destination address. */
	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public boolean isInterruptPPP() {
		return interruptPPP;
	}

	public void setInterruptPPP(boolean interruptPPP) {
		this.interruptPPP = interruptPPP;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isUseModemDefaults() {
		return useModemDefaults;
	}

	public void setUseModemDefaults(boolean useModemDefaults) {
		this.useModemDefaults = useModemDefaults;
	}

	/** PDU mode. */
	public boolean isPDU() {
		return pdu;
	}

	public void setPDU(boolean pdu) {
		this.pdu = pdu;
	}

	/** The character sets a bot's modem can use; getCharSet is an index into them. */
	public String[] getCharSetChoices() {
		return CHAR_SETS.clone();
	}

	public int getCharSet() {
		return charSet;
	}

	public void setCharSet(int charSet) {
		this.charSet = charSet;
	}

	public String getInitString() {
		return initString;
	}

	public void setInitString(String initString) {
		this.initString = initString;
	}
}
